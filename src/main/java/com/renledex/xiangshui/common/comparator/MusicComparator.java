/*
 * Sorts musics by ascending id: ids 3 and 7 give -4, so 3 comes first.
 */
package com.renledex.xiangshui.common.comparator;

import com.renledex.xiangshui.common.bean.SleepMusic;

import java.util.Comparator;

/**
 * Orders musics by their id.
 */
public class MusicComparator implements Comparator<SleepMusic> {
    @Override
    public int compare(SleepMusic a, SleepMusic b) {
        return a.id - b.id;
    }
}
