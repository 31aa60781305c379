/*
 * Collects display helpers: pixel sizes and dp conversion from the resources' display metrics, the
 * display's rotation, hiding the navigation bar, and enlarging a view's touch area. Each method
 * stands alone.
 */
package com.fennevio.app.lmsalibrary.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Surface;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * Width of the display in pixels, in the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the display in pixels, in the current orientation.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. At density
        // 2.625, 10dp is 26.25 px; adding 0.5 gives 26.75, which becomes 26.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Rotation of the display from its natural orientation, in degrees: 0, 90, 180 or 270.
     */
    public static int getDisplayDirection(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Surface.ROTATION_0 and any other value fall through to 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    public static void hideNavigationBar(Activity activity) {
        hideNavigationBarForDialog(activity.getWindow().getDecorView());
    }

    /**
     * Hides the navigation bar of the window that owns decorView; a swipe shows it for a while.
     */
    public static void hideNavigationBarForDialog(View decorView) {
        // The LAYOUT flags lay content out as if the bar were hidden, so the view does not shift
        // when it shows. IMMERSIVE_STICKY hides the bar again after the swipe.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Enlarges the touch area of view by px pixels on every side, through a TouchDelegate on its
     * parent. Posted on the view, so it runs once the view is attached and laid out; it may be
     * called before the view has a parent. A parent holds one TouchDelegate, so this replaces any
     * delegate a sibling set.
     */
    public static void expandTouchArea(final View view, final int px) {
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                Rect bounds = new Rect();
                // getHitRect is in the parent's coordinates, which is what a TouchDelegate on that
                // parent expects.
                view.getHitRect(bounds);
                // For example, a hit rect of (10, 10, 50, 50) with px 20 becomes (-10, -10, 70,
                // 70); parts outside the parent receive no touches.
                bounds.left -= px;
                bounds.top -= px;
                bounds.right += px;
                bounds.bottom += px;
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
