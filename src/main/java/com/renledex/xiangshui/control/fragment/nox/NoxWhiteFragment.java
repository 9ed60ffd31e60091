/*
 * Shows a seek bar that sets the white light of a Nox device and sends each change to the device
 * while the user drags. setParent must be called before the view is created, because initSeekbar
 * reads the parent's shared light config. A drag starts a SendWhiteColorTask thread, and
 * onProgressChanged throttles positions into its queue. The thread turns each position into r, g,
 * b and w values, sends them through noxManager and saves them to preferences. On release,
 * stopTask applies the final position under the same lock.
 */
package com.renledex.xiangshui.control.fragment.nox;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.utils.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;

public class NoxWhiteFragment extends ControlSettingBaseFragment implements View.OnClickListener{

    @InjectView(R.id.sb_brightness_progress_sub)
    SeekBar mSubSeekbar;

    /**
     * Minimum gap in milliseconds between two positions queued during a drag; the thread takes one
     * every 50 ms, so it keeps up with the queue.
     */
    private final long PRIVIDE_TIME = 100;

    private long lastTime;
    /**
     * Loaded from preferences in initUI; each save adds the sent value to it, but the field itself
     * is not updated in memory.
     */
    private float angle;

    /**
     * Preference key prefixes, each suffixed with the device type so every device type keeps its
     * own saved colour.
     */
    public static final String VALUE_COLOR_R = "white_color_r";
    public  static final String VALUE_COLOR_RED = "white_color_red";
    public  static final String VALUE_COLOR_GREEN = "white_color_green";
    public  static final String VALUE_COLOR_BLUE = "white_color_blue";
    public  static final String VALUE_COLOR_W = "white_color_w";

    int color = Color.rgb(255, 175, 2);
    private int[] mSubPbBarColor = new int[]{-1, color};

    private final float[] SUB_PB_POSTION = new float[]{0f, 1f};

    private NoxFragment parentFragment;
    SharedPreferences.Editor editor;

    public void setParent(NoxFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public NoxLight whiteLightConfig;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_control_nox_white, null);
        ButterKnife.inject(this,view);
        // initData must run before initUI because initSeekbar reads whiteLightConfig, which
        // initData takes from the parent.
        initData();
        initUI();
        return view;
    }

    private void initUI() {
        angle = mSp.getFloat(VALUE_COLOR_R + getDevice().deviceType, 0);
        initSeekbar();
    }

    private void initSeekbar() {
        mSubSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private SendWhiteColorTask sendBrightnessTask;
            @Override
            public void onProgressChanged(SeekBar seekBar, int subInt, boolean fromUser) {
                LogUtil.eThrowable(TAG, "亮度变化============="+subInt);
                // Progress is inverted: progress 0 gives 256, the preset branch in the task, and
                // progress 56 gives 200, a plain w level of 200.
                subInt = 256 - subInt;
                // A task created here is not started; only onStartTrackingTouch starts one and
                // replaces this reference, so values queued here, such as from the setProgress
                // call in initSeekbar, are not sent.
                if (sendBrightnessTask == null) sendBrightnessTask = new SendWhiteColorTask();

                // throttle the values handed to the sender thread
                final long nowTime = System.currentTimeMillis();
                // onStartTrackingTouch resets lastTime, so changes in the first 100 ms of a drag
                // are skipped; the release value is still applied by stopTask.
                if (nowTime - lastTime > PRIVIDE_TIME) {
                    sendBrightnessTask.addValue(subInt);
                    lastTime = nowTime;
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A new thread for each drag, because a Thread that has finished cannot be started
                // again.
                sendBrightnessTask = new SendWhiteColorTask();
                sendBrightnessTask.start();
                lastTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int subInt = seekBar.getProgress();
                subInt = 256 - subInt;

                // Runs on the UI thread and waits for mLock if the task thread is in the middle of
                // a send.
                sendBrightnessTask.stopTask(subInt);
            }
        });
        // Masking turns the signed byte into 0..255, so the initial progress is 1..256; a w of
        // 0xFF, which the 256 preset also writes, shows as progress 1.
        int whiteProgress = whiteLightConfig.w & 0xff;
        // 255= 其他第一个W值     256  = 超级冷
        whiteProgress = 256 - whiteProgress;
        mSubSeekbar.setProgress(whiteProgress);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {
        editor = mSp.edit();

        initWhiteColorLightConfig();
    }

    private void initWhiteColorLightConfig() {

        if (parentFragment != null) {
            // Shares the parent's object rather than a copy, so colour changes made here are seen
            // by the parent.
            whiteLightConfig = parentFragment.whiteLightConfig;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears mSubSeekbar so the fragment holds no view after its view is destroyed.
        ButterKnife.reset(this);
    }

    /**
     * Sender for one drag: the UI thread offers values, this thread consumes them, and stopTask
     * ends it.
     */
    class SendWhiteColorTask extends Thread {
        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<>();
        boolean sendOver = false;
        /**
         * Empty array used only as a monitor, so run and stopTask do not interleave their edits of
         * whiteLightConfig and editor.
         */
        byte[] mLock = new byte[0];

        @Override
        public void run() {
            // Turns the light on once before the first colour is sent.
            if (!sendOver) noxManager.lightOpen(whiteLightConfig);
            while (!sendOver) {
                // sendOver is checked again after the sleep so that no new send starts once
                // stopTask has been called.
                SystemClock.sleep(50);
                if (sendOver) break;
                Integer val = values.poll();
                if (val == null || sendOver) continue;
                synchronized (mLock) {
                    // Example: angle 300 and val 100 give 400, which is saved as (400 + 360) % 360
                    // = 40.
                    float newOldAngle = angle + (val);
                    // Values below 256 keep fixed r, g and b and carry the level in w; 256 selects
                    // a fixed preset with w at 0xFF; any other value leaves the config as it is
                    // but is still sent and saved.
                    if (val < 256) {
                        whiteLightConfig.r = -1;
                        whiteLightConfig.g = 100;
                        whiteLightConfig.b = 0;
                        whiteLightConfig.w = (byte) (val & 0xFF);
                    } else if(val == 256){
                        whiteLightConfig.r = -101;
                        whiteLightConfig.g = 0x20;
                        whiteLightConfig.b = 0x5D;
                        whiteLightConfig.w = (byte) (0xFF & 0xFF);
                    }

                    noxManager.lightColorSet(whiteLightConfig);
                        editor.putInt(VALUE_COLOR_RED + getDevice().deviceType, whiteLightConfig.r);
                        editor.putInt(VALUE_COLOR_GREEN + getDevice().deviceType, whiteLightConfig.g);
                        editor.putInt(VALUE_COLOR_BLUE + getDevice().deviceType, whiteLightConfig.b);
                        editor.putInt(VALUE_COLOR_W+ getDevice().deviceType, whiteLightConfig.w);
                        editor.putFloat(VALUE_COLOR_R + getDevice().deviceType, (newOldAngle+360) % 360);
                        editor.commit();


                }

            }
        }

        public void stopTask(int subInt) {
            // Set before taking the lock, so run picks no further values while this call waits.
            sendOver = true;
            synchronized (mLock) {
                // The release position is always applied, queued or not.
                float newOldAngle = angle + subInt;
                if (subInt < 256) {
                    whiteLightConfig.r = -1;
                    whiteLightConfig.g = 100;
                    whiteLightConfig.b = 0;
                    whiteLightConfig.w = (byte) (subInt & 0xFF);
                } else if (subInt == 256) {
                    whiteLightConfig.r = -101;
                    whiteLightConfig.g = 0x20;
                    whiteLightConfig.b = 0x5D;
                    whiteLightConfig.w = (byte) (0xFF & 0xFF);
                }
                noxManager.lightColorSet(whiteLightConfig);

                editor.putInt(VALUE_COLOR_RED + getDevice().deviceType, whiteLightConfig.r);
                editor.putInt(VALUE_COLOR_GREEN + getDevice().deviceType, whiteLightConfig.g);
                editor.putInt(VALUE_COLOR_BLUE + getDevice().deviceType, whiteLightConfig.b);
                editor.putInt(VALUE_COLOR_W+ getDevice().deviceType, whiteLightConfig.w);
                // Saved as angle plus subInt modulo 360; for example, 300 + 100 gives 40.
                editor.putFloat(VALUE_COLOR_R + getDevice().deviceType, newOldAngle % 360);
                editor.commit();
            }
        }

        public void addValue(int subInt) {
            // The queue is unbounded, so offer never blocks the UI thread.
            values.offer(subInt);
        }
    }
}
