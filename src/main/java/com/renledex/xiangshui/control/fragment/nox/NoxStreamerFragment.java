/*
 * Shows the streamer screen for a Nox light: it inflates the layout, binds views through
 * ButterKnife and fills a NoxLight config with fixed mode, flag and brightness values.
 */
package com.renledex.xiangshui.control.fragment.nox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;

public class NoxStreamerFragment extends ControlSettingBaseFragment {
    /**
     * Created together with the fragment, so it is never null; initConfig sets its fields on each
     * onCreateView.
     */
    public NoxLight streamerLightConfig = new NoxLight();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_control_nox_streamer, null);
        ButterKnife.inject(this, rootView);
        initData();
        initUI();
        return rootView;
    }

    private void initData() {
        initConfig();
    }

    /**
     * Overwrites these three fields on every view creation, so values changed elsewhere do not
     * survive a recreated view.
     */
    private void initConfig() {
        streamerLightConfig.lightMode = 2;
        streamerLightConfig.lightFlag = 0;
        streamerLightConfig.brightness = 100;
    }

    private void initUI() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears any bindings made in onCreateView.
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void ConnectDevice() {
        noxManager.connectDevice();
    }
}
