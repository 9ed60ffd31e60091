/*
 * Wraps an ORMLite Dao for Message, where writes are upserts by id and reads return newest-first
 * pages.
 */
package com.renledex.xiangshui.common.db;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.Message;

import java.sql.SQLException;
import java.util.List;

/**
 * message 表：消息中心离线时使用的消息缓存，按 id 去重。
 */
public class MessageDao {
    private Dao<Message, Integer> dao;

    public MessageDao() {
        try {
            dao = OpenHelperManager.getHelper(SleepaceApplication.getInstance(), SleepDBHelper.class).getDao(Message.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 缓存一条消息，已有同 id 的消息时更新 */
    public void create(Message message) throws SQLException {
        // createOrUpdate inserts a new id and overwrites the row when the id already exists, so
        // caching a message again never duplicates it.
        dao.createOrUpdate(message);
    }

    /** 从 offset 起最多 limit 条，新消息在前 */
    public List<Message> queryData(int offset, int limit) throws SQLException {
        // Descending id order is taken as newest first. Offset 20 with limit 10 returns the 21st
        // to 30th messages in that order.
        return dao.queryBuilder().orderBy("id", false).offset((long) offset).limit((long) limit).query();
    }
}
