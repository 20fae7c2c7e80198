/*
 * Base class for playback screens. It holds the SDK play window, a main-looper Handler for SDK
 * callbacks, and the current orientation, and it resizes the playback area when the device
 * rotates. onMediaCreat reads the starting orientation, and startListener registers configuration
 * callbacks on the fragment's activity that feed resetViews. onMediaDestroy unregisters those
 * callbacks, removes pending Handler work and then uninitializes the play window.
 */
package com.dalbevex.camera.bizideallibrary;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lechange.opensdk.listener.LCOpenSDK_EventListener;
import com.lechange.opensdk.media.LCOpenSDK_PlayWindow;

/**
 * @desc: 播放的基类：播放窗口、回调 Handler、屏幕方向
 */
public class MediaBase extends MediaAbstract {

    /**
     * 屏幕方向
     */
    public enum ORIENTATION {
        isPortRait, isLandScape
    }

    /**
     * 播放窗口
     */
    protected LCOpenSDK_PlayWindow mPlayWin = new LCOpenSDK_PlayWindow();
    /**
     * 播放窗口的监听，子类设置
     */
    protected LCOpenSDK_EventListener listener;
    /**
     * 主线程 Handler，SDK 回调经它回到主线程
     */
    protected Handler mBaseHander = new Handler(Looper.getMainLooper());
    /**
     * Starts as portrait and is kept in step with the configuration by onMediaCreat and
     * resetViews.
     */
    protected ORIENTATION mOrientation = ORIENTATION.isPortRait;

    private Fragment mFragment;
    /**
     * 播放区域，横屏时铺满
     */
    private ViewGroup mSurfaceView;
    /**
     * 竖屏时播放区域的高度
     */
    private int mPortraitHeight;
    /**
     * 播放区域是否已铺满
     */
    private boolean mExpanded;
    /**
     * This is non-null while the callbacks are registered with the activity, and it also guards
     * against registering twice.
     */
    private ComponentCallbacks mCallbacks;

    public MediaBase(Fragment fragment, ViewGroup surfaceView) {
        mFragment = fragment;
        mSurfaceView = surfaceView;
    }

    /**
     * 监听屏幕方向变化，变化后 resetViews（宿主 Activity 需自行处理 orientation|screenSize 的变化）
     */
    protected void startListener() {
        // A second call does nothing, so the activity never holds two callbacks from one instance.
        if (mCallbacks != null) {
            return;
        }
        mCallbacks = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // Configuration changes can still arrive after the fragment is detached, and
                // resizing is skipped then.
                if (mFragment.isAdded()) {
                    resetViews(newConfig);
                }
            }

            @Override
            public void onLowMemory() {
            }
        };
        // getActivity() is dereferenced here, so startListener must be called while the fragment
        // is attached. The registration is undone in onMediaDestroy.
        mFragment.getActivity().registerComponentCallbacks(mCallbacks);
    }

    /**
     * 横屏时播放区域铺满，竖屏时恢复原高度
     */
    protected void resetViews(Configuration mConfiguration) {
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        // There is nothing to resize before the view has layout params.
        if (params == null) {
            return;
        }
        if (mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mOrientation = ORIENTATION.isLandScape;
            // mExpanded stops a repeated landscape event from saving MATCH_PARENT as the portrait
            // height. For example, a height of 600 is saved once and restored on the return to
            // portrait.
            if (!mExpanded) {
                mPortraitHeight = params.height;
                mExpanded = true;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else if (mConfiguration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mOrientation = ORIENTATION.isPortRait;
            // The height is restored only when the area was expanded, so a portrait event with no
            // landscape event before it leaves the height unchanged.
            if (mExpanded) {
                params.height = mPortraitHeight;
                mExpanded = false;
            }
        }
        // Square or undefined orientations match neither branch, so only this reapply of the
        // unchanged params happens for them.
        mSurfaceView.setLayoutParams(params);
    }

    protected void toast(String msg) {
        // The toast is skipped once the fragment is detached and has no activity to show it in.
        if (mFragment.isAdded() && mFragment.getActivity() != null) {
            Toast.makeText(mFragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMediaCreat() {
        // Any orientation other than landscape counts as portrait here.
        Configuration configuration = mFragment.getResources().getConfiguration();
        mOrientation = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ORIENTATION.isLandScape : ORIENTATION.isPortRait;
    }

    @Override
    public void onMediaStart() {
    }

    @Override
    public void onMediaResume() {
    }

    @Override
    public void onMediaStop() {
    }

    /**
     * 取消方向监听和未处理的回调，释放播放窗口
     */
    @Override
    public void onMediaDestroy() {
        // Unregistering happens only while an activity is reachable. The reference is cleared in
        // either case, so startListener can register again.
        if (mCallbacks != null && mFragment.getActivity() != null) {
            mFragment.getActivity().unregisterComponentCallbacks(mCallbacks);
        }
        mCallbacks = null;
        // Passing null removes every pending callback and message, so none of them runs against a
        // released play window.
        mBaseHander.removeCallbacksAndMessages(null);
        // This runs last, after pending main-thread work has been removed.
        mPlayWin.uninitPlayWindow();
    }
}
