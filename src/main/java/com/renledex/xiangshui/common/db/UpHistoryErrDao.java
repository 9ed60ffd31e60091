/*
 * Keeps history JSON whose upload failed, tagged with memberId and keyed by an Integer id. The
 * records can then be listed per member and deleted one at a time.
 */
package com.renledex.xiangshui.common.db;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.UpHistorysErr;

import java.sql.SQLException;
import java.util.List;

/**
 * UpHistorysErr 表：上传失败、等待 ClientAnalyzeData.uploadErrHistory 重传的记录。
 */
public class UpHistoryErrDao {
    private Dao<UpHistorysErr, Integer> dao;

    public UpHistoryErrDao() {
        try {
            dao = OpenHelperManager.getHelper(SleepaceApplication.getInstance(), SleepDBHelper.class).getDao(UpHistorysErr.class);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public void create(String historyJson, int memberId) {
        try {
            // A SQLException is only printed, so the record is not stored and the caller is not
            // told.
            dao.create(new UpHistorysErr(historyJson, memberId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** 成员待重传的记录，出错时为 null */
    public List<UpHistorysErr> queryDataByMemeberId(int memberId) {
        try {
            // queryForEq matches memberId exactly. An empty list means nothing is waiting, and
            // null means the query failed.
            return dao.queryForEq("memberId", memberId);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void delete(int id) {
        try {
            // Deleting an id that is no longer present changes nothing. Errors are only printed.
            dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
