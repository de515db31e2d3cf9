/* Stand-in for the native library "game" (the game's compiled C++ with the cocos2d-x engine):
 * empty, so that Reball's System.loadLibrary("game") finds a libgame.so. */
