/*
 * Stand-in for the Cocos2d-x engine's activity, which is not part of this project. It keeps only
 * what AppActivity calls: onCreate hands the activity to Cocos2dxHelper, the virtual-button flag
 * is kept, and runOnGLThread runs the task at once on the calling thread, since without the engine
 * there is no GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private boolean mEnableVirtualButton = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }

    public void setEnableVirtualButton(boolean value) {
        mEnableVirtualButton = value;
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
