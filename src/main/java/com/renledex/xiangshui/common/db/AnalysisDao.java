/*
 * Stores sleep analysis rows through an ORMLite Dao taken from the shared SleepDBHelper. create
 * replaces any row with the same memberId and startTime. deleteFriendData removes the rows of
 * every member except one.
 */
package com.renledex.xiangshui.common.db;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.utils.TimeUtill;

import java.sql.SQLException;

/**
 * analysis 表：每个成员每个开始时间只保留一条。
 */
public class AnalysisDao {
    private Dao<Analysis, Integer> dao;

    public AnalysisDao() {
        try {
            // The helper comes from OpenHelperManager with the application context. A SQLException
            // here becomes IllegalStateException, so the constructor fails instead of leaving dao
            // null.
            dao = OpenHelperManager.getHelper(SleepaceApplication.getInstance(), SleepDBHelper.class).getDao(Analysis.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 保存；未填年/月/周时按记录时区（小时）补上，同一成员同一开始时间的旧记录被替换 */
    public void create(Analysis analysis, float timezone) throws SQLException {
        // Year 0 marks the period fields as unset. getSleepTimeInfo returns year, month and week
        // at indexes 0, 1 and 2.
        if (analysis.getYear() == 0) {
            short[] info = TimeUtill.getSleepTimeInfo(analysis.getStartTime(), timezone);
            analysis.setYear(info[0]);
            analysis.setMonth(info[1]);
            analysis.setWeek(info[2]);
        }
        // Deleting first keeps at most one row per member and start time when the same night is
        // saved again.
        DeleteBuilder<Analysis, Integer> db = dao.deleteBuilder();
        db.where().eq("memberId", analysis.getMemberId()).and().eq("startTime", analysis.getStartTime());
        db.delete();
        dao.create(analysis);
    }

    /** 删除除该用户以外（好友/成员）的记录 */
    public void deleteFriendData(int userId) {
        try {
            DeleteBuilder<Analysis, Integer> db = dao.deleteBuilder();
            db.where().ne("memberId", userId);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
