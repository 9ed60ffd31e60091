/*
 * Reads and writes per-night summary rows through the shared SleepDBHelper. Writes replace any row
 * with the same memberId and startTime, and reads filter by member and sort by startTime. The
 * query methods catch SQLException and return null, so callers must check for null. create, by
 * contrast, lets the exception reach its caller.
 */
package com.renledex.xiangshui.common.db;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.Summary;

import java.sql.SQLException;
import java.util.List;

/**
 * summary 表：每个成员每个开始时间只保留一条。
 */
public class SummaryDao {
    private Dao<Summary, Integer> dao;

    public SummaryDao() {
        try {
            dao = OpenHelperManager.getHelper(SleepaceApplication.getInstance(), SleepDBHelper.class).getDao(Summary.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 保存，同一成员同一开始时间的旧记录被替换 */
    public void create(Summary summary) throws SQLException {
        // Deleting before inserting keeps one summary per member and start time.
        DeleteBuilder<Summary, Integer> db = dao.deleteBuilder();
        db.where().eq("memberId", summary.getMemberId()).and().eq("startTime", summary.getStartTime());
        db.delete();
        dao.create(summary);
    }

    /** 成员在该开始时间的记录，没有时为 null */
    public Summary queryData(int memberId, int startTime) {
        try {
            // queryForFirst yields null when no row matches, which is the same value returned on a
            // database error.
            return dao.queryBuilder().where().eq("memberId", memberId).and().eq("startTime", startTime).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 成员的全部记录，按开始时间排序（asc 为 true 时由早到晚） */
    public List<Summary> getAllSummary(int memberId, boolean asc) {
        try {
            return dao.queryBuilder().orderBy("startTime", asc).where().eq("memberId", memberId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 成员最近 30 天的记录，由早到晚 */
    public List<Summary> getLastMonthData(int memberId) {
        // startTime is compared in seconds. Thirty days is 2,592,000 s, subtracted from the
        // current Unix time in seconds.
        int from = (int) (System.currentTimeMillis() / 1000) - 30 * 24 * 3600;
        try {
            return dao.queryBuilder().orderBy("startTime", true).where().eq("memberId", memberId).and().ge("startTime", from).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 删除除该用户以外（好友/成员）的记录 */
    public void deleteFriendData(int userId) {
        try {
            DeleteBuilder<Summary, Integer> db = dao.deleteBuilder();
            db.where().ne("memberId", userId);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
