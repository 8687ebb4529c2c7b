/*
 * Shows at most one non-cancelable progress dialog through static methods. A static reference to
 * the shown fragment lets close() find and dismiss it without a FragmentManager.
 */
package com.sina.pas.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal spinner while work is going on; one at a time, closed from anywhere.
 */
public class WaitingDialogFragment extends BaseDialogFragment {
    private static final String TAG = "waiting_dialog";

    /**
     * Null when nothing is showing. A second show() while this is set does nothing, and close()
     * clears it so the next show() works again.
     */
    private static WaitingDialogFragment sShown;

    public static void show(FragmentManager fm) {
        if (sShown != null) {
            return;
        }
        sShown = new WaitingDialogFragment();
        // Back presses and outside taps don't dismiss it, so close() is the only way out.
        sShown.setCancelable(false);
        // Allowing state loss lets the dialog be added even after the activity has saved its
        // state.
        fm.beginTransaction().add(sShown, TAG).commitAllowingStateLoss();
    }

    public static void close() {
        if (sShown != null) {
            sShown.dismissAllowingStateLoss();
            sShown = null;
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(getActivity()));
        return dialog;
    }
}
