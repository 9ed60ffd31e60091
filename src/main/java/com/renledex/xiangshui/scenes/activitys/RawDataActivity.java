/*
 * Shows a scene monitor's live readings while the screen is visible. init finds the text views and
 * gets a CentralManager. onResume registers the callback and starts raw data, and onPause undoes
 * both, so readings arrive only between the two. Successful type-7 callbacks carry a list of
 * RealTimeBean, and the last one is shown on the UI thread.
 */
package com.renledex.xiangshui.scenes.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.RealTimeBean;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.interfs.IMonitorManager;
import com.renledex.xiangshui.devicemanager.manager.CentralManager;
import com.renledex.xiangshui.devicemanager.manager.DeviceManager;
import com.renledex.xiangshui.devicemanager.manager.NoxManager;
import com.renledex.xiangshui.scenes.utils.SceneUtils;

import java.util.List;

/**
 * The scene monitor's live data: heart and breath rate, bed state and the raw signal values, shown
 * while the screen is open (raw data asked from the monitor, or the Nox that relays it).
 */
public class RawDataActivity extends BaseActivity {
    private CentralManager mManager;
    private TextView tvState, tvHeart, tvBreath, tvRaw;

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_raw_data);
        ButterKnife.inject(this);
        mHeaderView.setTitle(R.string.scenes_raw_data);
        tvState = (TextView) findViewById(R.id.raw_data_state);
        tvHeart = (TextView) findViewById(R.id.raw_data_heart);
        tvBreath = (TextView) findViewById(R.id.raw_data_breath);
        tvRaw = (TextView) findViewById(R.id.raw_data_raw);
        mManager = SceneUtils.getCenteralManager(this, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The callback is registered before data is requested so the first readings have a
        // receiver. onPause stops the data first and unregisters last.
        mManager.registCallBack(mCallback, TAG);
        mManager.realDataView();
        IMonitorManager source = rawSource();
        // rawSource returns null when no suitable manager exists; then nothing is started and the
        // views keep their layout text.
        if (source != null) source.startSeeRawData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        IMonitorManager source = rawSource();
        if (source != null) source.stopSeeRawData();
        mManager.unRegistCallBack(mCallback);
    }

    /** a Nox1 relays the monitor's data; otherwise the monitor itself */
    private IMonitorManager rawSource() {
        // Uses the sleep-aid manager if it is a NoxManager, else the alarm manager if that is one,
        // else the monitor manager whatever its type. For example, a plain monitor with no Nox
        // fails both checks and is returned. Any pick that is not an IMonitorManager, null
        // included, gives null.
        DeviceManager m = mManager.getSleepAidManager();
        if (!(m instanceof NoxManager)) m = mManager.getAlarmManager();
        if (!(m instanceof NoxManager)) m = mManager.getMonitorManager();
        return m instanceof IMonitorManager ? (IMonitorManager) m : null;
    }

    private void show(RealTimeBean bean) {
        // Status 5, or heart and breath both 0, shows the Getting_Up text; any other reading shows
        // the in-bed text. For example, heart 62 with breath 0 still counts as in bed.
        if (bean.getStatus() == 5 || (bean.getHeartRate() == 0 && bean.getBreathRate() == 0)) {
            tvState.setText(R.string.Getting_Up);
        } else {
            tvState.setText(R.string.scenes_raw_in_bed);
        }
        tvHeart.setText(getString(R.string.scenes_raw_heart, bean.getHeartRate()));
        tvBreath.setText(getString(R.string.scenes_raw_breath, bean.getBreathRate()));
        tvRaw.setText(getString(R.string.scenes_raw_values, bean.getRaw(), bean.getHeartRaw(), bean.getBreathRaw()));
    }

    private BaseCallback mCallback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE state) {
        }

        @Override
        public void onDataCallback(CallbackData cd) {
            // Only successful results of type 7 are handled; every other callback is dropped.
            if (cd.getType() != 7 || !cd.isSuccess()) return;
            final List<RealTimeBean> list = (List<RealTimeBean>) cd.getResult();
            if (list == null || list.isEmpty()) return;
            // Text views must be changed on the UI thread, so the update is posted there. Of a
            // batch of three beans, only the third is shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    show(list.get(list.size() - 1));
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
    }
}
