/*
 * Shows a one-time floating start guide in its own window above a reference view, and records in
 * the configuration preferences whether the start and edit guides have been shown. showStartGuide
 * inflates the guide view once, adds it to the WindowManager and starts a bobbing animation.
 * hideStartGuide removes the window but keeps the view, while dismissStartGuide also stores the
 * shown flag and drops the view. mGuideStartViewAdded is true only between addView and removeView,
 * so the view is never added twice or removed when absent. The animator is built once, and its
 * listener moves an indicator inside the guide by shifting its margins.
 */
package com.sina.pas.ui.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.sina.pas.common.SharedPrefConstants.ConfigurationKeys;
import com.sina.pas.common.SharedPrefUtil;
import com.sina.pas.common.ViewHolder;
import com.sina.z.R;

public class UserGuideHelper {

    /**
     * Created on the first getInstance call and never reset, so every caller shares the guide view
     * and animator state.
     */
    private static UserGuideHelper sInstance = null;

    /**
     * Inflated by the first showStartGuide, reused across hide and show, and set to null only by
     * dismissStartGuide.
     */
    private View mGuideStartView;
    /**
     * Built with the movement range of the first call; later shows reuse it, so a later reference
     * view height does not change the range.
     */
    private ValueAnimator mGuideStartAnimator;
    private boolean mGuideStartViewAdded = false;

    private SharedPreferences mSharedPrefs = SharedPrefUtil.getConfigurationSharedPref();

    private UserGuideHelper() {
    }

    public static UserGuideHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UserGuideHelper();
        }
        return sInstance;
    }

    private WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void markStartGuideShown() {
        // commit writes synchronously, so the flag is stored before the method returns.
        mSharedPrefs.edit().putBoolean(ConfigurationKeys.CONFIG_USER_GUIDE_START_SHOWN, true).commit();
    }

    public boolean shouldShowGuideForStart() {
        // A missing key reads as false, so a fresh install shows the guide.
        boolean shown = mSharedPrefs.getBoolean(ConfigurationKeys.CONFIG_USER_GUIDE_START_SHOWN, false);
        return !shown;
    }

    public void markEditGuideShown() {
        mSharedPrefs.edit().putBoolean(ConfigurationKeys.CONFIG_USER_GUIDE_EDIT_SHOWN, true).commit();
    }

    public boolean shouldShowGuideForEdit() {
        boolean shown = mSharedPrefs.getBoolean(ConfigurationKeys.CONFIG_USER_GUIDE_EDIT_SHOWN, false);
        return !shown;
    }

    /**
     * 显示一个开始的指引，该指引为一个可移动的提示，询问用户点击该区域区进入项目项目的编辑界面。
     * @param context 应用上下文，用于初始化一些界面组件以及提供一些系统服务。
     * @param refView 参考视图，一般为屏幕下部工具栏的某个 View，用于定位该指引。
     * @return 显示这个指引成功与否。不重复显示指引。
     */
    public boolean showStartGuide(Context context, View refView) {
        // Once the start guide is marked shown, it is never displayed again, even after a
        // reinstall of this object.
        if (!shouldShowGuideForStart()) {
            return false;
        }
        // A guide already on screen is not added again.
        if (mGuideStartViewAdded) {
            return false;
        }

        if (mGuideStartView == null) {
            mGuideStartView = LayoutInflater.from(context).inflate(R.layout.view_user_guide_start,
                    null);

        }

        // The window wraps its content at the bottom centre; not focusable and not touch modal, so
        // keys stay with the app and touches outside the guide reach the windows behind it.
        WindowManager.LayoutParams startParams = new WindowManager.LayoutParams();
        startParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        startParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        startParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        startParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // RGBA_8888 gives the window an alpha channel for translucent guide pixels.
        startParams.format = PixelFormat.RGBA_8888;

        // For a reference view 100 px high, the window sits 125 px up from the bottom and the
        // indicator moves within a 15 px band; a view not yet laid out has height 0, giving no
        // lift and no movement.
        float movementBase = refView.getHeight() * 1.25f;
        float movementScope = refView.getHeight() * 0.15f;

        // With BOTTOM gravity, y is the offset upward from the bottom edge.
        startParams.y = (int) movementBase;

        WindowManager winManager = getWindowManager(context);
        winManager.addView(mGuideStartView, startParams);
        mGuideStartViewAdded = true;

        Animator animator = getGuideStartMovementAnimator(movementScope);
        animator.start();

        return true;
    }

    /**
     * 隐藏掉前面显示过的开手初始化指引。
     * @param context 应用上下文，用于提供一些系统服务。
     * @return 隐藏这个指引成功与否。
     */
    public boolean hideStartGuide(Context context) {
        if (mGuideStartView != null && mGuideStartViewAdded) {
            WindowManager winManager = getWindowManager(context);
            // The view is kept, so a later showStartGuide can add it back without inflating again.
            winManager.removeView(mGuideStartView);
            mGuideStartViewAdded = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 关闭对开始指引的显示，并记录该指引已经显示过。
     * @param context 应用上下文，用于提供一些系统服务。
     */
    public void dismissStartGuide(Context context) {
        // If no guide view was ever inflated, nothing is stored and the guide can still be shown
        // later.
        if (mGuideStartView != null) {
            markStartGuideShown();
            hideStartGuide(context);
            // Dropping the view also makes updateMovement do nothing if the animator is still
            // running.
            mGuideStartView = null;
        }
    }

    private Animator getGuideStartMovementAnimator(float movementScope) {
        if (mGuideStartAnimator == null) {
            // Each cycle runs from 0 to 1; a repeat count of 3 gives four 800 ms cycles, about 3.2
            // s in all.
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1f);
            GuideStartMovementUpdateListener listener =
                    new GuideStartMovementUpdateListener(movementScope);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(listener);
            animator.addUpdateListener(listener);
            animator.setRepeatCount(3);
            animator.setDuration(800);
            mGuideStartAnimator = animator;
        }
        return mGuideStartAnimator;
    }

    /**
     * Turns progress into a triangle wave: per = |0.5 - v| / 0.5 gives 1 at v=0, 0 at v=0.5 and 1
     * at v=1. The top and bottom margins always add up to the scope, so the indicator slides
     * within a fixed band and back each cycle.
     */
    class GuideStartMovementUpdateListener implements Animator.AnimatorListener,
            ValueAnimator.AnimatorUpdateListener {

        private final float mMovementScope;

        public GuideStartMovementUpdateListener(float movementScope) {
            mMovementScope = movementScope;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            float per = Math.abs(0.5f - value) / 0.5f;
            updateMovement(per);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            // Start places the indicator with a zero bottom margin; end and cancel leave it at the
            // full bottom margin, where each cycle also ends.
            updateMovement(0f);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            updateMovement(1f);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            updateMovement(1f);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        private void updateMovement(float per) {
            if (mGuideStartView != null) {
                View indicator = ViewHolder.get(mGuideStartView, R.id.start_indicator);
                // The cast requires the indicator's parent in the guide layout to be a
                // FrameLayout.
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) indicator.getLayoutParams();

                params.bottomMargin = (int) (mMovementScope * per);
                // Example: scope 15 and per 0.4 give bottom (int) 6.0 = 6 and top 15 - 6 = 9, so
                // the truncated margins still add up to the scope.
                params.topMargin = (int) (mMovementScope - params.bottomMargin);
                indicator.requestLayout();
            }
        }

    }

}
