/*
 * Shows a tips page with a sync button and a hidden "why" link. A tap on sync hands a callback to
 * ReportFragment.syncData. When that callback receives a non-empty URL, it stores the URL and
 * reveals the link, and a tap on the link opens that URL in a web view. setmReportFragment must be
 * called before the user taps, because without a ReportFragment the sync tap does nothing.
 */
package com.renledex.xiangshui.reports.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.fragment.BaseFragment;

/**
 * The last page of the day reports: syncs the new records from the devices through ReportFragment;
 * when the sync finds none, a link opens the help page on why.
 */
public class SyncReportFragment extends BaseFragment {

    /**
     * The sync code calls this when a sync ends without new records. The URL points at the
     * explanation page, and null or empty keeps the link hidden.
     */
    public interface SyncCallback {
        void onSyncError(String url);
    }

    private ReportFragment mReportFragment;
    private TextView tvWhy;
    /**
     * Holds the URL from the last failed sync. While it is null, the why link ignores taps.
     */
    private String mErrorUrl;

    public void setmReportFragment(ReportFragment reportFragment) {
        mReportFragment = reportFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_report_page, container, false);
        ((TextView) v.findViewById(R.id.report_page_text)).setText(R.string.scenes_report_sync_tips);
        View sync = v.findViewById(R.id.report_page_sync);
        sync.setVisibility(View.VISIBLE);
        sync.setOnClickListener(this);
        tvWhy = (TextView) v.findViewById(R.id.report_page_why);
        tvWhy.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.report_page_sync && mReportFragment != null) {
            // Each new sync hides the link first, so it only shows the result of the latest
            // attempt.
            tvWhy.setVisibility(View.GONE);
            mReportFragment.syncData(new SyncCallback() {
                @Override
                public void onSyncError(String url) {
                    mErrorUrl = url;
                    // The null check covers a callback that arrives before the view exists.
                    if (tvWhy != null && !TextUtils.isEmpty(url)) tvWhy.setVisibility(View.VISIBLE);
                }
            });
        } else if (v.getId() == R.id.report_page_why && mErrorUrl != null) {
            startWebviewActivity(mErrorUrl, true);
        }
    }
}
