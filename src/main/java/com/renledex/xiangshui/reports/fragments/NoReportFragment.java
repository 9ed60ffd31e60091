/*
 * Shows the shared report page layout with only the fixed no-report text. It has no state and no
 * listeners.
 */
package com.renledex.xiangshui.reports.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renledex.xiangshui.R;

/** the only page of a week or month list without records */
public class NoReportFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_report_page, container, false);
        ((TextView) v.findViewById(R.id.report_page_text)).setText(R.string.home_no_report);
        return v;
    }
}
