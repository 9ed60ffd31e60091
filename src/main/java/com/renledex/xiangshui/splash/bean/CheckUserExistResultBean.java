/*
 * Holds the answer to the account-exists request: ResultCommon carries the shared result fields
 * and the answer sits in the nested data object.
 */
package com.renledex.xiangshui.splash.bean;

import com.renledex.xiangshui.common.bean.ResultCommon;

import java.io.Serializable;

/**
 * Answer of the account-exists check: data.exist.
 */
public class CheckUserExistResultBean extends ResultCommon {
    /**
     * This is null when the response has no data object, so check it before calling isExist.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        /**
         * This is a primitive, so a response without exist reads as false, which is the same as
         * "not registered".
         */
        private boolean exist;

        public boolean isExist() {
            return exist;
        }
    }
}
