package com.renledex.xiangshui.control.view;

/**
 * 圆形头像的 Picasso 变换, 与 CircleTransform 相同
 */
public class RoundTransform extends CircleTransform {
}
