/*
 * Lets the user switch the sleep reminder on or off and set its time on hour, minute and, in
 * 12-hour mode, AM/PM wheels. Each wheel listener writes its pick straight into
 * GlobalInfo.sleepConfig.sleepRemind, while mHour and mMin keep the time read at opening and
 * mSwitchState follows the switch, which is how isModify detects a change. Leaving goes through
 * finish: its first call checks for changes and, if there are any, pushes the wheels' shown rows
 * through the listeners, stores the reminder locally and uploads it, then finishes again when the
 * server callback runs.
 */
package com.renledex.xiangshui.mine.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.activitys.BaseNetActivity;
import com.renledex.xiangshui.common.bean.BaseBean;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.common.views.SlipButton;
import com.renledex.xiangshui.common.views.replaceWheelView.NumericWheelAdapter;
import com.renledex.xiangshui.common.views.replaceWheelView.OnItemSelectedListener;
import com.renledex.xiangshui.common.views.replaceWheelView.WheelView;
import com.renledex.xiangshui.devicemanager.AutoStartClock;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.SleepRemindHelper;
import com.renledex.xiangshui.utils.SleepUtil;
import com.renledex.xiangshui.utils.TimeUtill;

/**
 * 睡眠提醒。
 */
public class SleepRemindActivity extends BaseNetActivity {

    @InjectView(R.id.sleep_remind_sb_switch)
    SlipButton sb_switch;
    @InjectView(R.id.sleep_remind_sb_wv_hour)
    WheelView wv_hour;
    @InjectView(R.id.sleep_remind_sb_wv_min)
    WheelView wv_min;
    @InjectView(R.id.sleep_remind_sb_wv_am)
    WheelView wv_am;
    @InjectView(R.id.sleep_remind_rl_wheel)
    RelativeLayout rl_wheels;
    @InjectView(R.id.textView9)
    TextView tvSleepTips;
    private String[] mHourItems;
    private String[] mMinItems = new String[60];
    private boolean mSwitchState;
    private boolean mNoNeedCheck;
    private int mInitAm;
    private boolean is24;
    private int mHour;
    private int mMin;
    private int mAm;
    int newItem;
    private int lastPosition = 0;
    int item;

    @Override

    public void init(Bundle bundle) {
        setContentView(R.layout.activity_mine_sleep_remind);
        ButterKnife.inject(this);
        sb_switch.SetOnChangedListener(sbBtnOnCheckedChangedListener);
        // A stored flag of 1 means on; any other value shows the switch off.
        this.mSwitchState = GlobalInfo.sleepConfig.sleepRemind.flag == 1;
        sb_switch.setChecked(mSwitchState);
        String hint = SleepUtil.appNamePlaceHolder(this,getString(R.string.sleep_remind_hint));
        tvSleepTips.setText(hint);
        initWheelView();

    }

    private void initWheelView() {
        int[] am = SleepaceApplication.getAPM();
        is24 = TimeUtill.HourIs24();
        int startHour = GlobalInfo.sleepConfig.sleepRemind.startHour;
        lastPosition = startHour;
        int startMinute = GlobalInfo.sleepConfig.sleepRemind.startMinute;
        mHour = GlobalInfo.sleepConfig.sleepRemind.startHour;
        mMin = GlobalInfo.sleepConfig.sleepRemind.startMinute;
        // The condition holds only for hours below 12, so 0 to 11 put the AM/PM wheel on row 0
        // (AM) and 12 to 23 on row 1 (PM).
        if (startHour <= 12 && startHour != 12 ) {
            newItem = 0; //am
        } else {
            newItem = 1; //pm
        }
        int hour = startHour % 24;
        // In 12-hour mode the hour wheel lists 1 to 12 at rows 0 to 11: 0 and 12 go to row 11,
        // morning hours to hour - 1 and afternoon hours to hour - 13; for example a stored 15
        // lands on row 2, shown as 3.
        if (!is24) {
            if (hour == 0 || hour == 12 || hour == 24){
                wv_hour.setCurrentItem(11);
            } else if (hour < 12) {
                wv_hour.setCurrentItem(hour - 1);
            } else {
                wv_hour.setCurrentItem(hour - 13);
            }
        } else {
            wv_hour.setCurrentItem(hour);
        }
        wv_hour.setTextSize(20);
        wv_hour.setCyclic(true);
        wv_hour.setOnItemSelectedListener(this.onHourItemSelectedListener);

        // The minute adapter starts at 0, so the row index is the minute itself.
        wv_min.setCurrentItem(startMinute);
        wv_min.setAdapter(new NumericWheelAdapter(0, 59));
        wv_min.setTextSize(20);
        wv_min.setCyclic(true);
        wv_min.setOnItemSelectedListener(this.onMiniteItemSelectedListener);

        wv_am.setCurrentItem(newItem);
        wv_am.setAdapter(new NumericWheelAdapter(am,0));
        wv_am.setTextSize(20);
        wv_am.setCyclic(false);
        wv_am.setOnItemSelectedListener(this.onAmPmItemSelectedListener);

        // The hour adapter depends on is24: 0 to 23 with the AM/PM wheel hidden, or 1 to 12 with
        // it shown.
        if (is24){
            wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
            wv_hour.setRate(1.25f);
            wv_min.setRate(0.5f);
            wv_am.setVisibility(View.GONE);
        } else {
            wv_hour.setAdapter(new NumericWheelAdapter(1, 12));
            wv_hour.setRate(1.5f);
            wv_min.setRate(1);
            wv_am.setRate(0.5f);
            wv_am.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onHttpCallback(int what, BaseBean baseBean) {

    }

    /**
     * 监听返回事件
     */
    @Override
    public void finish() {
        // mNoNeedCheck makes only the first finish call look for edits; once it is set, finish
        // closes the screen.
        if (!mNoNeedCheck) {
            checkBeforeExit();
        } else {
            super.finish();
        }
    }

    /**
     * 返回时判断是否有更改
     */
    private void checkBeforeExit() {
        // The flag is set before anything else so the finish call below, and the one in the save
        // callback, reach super.finish instead of checking again.
        mNoNeedCheck = true;
        if (isModify()) {//判断是否更改
            saveAndExit();
        } else {
            finish();
        }
    }

    /**
     * 判断是否有修改
     */
    private boolean isModify() {
        // Any switch toggle counts as a change; with the switch unchanged and off, wheel edits are
        // ignored, and with it on, the opening hour and minute in mHour and mMin are compared with
        // the values the listeners wrote into GlobalInfo.
        boolean isChangeSwitchState = this.mSwitchState != (GlobalInfo.sleepConfig.sleepRemind.flag == 1);
        if (isChangeSwitchState) {//关闭或开启睡眠提醒以后则改变
            return true;
        }
        if (!this.mSwitchState)
            return false;
        return mHour != GlobalInfo.sleepConfig.sleepRemind.startHour
                || mMin != GlobalInfo.sleepConfig.sleepRemind.startMinute
                || mAm != mInitAm;
    }

    private void saveAndExit() {
        if (isModify()) {
            saveConfig();
        } else {
            finish();
        }
    }

    private AutoStartClock getCurSleepRemindConfig() {
        AutoStartClock remind = new AutoStartClock();
        // Takes the edited hour and minute from GlobalInfo, where the listeners stored them; hours
        // 0 to 23 and minutes 0 to 59 fit the byte fields.
        mHour = GlobalInfo.sleepConfig.sleepRemind.startHour;
        mMin = GlobalInfo.sleepConfig.sleepRemind.startMinute;
        remind.flag = (byte) (this.mSwitchState ? 1 : 0);
        remind.startHour = (byte) mHour;
        remind.startMinute = (byte) mMin;
        // The weekday field is fixed at 127, the low seven bits set, whatever the wheels show.
        remind.weekday = (byte) 127;
        return remind;
    }


    private void saveConfig() {
        // moveToTarget runs first so the rows the wheels show are written into GlobalInfo even
        // when a scroll did not end in a selection event; the reminder is then built from those
        // values.
        moveToTarget();
        final AutoStartClock remind = getCurSleepRemindConfig();
        GlobalInfo.sleepConfig.sleepRemind = remind;
        // The reminder is stored in GlobalInfo and applied locally before the upload starts.
        SleepRemindHelper.setRemind(mContext, remind);
        showLoading();
        SleepRemindHelper.saveConfig2Server(remind, new SleepCallBack() {

            @Override
            public void sleepCallBack(int what, Object object) {
                // The callback does not read what or object; it hides the loading view, shows the
                // saved tip and finishes, which closes the screen because mNoNeedCheck is already
                // true.
                hideLoading();
                DialogUtil.showTips(SleepRemindActivity.this, R.string.save_data_success);
                finish();
            }
        });
    }

    @Override
    @OnClick(R.id.sleep_remind_sb_switch)
    public void onClick(View v) {
        if (v.getId() == R.id.sleep_remind_sb_switch) {
            sb_switch.setChecked(!sb_switch.isChecked());
        }
    }

    /**
     * 提醒开关状态监听器
     *
     */
    private SlipButton.OnCheckChangedListener sbBtnOnCheckedChangedListener = new SlipButton.OnCheckChangedListener() {

        @Override
        public void onCheckChanged(SlipButton slipButton, boolean checkState) {
            // Only the reminder switch changes state here: on shows the time wheels, off hides
            // them, and mSwitchState is what isModify and the saved flag read.
            if (slipButton == sb_switch) {
                mSwitchState = checkState;
                if (mSwitchState) {
                    rl_wheels.setVisibility(View.VISIBLE);
                } else {
                    rl_wheels.setVisibility(View.GONE);
                }
            }

        }
    };

    /**
     * 监听返回小时
     */
    private OnItemSelectedListener onHourItemSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(int index) {
            // The wheel passes the hour it shows. It is compared with the stored 24-hour value,
            // so in 12-hour mode only an unchanged morning hour (or 12 at noon) is skipped.
            if (GlobalInfo.sleepConfig.sleepRemind.startHour == index)
                return;

            // In 24-hour mode the wheel shows 0 to 23, so its value is the stored hour as it is.
            if (is24) {
                GlobalInfo.sleepConfig.sleepRemind.startHour = index;
            } else {
                // In 12-hour mode the PM half adds 12 except at 12 itself (noon), and in the AM
                // half 12 becomes 0 (midnight); for example PM with hour 3 stores 15.
                GlobalInfo.sleepConfig.sleepRemind.startHour = index;
                // newItem is the half set in initWheelView and by setTime, so the hour is placed
                // in the half the AM/PM wheel last selected.
                if(newItem == 1) {
                    if(index == 12) {
                        GlobalInfo.sleepConfig.sleepRemind.startHour = index ;
                    }else {
                        GlobalInfo.sleepConfig.sleepRemind.startHour = index + 12;
                    }
                }
                if (newItem == 0) {
                    if(index == 12) {
                        GlobalInfo.sleepConfig.sleepRemind.startHour = 0;
                    } else {
                        GlobalInfo.sleepConfig.sleepRemind.startHour = index ;
                    }

                }
                lastPosition = index;
                GlobalInfo.sleepConfig.sleepRemind.startHour = GlobalInfo.sleepConfig.sleepRemind.startHour % 24;
            }


        }
    };


    /**
     * 监听返回分钟
     */
    private OnItemSelectedListener onMiniteItemSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(int index) {
            // The minute wheel starts at 0, so its value is stored as the minute unchanged.
            if (GlobalInfo.sleepConfig.sleepRemind.startMinute != index) {
                GlobalInfo.sleepConfig.sleepRemind.startMinute = index;
            }
        }
    };
    /**
     * 监听返回是am还是pm
     */
    private OnItemSelectedListener onAmPmItemSelectedListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
           boolean Am = index == 10000;
            setTime(Am);
        }
    };

    /**
     * Moves the stored hour into the chosen half and records that half in newItem for later hour
     * picks: AM turns 13 to 23 into 1 to 11 and 12 into 0, PM adds 12 to hours below 12; for
     * example 15 picked as AM becomes 3, and 0 picked as PM becomes 12.
     */
    private void setTime(boolean Am) {
        if (Am) {
            if (GlobalInfo.sleepConfig.sleepRemind.startHour > 12) {
                GlobalInfo.sleepConfig.sleepRemind.startHour = GlobalInfo.sleepConfig.sleepRemind.startHour - 12;
            } else if (GlobalInfo.sleepConfig.sleepRemind.startHour == 12) {
                GlobalInfo.sleepConfig.sleepRemind.startHour = 0;
            }
            newItem = 0;
        } else {
            if (GlobalInfo.sleepConfig.sleepRemind.startHour < 12) {
                GlobalInfo.sleepConfig.sleepRemind.startHour = GlobalInfo.sleepConfig.sleepRemind.startHour + 12;
            }
            newItem = 1;
        }
    }


    private void moveToTarget() {
        // Each listener is called with its wheel's current row so the stored time matches what is
        // shown; the null checks skip wheels that are not bound.
        if (wv_min != null) {
            wv_min.setCurrentItem(wv_min.getCurrentItem());
            onMiniteItemSelectedListener.onItemSelected(wv_min.getCurrentItem());
            wv_min.clearAnimation();
        }
        if (wv_hour != null) {
            wv_hour.clearAnimation();
            if (is24) {
                wv_hour.setCurrentItem(wv_hour.getCurrentItem());
            } else {
                // In 12-hour mode the shown hour h sits at row h - 1, so this keeps the wheel on
                // the same row; the listener gets the shown hour.
                wv_hour.setCurrentItem(wv_hour.getCurrentItem() - 1);
            }
            // The hour is written before the AM/PM step so setTime then moves that fresh hour into
            // the selected half.
            onHourItemSelectedListener.onItemSelected(wv_hour.getCurrentItem());

        }
        if (wv_am != null && !is24) {
            // The wheel is put back on its AM (0) or PM (1) row; the listener then gets that
            // row's value, 10000 for AM.
            if (wv_am.getCurrentItem() == 10000) {
                wv_am.setCurrentItem(0);
            } else {
                wv_am.setCurrentItem(1);
            }
            onAmPmItemSelectedListener.onItemSelected(wv_am.getCurrentItem());
            wv_am.clearAnimation();
        }

    }
}
