/*
 * Maps the answer of the description-URL request onto nested classes: the answer, its data, and
 * each type and content pair. There are no setters, so the fields are filled only by reflective
 * JSON parsing, and a key missing from the answer leaves its field null.
 */
package com.renledex.xiangshui.scenes.bean;

import java.util.List;

/**
 * Answer of the description-URL request (kept as pref "url_interpretation"):
 * data.descriptions = [{type, content}], content being the page URL of that type.
 */
public class InterpretationURLBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<DescriptionsBean> descriptions;

        public List<DescriptionsBean> getDescriptions() {
            return descriptions;
        }

        public static class DescriptionsBean {
            private String type;
            private String content;

            public String getType() {
                return type;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
