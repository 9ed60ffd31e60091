/*
 * Base fragment that, in onCreate, caches the application, its SharedPreferences and the host
 * activity, then calls the init hook for subclasses. onResume and onPause keep mIsVisible true
 * only while the fragment is resumed, and the loading helpers use it to skip showing dialogs when
 * the fragment is not in front. The launch helpers build intents for WebViewActivity or a given
 * class and pass most of them to startActivity4I, which launches only while the fragment is added
 * and tags the intent with EXTRA_FROM set to TAG. Loading indicators are delegated to the host
 * BaseActivity.
 */
package com.renledex.xiangshui.common.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;

public class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Simple name of the runtime subclass, not of BaseFragment, used as the EXTRA_FROM value on
     * launched intents.
     */
    protected String TAG = getClass().getSimpleName();
    public static final String EXTRA_FROM = "extra_from";

    public String mFrom;

    public BaseActivity mActivity;
    public SleepaceApplication mApp;
    public SharedPreferences mSp;
    /**
     * True between onResume and onPause; showLoading(String) and showGenerateReportLoading read
     * it.
     */
    protected boolean mIsVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts throw ClassCastException if the host activity is not a BaseActivity or its
        // application is not a SleepaceApplication.
        mApp = (SleepaceApplication) getActivity().getApplication();
        mSp = mApp.mSp;
        mActivity = (BaseActivity) getActivity();

        // Runs after the fields above are set, so init overrides can already use mApp, mSp and
        // mActivity.
        init(savedInstanceState);
    }

    protected void init(Bundle savedInstanceState) {
    }

    public void refreshUI() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        mIsVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsVisible = false;
    }

    protected void exit() {
        mApp.popActivity();
    }

    protected void startWebviewActivity(String url) {
        startWebviewActivity(url, this.getClass().getSimpleName(), "", false);
    }

    protected void startWebviewActivity(String url, boolean describeUrl) {
        startWebviewActivity(url, this.getClass().getSimpleName(), "", describeUrl);
    }

    protected void startWebviewActivity(String url, Bundle mBundle, String articleId) {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        // The bundle's extras go in first, so the explicit extras below replace any same-named
        // keys from it.
        intent.putExtras(mBundle);
        intent.putExtra("extra_url", url);
        intent.putExtra(EXTRA_FROM, TAG);
        intent.putExtra("extra_need_host", false);
        intent.putExtra("extra_describe_url", false);
        intent.putExtra("extra_article_id", articleId);
        startActivity4I(intent);
    }

    protected void startWebviewActivity(String url, Bundle mBundle) {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtras(mBundle);
        intent.putExtra("extra_url", url);
        intent.putExtra(EXTRA_FROM, TAG);
        intent.putExtra("extra_need_host", false);
        intent.putExtra("extra_describe_url", false);
        startActivity4I(intent);
    }

    protected void startWebviewActivity(String url, boolean describeUrl, boolean isNeedHost) {
        startWebviewActivity(url, this.getClass().getSimpleName(), "", describeUrl, isNeedHost);
    }

    protected void startWebviewActivity(String url, String title, boolean describeUrl) {
        startWebviewActivity(url, this.getClass().getSimpleName(), title, describeUrl);
    }

    /**
     * The shorter overloads call this with the class's simple name as from and an empty title;
     * extra_need_host is always false on this path.
     */
    protected void startWebviewActivity(String url, String from, String title, boolean describeUrl) {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra("extra_need_host", false);
        intent.putExtra("extra_describe_url", describeUrl);
        // A null or empty title adds no extra_title at all rather than an empty one.
        if (title != null && !title.equals(""))
            intent.putExtra("extra_title", title);
        startActivity4I(intent);
    }

    protected void startWebviewActivity(String url, String from, String title, boolean describeUrl, boolean isNeedHost) {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra("extra_need_host", isNeedHost);
        intent.putExtra("extra_describe_url", describeUrl);
        if (title != null && !title.equals(""))
            intent.putExtra("extra_title", title);
        startActivity4I(intent);
    }

    protected void startActivity(Class<?> cls) {
        if (isAdded()) {
            startActivity4I(new Intent(mActivity, cls));
        }
    }

    protected void startReportWebViewActivity(Class<?> cls, int from) {
        if (isAdded()) {
            Intent startIntent = new Intent(mActivity, cls);
            startIntent.putExtra("extra_from_user_id", from);
            startActivity4I(startIntent);
        }
    }

    protected void startReportWebViewActivity(Class<?> cls, int from, int tabType) {
        if (isAdded()) {
            Intent startIntent = new Intent(mActivity, cls);
            startIntent.putExtra("extra_from_user_id", from);
            startIntent.putExtra("extra_tab_type", tabType);
            startActivity4I(startIntent);
        }
    }

    /**
     * Most helpers launch through here; it does nothing once the fragment is detached, and it
     * overwrites any EXTRA_FROM already on the intent with TAG.
     */
    protected void startActivity4I(Intent intent) {
        if (isAdded()) {
            intent.putExtra(EXTRA_FROM, TAG);
            startActivity(intent);
        }
    }

    protected void startActivity4Result(Class<?> cls, int requestCode) {
        if (isAdded()) {
            startActivity4Result(new Intent(mActivity, cls), requestCode);
        }
    }

    /**
     * Unlike startActivity4I this adds no EXTRA_FROM, and the result is delivered to this
     * fragment's onActivityResult.
     */
    protected void startActivity4Result(Intent intent, int requestCode) {
        if (isAdded()) {
            startActivityForResult(intent, requestCode);
        }
    }

    protected void animActivity(int type) {
        // type 1 selects the back transition
        if (type == 1) {
            mActivity.overridePendingTransition(R.anim.push_right_out, R.anim.push_left_in);
        } else {
            // Any type other than 1 swaps the two animations.
            mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
    }

    public void startActivityWithBundle(Class<? extends BaseActivity> cls, Bundle bundle) {
        if (isAdded()) {
            Intent intent = new Intent(mActivity, cls);
            // A null bundle is allowed and simply adds no extras.
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            startActivity4I(intent);
        }
    }

    public void showLoading() {
        showLoading("");
    }

    public void showLoading(int resId) {
        // getString needs an attached fragment, so the resource is resolved only after this check.
        if (!isAdded())
            return;
        showLoading(getString(resId));
    }

    public void showLoading(String tip) {
        // Skipped while the fragment is not resumed, so only the visible fragment shows a dialog.
        if (!isAdded() || !mIsVisible)
            return;
        mActivity.showLoading(tip);
    }

    public void showGenerateReportLoading(String msg) {
        if (!isAdded() || !mIsVisible)
            return;
        mActivity.showReportLoading(msg);
    }

    public void hideLoading() {
        // Checks only isAdded, not mIsVisible, so a dialog shown before onPause can still be
        // hidden afterwards.
        if (!isAdded())
            return;
        mActivity.hideLoading();
    }
}
