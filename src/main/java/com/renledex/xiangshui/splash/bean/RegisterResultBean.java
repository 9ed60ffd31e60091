package com.renledex.xiangshui.splash.bean;

import com.renledex.xiangshui.common.bean.ResultCommon;

/**
 * Answer of the verification-code check: status and msg only.
 */
public class RegisterResultBean extends ResultCommon {
}
