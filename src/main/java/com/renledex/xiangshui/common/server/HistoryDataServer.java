/*
 * Downloads a member's sleep report history from the server page by page and stores each record's
 * analysis, summary and detail in the local database. The request window runs from one second past
 * the value getSleepData returns for the member up to the current time in epoch seconds.
 * downHistoryCount fetches and stores each page inline on the calling thread. downHistory instead
 * fetches pages on the caller and hands each response to a pool task that parses it, and the two
 * sides coordinate through the volatile fields poolStatus, hasPages, hasLoadCount and recordCount.
 * Progress goes to an optional Handler as message 0 with counts in arg1/arg2, and failure as empty
 * message 100.
 */
package com.renledex.xiangshui.common.server;

import android.os.Handler;
import android.text.TextUtils;

import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.HistoryDwon;
import com.renledex.xiangshui.common.bean.HistoryDwon_Data_bean;
import com.renledex.xiangshui.common.db.AnalysisDao;
import com.renledex.xiangshui.common.db.DetailDao;
import com.renledex.xiangshui.common.db.SleepDataRemarkDao;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.JsonParser;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.StatisticsLog;
import com.renledex.xiangshui.utils.StringUtil;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDataServer {

	private final static String TAG = "HistoryDataServer";

	/**
	 * Shared between the calling thread and the pool tasks; values are 1
	 * normal, 2 data received, 3 failure.
	 */
	volatile int poolStatus = 1; // 1 表示正常 2 服务器返回数据 3 表示同步出现异常

	/**
	 * recordCount is the server's record count from downHistoryDataWithBeginGetPageSize,
	 * totalPages the page count it returned, and hasPages the number of pages pool tasks have
	 * finished with.
	 */
	volatile int recordCount, totalPages, hasPages;

	/**
	 * Total page count from the latest downHistoryDataWithBeginCount response; downHistoryCount
	 * reads it to tell whether the page just fetched was the last one.
	 */
	private int lastTotalPages;

	/**
	 * 分页下载历史记录并保存，返回已保存的条数
	 */
	public int downHistoryCount(final Handler handler) {
		// The window starts one second after the stored value for the current member, so a record
		// starting exactly at that value is not requested again.
		int startTime = new SleepDataRemarkDao().getSleepData(SleepaceApplication.getInstance().getCurrentUserMemberID()) + 1;// 获取下载时间
		int endTime = (int) (new Date().getTime() / 1000);
		int page = 1;
		int count = 0;
		int allCount = 0;
		while (true) {
			// page is post-incremented, so after fetching page p it already holds p+1.
			int[] a = downHistoryDataWithBeginCount(startTime, endTime, 1, page++);
			LogUtil.log(TAG + " downHistoryCount handler:" + (handler == null) + ",a:" + Arrays.toString(a) + ",count:" + count + ",allCount:" + allCount + ",page:" + page);
			// A null result only comes from an exception in the network call; whatever was stored
			// on earlier pages is still returned.
			if (a == null) {
				LogUtil.logTemp("获取条目数失败，同步出错");
				if (handler != null) {
					handler.sendEmptyMessage(100);
				}
				return count;
			}
			// Takes the server total from the first page only. A page with no stored records that
			// carries no data or is the last page resets it to 0, and because count is always at
			// least 0, count >= allCount then ends the loop.
			if (allCount == 0) {
				allCount = a[1];
			}
			count += a[0];
			// Because page was already advanced, page > lastTotalPages means the page just fetched
			// was the last or beyond it, e.g. total 3 and page 3 fetched gives page 4 > 3.
			if (a[0] == 0 && (a[1] == 0 || page > lastTotalPages)) {// 下载成功但是没有数据
				allCount = 0;
			}
			LogUtil.logTemp("  下载数据:序号：" + count + "   总数：" + allCount);
			if (handler != null) {
				// arg1 is the running number of stored records, arg2 the expected total.
				handler.obtainMessage(0, count, allCount).sendToTarget();
			}
			if (count >= allCount) {
				return count;
			}
		}
	}

	/**
	 * Fixed pool of ten threads with an unbounded queue. Only the no-arg constructor creates it,
	 * so downHistory needs an instance built that way, because it submits tasks and shuts the
	 * executor down.
	 */
	public ThreadPoolExecutor executor;

	public HistoryDataServer() {
		executor = new ThreadPoolExecutor(10, 10, 200, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
	}

	/**
	 * 不创建线程池
	 */
	public HistoryDataServer(int i) {

	}

	/**
	 * 下载历史记录
	 */
	public int downHistory(Handler handler, final int memberId) {
		System.currentTimeMillis();

		int startTime = new SleepDataRemarkDao().getSleepData(memberId) + 1;// 获取下载时间
		int endTime = (int) (new Date().getTime() / 1000);// 当前时间戳

		// Shared state is reset so a run starts from zero; status 1 makes submitted tasks wait
		// until a page is confirmed.
		totalPages = 0;
		hasPages = 0;
		poolStatus = 1;

		// Page 1 is fetched here only to learn the page count and set recordCount (this also
		// zeroes hasLoadCount); the loop below downloads page 1 again. -1 comes back on an
		// exception or when no page count can be read.
		totalPages = downHistoryDataWithBeginGetPageSize(startTime, endTime, 1, 1, memberId);// 根据条件获取数据
		LogUtil.log(TAG + " downHistory stime:" + startTime + ",etime:" + endTime + ",pages:" + totalPages);

		if (totalPages == -1) {// 下载失败
			if (handler != null) {
				handler.sendEmptyMessage(100);
			}
			return totalPages;
		} else if (totalPages == 0) {// 下载成功但是没有数据，
			if (handler != null) {
				// Reports zero pages done out of zero so the receiver sees completion without
				// data.
				handler.obtainMessage(0, hasPages, totalPages).sendToTarget();
			}
			return totalPages;
		} else {
			int page = 1;
			// Each page is fetched on this thread and its raw response is queued to the pool; a
			// successful fetch sets status 2, which lets waiting tasks parse and allows a progress
			// message.
			while (page <= totalPages) {
				downHistoryDataWithBegin(startTime, endTime, 1, page++, memberId);
				if (poolStatus == 2 && handler != null) {
					handler.obtainMessage(0, hasLoadCount, recordCount).sendToTarget();
				}
				if (poolStatus == 3) {// 出现异常
					// On failure no more tasks are accepted; tasks already queued see status 3 and
					// exit without parsing.
					executor.shutdown(); // 线程池不再接收新任务
					if (handler != null) {
						handler.sendEmptyMessage(100);
					}
					return totalPages;
				}
			}
		}
		// shutdown still lets queued tasks run; the loop below polls every 100 ms until they are
		// done.
		executor.shutdown(); // 线程池不再接收新任务
		while (true) {
			if (handler != null) {
				if (poolStatus == 2) {
					handler.obtainMessage(0, hasLoadCount, recordCount).sendToTarget();
					// Finished once the stored records equal the server's record count.
					if (hasLoadCount == recordCount) {
						break;
					}
				}
			}
			if (poolStatus == 3) {
				if (handler != null) {
					handler.sendEmptyMessage(100);
				}
				return totalPages;
			}
			// Also finished when every page task has counted itself; this covers records that
			// parseAndInsert skips, which keep hasLoadCount below recordCount. With a null handler
			// only this check or a failure ends the loop.
			if (hasPages == totalPages) {
				if (handler != null) {
					handler.obtainMessage(0, 0, 0).sendToTarget();
				}
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Returns the page count both on success and after a status-3 failure; only the first
		// request's failure returns -1.
		return totalPages;
	}

	/**
	 * Records fully stored by parseAndInsert in the current run; zeroed by
	 * downHistoryDataWithBeginGetPageSize and incremented while holding this instance's lock.
	 */
	volatile int hasLoadCount;

	/**
	 * 下载缺失数据
	 */
	public void downHistoryLost(final int userId) {
		new Thread() {
			public void run() {
				System.currentTimeMillis();
				// The DAO result is split on '+' into epoch-second start times; empty tokens are
				// skipped, and a non-numeric one makes parseInt throw and ends the thread.
				String lostData = new SleepDataRemarkDao().SleepDataLost(3, 0, userId);
				for (String date : lostData.split("[+]")) {// 把数据库中失败的日期取出来
					if (date.equals("")) {
						continue;
					}
					int startTime = Integer.parseInt(date);
					// Start and end are equal, so each request covers exactly that one start time.
					int endTime = startTime;
					int pagess = downHistoryDataWithBeginGetPageSize(startTime, endTime, 1, 1, userId);// 根据条件获取数据
					// Both -1 (failure) and 0 (no data) skip the date.
					if (pagess > 0) {
						for (int page = 1; page <= pagess; page++) {
							// Pages are parsed and stored inline on this thread, without the pool
							// or a handler.
							downHistoryDataWithBeginLost(startTime, endTime, 1, page, userId);
						}
					}

				}
			};
		}.start();
	}

	/**
	 * 
	 * @param handler
	 * @param what
	 * @param userId 用户id
	 */
	public void getHistroySizeByThread(final Handler handler, final int what, final int userId) {
		new Thread() {
			public void run() {
				super.run();
				int count = getHistorySize(userId);
				// handler must be non-null; the count travels in arg1.
				handler.obtainMessage(what, count, 0).sendToTarget();
			}
		}.start();
	}

	/**
	 * get sleep report history data size
	 * @param userId 用户id
	 * @return
	 */
	public int getHistorySize(int userId) {
		int startTime = new SleepDataRemarkDao().getSleepData(userId) + 1;// 获取下载时间
		LogUtil.e("wl", "----getHistorySize---userId:  " + userId);
		int endTime = (int) (new Date().getTime() / 1000);

		int count = 0;

		Map<String, Object> postMap = new HashMap<String, Object>();
		postMap.put("userId", String.valueOf(userId));
		postMap.put("startTime", String.valueOf(startTime));
		postMap.put("endTime", String.valueOf(endTime));

		try {
			// The count comes from data.count; an empty response or a JSONException leaves it at
			// 0.
			String result = NetUtils.post(WebUrlConfig.DOWNLOAD_HISTORYCOUNT, postMap, false);
			LogUtil.e("wl", "----getHistorySize---result:  " + result);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				count = jsonObject.getJSONObject("data").getInt("count");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.e("wl", "----getHistorySize---count:  " + count);
		return count;
	}

	/**
	 * 在子线程中下载历史记录
	 */
	public void downHistoryWithThread(final Handler handler, final int memberId) {
		new Thread() {
			public void run() {
				// Runs the whole paged download off the caller's thread; the returned page count
				// is discarded.
				downHistory(handler, memberId);
			};
		}.start();
	}

	/**
	 * 异步下载演示的demo数据
	 */
	public void downloadDemoDataAsync(final int userId) {
		new Thread() {
			public void run() {
				downloadDemoDataSync(userId);
			};
		}.start();
	}

	/**
	 * 同步下载演示数据(demo)，本地已有演示数据时不再下载
	 */
	public void downloadDemoDataSync(final int userId) {
		// Downloads only for the globally current user, and only when the summary lookup for that
		// user with this fixed key returns null.
		if (userId == GlobalInfo.user.getUserId() && new SummaryDao().queryData(userId, 973955349) == null) {
			String saveInfoJsonString = NetUtils.post(WebUrlConfig.URL_DOWN_DEMO_DATA, null);
			// Goes through the same parsing and storing path as downloaded pages.
			parseAndInsert(saveInfoJsonString, userId);
		}
	}

	/**
	 * 下载历史记录
	 * 
	 * @param startTime
	 * @param endTime
	 * @param order
	 * @return 总的数据有多少页
	 */
	public int downHistoryDataWithBeginGetPageSize(int startTime, int endTime, final int order, final int page, final int memberId) {

		Map<String, Object> postMap = new HashMap<String, Object>();
		postMap.put("userId", String.valueOf(memberId));
		postMap.put("startTime", String.valueOf(startTime));
		postMap.put("endTime", String.valueOf(endTime));
		postMap.put("order", String.valueOf(order));
		postMap.put("page", String.valueOf(page));
		// Calling this starts a new saved-record count for the run.
		hasLoadCount = 0;
		int page_net = -1;
		String saveInfoJsonString;
		try {
			saveInfoJsonString = NetUtils.post(WebUrlConfig.URL_DOWN_HISTORY, postMap, false);// 获取服务器数据
			LogUtil.logE("下载结果：" + saveInfoJsonString);
			// The motion arrays are rewritten before HistoryDwon.parse sees the response.
			saveInfoJsonString = replaceArrayWithString(saveInfoJsonString);
		} catch (Exception e1) {
			e1.printStackTrace();
			// Sets the shared status even when called from downHistoryLost, so a concurrent
			// downHistory run on the same instance would also see the failure.
			poolStatus = 3; // 出现异常返回-1
			return -1;
		}
		
		// An empty or unparseable response returns -1 without changing poolStatus.
		if (!TextUtils.isEmpty(saveInfoJsonString)) {// 成功获取到数据
			HistoryDwon history_net = HistoryDwon.parse(saveInfoJsonString);
			if (history_net != null && history_net.getData() != null) {
				recordCount = history_net.getData().getRecordCount();
				page_net = history_net.getData().getTotalPages();// 获取总页数
			}
		}
		return page_net;
	}

	/**
	 * 下载历史记录
	 * 
	 * @param startTime
	 * @param endTime
	 * @param order
	 * @return
	 */
	public int[] downHistoryDataWithBegin(int startTime, int endTime, final int order, final int page, final int memberId) {

		Map<String, Object> postMap = new HashMap<String, Object>();
		postMap.put("userId", String.valueOf(memberId));
		postMap.put("startTime", String.valueOf(startTime));
		postMap.put("endTime", String.valueOf(endTime));
		postMap.put("order", String.valueOf(order));
		postMap.put("page", String.valueOf(page));
		String saveInfoJsonString;
		try {
			saveInfoJsonString = NetUtils.post(WebUrlConfig.URL_DOWN_HISTORY, postMap, false);// 获取服务器数据
		} catch (Exception e1) {
			e1.printStackTrace();
			poolStatus = 3; // 出现异常返回null
			return null;
		}
		if (!TextUtils.isEmpty(saveInfoJsonString)) {// 成功获取到数据
			// Status 2 releases every task that is waiting with status 1.
			poolStatus = 2;
			if (page == totalPages) {
				poolStatus = 2;
			}
			// The task receives the raw response; parseAndInsert applies the array rewrite itself.
			MyTask task = new MyTask(saveInfoJsonString, memberId);
			executor.execute(task);
		} else {

			// An empty response counts as a failure for the whole run.
			poolStatus = 3;
		}
		return null;
	}

	/**
	 * Runnable that holds one page response until poolStatus decides its fate: status 1 rechecks
	 * every 2 s, 2 parses and stores, 3 drops it.
	 */
	class MyTask implements Runnable {

		String result;
		int memberId;

		public MyTask(String result, int memberId) {
			this.result = result;
			this.memberId = memberId;
		}

		public void run() {
			boolean isRun = true;
			while (isRun) {
				switch (poolStatus) {
				case 2:
					parseAndInsert(result, memberId);
					synchronized (HistoryDataServer.this) {
						// Counted even when no record on the page was stored, which lets
						// downHistory's wait loop end.
						hasPages++;
					}
					isRun = false;
					break;
				case 3:
					isRun = false;
					break;
				case 1:
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 下载历史记录
	 * 
	 * @param startTime
	 * @param endTime
	 * @param order
	 * @return
	 */
	public int[] downHistoryDataWithBeginLost(int startTime, int endTime, final int order, final int page, final int memberId) {

		Map<String, Object> postMap = new HashMap<String, Object>();
		postMap.put("userId", String.valueOf(memberId));
		postMap.put("startTime", String.valueOf(startTime));
		postMap.put("endTime", String.valueOf(endTime));
		postMap.put("order", String.valueOf(order));
		postMap.put("page", String.valueOf(page));
		String saveInfoJsonString;
		try {
			// Unlike downHistoryDataWithBegin, a failure here leaves poolStatus untouched, and the
			// page is parsed on this thread.
			saveInfoJsonString = NetUtils.post(WebUrlConfig.URL_DOWN_HISTORY, postMap, false);// 获取服务器数据
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		if (!TextUtils.isEmpty(saveInfoJsonString)) {// 成功获取到数据
			parseAndInsert(saveInfoJsonString, memberId);
			hasPages++;
		}
		return null;
	}

	/**
	 * 解析并保存到数据库
	 * @param saveInfoJsonString
	 */
	public void parseAndInsert(String saveInfoJsonString, final int memberId) {
		if (!TextUtils.isEmpty(saveInfoJsonString)) {// 成功获取到数据
			saveInfoJsonString = replaceArrayWithString(saveInfoJsonString);
			HistoryDwon history_net = HistoryDwon.parse(saveInfoJsonString);
			if (history_net == null || history_net.getData() == null) {
				return;
			}
			SleepDataRemarkDao sleepDataRemarkDao = new SleepDataRemarkDao();
			List<HistoryDwon_Data_bean> list = history_net.getData().getRecordList();
			if (list != null) {
				SummaryDao summaryDao = new SummaryDao();
				DetailDao detailDao = new DetailDao();
				AnalysisDao analysisDao = new AnalysisDao();
				for (HistoryDwon_Data_bean historyDwon_Data_bean : list) {
					Detail detail = historyDwon_Data_bean.getDetail();
					// The server's zone offset in seconds becomes hours, e.g. 28800 becomes 8.0.
					historyDwon_Data_bean.getSummary().setTimezone(historyDwon_Data_bean.getSummary().getTimezone() / 3600f);
					historyDwon_Data_bean.getSummary().setMemberId(memberId);
					// Each record's start time is marked with mode 2 first; mode 1 is set only
					// once its detail JSON is built, so a record skipped by the check below keeps
					// the mode 2 mark.
					sleepDataRemarkDao.SleepDataLost(2, historyDwon_Data_bean.getSummary().getStartTime(), memberId);
					// A record is stored only if it has detail and analysis and its summary
					// recordCount is at least 10; others are skipped and not counted.
					if (detail != null && historyDwon_Data_bean.getAnalysis() != null && historyDwon_Data_bean.getSummary().getRecordCount() >= 10) {
						detail.setMemberId(memberId);
						detail.checkArray();
						if (historyDwon_Data_bean.getAnalysis() != null) {
							historyDwon_Data_bean.getDetail().setSleepState(historyDwon_Data_bean.getAnalysis().getSleepState());
							historyDwon_Data_bean.getDetail().setSleep_Curve(historyDwon_Data_bean.getAnalysis().getSleepCurveArray());
							historyDwon_Data_bean.getDetail().setSleep_Event(historyDwon_Data_bean.getAnalysis().getSleepEventArray());
							try {
								historyDwon_Data_bean.getAnalysis().setMemberId(memberId);	
								
								// The summary's score is taken from the analysis scale.
								historyDwon_Data_bean.getSummary().setScore(historyDwon_Data_bean.getAnalysis().getScale());
								// 将detail转换成字符串
								String saveInfo = detail.toJson(historyDwon_Data_bean.getDetail());
								sleepDataRemarkDao.SleepDataLost(1, historyDwon_Data_bean.getSummary().getStartTime(), memberId);
								// 插入Analysis数据
								analysisDao.create(historyDwon_Data_bean.getAnalysis(), historyDwon_Data_bean.getSummary().getTimezone());
								// 插入Summary数据
								summaryDao.create(historyDwon_Data_bean.getSummary());
								// 插入Detail数据
								historyDwon_Data_bean.getDetail().setSaveInfo(saveInfo);
								// The detail row is written with the JSON built above as its
								// saveInfo.
								detailDao.create(historyDwon_Data_bean.getDetail(), historyDwon_Data_bean.getSummary().getTimezone());
								// 记录已下载完成的数据
								sleepDataRemarkDao.saveSleepData(historyDwon_Data_bean.getSummary().getStartTime(), memberId);
								synchronized (this) {
									hasLoadCount++;
								}
							} catch (SQLException e) {
								// An SQLException skips the rest of this record only; rows already
								// inserted for it remain and the loop continues.
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 下载历史记录的环境数据
	 * @param startTime
	 * @param endTime
	 * @param order
	 * @return
	 */
	public Detail downHistoryEnvrionmentData(int startTime, int endTime, final int order, final int page) {
		Map<String, Object> postMap = new HashMap<String, Object>();
		// The member comes from the application rather than a parameter.
		int memberId = SleepaceApplication.getInstance().getCurrentUserMemberID();
		postMap.put("userId", String.valueOf(memberId));
		postMap.put("startTime", String.valueOf(startTime));
		postMap.put("endTime", String.valueOf(endTime));
		postMap.put("order", String.valueOf(order));
		postMap.put("page", String.valueOf(page));
		String saveInfoJsonString;
		try {
			saveInfoJsonString = NetUtils.post(WebUrlConfig.URL_DOWN_HISTORY, postMap, false);// 获取服务器数据
			StringBuilder sb = new StringBuilder();
			// The l suffix makes the multiplication long; 1600000000 * 1000 would overflow int.
			sb.append("userId:" + memberId + ",startTime:" + StringUtil.DATE_FORMAT.format(new Date(startTime * 1000l)));
			sb.append(",endTime:" + StringUtil.DATE_FORMAT.format(new Date(endTime * 1000l)));
			sb.append(",data:" + saveInfoJsonString);
			LogUtil.log(sb.toString());
			saveInfoJsonString = replaceArrayWithString(saveInfoJsonString);
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		if (!TextUtils.isEmpty(saveInfoJsonString)) {// 成功获取到数据
			HistoryDwon history_net = HistoryDwon.parse(saveInfoJsonString);
			if (history_net != null && history_net.getData() != null) {
				List<HistoryDwon_Data_bean> list = history_net.getData().getRecordList();
				if (list != null) {
					for (HistoryDwon_Data_bean historyDwon_Data_bean : list) {
						// Returns the first record's detail without storing anything; null on an
						// exception, an empty response or no records.
						return historyDwon_Data_bean.getDetail();
					}
				}
			}
		}
		return null;
	}

	/**
	 * 下载历史记录并保存到数据库
	 * 
	 * @param startTime
	 * @param endTime
	 * @param order
	 * @param page
	 * @return {已保存条数, 总条数}，出现异常时返回null
	 */
	public int[] downHistoryDataWithBeginCount(int startTime, int endTime, final int order, final int page) {
		Map<String, Object> postMap = new HashMap<String, Object>();
		// Uses the application's current member, unlike downHistoryDataWithBegin, which takes a
		// memberId.
		int memberId = SleepaceApplication.getInstance().getCurrentUserMemberID();
		postMap.put("userId", String.valueOf(memberId));
		postMap.put("startTime", String.valueOf(startTime));
		postMap.put("endTime", String.valueOf(endTime));
		postMap.put("order", String.valueOf(order));
		postMap.put("page", String.valueOf(page));
		String strlabel;
		try {
			strlabel = NetUtils.post(WebUrlConfig.URL_DOWN_HISTORY, postMap, false);// 获取服务器数据
			strlabel = replaceArrayWithString(strlabel);
		} catch (Exception e1) {
			e1.printStackTrace();
			// A statistics event records the failed sync before null is returned.
			StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
					10, StatisticsLog.getSleepHelpDeviceType(), SleepaceApplication.getInstance().getString(R.string.synchronize_report_fail));
			LogUtil.logTemp("同步数据出现异常：" + e1.getMessage());
			return null;
		}
		if (!TextUtils.isEmpty(strlabel)) {// 成功获取到数据
			HistoryDwon history_net = HistoryDwon.parse(strlabel);
			if (history_net == null || history_net.getData() == null) {
				LogUtil.logTemp("同步数据解析出错或者空数据：" + strlabel);
				// A response that does not parse counts as zero stored of zero expected, which
				// ends downHistoryCount's loop.
				return new int[] { 0, 0 };
			}
			int recordCount = history_net.getData().getRecordCount();
			lastTotalPages = history_net.getData().getTotalPages();
			// 同步解析的时候，标记日期下载成功
			SleepDataRemarkDao sleepDataRemarkDao = new SleepDataRemarkDao();
			List<HistoryDwon_Data_bean> list = history_net.getData().getRecordList();
			int count = 0;
			if (list != null) {
				SummaryDao summaryDao = new SummaryDao();
				DetailDao detailDao = new DetailDao();
				AnalysisDao analysisDao = new AnalysisDao();
				for (HistoryDwon_Data_bean historyDwon_Data_bean : list) {
					Detail detail = historyDwon_Data_bean.getDetail();
					historyDwon_Data_bean.getSummary().setTimezone(historyDwon_Data_bean.getSummary().getTimezone() / 3600f);
					historyDwon_Data_bean.getSummary().setMemberId(memberId);
					// Unlike parseAndInsert there is no minimum sample count here; only a missing
					// detail or analysis skips a record.
					if (detail != null && historyDwon_Data_bean.getAnalysis() != null) {
						detail.setMemberId(memberId);
						detail.checkArray();
						if (historyDwon_Data_bean.getAnalysis() != null) {
							historyDwon_Data_bean.getDetail().setSleepState(historyDwon_Data_bean.getAnalysis().getSleepState());
							historyDwon_Data_bean.getDetail().setSleep_Curve(historyDwon_Data_bean.getAnalysis().getSleepCurveArray());
							historyDwon_Data_bean.getDetail().setSleep_Event(historyDwon_Data_bean.getAnalysis().getSleepEventArray());
							try {
								historyDwon_Data_bean.getAnalysis().setMemberId(memberId);
								historyDwon_Data_bean.getSummary().setScore(historyDwon_Data_bean.getAnalysis().getScale());
								String saveInfo = detail.toJson(historyDwon_Data_bean.getDetail());
								analysisDao.create(historyDwon_Data_bean.getAnalysis(), historyDwon_Data_bean.getSummary().getTimezone());
								summaryDao.create(historyDwon_Data_bean.getSummary());
								historyDwon_Data_bean.getDetail().setSaveInfo(saveInfo);
								detailDao.create(historyDwon_Data_bean.getDetail(), historyDwon_Data_bean.getSummary().getTimezone());
								sleepDataRemarkDao.saveSleepData(historyDwon_Data_bean.getSummary().getStartTime(), memberId);
								count++;
							} catch (SQLException e) {
								e.printStackTrace();
								// The first insert failure ends the page, returning the records
								// stored so far with the expected total.
								return new int[] { count, recordCount };
							}
						}
					} else {
						// Skipped records lower the returned total, e.g. a reported 25 with 2
						// records lacking analysis gives 23.
						recordCount--;
					}
				}
				StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
						10, StatisticsLog.getSleepHelpDeviceType(), SleepaceApplication.getInstance().getString(R.string.synchronize_report_success));
				LogUtil.logTemp("同步数据完成");
			} else {
				LogUtil.logTemp("同步数据，报告列表是空的");
			}
			return new int[] { count, recordCount };
		} else {
			StatisticsLog.statisticsOperationAction(7, StatisticsLog.getUserId(), -1, StatisticsLog.getCurrentPlayTime(),
					10, StatisticsLog.getSleepHelpDeviceType(), SleepaceApplication.getInstance().getString(R.string.no_report6));
			LogUtil.logTemp("同步数据,服务器回复空");
		}
		// An empty server response also returns {0, 0}.
		return new int[] { 0, 0 };
	}

	/**
	 * For each record's analysis, rebuilds the motion density and intensity arrays as compact
	 * text, e.g. [1, 2] becomes [1,2], and replaces that exact text in the raw response with a
	 * quoted string from JsonParser.replaceArrayWithString. The match only succeeds where the
	 * server wrote the array without spaces; otherwise that text stays as it was.
	 */
	private String replaceArrayWithString(String saveInfoJsonString) {
		ArrayList<String> densityArrays = new ArrayList<>();
		ArrayList<String> densityResultArrays = new ArrayList<>();
		ArrayList<String> itensityArrays = new ArrayList<>();
		ArrayList<String> intensityResultArrays = new ArrayList<>();
		try {
			JSONObject jsonObject = new JSONObject(saveInfoJsonString);
			JSONArray dataArray = jsonObject.optJSONObject("data").optJSONArray("recordList");
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject jsonObject1 = dataArray.getJSONObject(i).optJSONObject("analysis");
				if (jsonObject1 != null) {
					JSONArray densityJSONArray = jsonObject1.optJSONArray("motionDensityArray");
					densityArrays.add("\"motionDensityArray\":" + Arrays.toString(getArrayFromJSONArray(densityJSONArray)).replace(" ", ""));
					densityResultArrays.add(JsonParser.replaceArrayWithString(getArrayFromJSONArray(densityJSONArray)));
					JSONArray intensityJSONArray = jsonObject1.optJSONArray("motionIntensityArray");
					itensityArrays.add("\"motionIntensityArray\":" + Arrays.toString(getArrayFromJSONArray(intensityJSONArray)).replace(" ", ""));
					intensityResultArrays.add(JsonParser.replaceArrayWithString(getArrayFromJSONArray(intensityJSONArray)));
				}
			}
			// String.replace swaps every occurrence, so records with identical arrays are all
			// rewritten by the first matching pass.
			for (int i = 0; i < densityArrays.size(); i++) {
				saveInfoJsonString = saveInfoJsonString.replace(densityArrays.get(i), "\"motionDensityArray\":\"" + densityResultArrays.get(i) + "\"");
			}
			for (int i = 0; i < itensityArrays.size(); i++) {
				saveInfoJsonString = saveInfoJsonString.replace(itensityArrays.get(i), "\"motionIntensityArray\":\"" + intensityResultArrays.get(i) + "\"");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return saveInfoJsonString;
	}

	/**
	 * 把JSONArray转换为int数组
	 */
	private int[] getArrayFromJSONArray(JSONArray jsonArray) {
		// Elements that are not integers stay 0; a null array throws, which the caller catches.
		int[] array = new int[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				array[i] = jsonArray.getInt(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array;
	}

}
