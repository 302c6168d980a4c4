/*
 * Hosts the Unity player as the activity's whole content view and forwards each lifecycle, memory,
 * configuration, focus and input event to it. Each lifecycle callback it overrides is also passed
 * to Matrix, starting with Matrix.setActivity in onCreate, so the SDK tracks the same state as the
 * game. When the SDK reports code 258 through mSDKCallback, the activity opens the account-switch
 * screen, and its result goes to mAccountSwitchCallback. The back key opens the quit screen, and
 * mQuitCallback finishes the activity unless the result picks choice 0 or 1.
 */
package com.quavoto.crazyMachine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class UnityPlayerActivity extends Activity
{
	
	
	/**
	 * Registered with the SDK in onCreate; only code 258 gets a response, and it always asks for
	 * the landscape account-switch screen.
	 */
	protected CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {

        @Override
        public void execute(Context context, int code, String message) {
            if (code == 258) {
            	doSdkSwitchAccount(true);
            }
        }

    };
    
    /**
     * Handles the account-switch result: when isCancelLogin reports a cancel, only that method's
     * toast shows; any other non-null result is shown raw as a long toast.
     */
    private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {

        @Override
        public void onFinished(String callbackJson) {
            if (isCancelLogin(callbackJson)) {
                return;
            }
            if (callbackJson != null) {
                Toast.makeText(UnityPlayerActivity.this, callbackJson, Toast.LENGTH_LONG).show();
            }
        }
    };
    
    /**
     * Launches through Matrix.invokeActivity instead of startActivity, so the SDK hands the
     * outcome to mAccountSwitchCallback.
     */
    protected void doSdkSwitchAccount(boolean isLandScape) {
        Matrix.invokeActivity(this, getSwitchAccountIntent(isLandScape), mAccountSwitchCallback);
    }
    
    /**
     * A result counts as a cancel when its errno is -1 or missing, since optInt falls back to -1:
     * {"errno":0} gives false, and {} gives true with a toast. Text that fails to parse is
     * swallowed and gives false.
     */
    private boolean isCancelLogin(String json) {
        boolean bool = false;
        try {
            JSONObject jsonRes = new JSONObject(json);
            if (-1 == jsonRes.optInt("errno", -1)) {
                Toast.makeText(UnityPlayerActivity.this, json, Toast.LENGTH_LONG).show();
                bool = true;
            }
        } catch (Exception e) {
        }
        return bool;
    }

    private  Intent getSwitchAccountIntent(boolean isLandScape) {
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtra("screen_orientation", isLandScape);
        // Function code 258 is the same code mSDKCallback reacts to; the orientation goes in as a
        // boolean extra.
        intent.putExtra("function_code", 258);
        return intent;
    }
    
    /**
     * Opens the quit screen on the same ContainerActivity with function code 2050 and an empty
     * background picture, and sends the result to mQuitCallback.
     */
    protected void doSdkQuit(boolean isLandScape) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation", isLandScape);
        bundle.putString("ui_background_pictrue", "");
        bundle.putInt("function_code", 2050);
        Intent intent = new Intent(this, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(this, intent, mQuitCallback);
    }
	
	/**
	 * A missing "which" becomes -1 and takes the default branch, so the activity finishes; 0 and 1
	 * leave the game running. A result that fails to parse is only printed and does not close
	 * anything.
	 */
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            try {
                JSONObject jo = new JSONObject(data);
                int which = jo.optInt("which", -1);
                switch (which) {
                default: //退出游戏
                    UnityPlayerActivity.this.finish();
                    break;
                case 0:
                    break;
                case 1:
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
	
    /**
     * Set in onCreate; every later callback dereferences it without a null check, so it must exist
     * before any of them run.
     */
    protected UnityPlayer mUnityPlayer;

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // Window features must be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this); 
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        
        // Registers the SDK callback only after the player view is in place.
        Matrix.setActivity(this, mSDKCallback, false);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so a later getIntent returns the newest one rather than the
        // launch intent.
        setIntent(intent);
        Matrix.onNewIntent(this, intent);
    }
    
    // Quit Unity
    @Override protected void onDestroy ()
    {
        // The player is destroyed before the activity's own teardown and before Matrix is
        // released.
        mUnityPlayer.destroy();
		super.onDestroy();
        Matrix.destroy(this);
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
        Matrix.onPause(this);
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
        Matrix.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mUnityPlayer.start();
        Matrix.onStart(this);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        Matrix.onRestart(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Matrix.onActivityResult(this, requestCode, resultCode, data);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        mUnityPlayer.stop();
        Matrix.onStop(this);
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }
    
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level frees Unity memory; lighter trim levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
     }
    
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE key events go straight to Unity; all others take normal dispatch, which
        // reaches onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return  mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
     }
    
    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back opens the SDK quit screen in landscape, and the key is still passed to Unity, so
    	// both see the press.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		doSdkQuit(true);
    	}
    	return mUnityPlayer.injectEvent(event); 
    }
    @Override public boolean onTouchEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }

    @Override public boolean onGenericMotionEvent(MotionEvent event) { return mUnityPlayer.injectEvent(event); }
}
