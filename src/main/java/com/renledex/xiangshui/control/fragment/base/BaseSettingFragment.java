/*
 * Fragment that drives a bed base through a shared AHBBaseManager. Buttons send massage, head or
 * foot position, preset, lamp and timer commands, and a banner shows the Bluetooth connection
 * state. onCreateView injects the views, then initData builds the indicator lists and the manager,
 * initUI adjusts the layout, and initEvent adds long-press repeats. onResume and onPause add and
 * remove the manager callbacks. Status updates from the manager arrive through a listener, are
 * posted to the UI thread and redraw the lamp, timer and massage indicators. The last choices are
 * saved in SharedPreferences under keys built from a prefix, the device type and mCurrentTopSide.
 */
package com.renledex.xiangshui.control.fragment.base;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.activitys.BaseActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.devicemanager.BaseCallback;
import com.renledex.xiangshui.devicemanager.CONNECTION_STATE;
import com.renledex.xiangshui.devicemanager.CallbackData;
import com.renledex.xiangshui.devicemanager.interfs.IDeviceManager;
import com.renledex.xiangshui.devicemanager.manager.AHBBaseManager;
import com.renledex.xiangshui.devices.activitys.mattress_base.AHBDevice;
import com.renledex.xiangshui.devices.bean.AHBBaseStatus;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.utils.BluetoothUtil;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.ArrayList;

/**
 * 基座配置fragment
 */
public class BaseSettingFragment extends ControlSettingBaseFragment {
    @InjectView(R.id.ll_top)
    LinearLayout mTopSideContainer;
    @InjectView(R.id.tv_left)
    TextView mTvLeftSide;
    @InjectView(R.id.tv_right)
    TextView mTvRightSide;
    @InjectView(R.id.view_Line_left)
    View mTopLeftLine;
    @InjectView(R.id.view_line_right)
    View mTopRightLine;
    @InjectView(R.id.btn_massage)
    Button mBtnMassage;
    @InjectView(R.id.btn_add)
    Button mBtnMassageAdd;
    @InjectView(R.id.btn_minus)
    Button mBtnMassageMinus;
    @InjectView(R.id.btn_timer)
    Button mBtnTimer;
    @InjectView(R.id.iv_light)
    ImageView mIvLight;
    @InjectView(R.id.rg_mid_function)
    RadioGroup mMidFunctionRg;
    @InjectView(R.id.rb_function1)
    RadioButton mRbFunction1;
    @InjectView(R.id.rb_function2)
    RadioButton mRbFunction2;
    @InjectView(R.id.rb_function3)
    RadioButton mRbFunction3;
    @InjectView(R.id.rb_function4)
    RadioButton mRbFunction4;
    @InjectView(R.id.foot_btn_plus)
    Button mBtnBottomPlus;
    @InjectView(R.id.foot_btn_minus)
    Button mBtnBottomMinus;
    @InjectView(R.id.tv_massage_off)
    TextView mTvMassageOff;
    @InjectView(R.id.tv_massage_low)
    TextView mTvMassageLow;
    @InjectView(R.id.tv_massage_med)
    TextView mTvMassageMed;
    @InjectView(R.id.tv_massage_high)
    TextView mTvMassageHight;
    @InjectView(R.id.timer_off)
    TextView mTvTimerOff;
    @InjectView(R.id.timer_10)
    TextView mTvTimer10;
    @InjectView(R.id.timer_20)
    TextView mTvTimer20;
    @InjectView(R.id.timer_30)
    TextView mTvTimer30;
    @InjectView(R.id.iv_massage_off)
    ImageView mIvMassageOff;
    @InjectView(R.id.iv_massage_low)
    ImageView mIvMassageLow;
    @InjectView(R.id.iv_massage_med)
    ImageView mIvMassageMed;
    @InjectView(R.id.iv_massage_high)
    ImageView mIvMassageHight;
    @InjectView(R.id.iv_timer_off)
    ImageView mIvTimerOff;
    @InjectView(R.id.iv_timer_10)
    ImageView mIvTimer10;
    @InjectView(R.id.iv_timer_20)
    ImageView mIvTimer20;
    @InjectView(R.id.iv_timer_30)
    ImageView mIvTimer30;
    @InjectView(R.id.lightset_top_set)
    FrameLayout mTopConnectContainer;
    @InjectView(R.id.tv_massage_head)
    TextView mTvMsgHead;
    @InjectView(R.id.tv_massage_foot)
    TextView mTvMsgFoot;
    @InjectView(R.id.tv_position_head)
    TextView mTvPositionHead;
    @InjectView(R.id.tv_position_foot)
    TextView mTvPositionFoot;
    @InjectView(R.id.rl_foot_btn_plus)
    RelativeLayout mPositionHead;
    @InjectView(R.id.rl_foot_btn_minus)
    RelativeLayout mPositionFoot;
    @InjectView(R.id.iv_add)
    ImageView mIvAdd;
    @InjectView(R.id.iv_minus)
    ImageView mIvMinus;

    /**
     * Head and foot selectors. These values are saved in preferences and compared in the step
     * methods; any other value makes those methods send nothing.
     */
    public final int VALUE_HEAD = 1;
    public final int VALUE_FOOT = 2;

    /**
     * Preset indexes passed to function() by the four radio buttons, and saved as the last
     * position choice.
     */
    private final int INDEX_ONE = 0;
    private final int INDEX_TWO = 1;
    private final int INDEX_THREE = 2;
    private final int INDEX_FOUR = 3;


    /**
     * Parallel lists indexed together: index 0 is off, 1 to 3 are the rising massage levels or the
     * 10, 20 and 30 timer entries. The update methods read both lists with the same index, so each
     * pair must keep the same length and order.
     */
    private ArrayList<TextView> mMSGTvList;
    private ArrayList<ImageView> mMSGIvList;
    private ArrayList<TextView> mTimerTvList;
    private ArrayList<ImageView> mTimerIvList;
    private int psPosition = -1;
    /**
     * Index most recently shown by updateTimerUI, always data % 4.
     */
    private int timerPosition;
    /**
     * Keys for the massage, position and timer entries have the device type and mCurrentTopSide
     * appended. The two head/foot keys are used as they stand, so they are shared across devices.
     */
    public static final String KEY_LAST_POSTION_MSG = "last_postion_of_msg";//按摩
    public static final String KEY_LAST_POSTION_POSITION = "last_postion_of_position";//位置
    public static final String KEY_LAST_POSTION_TIMER = "last_postion_of_timer";//定时器
    public static final String KEY_LAST_POSITON_MSG_HEAD_FOOT = "last_location_of_msg_head_foot";//按摩头部还是腿部
    public static final String KEY_LAST_POSITON_POSITION_HEAD_FOOT = "last_location_of_position_head_foot";//位置头部还是腿部

    /**
     * Index most recently shown by updateMsgUI.
     */
    private int msgPosition;
    private int topSidePostion = -1;//上部选择 左边还是右边？
    /**
     * Suffix appended to every per-device preference key in this class.
     */
    private String mCurrentTopSide = "";

    private AHBBaseManager mManager;
    private AHBDevice ahbDevice;
    /**
     * Current head or foot choice for the massage and position step commands. It is set only
     * through msgHeadFootCheck and positionHeadFootCheck.
     */
    private int mCurrentMSGLocation;
    private int mCurrentPositionLocation;
    /**
     * True while a finger is down or moving on a massage plus or minus button. The repeat thread
     * started by a long press keeps sending steps while it stays true.
     */
    private boolean mMsgOnTouchStatus = false;//长点击时候，特殊处理
    /**
     * Set to true by msgAdd and msgMinus, and back to false only by switchMassage. While it is
     * true, updateMsgUI blanks every massage indicator instead of showing the reported level.
     */
    private boolean mMsgOnTouchHeadFootStatus = false;//是否上次选择的位置还是当前点击的位置状态

    /**
     * Same role as mMsgOnTouchStatus, for the bottom position plus and minus buttons.
     */
    private boolean mPositionOnTouchStatus = false;//长点击时候，特殊处理
    private RotateAnimation animation;
    /**
     * Single listener instance, so removeBaseStatusChangedListener in onPause can match the one
     * that was added.
     */
    private ControlBaseStatusChangeL controlBaseListner = new ControlBaseStatusChangeL();

    /**
     * Tracks the finger on the position buttons. DOWN and MOVE set the flag; UP and any other
     * action, such as CANCEL, clear it, which ends the repeat loop. It returns false so the button
     * still handles the event, and its click and long-click still fire.
     */
    private View.OnTouchListener positionTouchListner = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    mPositionOnTouchStatus = true;
                    break;
                case MotionEvent.ACTION_DOWN:
                    mPositionOnTouchStatus = true;
                    break;
                case MotionEvent.ACTION_UP:
                    mPositionOnTouchStatus = false;
                    break;
                default:
                    mPositionOnTouchStatus = false;

            }

            return false;
        }
    };

    /**
     * Same tracking as positionTouchListner, for the massage plus and minus buttons and their
     * flag.
     */
    private View.OnTouchListener msgTouchListner = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    mMsgOnTouchStatus = true;
                    break;
                case MotionEvent.ACTION_DOWN:
                    mMsgOnTouchStatus = true;
                    break;
                case MotionEvent.ACTION_UP:
                    mMsgOnTouchStatus = false;
                    break;
                default:
                    mMsgOnTouchStatus = false;

            }

            return false;
        }
    };

    /**
     * Editor shared by all writes in this class. Each write ends in commit(), which stores the
     * value synchronously before returning.
     */
    private SharedPreferences.Editor edit;

    public BaseSettingFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_set, null);
        // Must come before initData, because initData reads the injected views (head/foot labels
        // and indicator lists) and would fail on null fields.
        ButterKnife.inject(this, view);
        LogUtil.log(TAG + " onCreateView---------------");
        // Order matters: initData creates the manager and the lists that the status listener later
        // redraws, and initEvent attaches touch and long-click listeners to views that initData
        // and initUI have already set up.
        initData();
        initUI();
        initEvent();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log(TAG + " onResume---------------");
        // onPause removed the callback and the status listener; they are added back here.
        if (mManager != null) {
            mManager.registCallBack(callback, ((BaseActivity) mActivity).TAG);
            mManager.addBaseStatusChangedListener(controlBaseListner);
        }
        // Restores the saved massage and timer indexes, defaulting to 0 (off). The update methods
        // write them back under the same keys.
        int msg = mSp.getInt(KEY_LAST_POSTION_MSG + mDevice.deviceType + mCurrentTopSide, 0);
        updateMsgUI(msg);
        int timer = mSp.getInt(KEY_LAST_POSTION_TIMER + mDevice.deviceType + mCurrentTopSide, 0);
        updateTimerUI(timer);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.log(TAG + " onPause---------------");
        // Removes both the connection callback and the status listener, so device events stop
        // reaching this fragment while it is paused; onResume adds them back.
        if (mManager != null) {
            mManager.unRegistCallBack(callback);
            mManager.removeBaseStatusChangedListener(controlBaseListner);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.log(TAG + " onDestroyView---------------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Field references are cleared here in onDestroy, not in onDestroyView. Between the two
        // calls the fields still point at the old views.
        ButterKnife.reset(this);
        LogUtil.log(TAG + " onDestroy---------------");
    }

    @Override
    protected void disconnectIfNeed() {
        super.disconnectIfNeed();
        // The manager is disconnected only when SceneUtils.hasBleDevice() returns true. The
        // superclass step runs first in either case.
        if (SceneUtils.hasBleDevice()) {
            mManager.disconnect();
        }

    }

    /**
     * The manager is created, given the device and registered the first time (onResume registers
     * again after a pause). Later calls
     * only refresh the connection banner. A connect is started only when the link is down and the
     * user owns a device of this type.
     */
    private void initManager() {
        if (mManager == null) {
            mManager = AHBBaseManager.getInstance(mActivity);
            mManager.setDevice(ahbDevice);
            mManager.registCallBack(callback, ((BaseActivity) mActivity).TAG);
            mManager.addBaseStatusChangedListener(controlBaseListner);
        }
        topConnectStatus();
        LogUtil.log(TAG + " initManager------connS:" + mManager.getConnectionState() + ",has:" + GlobalInfo.user.hasDevice(ahbDevice.deviceType));
        if (!mManager.isConnected() && GlobalInfo.user.hasDevice(ahbDevice.deviceType)) mManager.connectDevice();
    }

    /**
     * A long press on a massage button returns true, so no extra click fires on release. A long
     * press on a position button returns false, so Android also performs a click on release and
     * sends one more step after the repeats.
     */
    private void initEvent() {
        mBtnMassageAdd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                msgLongPlusClick();
                return true;
            }
        });
        mBtnMassageMinus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                msgLongMinusClick();
                return true;
            }
        });
        mBtnMassageAdd.setOnTouchListener(msgTouchListner);
        mBtnMassageMinus.setOnTouchListener(msgTouchListner);

        mBtnBottomPlus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                positionPlusLongClick();
                return false;
            }
        });
        mBtnBottomMinus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                positionMinusLongClick();
                return false;
            }
        });
        mBtnBottomPlus.setOnTouchListener(positionTouchListner);
        mBtnBottomMinus.setOnTouchListener(positionTouchListner);
    }

    /**
     * Starts a new thread that sends a head or foot position-up step every 100 ms while the
     * position touch flag stays true. For example, holding for one second sends about ten steps.
     * The loop ends at the first check after ACTION_UP clears the flag. The step runs off the UI
     * thread, and any banner update it needs is posted back by topConnectStatus.
     */
    private void positionPlusLongClick() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mPositionOnTouchStatus) {
                    positionPlus();
                    SystemClock.sleep(100);
                }
            }
        }).start();
    }

    /**
     * Same repeat loop as positionPlusLongClick, sending position-down steps.
     */
    private void positionMinusLongClick() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mPositionOnTouchStatus) {
                    positionMinus();
                    SystemClock.sleep(100);
                }
            }
        }).start();
    }

    /**
     * Repeats msgAdd every 100 ms while mMsgOnTouchStatus is true. Each step also sets
     * mMsgOnTouchHeadFootStatus, so the massage indicators stay blank during the hold.
     */
    private void msgLongPlusClick() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mMsgOnTouchStatus) {
                    msgAdd();
                    SystemClock.sleep(100);
                }
            }
        }).start();
    }

    /**
     * Same repeat loop, sending massage decrease steps through msgMinus.
     */
    private void msgLongMinusClick() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mMsgOnTouchStatus) {
                    msgMinus();
                    SystemClock.sleep(100);
                }
            }
        }).start();
    }

    /**
     * Hides the left and right selector and stops it taking taps. The two side labels are still
     * pointed at onClick, where their ids fall to the default branch. The 30-minute timer label is
     * built as 30, then the minute unit string in parentheses.
     */
    private void initUI() {
        mTopSideContainer.setVisibility(View.GONE);
        mTopSideContainer.setClickable(false);
        mTvLeftSide.setOnClickListener(this);
        mTvRightSide.setOnClickListener(this);
        String str = 30 + "(" + getString(R.string.minu_unit) + ")";
        mTvTimer30.setText(str);
    }

    /**
     * Reads the saved massage, timer and position values. When connected it sends the whole-body
     * and timer commands through switchMassage and timerSwitch, and passes only the saved position
     * index to changeTab.
     */
    private void UpdateUI() {
        int msgValue = mSp.getInt(KEY_LAST_POSTION_MSG + mDevice.deviceType + mCurrentTopSide, 0);
        int timerValue = mSp.getInt(KEY_LAST_POSTION_TIMER + mDevice.deviceType + mCurrentTopSide, 0);
        int positionValue = mSp.getInt(KEY_LAST_POSTION_POSITION + mDevice.deviceType + mCurrentTopSide, 0);
        switchMassage();
        timerSwitch();
        changeTab(positionValue);
    }

    private void initData() {
        ahbDevice = (AHBDevice) mDevice;
        // Sets up a full turn about the view's own center every 400 ms. The repeat count -1 makes
        // it repeat without end, and the linear interpolator keeps the speed even. It is started
        // on the loading image in the connecting banner.
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(400);// 设置动画持续时间
        animation.setRepeatCount(-1);
        animation.setInterpolator(new LinearInterpolator());
        edit = mSp.edit();
        // Restores the head/foot choices, defaulting to head. Each check method writes the value
        // back and marks the matching label as selected.
        msgHeadFootCheck(mSp.getInt(KEY_LAST_POSITON_MSG_HEAD_FOOT, VALUE_HEAD));

        positionHeadFootCheck(mSp.getInt(KEY_LAST_POSITON_POSITION_HEAD_FOOT, VALUE_HEAD));


        // ahbDevice was cast from the earlier mDevice before this reassignment. The preference
        // keys and banner text built later use the value returned by getDevice().
        mDevice = getDevice();

        mMSGTvList = new ArrayList<>();
        mMSGTvList.add(mTvMassageOff);
        mMSGTvList.add(mTvMassageLow);
        mMSGTvList.add(mTvMassageMed);
        mMSGTvList.add(mTvMassageHight);

        mMSGIvList = new ArrayList<>();
        mMSGIvList.add(mIvMassageOff);
        mMSGIvList.add(mIvMassageLow);
        mMSGIvList.add(mIvMassageMed);
        mMSGIvList.add(mIvMassageHight);

        mTimerTvList = new ArrayList<>();
        mTimerTvList.add(mTvTimerOff);
        mTimerTvList.add(mTvTimer10);
        mTimerTvList.add(mTvTimer20);
        mTimerTvList.add(mTvTimer30);

        mTimerIvList = new ArrayList<>();
        mTimerIvList.add(mIvTimerOff);
        mTimerIvList.add(mIvTimer10);
        mTimerIvList.add(mIvTimer20);
        mTimerIvList.add(mIvTimer30);
        LogUtil.log(TAG + " initData device:" + mDevice);
        // Runs last, after ahbDevice and the lists exist, because it may start a connection and
        // registers the status listener that redraws those lists.
        initManager();
    }

    /**
     * Shared click handler for all injected clickable views. Paired ids such as btn_add and iv_add
     * run the same step, and any id without a case, including tv_left and tv_right, does nothing.
     */
    @Override
    @OnClick({R.id.btn_add, R.id.btn_massage, R.id.btn_minus, R.id.btn_timer, R.id.foot_btn_plus, R.id.foot_btn_minus,
            R.id.iv_light, R.id.rb_function1, R.id.rb_function2, R.id.rb_function3, R.id.rb_function4,
            R.id.tv_massage_foot, R.id.tv_massage_head, R.id.tv_position_foot, R.id.tv_position_head, R.id.iv_add,
            R.id.iv_minus, R.id.rl_foot_btn_plus, R.id.rl_foot_btn_minus, R.id.tv_left, R.id.tv_right})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
            case R.id.iv_add:
                msgAdd();
                break;
            case R.id.iv_minus:
            case R.id.btn_minus:
                msgMinus();
                break;
            case R.id.foot_btn_minus:
            case R.id.rl_foot_btn_minus:
                positionMinus();
                break;
            case R.id.foot_btn_plus:
            case R.id.rl_foot_btn_plus:
                positionPlus();
                break;
            case R.id.btn_timer:
                timerSwitch();
                break;
            case R.id.btn_massage:
                switchMassage();
                break;
            case R.id.iv_light:
                lightOpenClose();
                break;
            case R.id.rb_function1:
                function(INDEX_ONE);
                break;
            case R.id.rb_function2:
                function(INDEX_TWO);
                break;
            case R.id.rb_function3:
                function(INDEX_THREE);
                break;
            case R.id.rb_function4:
                function(INDEX_FOUR);
                break;
            case R.id.tv_massage_head:
                msgHeadFootCheck(VALUE_HEAD);
                break;
            case R.id.tv_massage_foot:
                msgHeadFootCheck(VALUE_FOOT);
                break;
            case R.id.tv_position_foot:
                positionHeadFootCheck(VALUE_FOOT);
                break;
            case R.id.tv_position_head:
                positionHeadFootCheck(VALUE_HEAD);
                break;
            default:
                break;
        }
    }

    /**
     * Sends one of four preset positions by index. It checks neither for a null manager nor for
     * the connection state, and always saves the index, 0 to 3, as the last position choice.
     */
    private void function(int i) {
        switch (i) {
            case INDEX_ONE:
                mManager.presetFlat();
                break;
            case INDEX_TWO:
                mManager.presetLounge();
                break;
            case INDEX_THREE:
                mManager.presetTV();
                break;
            case INDEX_FOUR:
                mManager.presetZeroG();
                break;
        }
        edit.putInt(KEY_LAST_POSTION_POSITION + mDevice.deviceType + mCurrentTopSide, i).commit();
    }

    private void lightOpenClose() {
        mManager.toggleLamp();
    }

    /**
     * Marks exactly one label as selected for VALUE_HEAD or VALUE_FOOT, and neither label for any
     * other value. The choice is saved under the shared key, not a per-device one.
     */
    private void msgHeadFootCheck(int value) {
        mCurrentMSGLocation = value;
        mTvMsgHead.setSelected(mCurrentMSGLocation == VALUE_HEAD);
        mTvMsgFoot.setSelected(mCurrentMSGLocation == VALUE_FOOT);
        edit.putInt(KEY_LAST_POSITON_MSG_HEAD_FOOT, value).commit();
    }

    /**
     * Same selection and saving as msgHeadFootCheck, for the position step commands.
     */
    private void positionHeadFootCheck(int value) {
        mCurrentPositionLocation = value;
        mTvPositionHead.setSelected(value == VALUE_HEAD);
        mTvPositionFoot.setSelected(value == VALUE_FOOT);
        edit.putInt(KEY_LAST_POSITON_POSITION_HEAD_FOOT, value).commit();
    }

    /**
     * Sends one downward step for the selected side, but only when connected. Otherwise it only
     * refreshes the banner, and the step is dropped rather than queued.
     */
    private void positionMinus() {
        if (mManager != null) {
            if (mManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                if (mCurrentPositionLocation == VALUE_HEAD) {
                    mManager.headPositionDown();
                } else if (mCurrentPositionLocation == VALUE_FOOT) {
                    mManager.footPositionDown();
                }
            } else {
                topConnectStatus();
            }
        }
    }

    private void positionPlus() {
        if (mManager != null) {
            if (mManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                if (mCurrentPositionLocation == VALUE_HEAD) {
                    mManager.headPositionUp();
                } else if (mCurrentPositionLocation == VALUE_FOOT) {
                    mManager.footPositionUp();
                }
            } else {
                topConnectStatus();
            }
        }
    }

    /**
     * Sends the timer command only when connected, and changes no UI itself. The new timer value
     * comes back through the status listener and updateTimerUI.
     */
    private void timerSwitch() {
        if (mManager != null && mManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            mManager.timer();
        }
    }

    /**
     * Maps any reported value onto the four entries by remainder: 5 gives index 1, the 10-minute
     * entry. A negative value gives a negative remainder, such as -1, which matches no entry, so
     * all are cleared and that number is saved. The matching label is enabled and its icon
     * selected; the others are disabled and deselected.
     */
    private void updateTimerUI(int data) {
        int position = data % 4;
        timerPosition = position;
        for (int i = 0; i < mTimerTvList.size(); i++) {
            if (i == position) {
                mTimerTvList.get(i).setEnabled(true);
                mTimerIvList.get(i).setSelected(true);
            } else {
                mTimerTvList.get(i).setEnabled(false);
                mTimerIvList.get(i).setSelected(false);
            }
        }
        edit.putInt(KEY_LAST_POSTION_TIMER + mDevice.deviceType + mCurrentTopSide, position).commit();
    }

    /**
     * Sets mMsgOnTouchHeadFootStatus before sending, so later status updates blank the massage
     * level until switchMassage clears the flag. When not connected, only the banner is refreshed.
     */
    private void msgMinus() {
        if (mManager != null) {
            if (mManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                mMsgOnTouchHeadFootStatus = true;
                if (mCurrentMSGLocation == VALUE_HEAD) {
                    mManager.headMsgDecrease();
                } else if (mCurrentMSGLocation == VALUE_FOOT) {
                    mManager.footMsgDecrease();
                }
            } else {
                topConnectStatus();
            }
        }
    }

    private void msgAdd() {
        if (mManager != null) {
            if (mManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                mMsgOnTouchHeadFootStatus = true;
                if (mCurrentMSGLocation == VALUE_HEAD) {
                    mManager.headMsgIncrease();
                } else if (mCurrentMSGLocation == VALUE_FOOT) {
                    mManager.footMsgIncrease();
                }
            } else {
                topConnectStatus();
            }
        }
    }


    /**
     * Shows the reported massage level by remainder, in the same way as updateTimerUI: 6 gives
     * index 2, the medium entry. It saves the index only on this branch. When a step command has
     * set the flag, it blanks all four indicators and saves nothing.
     */
    private void updateMsgUI(int data) {
        if (!mMsgOnTouchHeadFootStatus) {
            int position = data % 4;
            msgPosition = position;
            for (int i = 0; i < mMSGTvList.size(); i++) {
                if (i == position) {
                    mMSGTvList.get(i).setEnabled(true);
                    mMSGIvList.get(i).setSelected(true);
                } else {
                    mMSGTvList.get(i).setEnabled(false);
                    mMSGIvList.get(i).setSelected(false);
                }
            }
            edit.putInt(KEY_LAST_POSTION_MSG + mDevice.deviceType + mCurrentTopSide, position).commit();
        } else {
            setMsgPicOff();
        }

    }

    private void setMsgPicOff() {
        for (int i = 0; i < mMSGTvList.size(); i++) {
            mMSGTvList.get(i).setEnabled(false);
            mMSGIvList.get(i).setSelected(false);
        }
    }

    /**
     * Clears the blanking flag and sends the whole-body command, but only when connected. It reads
     * mManager without a null check.
     */
    private void switchMassage() {
        if (mManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
            mMsgOnTouchHeadFootStatus = false;
            mManager.wholeBody();
        }
    }

    /**
     * Called with the banner view that SleepUtil supplies for the connecting state. It gives the
     * loading image the drawable and starts the shared endless rotation.
     */
    public void initConnecting(View view) {

        ImageView pb = (ImageView) view.findViewById(R.id.pb);
        pb.setImageResource(R.drawable.device_loading);
        pb.startAnimation(animation);
    }

    /**
     * Shows SleepUtil layout mode 3, the mode used only when Bluetooth is off, and wires its start
     * button. If Bluetooth is on by the time this runs, nothing changes.
     */
    private void bleUnable() {
        if (!BluetoothUtil.isBluetoothEnabled()) {
            SleepUtil.setView(getActivity(), mTopConnectContainer, 3, new SleepUtil.ConnectStatusListener() {
                @Override
                public void ConnectStataus(View v) {
                    initBleView(v);
                }
            });
        }
    }

    private void initBleView(View v) {
        v.findViewById(R.id.bt_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 2457 is the one onActivityResult checks; -1 is Activity.RESULT_OK.
                startActivityForResult(enableBtIntent, 2457);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth was switched on from the banner: connect again.
        if (requestCode == 2457 && resultCode == -1) {
            mManager.connectDevice();
        }
    }

    /**
     * Sets up the disconnected banner: it hides the start button, names the device type in the
     * status text, and makes the refresh icon retry the connection. A tap anywhere else on the
     * banner opens WebViewActivity at the help address for this device type.
     */
    private void initDisConnectView(View v) {
        v.findViewById(R.id.bt_start).setVisibility(View.GONE);
        TextView tv = (TextView) v.findViewById(R.id.tv_connect_status);
        String format = String.format(getString(R.string.not_connect), SleepUtil.getDeviceTypeName(mDevice.deviceType));
        tv.setText(format);
        ImageView refresh = (ImageView) v.findViewById(R.id.iv_right_refresh);
        refresh.setImageResource(R.drawable.icon_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mManager.connectDevice();
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("extra_describe_url", true);
                intent.putExtra("extra_url", DialogUtil.getConnectFialUrl(mDevice.deviceType));
                intent.putExtra("extra_need_host", false);
                startActivity(intent);
            }
        });

    }

    /**
     * Modes 1, 0 and 2 are passed to SleepUtil.setView by disconnected, connected and connecting.
     * Only the disconnected and connecting modes do extra work on the view they get back.
     */
    private void disconnected() {
        SleepUtil.setView(getActivity(), mTopConnectContainer, 1, new SleepUtil.ConnectStatusListener() {
            @Override
            public void ConnectStataus(View v) {
                initDisConnectView(v);
            }
        });
    }

    private void connected() {
        SleepUtil.setView(getActivity(), mTopConnectContainer, 0, new SleepUtil.ConnectStatusListener() {
            @Override
            public void ConnectStataus(View v) {
            }
        });
    }

    private void connecting() {
        SleepUtil.setView(getActivity(), mTopConnectContainer, 2, new SleepUtil.ConnectStatusListener() {
            @Override
            public void ConnectStataus(View v) {
                initConnecting(v);
            }
        });
    }

    /**
     * Connection state changes only trigger a banner refresh, and data callbacks are ignored.
     * Registration happens in initManager and onResume, and removal in onPause.
     */
    private BaseCallback callback = new BaseCallback() {
        @Override
        public void onStateChange(IDeviceManager manager, String sender, CONNECTION_STATE connState) {
            LogUtil.log(TAG + " onStateChange sender:" + sender + ",state:" + connState);
            topConnectStatus();
        }

        @Override
        public void onDataCallback(CallbackData cData) {

        }
    };

    /**
     * Callers include repeat threads and manager callbacks, so the work is posted to the UI
     * thread. The isAdded check skips it once the fragment is detached. Bluetooth off takes
     * priority; otherwise DISCONNECT and CONNECTED get their own banners, and every other state
     * shows the connecting one.
     */
    private void topConnectStatus() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                LogUtil.log(TAG + " topConnectStatus managerConnS:" + mManager.getConnectionState());
                if (!BluetoothUtil.isBluetoothEnabled()) {
                    bleUnable();
                } else {
                    if (mManager.getConnectionState() == CONNECTION_STATE.DISCONNECT) {
                        disconnected();
                    } else if (mManager.getConnectionState() == CONNECTION_STATE.CONNECTED) {
                        connected();
                    } else {
                        connecting();
                    }
                }
            }
        });
    }

    private void changeTab(int position) {
    }

    /**
     * Receives base status reports, possibly off the UI thread, and posts the redraw. It skips the
     * redraw once the fragment is no longer added.
     */
    private class ControlBaseStatusChangeL implements AHBBaseManager.BaseStatusChangedListener {
        @Override
        public void onStatusChanged(final AHBBaseStatus status) {
            LogUtil.logTemp("基座（床架）返回数据保存========"+status);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    // Redraws the lamp icon, then the timer entry, then the massage level. The
                    // timer and massage updates also save their indexes to preferences.
                    LightOpenOrClose(status.getLightOnOff());
                    updateTimerUI(status.getTimer());
                    updateMsgUI(status.getIntensityLightNormalised());
                }
            });
        }

    }

    /**
     * Only swaps the lamp drawable. The lamp itself is toggled through toggleLamp, and this icon
     * follows the status the base reports.
     */
    private void LightOpenOrClose(boolean lightStatus) {
        if (lightStatus) {
            mIvLight.setImageResource(R.drawable.btn_contro_base_light_sel);
        } else {
            mIvLight.setImageResource(R.drawable.btn_contro_base_light_nor);
        }
    }
}
