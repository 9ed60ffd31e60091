/*
 * Lets the user set a Nox light's color with a circular seek bar and its white level through the
 * gradient view, and sends each change to the device through noxManager. Colors, white level and
 * touch point are stored in shared preferences for each device type. onCreateView loads the
 * preferences and the parent's light config before it builds the UI, so setParent has to be called
 * first. Seek-bar moves are throttled into a queue that a ColorValueControlTask thread drains,
 * while white-level drags feed a WhiteValueControlTask thread that sends at most one value per 50
 * ms. Both threads and the UI thread read and change the same NoxLight object.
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

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.common.views.CircleSeekBar;
import com.renledex.xiangshui.control.fragment.ControlSettingBaseFragment;
import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;
import com.renledex.xiangshui.scenes.utils.SceneUtils;
import com.renledex.xiangshui.scenes.view.GradientView;
import com.renledex.xiangshui.utils.SleepUtil;

import java.util.concurrent.LinkedBlockingQueue;

public class NoxColorfulFragment extends ControlSettingBaseFragment implements GradientView.OnColorChangedListener, View.OnClickListener {
    /**
     * Set by initColorfulConfig to the parent NoxFragment's own object, so every change made here
     * is seen by the parent; it stays null if setParent was never called.
     */
    public NoxLight colorfulLightConfig;
    private int color_r;
    private int color_g;
    private int color_b;
    private int color_w;
    private float angle;
    private float preColorAngle = 0;
    private NoxFragment parentFragment;

    /**
     * A new one is made on each onBeginGetHeight and stopped in onEndGetHeight; getHeight uses it
     * with no null check, so it relies on onBeginGetHeight having run first.
     */
    WhiteValueControlTask wControlTask;

    private float scale;
    int x, y;
    SharedPreferences.Editor editor;

    @InjectView(R.id.nox_gv)
    GradientView noxGv;

    @InjectView(R.id.circle_seekbar)
    CircleSeekBar circleSeekBar;

    public void setParent(NoxFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_control_nox_colorful, null);
        ButterKnife.inject(this, rootView);
        // initData has to run before initUI, because it computes scale and the saved x and y and
        // copies the light config that initUI reads.
        initData();
        initUI();
        return rootView;
    }

    private void initUI() {
        angle = SceneUtils.getAngle(colorfulLightConfig, 1);
        preColorAngle = angle;
        noxGv.setCenterRadusRate(scale / 2);
        noxGv.setOnColorChangedListener(this);
        // The NoxLight channels are bytes, so masking with 0xff turns a stored (byte) 200, which
        // reads as -56, back into 200 for Color.rgb.
        int colorInt = Color.rgb(0xff & colorfulLightConfig.r, 0xff & colorfulLightConfig.g, 0xff & colorfulLightConfig.b);
        noxGv.setNewCenterColor(colorInt);
        // Restores the touch point saved by onColorChanged, or the density-based defaults from
        // initData.
        noxGv.setCircleLocation(x, y);
        initSeekbar();
    }

    private void initSeekbar() {
        circleSeekBar.setProgressThumb(R.drawable.icon_control_nox_color_ball);
        // The thumb always starts at 297, whatever color was saved.
        circleSeekBar.setProgress(297);
        circleSeekBar.setProgressFrontColor(Color.RED);
        circleSeekBar.setOnSeekBarChangeListener(new CircleSeekBarOnChangeListener());
    }

    /**
     * Minimum gap in milliseconds between seek-bar values queued for the color thread; lastTime
     * holds when the last value was queued or when the touch began.
     */
    private final long PRIVIDE_TIME = 10;
    private long lastTime;

    private void initData() {
        ConnectDevice();
        editor = mSp.edit();
        scale = getResources().getDisplayMetrics().density;
        // The saved touch point is keyed by TAG and device type, and the defaults scale with
        // screen density: at density 2.0, x = (int)(280 * 2 * 0.5) = 280 and y = (int)(10 +
        // 287.58) = 297.
        x = mSp.getInt(TAG + "circle_point_x" + getDevice().deviceType, (int) (280 * scale * 0.5));
        y = mSp.getInt(TAG + "circle_point_y" + getDevice().deviceType, (int) (5 * scale + 287.58));
        initColorfulConfig();
    }

    private void initColorfulConfig() {
        // Without a parent the field keeps its earlier value, which is null on a new instance, and
        // the colorfulLightConfig.r read in initUI then throws NullPointerException.
        if (parentFragment != null) {
            colorfulLightConfig = parentFragment.colorfulLightConfig;
        }
    }

    /**
     * Preference key prefixes with the device type appended as an int, so each device type keeps
     * its own r, g, b and w values; changeColor writes them and getHeight reads them back.
     */
    public final static String VALUE_COLOR_RED = "colorful_color_red";
    public final static String VALUE_COLOR_GREEN = "colorful_color_green";
    public final static String VALUE_COLOR_BLUE = "colorful_color_blue";
    public final static String VALUE_COLOR_W = "colorful_color_w";

    private final boolean DEBUG = true;

    @Override
    public void onColorChanged(int[] point) {
        // These are the same keys initData reads, so the next onCreateView restores this point;
        // each put gets its own editor, and commit writes synchronously.
        mSp.edit().putInt(TAG + "circle_point_x" + getDevice().deviceType, point[0]).commit();
        mSp.edit().putInt(TAG + "circle_point_y" + getDevice().deviceType, point[1]).commit();
    }

    private int preW;

    @Override
    public void onBeginGetHeight(float height) {
        // Starts a new sender thread for each drag, queues the starting height at once and keeps
        // it in preW as the reference for the threshold in getHeight.
        wControlTask = new WhiteValueControlTask();
        wControlTask.start();
        wControlTask.addValue((int) height);
        preW = (int) height;
    }

    @Override
    public void onEndGetHeight(float height) {
        // stopTask applies the final height directly instead of queuing it, because the thread
        // stops polling once sendOver is set.
        wControlTask.stopTask((int) height);
        preW = 0;
    }

    @Override
    public void getHeight(float height) {
        // Reloads r, g and b from preferences, with defaults 255, 100 and 0, into the shared
        // config, so white-level sends carry the last color changeColor saved.
        color_r = mSp.getInt(VALUE_COLOR_RED + (int) getDevice().deviceType, 255);
        color_g = mSp.getInt(VALUE_COLOR_GREEN + (int) getDevice().deviceType, 100);
        color_b = mSp.getInt(VALUE_COLOR_BLUE + (int) getDevice().deviceType, 0);
        color_w = mSp.getInt(VALUE_COLOR_W + (int) getDevice().deviceType, 64);
        colorfulLightConfig.r = (byte) color_r;
        colorfulLightConfig.g = (byte) color_g;
        colorfulLightConfig.b = (byte) color_b;
        // Only heights more than 5 away from the drag's starting value are queued, and preW is not
        // updated here: with preW at 40, a height of 44 is dropped while 46 is queued, and so is
        // every later height outside 35 to 45.
        if (Math.abs(preW - height) > 5) {
            wControlTask.addValue((int) height);
        }
        // Stores the config's current w, which is the last value a sender applied, not the height
        // just received.
        editor.putInt(VALUE_COLOR_W + (int) getDevice().deviceType, colorfulLightConfig.w).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls noxGv and circleSeekBar through the generated injector.
        ButterKnife.reset(this);
    }

    private class CircleSeekBarOnChangeListener implements CircleSeekBar.OnSeekBarChangeListener {

        /**
         * One thread per touch gesture: it is created lazily on the first progress change and
         * dropped in onStopTrackingTouch, so the next drag starts a fresh one.
         */
        ColorValueControlTask colorValueControlTask;

        @Override
        public void onProgressChanged(int progress) {
            // The mapped color only updates the gradient center here on the UI thread;
            // changeColor, running on the sender thread, is what sends it to the device.
            colorfulLightConfig = SleepUtil.getColorByProgress(progress, colorfulLightConfig);
            int colorInt = Color.rgb(0xff & colorfulLightConfig.r, 0xff & colorfulLightConfig.g, 0xff & colorfulLightConfig.b);
            if (colorValueControlTask == null) {
                colorValueControlTask = new ColorValueControlTask();
                colorValueControlTask.start();
            }
            long now = System.currentTimeMillis();
            // With lastTime set at touch start t, a change at t+5 ms is not queued, while one at
            // t+12 ms is queued and moves lastTime to t+12; the center color still updates on
            // every change.
            if (now - lastTime > PRIVIDE_TIME) {
                colorValueControlTask.addValue(progress);
                lastTime = now;
            }
            noxGv.setNewCenterColor(colorInt);
        }

        @Override
        public void onStartTrackingTouch() {
            lastTime = System.currentTimeMillis();
        }

        @Override
        public void onStopTrackingTouch() {
            if (colorValueControlTask != null) {
                // Values still waiting in the queue are dropped once the thread sees sendOver.
                colorValueControlTask.stopTask();
                colorValueControlTask = null;
            }
        }
    }


    public void ConnectDevice() {
        noxManager.connectDevice();
    }

    /**
     * Maps progress to a color with SleepUtil, sends it, then saves r, g and b masked to 0 to 255
     * so getHeight can read them back; it runs on the ColorValueControlTask thread.
     */
    private void changeColor(int progress) {
        colorfulLightConfig = SleepUtil.getColorByProgress(progress, colorfulLightConfig);
        noxManager.lightOpen(colorfulLightConfig);
        editor.putInt(VALUE_COLOR_RED + (int) getDevice().deviceType, colorfulLightConfig.r & 0xff);
        editor.putInt(VALUE_COLOR_GREEN + (int) getDevice().deviceType, colorfulLightConfig.g & 0xff);
        editor.putInt(VALUE_COLOR_BLUE + (int) getDevice().deviceType, colorfulLightConfig.b & 0xff);
        editor.commit();
    }

    /* Sends queued white-channel values to the device every 50 ms until stopped. */
    public class WhiteValueControlTask extends Thread {

        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<>();

        boolean sendOver = false;
        byte[] mLock = new byte[0];

        @Override
        public void run() {
            // Sends the current config once at start, so the device shows the color before any
            // queued white value arrives.
            if (!sendOver) {
                noxManager.lightOpen(colorfulLightConfig);
            }
            while (!sendOver) {

                // Polls one value per 50 ms pass, so about 20 white values at most are sent each
                // second and a backlog drains no faster than that.
                SystemClock.sleep(50);
                if (sendOver) {
                    break;
                }
                Integer getValue = values.poll();
                if (getValue != null && !sendOver) {
                    // Shares mLock with stopTask, so a queued send and the final write never
                    // interleave.
                    synchronized (mLock) {
                        int value = getValue;
                        colorfulLightConfig.w = (byte) value;
                        editor.putInt(VALUE_COLOR_W + (int) getDevice().deviceType, colorfulLightConfig.w).commit();
                        noxManager.lightOpen(colorfulLightConfig);
                    }
                }
            }
        }

        public void stopTask(int value) {
            // Set before taking the lock so that run stops polling the queue; the final height is
            // applied here and resent only when it differs from the config's w.
            sendOver = true;
            synchronized (mLock) {
                if (colorfulLightConfig.w != value) {
                    colorfulLightConfig.w = (byte) value;
                    editor.putInt(VALUE_COLOR_W + (int) getDevice().deviceType, colorfulLightConfig.w).commit();

                    noxManager.lightOpen(colorfulLightConfig);
                }
            }
        }

        public void addValue(int value) {
            values.offer(value);
        }
    }

    /* Applies queued color progress values to the device until stopped. */
    public class ColorValueControlTask extends Thread {

        LinkedBlockingQueue<Integer> values = new LinkedBlockingQueue<>();

        boolean sendOver = false;
        byte[] mLock = new byte[0];

        @Override
        public void run() {
            // noxManager is checked for null here and before each queued value.
            if (!sendOver && noxManager != null) {
                noxManager.lightOpen(colorfulLightConfig);
            }
            // This loop polls without pausing; the 10 ms throttle in onProgressChanged limits how
            // many values reach the queue.
            while (!sendOver) {

                if (sendOver) {
                    break;
                }
                Integer getValue = values.poll();
                if (getValue != null && !sendOver && noxManager != null) {
                    synchronized (mLock) {
                        int value = getValue;
                        changeColor(value);
                    }
                }
            }
        }

        public void stopTask() {
            if (!sendOver) {
                sendOver = true;
            }

        }

        public void addValue(int value) {
            values.offer(value);
        }
    }

}
