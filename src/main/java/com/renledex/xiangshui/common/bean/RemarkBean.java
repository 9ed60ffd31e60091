/*
 * Maps a member's remark on a record to an ORMLite row; it declares no accessors, so ORMLite
 * reaches its private fields by reflection.
 */
package com.renledex.xiangshui.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 睡眠记录的备注（表 remark）。
 */
@DatabaseTable(tableName = "remark")
public class RemarkBean {
    @DatabaseField(generatedId = true)
    transient int id;
    @DatabaseField(index = true)
    private int memberId;
    @DatabaseField(index = true)
    private int startTime;
    @DatabaseField
    private String remark;
}
