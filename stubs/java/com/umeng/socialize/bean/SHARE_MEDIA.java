// Stand-in for Umeng social's platform enum (the Umeng SDK can't be had): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Umeng's own enum has many more platforms than these seven.
     */
    WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE, FACEBOOK, GOOGLEPLUS
}
