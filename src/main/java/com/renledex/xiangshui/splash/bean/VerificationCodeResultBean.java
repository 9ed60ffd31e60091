package com.renledex.xiangshui.splash.bean;

import com.renledex.xiangshui.common.bean.ResultCommon;

/**
 * Answer of a verification-code request or a password set: status and msg only.
 */
public class VerificationCodeResultBean extends ResultCommon {
}
