/*
 * Persists sleep detail rows through the shared SleepDBHelper, one per memberId and startTime, and
 * can drop the rows of every member except one user.
 */
package com.renledex.xiangshui.common.db;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.Detail;

import java.sql.SQLException;

/**
 * detail 表：每个成员每个开始时间只保留一条。
 */
public class DetailDao {
    private Dao<Detail, Integer> dao;

    public DetailDao() {
        try {
            dao = OpenHelperManager.getHelper(SleepaceApplication.getInstance(), SleepDBHelper.class).getDao(Detail.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 保存（timezone 为记录的时区，小时），同一成员同一开始时间的旧记录被替换 */
    public void create(Detail detail, float timezone) throws SQLException {
        // Removing the old row before inserting means a night that is saved again replaces its row
        // instead of duplicating it.
        DeleteBuilder<Detail, Integer> db = dao.deleteBuilder();
        db.where().eq("memberId", detail.getMemberId()).and().eq("startTime", detail.getStartTime());
        db.delete();
        // The timezone argument always overwrites whatever timezone the caller put on the detail.
        detail.setTimezone(timezone);
        dao.create(detail);
    }

    /** 删除除该用户以外（好友/成员）的记录 */
    public void deleteFriendData(int userId) {
        try {
            DeleteBuilder<Detail, Integer> db = dao.deleteBuilder();
            // ne keeps only the rows of userId. A SQLException is printed and otherwise ignored.
            db.where().ne("memberId", userId);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
