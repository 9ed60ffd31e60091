/*
 * Holds both versions side by side for the app or a device, with the download's URL, length and
 * checksums.
 */
package com.renledex.xiangshui.common.bean;

/**
 * Installed and newest version of the app or of one device type.
 */
public class VersionInfo {
    /** device type this info belongs to (not set for the app) */
    public short deviceType;
    public float curVerCode;
    public String curVerName;
    public String curExt;
    public float newVerCode;
    public String newVerName;
    public String newExt;
    public String updateInfo;
    public String fileUrl;
    public int fileLen;
    public long crcBin;
    public long crcDes;
    /** 2 = forced update, 0 = normal */
    public int updateType;

    public boolean hasNewVersion() {
        // Compares the float codes only, so names are ignored: 2.0 against 2.1 gives true, and
        // equal codes give false.
        return newVerCode > curVerCode;
    }

    @Override
    public String toString() {
        return "VersionInfo{cur=" + curVerCode + "/" + curVerName + ", new=" + newVerCode + "/" + newVerName
                + ", updateType=" + updateType + ", fileUrl=" + fileUrl + "}";
    }
}
