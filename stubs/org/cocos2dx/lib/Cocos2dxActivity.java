// Stand-in for the cocos2d-x engine's activity: a plain Activity, nothing of the engine rebuilt.
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * This stub does nothing beyond Activity, whereas the engine's activity builds its GL view.
 */
public abstract class Cocos2dxActivity extends Activity {
}
