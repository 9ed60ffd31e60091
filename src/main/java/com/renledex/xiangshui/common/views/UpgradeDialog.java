/*
 * Builds an upgrade prompt from stored version info, for either the app or one device type, and
 * reports whether the user chose upgrade, ignore or close. Every button dismisses the dialog first
 * and then calls the listener, and a back-key cancel is routed to onClose, so each showing reports
 * exactly one outcome. A forced update hides ignore and close and blocks cancelling, which leaves
 * upgrade as the only way out.
 */
package com.renledex.xiangshui.common.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.bean.VersionInfo;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.SleepUtil;

/**
 * 升级提示框. type 为 -1 时是 APP 自身, 否则是该类型设备的固件.
 * 强制升级(updateType 2)时没有忽略和关闭, 也不能取消.
 */
public class UpgradeDialog extends Dialog implements View.OnClickListener {

    private OperationListener mListener;

    public UpgradeDialog(Context context, short type) {
        super(context, R.style.LoadingDialogStyle);
        setContentView(R.layout.views1_dialog_upgrade);
        // The type selects both the version record and the product name used in the title, and -1
        // selects the app itself.
        VersionInfo vi = type == -1 ? GlobalInfo.appVerInfo : GlobalInfo.getDeviceVersion(type);
        String name = type == -1 ? context.getString(R.string.app_name) : SleepUtil.getProductName(type);
        ((TextView) findViewById(R.id.views1_upgrade_title)).setText(context.getString(R.string.views1_upgrade_title, name, vi.newVerName));
        ((TextView) findViewById(R.id.views1_upgrade_info)).setText(vi.updateInfo);
        findViewById(R.id.views1_upgrade_ok).setOnClickListener(this);
        findViewById(R.id.views1_upgrade_ignore).setOnClickListener(this);
        findViewById(R.id.views1_upgrade_close).setOnClickListener(this);
        boolean forced = vi.updateType == 2;
        if (forced) {
            findViewById(R.id.views1_upgrade_ignore).setVisibility(View.GONE);
            findViewById(R.id.views1_upgrade_close).setVisibility(View.GONE);
        }
        // The back key can close an optional prompt but not a forced one. Touching outside never
        // closes it.
        setCancelable(!forced);
        setCanceledOnTouchOutside(false);
        // 返回键取消等同于关闭
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onClose();
                }
            }
        });
    }

    /**
     * Can be set after construction, because the cancel and click handlers read the field when the
     * event happens.
     */
    public void setOperationListener(OperationListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed even without a listener, so the buttons always close it.
        dismiss();
        if (mListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.views1_upgrade_ok) {
            mListener.onUpgrade();
        } else if (id == R.id.views1_upgrade_ignore) {
            mListener.onIgnor();
        } else {
            mListener.onClose();
        }
    }

    public interface OperationListener {
        void onUpgrade();

        void onIgnor();

        void onClose();
    }
}
