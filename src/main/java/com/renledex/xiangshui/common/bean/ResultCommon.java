/*
 * Holds the reply's status and msg for the beans that extend it.
 */
package com.renledex.xiangshui.common.bean;

/**
 * The server's answer envelope {status, msg}; status 0 means success.
 */
public class ResultCommon extends BaseBean {
    /**
     * Starts at -1 so a reply without a status never counts as success.
     */
    private int status = -1;
    protected String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return status == 0;
    }
}
