/*
 * Holds a request whose func defaults to "scan" and whose Param carries a device name.
 */
package com.renledex.xiangshui.devicemanager.ble.nox2;

public class UDPRequest {
    private String func = "scan";
    private Param param = new Param();

    public UDPRequest(String devName) {
        // Hyphens are removed, so "AB-12-CD" is stored as "AB12CD"; a null name throws
        // NullPointerException.
        param.devname = devName.replace("-", "");
    }

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public String getFunc() {
        return func;
    }

    public void setFunc(String func) {
        this.func = func;
    }

    class Param {
        String devname;
    }
}
