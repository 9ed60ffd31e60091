/*
 * Collects a phone number to start password recovery. The submit button is enabled only while the
 * field holds exactly 11 characters. On submit, the trimmed number is checked by CheckInvalidUtils
 * and, if valid, passed to CheckoutActivity. The header's left item closes the screen. No network
 * requests are made here, so the HTTP callback and the interface's own TextWatcher methods are
 * left empty.
 */
package com.renledex.xiangshui.splash.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.utils.CheckInvalidUtils;

public class ForgetPhoneActivity extends BaseNetActivity implements TextWatcher{

    private EditText forget_phone_num;
    
    private Button forget_phone_submit;
    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_phone);
        // initView must run after setContentView, because findViewById only finds views in the
        // layout that has already been inflated.
        initView();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.header_tv_title);
        title.setText(getString(R.string.forget_psw_phone));
        forget_phone_num = (EditText) findViewById(R.id.forget_phone_num);
        forget_phone_submit = (Button) findViewById(R.id.forget_phone_submit);
        // Listeners are wired only after both fields are assigned; calling initEvent earlier would
        // dereference null views.
        initEvent();
    }

    private void initEvent() {
        forget_phone_num.addTextChangedListener(this);
        forget_phone_submit.setOnClickListener(this);
        findViewById(R.id.header_tv_left).setOnClickListener(this);
        // Sets the button state once before any typing. The field starts empty (length 0), so the
        // button starts disabled.
        enableOrUnableConfirmButton();
        // This anonymous watcher is the one that re-evaluates the button on every edit; the
        // activity's own watcher callbacks do nothing.
        forget_phone_num.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableOrUnableConfirmButton();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Counts raw characters, spaces included. For example, 10 or 12 characters disable the button
     * and 11 enables it. Because of this, " 1234567890" (11 characters) enables it, which is why
     * onClick trims and validates again.
     */
    private void enableOrUnableConfirmButton() {
        int length = forget_phone_num.getText().length();
        if (length != 11) {
            forget_phone_submit.setEnabled(false);
        } else {
            forget_phone_submit.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.header_tv_left:
            finish();
            break;
        case R.id.forget_phone_submit:
            // The value is trimmed before validation and before it is sent as USER_ID, so stray
            // spaces never reach the next screen.
            String trim = forget_phone_num.getText().toString().trim();
            boolean phoneNumber = CheckInvalidUtils.checkPhoneNumber(trim);
            if (phoneNumber) {
                Intent intent = new Intent(ForgetPhoneActivity.this,CheckoutActivity.class);
                if (phoneNumber) {
                    // USER_METHOD 2 marks the account as a phone number, the same code
                    // PasswordSetActivity uses for phone input; email there uses 1.
                    intent.putExtra("USER_METHOD", 2);
                }
                intent.putExtra("USER_ID", trim);
                // SET_PASSWORD "set_psd" tells the next screen this flow sets a new password.
                intent.putExtra("SET_PASSWORD", "set_psd");
                startActivity(intent);
            } else {
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this, "格式不正确", 0).show();
            }
            break;
        default:
            break;
        }
        
    }
    @Override
    protected void onHttpCallback(int what, final BaseBean bean) {

    }
    @Override
    public void afterTextChanged(Editable s) {

    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
