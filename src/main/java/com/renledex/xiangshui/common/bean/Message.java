/*
 * Maps one message to an ORMLite row keyed by the server's id; equality and hashing use that id
 * alone.
 */
package com.renledex.xiangshui.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 消息中心的一条消息（表 message，本地缓存服务器的消息列表）。type 100 为系统消息；
 * contentStatus 决定点击后的去向。
 */
@DatabaseTable(tableName = "message")
public class Message implements Serializable {
    /**
     * id = true uses the server id as the primary key, so ORMLite does not generate it and two
     * rows cannot share one.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int type;
    @DatabaseField
    private int contentStatus;
    @DatabaseField
    private String description;
    @DatabaseField
    private String content;
    @DatabaseField
    private String pic;
    @DatabaseField
    private String createTime;

    public int getId() { return id; }
    public int getType() { return type; }
    public int getContentStatus() { return contentStatus; }
    public String getDescription() { return description; }
    public String getContent() { return content; }
    public String getPic() { return pic; }
    public String getCreateTime() { return createTime; }

    /** 同一 id 即同一条消息（列表去重用） */
    @Override
    public boolean equals(Object o) {
        // Messages with the same id are equal whatever their text, so a HashSet keeps the first
        // one added.
        return o instanceof Message && ((Message) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Message{id=" + id + ", type=" + type + ", contentStatus=" + contentStatus + ", content=" + content + "}";
    }
}
