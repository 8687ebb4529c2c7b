/*
 * Turns a resource id or a text into a short toast, posting it through a main-thread Handler when
 * called from another thread.
 */
package com.sina.pas.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.pas.SinaZApplication;

/**
 * Short toasts through the application context; callable from any thread.
 */
public class ToastHelper {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(int resId) {
        showToast(SinaZApplication.getAppContext().getString(resId));
    }

    public static void showToast(final String text) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // On the main thread the toast is shown at once. From any other thread it is posted, so it
        // appears after the calling code has moved on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text);
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
        }
    }

    private static void show(String text) {
        Context context = SinaZApplication.getAppContext();
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
