/*
 * Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib), which is not part of this
 * repository: it creates the game's view, the Cocos2dxGLSurfaceView, and shows it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new Cocos2dxGLSurfaceView(this));
	}
}
