package com.renledex.xiangshui.devices.activitys;

/**
 * Manual Nox Wi-Fi setup, step 2 (the phone is on the Nox's hotspot): the home network's
 * password, the same screen as the quick setup's with type hand.
 */
public class NoxHandConfiguration2Activity extends NoxQuickConfiguration1Activity {
}
