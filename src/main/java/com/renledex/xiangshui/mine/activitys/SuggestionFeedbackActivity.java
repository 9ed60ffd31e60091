/*
 * Shows a feedback form with a suggestion field and a contact field, checks both, and posts them
 * to the feedback URL. A click on the submit button runs submit, which sends request code 1004,
 * and onHttpCallback handles the reply for that code. finish is overridden so that leaving with
 * unsent text first asks for confirmation. mNoNeedCheck is the shared flag that lets the next
 * finish call really close the screen, and each closing path in this class sets it just before
 * calling finish.
 */
package com.renledex.xiangshui.mine.activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.DialogBean;
import com.renledex.xiangshui.common.bean.HttpResult;
import com.renledex.xiangshui.common.views.NoEmojiEditText;
import com.renledex.xiangshui.common.views.UnifiedButtonListender;
import com.renledex.xiangshui.mine.views.CommonDialog;
import com.renledex.xiangshui.utils.CheckInvalidUtils;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.util.HashMap;

/**
 * 建议与反馈
 *
 */
public class SuggestionFeedbackActivity extends BaseNetActivity {

    /**
     * Cap on the suggestion length, applied through setTextLimit in init; the contact field is
     * capped at 64.
     */
    private static final int SUGGESSTION_TEXT_LIMIT = 2500;

    @InjectView(R.id.suggestion_feedback_et_suggestion)
    NoEmojiEditText et_suggestion;
    @InjectView(R.id.suggestion_feedback_et_contact)
    NoEmojiEditText et_contact;
    @InjectView(R.id.bt_submit)
    Button btSubmit;
    /**
     * Display time for the validation tips in submit; the success tip uses 1500 instead.
     */
    private int TOAST_DURATION = 3000;
    /**
     * Set to true just before a deliberate close so the overridden finish skips the unsent-text
     * prompt; nothing in this class sets it back to false.
     */
    private boolean mNoNeedCheck;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_suggestion_feedback);
        // Must come after setContentView, because injection looks up the annotated fields in the
        // inflated layout, and the listener and limits below use those fields.
        ButterKnife.inject(this);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        et_contact.setTextLimit(64);
        et_suggestion.setTextLimit(SUGGESSTION_TEXT_LIMIT);
        mHeaderView.setRightTextEnable(false);
        //设置联系方式默认值，优先顺序：手机->邮箱
        if (!TextUtils.isEmpty(GlobalInfo.user.getMobile())) {
            et_contact.setText(GlobalInfo.user.getMobile());
        } else if (!TextUtils.isEmpty(GlobalInfo.user.getEmail())) {
            et_contact.setText(GlobalInfo.user.getEmail());
        }
        // Starts the button with the unclicked background; the watcher below switches it to bt_bg
        // on any edit and back once the text is empty. The background is only visual, since submit
        // runs on every click and does its own checks.
        btSubmit.setBackgroundResource(R.drawable.btn_round_full_c2_50_bg_unclick_down);
        et_suggestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btSubmit.setBackgroundResource(R.drawable.bt_bg);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    btSubmit.setBackgroundResource(R.drawable.btn_round_full_c2_50_bg_unclick_down);
                }
            }
        });
    }

    /**
     * 提交
     */
    private void submit() {
        // Both values are trimmed, so input made only of whitespace counts as empty in the checks
        // below.
        String suggestion = et_suggestion.getText().toString().trim();
        String contact = et_contact.getText().toString().trim();

        // Checks run in this order: contact empty, contact format, suggestion empty. The first
        // failure shows a tip and returns, so no request is sent.
        if (TextUtils.isEmpty(contact)) {
            DialogUtil.showTips(this, R.string.contact_empty, TOAST_DURATION);
            return;
        }
        // The contact is rejected only when neither the email check nor the phone check accepts
        // it.
        if (!StringUtil.validateEmail(contact) && !CheckInvalidUtils.checkPhoneNumber(contact)) {
            DialogUtil.showTips(this, R.string.contact_error, TOAST_DURATION);
            return;
        }
        if (TextUtils.isEmpty(suggestion)) {
            DialogUtil.showTips(this, R.string.feedback_msg_empty, TOAST_DURATION);
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("lang", SleepUtil.getLanguage());
        // The contact goes under the email key whatever its kind, so a phone number is also sent
        // as email.
        params.put("email", contact);
        params.put("message", suggestion);

        // hideLoading in onHttpCallback undoes this for code 1004, so the request code here must
        // match the one checked there.
        showLoading();
        NetUtils.executPost(mContext, 1004, WebUrlConfig.URL_FEEDBACK, params, HttpResult.class, false);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Reached from finish while mNoNeedCheck is false. With non-blank text it asks for
     * confirmation; otherwise it sets the flag and closes at once.
     */
    private void checkBeforeExit() {
        String suggession = et_suggestion.getText().toString().trim();
        if (!TextUtils.isEmpty(suggession)) {
            DialogBean bean = new DialogBean();
            bean.setBtnLeftName(getString(R.string.exit));
            bean.setBtnRightName(getString(R.string.continu_edit));
            bean.setTitle(getString(R.string.sure_exit));
            bean.setContent(getString(R.string.tips_feedback));
            DialogUtil.showUnifiedDialog(mContext, bean, new UnifiedButtonListender() {
                @Override
                public void leftButton(CommonDialog dialog) {
                    // Setting the flag first makes the re-entered finish call super.finish instead
                    // of prompting again.
                    mNoNeedCheck = true;
                    SuggestionFeedbackActivity.this.finish();
                }

                // Continue editing: nothing is done, so the activity stays open.
                @Override
                public void rightButton(CommonDialog dialog) {

                }
            });
        } else {
            mNoNeedCheck = true;
            SuggestionFeedbackActivity.this.finish();
        }

    }

    @Override
    public void finish() {
        // Intercepts every finish call on this activity. While the flag is false, the call goes to
        // checkBeforeExit, which either prompts or sets the flag and calls finish again.
        if (!mNoNeedCheck) {
            checkBeforeExit();
        } else {
            super.finish();
        }
    }

    @Override
    public void onHttpCallback(int requestCode, BaseBean response) {
        // Only the feedback request is handled; other request codes are ignored.
        if (requestCode == 1004) {
            hideLoading();
            HttpResult result = (HttpResult) response;
            if (result != null) {
                // Status 0 means success: a short tip shows and the activity closes without the
                // prompt, even though the text is still present.
                if (result.getStatus() == 0) {
                    DialogUtil.showTips(mContext, R.string.feedback_success, 1500);
                    mNoNeedCheck = true;
                    SuggestionFeedbackActivity.this.finish();
                } else {
                    String msg = result.getMsg();
                    // Falls back to the local failure text when the server sends no message; the
                    // activity stays open so the user can retry.
                    if (TextUtils.isEmpty(msg))
                        msg = getString(R.string.feedback_fail);
                    DialogUtil.showTips(mContext, msg);
                }
            } else {
                // A null response is only logged; loading is already hidden, so the form stays
                // usable.
                LogUtil.logE("服务器返回是空的，请求码：" + requestCode);
            }
        }
    }

}
