/*
 * One callback per change, receiving the new percent as an int.
 */
package com.renledex.xiangshui.common.interfs;

/**
 * Progress of a download or transfer in percent; -1 = failed.
 */
public interface IProgressListener {
    void onProgressChanged(int progress);
}
