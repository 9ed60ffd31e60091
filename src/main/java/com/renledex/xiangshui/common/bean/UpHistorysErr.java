/*
 * Keeps a history upload that failed as a row holding its Json and member id, read back later
 * through getHistoryJson.
 */
package com.renledex.xiangshui.common.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 上传失败的历史记录（表 UpHistorysErr），保存待重新上传的 historyList Json。
 */
@DatabaseTable(tableName = "UpHistorysErr")
public class UpHistorysErr {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(index = true)
    private int memberId;
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String historyJson;

    /**
     * ORMLite needs this no-argument constructor to build the rows it reads back.
     */
    public UpHistorysErr() {
    }

    public UpHistorysErr(String historyJson, int memberId) {
        this.historyJson = historyJson;
        this.memberId = memberId;
    }

    public int getId() { return id; }
    public String getHistoryJson() { return historyJson; }

    @Override
    public String toString() {
        // The whole Json is printed, so this string can be very long.
        return "UpHistorysErr{id=" + id + ", memberId=" + memberId + ", historyJson=" + historyJson + "}";
    }
}
