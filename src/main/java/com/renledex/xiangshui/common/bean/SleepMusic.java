/*
 * Describes one music and tracks its download; downedIdList is static and shared by every
 * instance, and isLoaded consults it before SleepUtil.
 */
package com.renledex.xiangshui.common.bean;

import com.renledex.xiangshui.utils.SleepUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一首助眠/闹钟音乐。下载到 Constants.MUSIC_DIR 下以 id 为文件名。
 * loadProgress：0..100 下载进度（100 完成），-1 排队等待下载，-2 下载失败。
 */
public class SleepMusic implements Serializable {
    /** 本次运行中已下载完成的音乐 id */
    public static final List<Integer> downedIdList = new ArrayList<Integer>();

    public int id;
    public int seqId;
    public String name;
    public String fileUrl;
    public int size;
    public short crc32;
    public short isInit;
    public String musicDescribe;
    public int duration;
    /**
     * transient, so progress never goes into Java serialization or Gson output and starts at 0.
     */
    public transient int loadProgress;

    public static void clearDownloadList() {
        downedIdList.clear();
    }

    public boolean isLoaded() {
        // contains boxes id to an Integer and matches by value; SleepUtil.isMusicDownload is
        // asked, with (short) -1, only when the list has no match.
        return downedIdList.contains(id) || SleepUtil.isMusicDownload((short) -1, this);
    }

    public boolean isWaiting4Load() {
        return loadProgress == -1;
    }

    @Override
    public String toString() {
        return "SleepMusic{id=" + id + ", name=" + name + ", size=" + size + ", loadProgress=" + loadProgress + "}";
    }
}
