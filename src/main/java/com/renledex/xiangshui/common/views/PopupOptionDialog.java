/*
 * Dialog whose whole content is a ListView. setMenuItems fills it from a string array, and a tap
 * dismisses the dialog and then reports the tapped index to the listener.
 */
package com.renledex.xiangshui.common.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renledex.xiangshui.R;

/**
 * 选项弹框: 列出菜单项, 点选一项后关闭并回调所选下标
 */
public class PopupOptionDialog extends Dialog {

    private final ListView mListView;
    private OnItemClickListener mListener;

    public PopupOptionDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
        mListView = new ListView(context);
        mListView.setBackgroundColor(context.getResources().getColor(R.color.COLOR_5));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (mListener != null) {
                    // position is the index into the array passed to setMenuItems, so items[idx]
                    // is the chosen label.
                    mListener.onItemClick(PopupOptionDialog.this, position);
                }
            }
        });
        setContentView(mListView);
    }

    public void setMenuItems(String[] items) {
        // Each call builds a new adapter that replaces any earlier items. Call it before show, or
        // the list is empty.
        mListView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(PopupOptionDialog dialog, int idx);
    }
}
