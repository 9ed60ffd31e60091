/*
 * Opens the ORMLite-backed SQLite database for sleep data. It creates six entity tables on first
 * use and rebuilds them from scratch whenever the schema version rises.
 */
package com.renledex.xiangshui.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.Analysis;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.Message;
import com.renledex.xiangshui.common.bean.RemarkBean;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.bean.UpHistorysErr;
import com.renledex.xiangshui.utils.LogUtil;

import java.io.File;
import java.sql.SQLException;

public class SleepDBHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = "SleepDBHelper";
	/**
	 * Passed to the base helper as the schema version. Raising it above the installed database's
	 * version triggers onUpgrade, which erases all rows.
	 */
	public static final int versoncode = 27;


	public SleepDBHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory) {
		super(context, databaseName, factory, versoncode);
	}
	public SleepDBHelper(Context context) {
		// The database file name is the application's DBName prefix followed by sleep2.db.
		this(context, SleepaceApplication.getInstance().DBName + "sleep2.db", null);
	}
	public static String getDBPath() {
		// Returns the external-storage root plus a medica folder, ending with a separator so a
		// file name can be appended directly.
		String SDCardRoot = Environment
				.getExternalStorageDirectory().getPath()
				+ File.separator + "medica" + File.separator;
		return SDCardRoot;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		LogUtil.eThrowable(TAG, "onCreate================ ");
		// Preference stores tied to the stored data are cleared first, so the saved download
		// timestamps in SleepDataRemarkDao read back as 0 alongside the empty tables.
		new RemarkTimePreference(SleepaceApplication.getInstance()).clearData();
		new SleepDataRemarkDao().clearData();
		new ReportNewUtils(SleepaceApplication.getInstance()).clearData();

		try {
			// If any createTable throws, the remaining tables and the advice import are skipped
			// and the SQLException is only printed.
			TableUtils.createTable(connectionSource, Summary.class);
			TableUtils.createTable(connectionSource, Detail.class);
			TableUtils.createTable(connectionSource, Analysis.class);
			TableUtils.createTable(connectionSource, RemarkBean.class);
			TableUtils.createTable(connectionSource, UpHistorysErr.class);
			TableUtils.createTable(connectionSource, Message.class);

			//读取建议数据库
			ReadAssetAdvice.readAdvice();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		LogUtil.eThrowable(TAG, "onUpgrade================");
		// Every upgrade drops all tables regardless of oldVersion and newVersion. IF EXISTS keeps
		// a missing table from failing, and onCreate then rebuilds the tables and clears the
		// related preferences.
		db.execSQL("DROP TABLE IF EXISTS summary");
		db.execSQL("DROP TABLE IF EXISTS detail");
		db.execSQL("DROP TABLE IF EXISTS analysis");
		db.execSQL("DROP TABLE IF EXISTS remark");
		db.execSQL("DROP TABLE IF EXISTS UpHistorysErr");
		db.execSQL("DROP TABLE IF EXISTS message");

		onCreate(db, connectionSource);
	}

}
