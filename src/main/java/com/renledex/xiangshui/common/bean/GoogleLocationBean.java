/*
 * Mirrors the reply as nested classes so Gson can fill the private fields by their JSON names,
 * which is why address_components and short_name keep their underscores; only getters exist.
 */
package com.renledex.xiangshui.common.bean;

import java.util.List;

/**
 * Reply of Google reverse geocoding: status ("OK") and results[].address_components[]{types, short_name}.
 */
public class GoogleLocationBean {
    private String status;
    private List<ResultsBean> results;

    public String getStatus() {
        return status;
    }

    public List<ResultsBean> getResults() {
        return results;
    }

    /**
     * One result; each of its components pairs a short_name with its list of type tags.
     */
    public static class ResultsBean {
        private List<AddressComponentsBean> address_components;

        public List<AddressComponentsBean> getAddress_components() {
            return address_components;
        }

        public static class AddressComponentsBean {
            private String short_name;
            private List<String> types;

            public String getShort_name() {
                return short_name;
            }

            public List<String> getTypes() {
                return types;
            }
        }
    }
}
