/*
 * Lets the user pick one of three bed-base kinds and opens AddMattressOrBase for it. Each button
 * first asks hasDevice whether the user already owns a device of that category, and if so shows a
 * tip instead of continuing. The chosen type travels to the next screen as extra_device_type,
 * together with flags that differ per button.
 */
package com.renledex.xiangshui.devices.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devices.activitys.mattress_base.AddMattressOrBase;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;

public class SelectBedSteadTypeActivity extends BaseActivity {
    private Button btnBedStead,btnEnliven,btnInvigorate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_bedsteadtype);
        initData();
        findView();
        initListener();
        initUI();
    }

    /**
     * Must run before initListener and initUI, which use these fields.
     */
    public void findView() {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        btnBedStead = (Button) findViewById(R.id.btn_bedstead);
        btnEnliven = (Button) findViewById(R.id.btn_enliven);
        btnInvigorate = (Button) findViewById(R.id.btn_invigorate);
    }

    public void initListener() {
        btnBedStead.setOnClickListener(this);
        btnEnliven.setOnClickListener(this);
        btnInvigorate.setOnClickListener(this);
    }

    public void initUI() {
        mHeaderView.setTitle(R.string.ahb_base_name);
        // Both extra buttons are made visible here, whatever the layout sets.
        btnEnliven.setVisibility(View.VISIBLE);
        btnInvigorate.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The bedstead button also sends extra_step 1 and no extra_eliven; the other two send
        // extra_eliven true and no step.
        if (v == btnBedStead) {
            if(hasDevice((short) -32510)){
                DialogUtil.showTips(this, R.string.tips_has_common_device);
                return ;
            }
            Intent intent = new Intent(mContext, AddMattressOrBase.class);
            intent.putExtra("extra_single_button", true);
            intent.putExtra("extra_step", 1);
            intent.putExtra("extra_device_type", (short) -32510);
            startActivity4I(intent);
        }  else if(v == btnEnliven){
            if(hasDevice((short) -32505)){
                DialogUtil.showTips(this, R.string.tips_has_common_device);
                return ;
            }
            Intent intent = new Intent(mContext, AddMattressOrBase.class);
            intent.putExtra("extra_eliven", true);
            intent.putExtra("extra_single_button", true);
            intent.putExtra("extra_device_type", (short) -32505);
            startActivity4I(intent);
        } else{
            if(hasDevice((short) -32504)){
                DialogUtil.showTips(this, R.string.tips_has_common_device);
                return ;
            }
            Intent intent = new Intent(mContext, AddMattressOrBase.class);
            intent.putExtra("extra_eliven", true);
            intent.putExtra("extra_single_button", true);
            intent.putExtra("extra_device_type", (short) -32504);
            startActivity4I(intent);
        }
    }
    private void go2SeachBleDevice(){
        Intent intent = new Intent(mContext, SearchBleDeviceActivity.class);
        intent.putExtras(getIntent().getExtras());
        startActivity4I(intent);
    }
    /**
     * Types matched by isAHBEnliven or isAHBInvigorate share one check, so owning a device of
     * either kind blocks adding either. A type matching none of the three predicates returns
     * false.
     */
    private boolean hasDevice(short deviceType){
        boolean ret = false;
        if(DeviceType.isAHBEnliven(deviceType) || DeviceType.isAHBInvigorate(deviceType)){
            if(GlobalInfo.user.hasAHBEnliven() || GlobalInfo.user.hasAHBInvigorate())
                ret = true;
        }else if(DeviceType.isAHBBase(deviceType)){
            ret = GlobalInfo.user.hasAHBBase();
        }
        return ret;
    }
    private void initData() {}

}
