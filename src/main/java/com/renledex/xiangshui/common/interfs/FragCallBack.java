/*
 * Declares callbacks to go back, check whether going back is possible, and toggle a main header.
 */
package com.renledex.xiangshui.common.interfs;

public interface FragCallBack {
	void goBack();
	void changeMainHeader(boolean show);
	boolean canGoBack();
}
