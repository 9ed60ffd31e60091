/*
 * Declares two callbacks that take string content and a no-argument back2sleepHelper callback.
 */
package com.renledex.xiangshui.common.interfs;

public interface IJsCallback {
	void dataReceived(String content);
	void receiveDataFromJS(String content);
	void back2sleepHelper();

}
