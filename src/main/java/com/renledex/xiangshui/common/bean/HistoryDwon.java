/*
 * Parses the history download reply with Gson into status and msg from ResultCommon plus the
 * nested data page of records.
 */
package com.renledex.xiangshui.common.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 下载历史记录的应答：{status, msg, data:{recordCount, totalPages, recordList}}。
 */
public class HistoryDwon extends ResultCommon {
    /**
     * Stays null when the reply has no data object.
     */
    private Data data;

    /** 空串或无法解析时返回 null */
    public static HistoryDwon parse(String json) {
        try {
            // Any parse failure is caught and printed, so callers must check for null rather than
            // catch an exception.
            return new Gson().fromJson(json, HistoryDwon.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int recordCount;
        private int totalPages;
        private List<HistoryDwon_Data_bean> recordList;

        public int getRecordCount() { return recordCount; }
        public int getTotalPages() { return totalPages; }
        public List<HistoryDwon_Data_bean> getRecordList() { return recordList; }
    }
}
