/*
 * Shows a countdown on a "get code" button. start() runs an Android CountDownTimer, and each tick
 * disables the button and shows the whole seconds left. When it finishes, the button is enabled
 * again with its original text. isOver tracks whether a countdown is running, so callers can
 * refuse a new code request until it ends.
 */
package com.renledex.xiangshui.splash.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

import com.renledex.xiangshui.R;

/**
 * Count-down on a "get code" button: disabled and showing the seconds left while it runs,
 * enabled again with its "get code" text when it ends.
 */
public class TimeCountUtil {
    private final Activity mActivity;
    private final Button mButton;
    private final CountDownTimer mTimer;
    /**
     * This starts as true so that a new screen allows the first request. start sets it to false,
     * and only onFinish or cancel set it back.
     */
    private boolean isOver = true;

    public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, Button button) {
        mActivity = activity;
        mButton = button;
        mTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                mButton.setEnabled(false);
                // Whole seconds are cut down, not rounded, so 59999 ms shows 59.
                mButton.setText(mActivity.getString(R.string.resend_after_seconds, (int) (millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                isOver = true;
                mButton.setEnabled(true);
                mButton.setText(mActivity.getString(R.string.register_get_code));
            }
        };
    }

    public void start() {
        isOver = false;
        mTimer.start();
    }

    /** stops the count; the caller sets the button back */
    public void cancel() {
        // Cancelling does not call onFinish, so the button stays disabled with its last seconds
        // text until the caller resets it.
        mTimer.cancel();
        isOver = true;
    }

    public boolean getIsOver() {
        return isOver;
    }
}
