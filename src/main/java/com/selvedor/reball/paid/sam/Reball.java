package com.selvedor.reball.paid.sam;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.MclCocosAndroid;
import org.cocos2dx.lib.Cocos2dxActivity;

public class Reball extends Cocos2dxActivity {
	static { System.loadLibrary("game"); }

	@Override
	protected void onCreate(Bundle savedInstanceState){
	    // Set before super.onCreate so the helper already holds this activity, and has placed any
	    // banner requested earlier, when the engine starts.
	    MclCocosAndroid.setContext(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		// Passing null stops the banner ad and drops both ads; the stored activity reference is left as it is.
		MclCocosAndroid.setContext(null);
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    MclCocosAndroid.onStart();
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    MclCocosAndroid.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    MclCocosAndroid.onActivityResult(requestCode, resultCode, data);
	}
}
