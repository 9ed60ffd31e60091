/*
 * Turns a CommonDialog's layout into a choice of ways to recover a password. The title is hidden.
 * The confirm button is relabelled for email recovery and opens PasswordSetActivity, and the
 * cancel button is relabelled for phone recovery and opens ForgetPhoneActivity. Both handlers
 * dismiss the dialog before starting the next screen and put "extra_from" = "LoginActivity" on the
 * intent. The phone option is hidden unless LanguageUtil reports "zh-cn" for the activity.
 */
package com.renledex.xiangshui.splash.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.utils.LanguageUtil;

class ForgotPasswordDialogMethod implements CommonDialog.Method {
    /**
     * Supplies the colors, strings and context used to start the recovery screens, and is fixed
     * for the lifetime of this object.
     */
    final com.renledex.xiangshui.splash.activities.LoginActivity activity;

    ForgotPasswordDialogMethod(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setView(final CommonDialog dialog, View view) {
        TextView textView = (TextView) view.findViewById(R.id.dialog_exit_title);
        textView.setVisibility(View.GONE);
        TextView tvConfirm = (TextView) view.findViewById(R.id.dialog_exit_confirm);
        tvConfirm.setTextColor(activity.getResources().getColor(R.color.COLOR_3));
        tvConfirm.setText(activity.getString(R.string.email_find_password));
        view.findViewById(R.id.dialog_exit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PasswordSetActivity.class);
                intent.putExtra("extra_from", "LoginActivity");
                dialog.dismiss();
                activity.startActivity(intent);
            }
        });

        TextView tvCancel = (TextView) view.findViewById(R.id.dialog_exit_cancel);
        tvCancel.setTextColor(activity.getResources().getColor(R.color.COLOR_3));
        // Only the phone button's visibility depends on the language; it is still relabelled and
        // given its listener below when hidden.
        if(!LanguageUtil.getLanguage(activity).equals("zh-cn")){
            tvCancel.setVisibility(View.GONE);
        }
        tvCancel.setText(activity.getString(R.string.forget_psw_phone));
        view.findViewById(R.id.dialog_exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ForgetPhoneActivity.class);
                intent.putExtra("extra_from", "LoginActivity");
                dialog.dismiss();
                activity.startActivity(intent);
            }
        });
    }
}
