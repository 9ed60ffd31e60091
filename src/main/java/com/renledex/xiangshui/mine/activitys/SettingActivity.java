/*
 * Runs the settings screen: a switch for keeping an activity in front, a choice between two
 * temperature units, cache size and clearing, the update check and the terms page. The switch and
 * the unit choice are stored in shared preferences; a switch change is also broadcast, and a unit
 * change is posted to the server. On every resume a background thread totals the cache folders and
 * sends the formatted size through mHandler, which writes it into the clear-cache row on the UI
 * thread. Clearing runs ClearCacheTask, which deletes friend data and cache files, posts the new
 * size the same way and reports success or failure.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.bean.SleepMusic;
import com.renledex.xiangshui.common.db.AnalysisDao;
import com.renledex.xiangshui.common.db.DetailDao;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.common.views.LoadingDialog;
import com.renledex.xiangshui.common.views.SettingItem;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.utils.ActivityUtil;
import com.renledex.xiangshui.utils.Constants;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.FileUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.io.File;
import java.util.HashMap;

/**
 * <p>
 * 设置页面
 */
public class SettingActivity extends BaseActivity {

    /**
     * These fields are filled by ButterKnife.inject in init and set back to null by the injector's
     * reset.
     */
    @InjectView(R.id.setting_item_clear_cache)
    SettingItem mSiClearCache;
    @InjectView(R.id.setting_item_sb_activity_front)
    SlipButton mSbActivityFront;
    @InjectView(R.id.setting_rb_unit_c)
    RadioButton mRbUnitC;
    @InjectView(R.id.setting_rb_unit_f)
    RadioButton mRbUnitF;
    @InjectView(R.id.rl_tem_container)
    RelativeLayout mTemContainer;
    @InjectView(R.id.setting_rg_unit)
    RadioGroup mRgUnit;
    @InjectView(R.id.about_item_update)
    SettingItem mSiUpdate;
    @InjectView(R.id.about_tv_app_version)
    TextView tv_app_version;
    @InjectView(R.id.about_item_terms)
    SettingItem mSiUserTerms;

    /**
     * Both the resume thread and ClearCacheTask send the size string with this code, so one
     * handler branch serves both.
     */
    private static final int WHAT_CACHE_FILE_SIZE = 20001;
    /**
     * This is non-null while a clear is running, which blocks a second task; onPostExecute sets it
     * back to null.
     */
    private ClearCacheTask mClearCacheTask;

    /**
     * The no-argument Handler binds to the thread that creates the activity, so setSubTitle runs
     * there rather than on the worker threads that send to it.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == WHAT_CACHE_FILE_SIZE) {
                mSiClearCache.setSubTitle(msg.obj.toString());
            }
        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.inject, because inject looks the views up in
        // that content.
        setContentView(R.layout.activity_mine_settings);
        ButterKnife.inject(this);

        // The stored state is applied before the listener is attached, so restoring it cannot
        // reach the listener.
        boolean isActivityFront = mSp.getBoolean(Constants.SP_KEY_KEEP_ACTIVITY_FRONT, false);
        mSbActivityFront.setChecked(isActivityFront);
        mSbActivityFront.SetOnChangedListener(new SlipButton.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(SlipButton view, boolean checked) {
                // The new state is compared with the stored one, so only a real change writes the
                // preference and sends the broadcast.
                boolean isActivityFront = mSp.getBoolean(Constants.SP_KEY_KEEP_ACTIVITY_FRONT, false);
                if (checked != isActivityFront) {
                    notifyKeepActivityChange(checked);
                }
            }
        });

        // The listener is attached before the unit is restored, so restoring fires it once; it
        // saves the same value again, old equals new, and nothing is posted.
        mRgUnit.setOnCheckedChangeListener(onCheckedChangeListenerImpl);

        // The stored value 1, which is also the default, checks mRbUnitC and 2 checks mRbUnitF;
        // any other value leaves both unchecked.
        int unit = SPUtils.getWithUserId("the_temperature_unit", 1);
        if (unit == 1) {
            mRbUnitC.setChecked(true);
        } else if (unit == 2) {
            mRbUnitF.setChecked(true);
        }

        // An update is offered only when the server's version code is higher; otherwise the row
        // shows the newest-version text with setAccessory(0).
        if (GlobalInfo.appVerInfo.newVerCode > GlobalInfo.appVerInfo.curVerCode) {
            mSiUpdate.setSubTitle(getString(R.string.update_to, GlobalInfo.appVerInfo.newVerName));
            mSiUpdate.setSubTitleTextColor(getResources().getColor(R.color.COLOR_1));
        } else {
            mSiUpdate.setSubTitle(getString(R.string.newest_version));
            mSiUpdate.setSubTitleTextColor(getResources().getColor(R.color.COLOR_4));
            mSiUpdate.setAccessory(0);
        }

        tv_app_version.setText(getString(R.string.cur_app_version, GlobalInfo.appVerInfo.curVerName));
        // With no version name in GlobalInfo, the package's own versionName is shown; if the
        // package lookup throws, the text set just above stays.
        if(GlobalInfo.appVerInfo.curVerName == null)
        {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(),0);
                tv_app_version.setText(getString(R.string.cur_app_version, info.versionName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }else{
            tv_app_version.setText(getString(R.string.cur_app_version, GlobalInfo.appVerInfo.curVerName));
        }
        String terms = SleepUtil.appNamePlaceHolder(this, getString(R.string.sleepace_terms_of_use));
        mSiUserTerms.setTitle(terms);
    }

    private void notifyKeepActivityChange(boolean isActivityFront) {
        // commit writes synchronously, so the new value is stored before the broadcast goes out.
        mSp.edit().putBoolean(Constants.SP_KEY_KEEP_ACTIVITY_FRONT, isActivityFront).commit();
        Intent intent = new Intent("brocast_keep_activity_front_change");
        sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The size is recomputed on every return to the screen, so the row reflects files added or
        // removed while the screen was away.
        getCacheFirSizeAsyn();
    }

    private void getCacheFirSizeAsyn() {
        // The directory walk runs off the UI thread; only the formatted string goes back through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cacheFileSize = getCacheFirSize();
                mHandler.obtainMessage(WHAT_CACHE_FILE_SIZE, cacheFileSize).sendToTarget();
            }
        }).start();
    }

    /**
     * Only paths that exist are counted; for example, folders of 3 MB and 2 MB give 5242880 bytes
     * before formatting.
     */
    private String getCacheFirSize() {
        // Missing paths add nothing, so an empty CACHE_PATHS or all-missing folders give a total
        // of 0 bytes before formatting.
        long totalSize = 0;
        for (int i = 0; i < Constants.CACHE_PATHS.length; i++) {
            File path = new File(Constants.CACHE_PATHS[i]);
            if (path.exists()) {
                long singleFileSize = getFileSize(path);
                LogUtil.logE(TAG + "文件夹：" + Constants.CACHE_PATHS[i] + "   大小：" + singleFileSize);
                totalSize += singleFileSize;
            }
        }
        return FileUtil.convertFileSize(totalSize);
    }

    /**
     * Sizes are summed recursively. A directory that cannot be read (listFiles() null) counts as
     * empty.
     */
    private long getFileSize(File file) {
        long size = 0;
        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            // The null check sits in the loop condition, so an unreadable folder ends the loop at
            // once instead of throwing.
            for (int i = 0; subFiles != null && i < subFiles.length; i++) {
                File subFile = subFiles[i];
                if (subFile.isDirectory()) {
                    size += getFileSize(subFile);
                } else {
                    size += subFile.length();
                }
            }
        } else {
            // A path that is a plain file counts its own length, and nested folders are walked
            // through recursion above.
            size += file.length();
        }
        return size;
    }

    /**
     * <p> 带参数的单击响应事件
     */
    @Override
    @OnClick({R.id.setting_item_account, R.id.setting_item_activity_front, R.id.setting_item_clear_cache, R.id.about_item_update, R.id.about_item_terms})
    public void onClick(View view) {
        
        // Every id listed in @OnClick reaches this switch; an id not listed in a case does
        // nothing.
        switch (view.getId()) {
            case R.id.setting_item_account:
                startActivity(AccountManagerActivity.class);
                break;
            case R.id.setting_item_activity_front:
                // The opposite of the stored value is set on the switch, whatever the switch
                // currently shows.
                boolean isActivityFront = mSp.getBoolean(Constants.SP_KEY_KEEP_ACTIVITY_FRONT, false);
                mSbActivityFront.setChecked(!isActivityFront);
                break;
            case R.id.setting_item_clear_cache:
                // The task starts only when the dialog is confirmed, and only when mClearCacheTask
                // is null, so repeated confirmations start one clear.
                DialogUtil.showBottomOutAlertDialog(mContext, R.string.clear_cache_tips, R.string.clear_cache,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mClearCacheTask == null) {
                                    mClearCacheTask = new ClearCacheTask(mContext);
                                    mClearCacheTask.execute();
                                }
                            }
                        }
                );
                break;
            case R.id.about_item_update:
                go2CheckUpdate();
                break;
            case R.id.about_item_terms:
                go2UserTerms();
                break;
        }
    }

    /**
     * The chosen unit is saved under the user's key, and it is posted to the server only when it
     * differs from the value read before saving.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListenerImpl = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            
            int oldUnit = SPUtils.getWithUserId("the_temperature_unit", 1);
            int newUnit = 1;
            switch (checkedId) {
                case R.id.setting_rb_unit_c:
                    newUnit = 1;
                    SPUtils.saveWithUserId("the_temperature_unit", newUnit);
                    break;

                case R.id.setting_rb_unit_f:
                    newUnit = 2;
                    SPUtils.saveWithUserId("the_temperature_unit", newUnit);
                    break;
            }


            // For example, with 1 stored, checking mRbUnitF saves 2; since 2 differs from 1,
            // temperatureType 2 is posted.
            if (newUnit != oldUnit) {
                
                LogUtil.eThrowable(TAG, "温度单位变化，同步到云端");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("temperatureType", newUnit);
                NetUtils.executPost(SettingActivity.this, WebUrlConfig.URL_EDIT_USER_EXT_INFO, params);
            }
        }
    };

    /**
     * onPreExecute shows a loading dialog on the UI thread, doInBackground deletes data and files,
     * and onPostExecute dismisses the dialog and shows the result.
     */
    class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {

        private Context mContext;
        private LoadingDialog mDialog;

        public ClearCacheTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            if (mDialog == null) {
                mDialog = new LoadingDialog(mContext);
            }
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SummaryDao summarydao = new SummaryDao();
            DetailDao detailDao = new DetailDao();
            AnalysisDao analysisDao = new AnalysisDao();
            int userId = GlobalInfo.user.getUserId();
            // A user id of 0 returns false before anything is deleted, and the size is not
            // refreshed, so the user sees the failure tip.
            if (userId == 0) {
                return false;
            }
            // Friend data for this user is deleted from the summary, detail and analysis tables,
            // and friend remarks are cleared below.
            summarydao.deleteFriendData(userId);
            detailDao.deleteFriendData(userId);
            analysisDao.deleteFriendData(userId);

            
            SleepDataRemarkDao remarkDao = new SleepDataRemarkDao();
            remarkDao.clearFriendSleepData(userId);
            // Each existing cache folder is emptied by deleteFile; the folders themselves are kept
            // for the next size walk.
            for (int i = 0; i < Constants.CACHE_PATHS.length; i++) {
                File path = new File(Constants.CACHE_PATHS[i]);
                if (path.exists()) {
                    deleteFile(path);
                }
            }

            // The size is recomputed after deletion and posted through mHandler, because the
            // clear-cache row is updated only by that handler.
            String cacheFileSize = getCacheFirSize();
            mHandler.obtainMessage(WHAT_CACHE_FILE_SIZE, cacheFileSize).sendToTarget();
            SleepMusic.clearDownloadList();
            return true;
        }

        
        /**
         * Files are removed at every depth, but directories, including path itself, are left in
         * place; a path that is not a directory is left alone.
         */
        public void deleteFile(File path) {
            if (path.isDirectory()) {
                File[] subFiles = path.listFiles();
                for (int i = 0; subFiles != null && i < subFiles.length; i++) {
                    File subFile = subFiles[i];
                    if (subFile.isDirectory()) {
                        deleteFile(subFile);
                    } else if (subFile.isFile()) {
                        subFile.delete();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the activity is gone, the dialog and the tips are skipped, so no UI work is done
            // on a dead window.
            if (!ActivityUtil.isActivityAlive(SettingActivity.this)) {
                return;
            }
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            if (result)
                DialogUtil.showTips(mContext, getString(R.string.clear_success));
            else
                DialogUtil.showTips(mContext, getString(R.string.clear_failed));

            // Clearing the reference lets the next confirmation start a new task.
            mClearCacheTask = null;
        }
    }

    private void go2CheckUpdate()
    {
        // When no newer version is known, a tap on the update row does nothing.
        if(GlobalInfo.appVerInfo.newVerCode > GlobalInfo.appVerInfo.curVerCode) {
            Intent intent = new Intent(mContext, UpgradeActivity.class);
            intent.putExtra("from", "login1");
            startActivity(intent);
        }
    }

    private void go2UserTerms()
    {
        // The same url is passed in both language branches below, and the page title comes from
        // the terms string resource.
        String url = SleepUtil.getDescUrl("terms");
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_show", false);
        intent.putExtra("extra_from", TAG);
        intent.putExtra("extra_need_host", false);
        intent.putExtra("extra_title", getString(R.string.sleepace_terms_of_use));
        if (SleepUtil.isSimpleChinese()) {
            intent.putExtra("extra_url", url);
        } else {
            intent.putExtra("extra_url", url);
        }
        startActivity(intent);
    }

}
