/*
 * Returns the folder for web page pictures, which is Constants.IMAGE_DIR.
 */
package com.renledex.xiangshui.utils;

/**
 * Where the web pages' pictures are kept.
 */
public class ImageUtil {
    public static String getDirPath() {
        return Constants.IMAGE_DIR;
    }
}
