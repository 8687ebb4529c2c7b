/*
 * Gives views press feedback by installing a touch listener that dims them while a finger is down
 * and restores them on release. setViewPressed chooses how to dim from the view's class: it lowers
 * the alpha of images, text color or backgrounds, or changes a CircleImageView's border. A small
 * helper also names measure-spec modes for logging.
 */
package com.sina.pas.common.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.pas.ui.view.CircleImageView;

public class ViewUtils {

    /**
     * About 30% of full opacity (76 of 255), applied while pressed; ALPHA_NORMAL restores full
     * opacity.
     */
    private static final int ALPHA_PRESSED = 76;

    private static final int ALPHA_NORMAL = 255;

    private static final float ALPHA_PRESSED_FACTOR = 0.3F;

    /**
     * 给View添加触摸效果，具体效果为：按下时变暗，松开时变亮。
     *
     * @param view 要添加触摸效果的View
     */
    public static void attachTouchEffect(View view) {
        // This replaces any touch listener already set on the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                // getAction is not masked, so multi-touch pointer actions reach the default branch
                // and change nothing.
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        setViewPressed(view, true);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        setViewPressed(view, false);
                        break;

                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click and press
                // handling still runs after the dimming.
                return false;
            }
        });
    }

    /**
     * 给父View添加触摸效果，具体效果为：按下时变暗，松开时变亮，应用到所有子View。
     *
     * @param parent   父View
     * @param children 父View包含的子View集合
     */
    public static void attachTouchEffect(final View parent, final View... children) {
        // Touches are detected on the parent only, and each child is dimmed and restored with it.
        // Null children are skipped by setViewPressed.
        parent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        setViewPressed(parent, true);
                        for (View child : children) {
                            setViewPressed(child, true);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        setViewPressed(parent, false);
                        for (View child : children) {
                            setViewPressed(child, false);
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 通过设置alpha或边框颜色，实现View的变暗变亮效果。
     *
     * @param view    要处理的View
     * @param pressed View的状态，按下时变暗，松开时变亮
     */
    private static void setViewPressed(View view, boolean pressed) {
        if (view == null) {
            return;
        }
        // ImageButton is tested before ImageView because it is a subclass. This branch leaves the
        // background untouched.
        if (ImageButton.class.isInstance(view)) {
            int alpha = pressed ? ALPHA_PRESSED : ALPHA_NORMAL;
            ImageButton button = (ImageButton) view;
            button.setAlpha(alpha);
        } else if (ImageView.class.isInstance(view)) {
            int alpha = pressed ? ALPHA_PRESSED : ALPHA_NORMAL;
            ImageView image = (ImageView) view;
            image.setAlpha(alpha);
            // need to set background alpha also
            Drawable background = view.getBackground();
            if (background != null) {
                background.setAlpha(alpha);
                view.invalidate();
            }
        } else if (CircleImageView.class.isInstance(view)) {
            CircleImageView image = (CircleImageView) view;
            if (pressed) {
                image.setBorderColor(Color.DKGRAY);
            } else {
                image.setBorderColor(Color.TRANSPARENT);
            }
        } else if (TextView.class.isInstance(view)) {
            int alpha = pressed ? ALPHA_PRESSED : ALPHA_NORMAL;
            TextView text = (TextView) view;
            int color = text.getCurrentTextColor();
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            // The RGB is kept but the alpha is overwritten, so release always sets alpha to 255,
            // even if the original text color was translucent. Subclasses such as Button also take
            // this branch.
            color = Color.argb(alpha, r, g, b);
            text.setTextColor(color);
            // need to set background alpha also
            Drawable background = view.getBackground();
            if (background != null) {
                background.setAlpha(alpha);
                view.invalidate();
            }
        } else if (LinearLayout.class.isInstance(view)
                || RelativeLayout.class.isInstance(view)) {
            int alpha = pressed ? ALPHA_PRESSED : ALPHA_NORMAL;
            Drawable background = view.getBackground();
            if (background != null) {
                background.setAlpha(alpha);
                view.invalidate();
            }
        }
    }

    /**
     * Expects a mode as returned by MeasureSpec.getMode. A full measure spec with a nonzero size
     * matches no case and gives "unknown".
     */
    public static String getMeasureSpecModeString(int mode) {
        switch (mode) {
            case View.MeasureSpec.AT_MOST:
                return "at_most";
            case View.MeasureSpec.EXACTLY:
                return "exactly";
            case View.MeasureSpec.UNSPECIFIED:
                return "unspecified";
            default:
                break;
        }
        return "unknown";
    }
}
