/*
 * Builds an alert dialog fragment whose fields are filled in by the static show methods before the
 * fragment is added, then read in onCreateDialog to set title, message and buttons. Each button
 * forwards to an optional OnClickButtonListener, and twoWay decides both whether the negative
 * button exists and whether the dialog can be dismissed without one.
 */
package com.sina.pas.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

/**
 * A question with a confirm button and, when two-way, a cancel button. A one-way notice can't be
 * dismissed without its button.
 */
public class DecisionDialogFragment extends BaseDialogFragment {
    /**
     * Every instance is added under this same tag.
     */
    private static final String TAG = "decision_dialog";

    /**
     * Callbacks from the two buttons; the negative one can only fire when the dialog was shown
     * two-way, since otherwise no negative button is built.
     */
    public interface OnClickButtonListener {
        void onClickPositiveButton();

        void onClickNegativeButton();
    }

    private String mTitle;
    private String mMessage;
    private String mPositive;
    private String mNegative;
    private boolean mTwoWay;
    private OnClickButtonListener mListener;

    /**
     * Shorthand that supplies fixed default labels for the positive and negative buttons.
     */
    public static void show(FragmentManager fm, String title, String message,
            OnClickButtonListener listener, boolean twoWay) {
        show(fm, title, message, "确定", "取消", listener, twoWay);
    }

    public static void show(FragmentManager fm, String title, String message, String positive,
            String negative, OnClickButtonListener listener, boolean twoWay) {
        DecisionDialogFragment fragment = new DecisionDialogFragment();
        fragment.mTitle = title;
        fragment.mMessage = message;
        fragment.mPositive = positive;
        fragment.mNegative = negative;
        fragment.mListener = listener;
        fragment.mTwoWay = twoWay;
        // setCancelable governs back-key and outside-touch dismissal, so it is tied to the same
        // flag that adds the negative button.
        fragment.setCancelable(twoWay);
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state, where a plain commit would throw.
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(mPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener may be null; the button press then only closes the dialog,
                        // as AlertDialog buttons dismiss by default.
                        if (mListener != null) {
                            mListener.onClickPositiveButton();
                        }
                    }
                });
        // Without twoWay no negative button is added, so mNegative is ignored.
        if (mTwoWay) {
            builder.setNegativeButton(mNegative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.onClickNegativeButton();
                    }
                }
            });
        }
        return builder.create();
    }
}
