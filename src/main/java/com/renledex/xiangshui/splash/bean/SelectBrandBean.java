/*
 * Holds the brand list of one country: a list of entries, each with a numeric id, a display name
 * and a picture address.
 */
package com.renledex.xiangshui.splash.bean;

import com.renledex.xiangshui.common.bean.ResultCommon;

import java.util.List;

/**
 * Answer of the brand list of a country: data = [{id, brandName, imagesUrl}].
 */
public class SelectBrandBean extends ResultCommon {
    /**
     * This is null when the response has no data array, so check it before iterating. An empty
     * array gives an empty list.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Unlike the data types of the other result beans, this one is not Serializable, so it cannot
     * go through BeanUtil.cloneTo.
     */
    public static class DataBean {
        private int id;
        private String brandName;
        private String imagesUrl;

        public int getId() {
            return id;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getImagesUrl() {
            return imagesUrl;
        }
    }
}
