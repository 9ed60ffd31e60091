/*
 * Callback contract delivering either a result object or an error string.
 */
package com.renledex.xiangshui.scenes.music;

public interface MusicDataCallback {
    public void onSuccess(Object object);
    public void onError(String errorInfo);
}
