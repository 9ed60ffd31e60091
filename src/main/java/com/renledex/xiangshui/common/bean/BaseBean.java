package com.renledex.xiangshui.common.bean;

import java.io.Serializable;

/**
 * Base of the beans parsed by Gson and handed to screens as an Intent extra, hence Serializable.
 */
public class BaseBean implements Serializable {
    /** Name of the concrete class; subclasses compare it in equals/hashCode. */
    protected String TAG = getClass().getSimpleName();
}
