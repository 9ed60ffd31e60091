/*
 * Holds one person's profile as public fields mirroring the server's user JSON, plus the bound
 * devices and the phone as a pseudo-device of type -1. Device lookups go through getDevice, which
 * checks the phone first and then the list in order, and addDevice replaces a listed device of the
 * same type. The static scenes, sleepHelperConfigs and the alarm helpers work on process-wide
 * lists shared by every User, not on this instance. getJsonString writes the profile back as JSON
 * text.
 */
package com.renledex.xiangshui.common.bean;

import android.text.TextUtils;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devicemanager.Device;
import com.renledex.xiangshui.devicemanager.DeviceType;
import com.renledex.xiangshui.devicemanager.ble.BleDevice;
import com.renledex.xiangshui.devices.activitys.mattress_base.AHBDevice;
import com.renledex.xiangshui.scenes.bean.SceneAlarmClock;
import com.renledex.xiangshui.scenes.bean.SceneBase;
import com.renledex.xiangshui.scenes.bean.SceneConfigMobile;
import com.renledex.xiangshui.utils.GlobalInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The logged-in user, a family member or a friend (fields named as the server's user JSON),
 * with the devices bound to the account.
 */
public class User implements Serializable {
    /** scenes of the logged-in user (SceneUtils.parseSceneInfos) */
    public static ArrayList<SceneBase> scenes = new ArrayList<SceneBase>();
    /** sleep-aid configs of the scene (JsonParser.parseSleepAidConfig) */
    public static List<SceneConfigMobile> sleepHelperConfigs = new ArrayList<SceneConfigMobile>();

    /**
     * The only private profile field; the others are public and set directly.
     */
    private int userId;
    public String email;
    public int emailStatus;
    public String nickname;
    public String remarkName;
    /** 1 = male, 2 = female, 0 = not chosen */
    public int gender;
    public int height;
    public int weight;
    public String birthday;
    public String mobile;
    public int mobileStatus;
    public String avatar;
    public String password;
    /** 2 = family member */
    public int userGroup;
    public int brandId;
    public int heightType;
    public int weightType;
    public List<ThirdPlatform> platforms = new ArrayList<ThirdPlatform>();
    /** the phone itself, used as a sleep-aid or alarm device (type -1) */
    public Device phoneDevice = new Device();
    /**
     * Private, but getDevices hands out this same list, so changes made by callers reach this
     * user.
     */
    private ArrayList<Device> devices = new ArrayList<Device>();

    public User() {
        // Set here so that getDevice(-1) finds the phone and never a listed device.
        phoneDevice.deviceType = -1;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getEmailStatus() {
        return emailStatus;
    }

    public void setEmailStatus(int emailStatus) {
        this.emailStatus = emailStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getMobileStatus() {
        return mobileStatus;
    }

    public void setMobileStatus(int mobileStatus) {
        this.mobileStatus = mobileStatus;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    /** remark name if one was given, else the nickname */
    public String getDisplayName() {
        // TextUtils.isEmpty treats null and empty alike; for a remarkName of "" and a nickname of
        // "nick", "nick" is returned.
        return TextUtils.isEmpty(remarkName) ? nickname : remarkName;
    }

    public int getDefaultAvatarResId() {
        // Only gender 1 gets the men's picture; 2 and 0 both get the women's.
        return gender == 1 ? R.drawable.me_pic_defaulthead_men : R.drawable.me_pic_defaulthead_women;
    }

    public ArrayList<Device> getDevices() {
        return devices;
    }

    public int getDeviceCount() {
        return devices.size();
    }

    /** the device of this type, the phone for -1, or null */
    public Device getDevice(int deviceType) {
        // The phone is matched first, so -1 never reaches the list; otherwise the first listed
        // device of that type wins.
        if (deviceType == phoneDevice.deviceType) return phoneDevice;
        for (Device d : devices) {
            if (d.deviceType == deviceType) return d;
        }
        return null;
    }

    public boolean hasDevice(int deviceType) {
        return getDevice(deviceType) != null;
    }

    /** adds the device, replacing one of the same type */
    public void addDevice(Device device) {
        Device old = getDevice(device.deviceType);
        // Removing the old one first keeps a single device per type, and the new one goes to the
        // end of the list.
        if (old != null) devices.remove(old);
        devices.add(device);
    }

    public void deleteDevice(Device device) {
        // When no device of that type is listed, remove gets null and the list is left unchanged.
        devices.remove(getDevice(device.deviceType));
    }

    public void clearDevice() {
        devices.clear();
    }

    /** drops the scene alarms that ring on the given device type */
    public void deleteAlarm(short deviceType) {
        // These alarms live in the static GlobalInfo.clocks, so this affects every user; the
        // iterator's remove avoids a ConcurrentModificationException while looping.
        Iterator<SceneAlarmClock> it = GlobalInfo.clocks.iterator();
        while (it.hasNext()) {
            if (it.next().deviceType == deviceType) it.remove();
        }
    }

    /** all alarms of the user's scenes */
    public static List<SceneAlarmClock> getSceneConfigAlarmArrayList() {
        // Returns the shared list itself, not a copy.
        return GlobalInfo.clocks;
    }

    /** the first bound BLE device, or null */
    public BleDevice getBleDevice() {
        // Picks by class rather than by type, returning the first BleDevice in list order.
        for (Device d : devices) {
            if (d instanceof BleDevice) return (BleDevice) d;
        }
        return null;
    }

    public Device getNox1() {
        return getDevice(2);
    }

    public boolean hasNox() {
        for (Device d : devices) {
            // True when any listed device passes DeviceType.isNox; the phone is never checked by
            // these type tests.
            if (DeviceType.isNox(d.deviceType)) return true;
        }
        return false;
    }

    public boolean hasNox1() {
        // hasNox1, hasNox2, hasNox2W, hasNOXSAW and hasNOXSAB each test one exact type through
        // getDevice.
        return hasDevice(2);
    }

    public boolean hasNox2() {
        return hasDevice(11);
    }

    public boolean hasNox2W() {
        return hasDevice(12);
    }

    public boolean hasNOXSAW() {
        return hasDevice(23);
    }

    public boolean hasNOXSAB() {
        return hasDevice(24);
    }

    public boolean hasSleepDot() {
        for (Device d : devices) {
            if (DeviceType.isSleepDot(d.deviceType)) return true;
        }
        return false;
    }

    public boolean hasZ1() {
        for (Device d : devices) {
            if (DeviceType.isZ1(d.deviceType)) return true;
        }
        return false;
    }

    public boolean hasZ2() {
        for (Device d : devices) {
            if (DeviceType.isZ2(d.deviceType)) return true;
        }
        return false;
    }

    public AHBDevice getAHBBase() {
        for (Device d : devices) {
            // Assumes every device that isAHBBase accepts is an AHBDevice; any other class makes
            // the cast throw ClassCastException.
            if (DeviceType.isAHBBase(d.deviceType)) return (AHBDevice) d;
        }
        return null;
    }

    public AHBDevice getAHBMattress() {
        for (Device d : devices) {
            if (DeviceType.isAHBMattress(d.deviceType)) return (AHBDevice) d;
        }
        return null;
    }

    public boolean hasAHBBase() {
        // Goes through the cast in getAHBBase, so the same ClassCastException can surface here.
        return getAHBBase() != null;
    }

    public boolean hasAHBMattress() {
        return getAHBMattress() != null;
    }

    public boolean hasAHBEnliven() {
        for (Device d : devices) {
            if (DeviceType.isAHBEnliven(d.deviceType)) return true;
        }
        return false;
    }

    public boolean hasAHBInvigorate() {
        for (Device d : devices) {
            if (DeviceType.isAHBInvigorate(d.deviceType)) return true;
        }
        return false;
    }

    /** the user as the server's user JSON (what JsonParser.parseUserInfo reads back) */
    public String getJsonString() {
        JSONObject json = new JSONObject();
        try {
            // Only profile fields are written; password, userGroup, brandId, the size types,
            // platforms and devices are left out.
            json.put("userId", userId);
            // JSONObject.put with a null value removes the key, so null strings such as an unset
            // email are left out of the text.
            json.put("email", email);
            json.put("emailStatus", emailStatus);
            json.put("nickname", nickname);
            json.put("remarkName", remarkName);
            json.put("gender", gender);
            json.put("height", height);
            json.put("weight", weight);
            json.put("birthday", birthday);
            json.put("mobile", mobile);
            json.put("mobileStatus", mobileStatus);
            json.put("avatar", avatar);
        } catch (JSONException e) {
            // A JSONException only prints its trace; the object built so far is still returned as
            // text.
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String toString() {
        return "User{userId=" + userId + ", nickname=" + nickname + ", devices=" + devices.size() + "}";
    }

    /** An account of another platform (WeChat, Facebook, Google) bound to the user. */
    public static class ThirdPlatform implements Serializable {
        /**
         * ThirdPlatform is Serializable because User is, and serializing a User with a non-empty
         * platforms list would otherwise throw NotSerializableException.
         */
        public String account;
        public String createTime;
        public String nickname;
        public String otherInfo;
        public int platform;
        public String uid;
        public int userId;

        @Override
        public String toString() {
            return "ThirdPlatform{platform=" + platform + ", uid=" + uid + ", nickname=" + nickname + "}";
        }
    }
}
