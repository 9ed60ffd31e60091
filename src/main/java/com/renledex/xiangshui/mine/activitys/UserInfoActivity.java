/*
 * Edits the current user's profile, held in GlobalInfo.user. init fills the form from that user.
 * save checks the nickname, keeps the values in mParams and posts them; only a successful answer
 * copies mParams back into the user, rewrites the userInfo preference and closes the screen. The
 * avatar takes a separate path: the picked image is copied and uploaded by a background task, and
 * the returned address is stored at once, whether or not the form is saved later.
 */
package com.renledex.xiangshui.mine.activitys;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.bean.ResultCommon;
import com.renledex.xiangshui.common.bean.User;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.control.view.RoundTransform;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 个人资料：头像（相册选图后上传）、昵称、性别、身高(cm)、体重(kg)、生日(yyyy-MM-dd)，
 * 保存到服务器成功后写回当前用户与本地缓存 userInfo。
 */
public class UserInfoActivity extends BaseNetActivity {
    private static final int REQ_EDIT_USER = 1101;
    /**
     * Request code for the image picker result, kept apart from the network code above.
     */
    private static final int REQ_PICK_AVATAR = 1;

    private ImageView mIvAvatar;
    private EditText mEtNickname, mEtHeight, mEtWeight;
    private RadioGroup mRgGender;
    private TextView mTvBirthday;
    /**
     * Kept from save to the callback so the user is updated with exactly the values that were
     * sent, not with whatever the form shows when the answer arrives.
     */
    private HashMap<String, Object> mParams;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_user_info);
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.setTitle(R.string.user_info);
        setRightSaveFunction();
        mHeaderView.setRightListener(new HeaderView.onClickRightListener() {
            @Override
            public void onRightClick(View v) {
                save();
            }
        });
        mIvAvatar = (ImageView) findViewById(R.id.user_info_im_avatar);
        mEtNickname = (EditText) findViewById(R.id.user_info_et_nickname);
        mRgGender = (RadioGroup) findViewById(R.id.user_info_rg_gender);
        mEtHeight = (EditText) findViewById(R.id.user_info_et_height);
        mEtWeight = (EditText) findViewById(R.id.user_info_et_weight);
        mTvBirthday = (TextView) findViewById(R.id.user_info_tv_birthday);
        mIvAvatar.setOnClickListener(this);
        mTvBirthday.setOnClickListener(this);

        User user = GlobalInfo.user;
        showAvatar();
        mEtNickname.setText(user.getNickname());
        // Only 1 and 2 map to a button; any other value leaves both unchecked.
        if (user.gender == 1 || user.gender == 2) {
            mRgGender.check(user.gender == 1 ? R.id.user_info_rb_male : R.id.user_info_rb_female);
        }
        // A height or weight of 0 or less shows an empty field rather than a number.
        mEtHeight.setText(user.height > 0 ? String.valueOf(user.height) : "");
        mEtWeight.setText(user.weight > 0 ? String.valueOf(user.weight) : "");
        mTvBirthday.setText(user.birthday);
    }

    private void showAvatar() {
        if (TextUtils.isEmpty(GlobalInfo.user.getAvatar())) {
            mIvAvatar.setImageResource(GlobalInfo.user.getDefaultAvatarResId());
        } else {
            Picasso.with(this).load(GlobalInfo.user.getAvatar()).error(GlobalInfo.user.getDefaultAvatarResId()).transform(new RoundTransform()).into(mIvAvatar);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mIvAvatar) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQ_PICK_AVATAR);
        } else if (v == mTvBirthday) {
            Calendar c = Calendar.getInstance();
            // Starts the picker at the shown birthday when it parses: "1990-05-07" gives
            // c.set(1990, 4, 7), since Calendar months count from 0. Any other text leaves today's
            // date.
            String[] ymd = mTvBirthday.getText().toString().split("-");
            if (ymd.length == 3 && TextUtils.isDigitsOnly(ymd[0] + ymd[1] + ymd[2])) {
                c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
            }
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // Turns the picker's zero-based month back into a calendar month: year 1990,
                    // month 4, day 7 becomes "1990-05-07", the same form the parser above reads.
                    mTvBirthday.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    private void save() {
        String nickname = mEtNickname.getText().toString().trim();
        // The nickname is the only required field; it is trimmed first, so a nickname of only
        // spaces counts as empty.
        if (TextUtils.isEmpty(nickname)) {
            DialogUtil.showTips(mContext, R.string.nickname_cannot_null);
            return;
        }
        int checked = mRgGender.getCheckedRadioButtonId();
        mParams = new HashMap<String, Object>();
        mParams.put("nickname", nickname);
        // Sends gender 0 when no button is checked.
        mParams.put("gender", checked == R.id.user_info_rb_male ? 1 : checked == R.id.user_info_rb_female ? 2 : 0);
        mParams.put("height", toInt(mEtHeight));
        mParams.put("weight", toInt(mEtWeight));
        mParams.put("birthday", mTvBirthday.getText().toString());
        showLoading(R.string.waiting);
        NetUtils.executPost(this, REQ_EDIT_USER, WebUrlConfig.URL_EDIT_USERINFO, mParams, ResultCommon.class);
    }

    private static int toInt(EditText et) {
        String s = et.getText().toString().trim();
        // An empty field sends 0, which init shows again as an empty field.
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    @Override
    protected void onHttpCallback(int code, BaseBean bean) {
        if (code != REQ_EDIT_USER) {
            return;
        }
        hideLoading();
        ResultCommon result = (ResultCommon) bean;
        // On failure the form stays open with its edits, and GlobalInfo.user is left untouched.
        if (result == null || !result.isSuccess()) {
            DialogUtil.showTips(mContext, result == null || TextUtils.isEmpty(result.getMsg()) ? getString(R.string.net_failed_try_layter) : result.getMsg());
            return;
        }
        User user = GlobalInfo.user;
        // The casts match the types save put into mParams: strings for nickname and birthday, and
        // Integer for the rest.
        user.nickname = (String) mParams.get("nickname");
        user.gender = (Integer) mParams.get("gender");
        user.height = (Integer) mParams.get("height");
        user.weight = (Integer) mParams.get("weight");
        user.birthday = (String) mParams.get("birthday");
        // commit writes the preference before returning, so the cached user already matches the
        // server when the screen closes.
        mSp.edit().putString("userInfo", user.getJsonString()).commit();
        mApp.setCurrentUserSex(user.gender);
        DialogUtil.showTips(mContext, R.string.save_data_success);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker, or a result without a data address, uploads nothing.
        if (requestCode == REQ_PICK_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            new UploadAvatarTask().execute(data);
        }
    }

    /** 选中的图片复制到缓存目录后以 file 上传，服务器返回新的头像地址 data.avatar */
    private class UploadAvatarTask extends AsyncTask<Intent, Void, String> {
        @Override
        protected void onPreExecute() {
            showLoading(R.string.waiting);
        }

        @Override
        protected String doInBackground(Intent... data) {
            try {
                // One fixed cache file, overwritten by each pick.
                File file = new File(getCacheDir(), "avatar.jpg");
                InputStream in = getContentResolver().openInputStream(data[0].getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                // Copies until read reports no more bytes; it returns -1 at the end of the stream.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.close();
                String res = NetUtils.uploadFile(WebUrlConfig.URL_UPLOAD_IMAGE, file, null);
                JSONObject json = new JSONObject(res);
                // Only a status of 0 yields an address. Any other status, or any exception on the
                // way (including a missing data object), returns null.
                if (json.optInt("status", -1) == 0) {
                    return json.optJSONObject("data").optString("avatar");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String avatar) {
            hideLoading();
            // A null or empty address means the upload failed, and the avatar stays as it was.
            if (TextUtils.isEmpty(avatar)) {
                DialogUtil.showTips(mContext, R.string.save_data_fail);
                return;
            }
            GlobalInfo.user.avatar = avatar;
            // The new address is saved straight away, apart from the form's save, so leaving
            // without saving still keeps the new avatar.
            mSp.edit().putString("userInfo", GlobalInfo.user.getJsonString()).commit();
            showAvatar();
        }
    }
}
