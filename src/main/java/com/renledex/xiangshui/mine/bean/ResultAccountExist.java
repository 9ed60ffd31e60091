package com.renledex.xiangshui.mine.bean;

import com.renledex.xiangshui.splash.bean.CheckUserExistResultBean;

/**
 * Answer of URL_ACCOUNT_EXIST when binding an account: data.exist (same answer as the
 * registration check).
 */
public class ResultAccountExist extends CheckUserExistResultBean {
}
