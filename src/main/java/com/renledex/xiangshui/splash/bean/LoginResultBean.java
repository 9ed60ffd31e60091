/*
 * Holds the answer to login and registration as nested objects. The data object holds the user
 * profile and the server switches. RegisterUtils.doRegister asks NetUtils to build this type, and
 * RegisterUtils.parseUserInfos copies UserInfo field by field into the current User. SystemInfo
 * can be turned back into JSON through toString so that it can be stored.
 */
package com.renledex.xiangshui.splash.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.renledex.xiangshui.common.bean.ResultCommon;

import java.io.Serializable;

/**
 * Answer of login and register: data.user, data.system (and data.serverInfo).
 */
public class LoginResultBean extends ResultCommon {
    /**
     * This is null when the response carries no data object, so callers must check it before
     * reading user or system.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private UserInfo user;
        private SystemInfo system;

        public UserInfo getUser() {
            return user;
        }

        public SystemInfo getSystem() {
            return system;
        }
    }

    /**
     * Numeric fields the response leaves out stay 0 and text fields stay null, so a userId of 0
     * means no id was sent.
     */
    public static class UserInfo implements Serializable {
        private int userId;
        private String email;
        private String nickname;
        private int gender;
        private int height;
        private int weight;
        private String birthday;
        private String mobile;
        private String avatar;

        public int getUserId() {
            return userId;
        }

        public String getEmail() {
            return email;
        }

        public String getNickname() {
            return nickname;
        }

        public int getGender() {
            return gender;
        }

        public int getHeight() {
            return height;
        }

        public int getWeight() {
            return weight;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    /** server switches (strings "true"/"false"); toString is the JSON kept as pref "system" */
    public static class SystemInfo implements Serializable {
        /**
         * The switches are strings, so callers compare text such as "true" instead of reading a
         * boolean.
         */
        private String sleepSystem;
        /**
         * The JSON key contains a dot and is not a legal Java name, so the annotation maps it onto
         * this field. toString writes it back under the same key.
         */
        @SerializedName("chunyu3.0")
        private String chunyu;
        private String smplan;
        private String xmly;
        /**
         * describe and deviceListVersion have no getters. They are only carried through toString
         * into the stored JSON.
         */
        private String describe;
        private String deviceListVersion;

        public String getSleepSystem() {
            return sleepSystem;
        }

        public String getChunyu() {
            return chunyu;
        }

        public String getSmplan() {
            return smplan;
        }

        public String getXmly() {
            return xmly;
        }

        @Override
        public String toString() {
            // Every field is written, with nulls left out as Gson does by default, so whoever
            // reads the stored JSON sees the same key names as the server response.
            return new Gson().toJson(this);
        }
    }

    /** the API host the account belongs to */
    public static class ServerInfo implements Serializable {
        private String api;

        public String getApi() {
            return api;
        }
    }
}
