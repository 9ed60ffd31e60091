/*
 * Stores a monitor's night through ClientAnalyzeData and retries the upload that failed. The test
 * registers and logs in against a local CloudServer. It then hands over a night while SERVER_HOST
 * points at a dead port, so the upload fails. The local DAOs must still hold the summary, with one
 * pending entry in UpHistoryErrDao. After the host is restored, uploadErrHistory must post the
 * night, empty the pending table and leave exactly one night on the server.
 */
package com.renledex.xiangshui.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.common.bean.Detail;
import com.renledex.xiangshui.common.bean.Summary;
import com.renledex.xiangshui.common.db.SummaryDao;
import com.renledex.xiangshui.common.db.UpHistoryErrDao;
import com.renledex.xiangshui.common.interfs.SleepCallBack;
import com.renledex.xiangshui.splash.utils.RegisterUtils;
import com.renledex.xiangshui.utils.GlobalInfo;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.TestModelUtils;
import com.renledex.xiangshui.utils.TimeUtill;
import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A night a monitor hands to ClientAnalyzeData is kept in the DAOs the reports read; a failed upload waits in UpHistoryErrDao and is posted again. */
@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {

    @Test
    public void nightIsStoredAndAFailedUploadIsPostedAgain() throws Exception {
        CloudServer server = new CloudServer();
        // Port 0 lets the stub pick a free port, and start returns the port it chose.
        int port = server.start(0);
        try {
            AppDriver.pointAt("http://127.0.0.1:" + port, "127.0.0.1", 0);
            new TestModelUtils(null).initIp();
            RegisterUtils.doRegister(RuntimeEnvironment.getApplication(), "night@example.com", "secret1", "1", "secret1", "");
            // Waits up to 250 × 20 ms = 5 s for a session id, idling the main looper so the
            // register callback can run; the loop ends without failing even if no "sid=" appears.
            for (int n = 0; n < 250 && !NetUtils.SESSION_ID.contains("sid="); n++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Map<String, Object> account = new HashMap<>();
            account.put("username", "night@example.com");
            account.put("password", "secret1");
            // Logs in directly over HTTP only to learn the numeric userId that the DAOs and the
            // upload are keyed on.
            JSONObject login = new JSONObject(NetUtils.post(WebUrlConfig.URL_LOGIN, account, false));
            int userId = login.getJSONObject("data").getJSONObject("user").getInt("userId");
            GlobalInfo.user.setUserId(userId);

            // the server is gone while the monitor's night is handed over, as RestonManager.downHistory does
            String host = WebUrlConfig.SERVER_HOST;
            // Loopback port 1 makes the upload inside analyzeDataAndSave2Server fail; the pending
            // count of 1 checked below proves that it did.
            WebUrlConfig.SERVER_HOST = "http://127.0.0.1:1";
            int start = 1765670400;
            // 480 one-minute records starting at start, the same count the Summary declares.
            new ClientAnalyzeData().analyzeDataAndSave2Server(start, TimeUtill.getTimeZone(), (byte) 1, (byte) 60,
                    detail(userId, start, 480), summary(userId, start, 480), null, 0, 1);
            // The real host is restored before the retry, which must reach the stub.
            WebUrlConfig.SERVER_HOST = host;

            Summary kept = new SummaryDao().queryData(userId, start);
            assertNotNull(kept);
            // The stored summary keeps the record count it was given, even though the upload
            // failed.
            assertEquals(480, kept.getRecordCount());
            assertEquals(1, new SummaryDao().getAllSummary(userId, true).size());
            // The failed upload left exactly one entry to retry for this member.
            assertEquals(1, new UpHistoryErrDao().queryDataByMemeberId(userId).size());

            final boolean[] posted = new boolean[1];
            final CountDownLatch done = new CountDownLatch(1);
            ClientAnalyzeData.uploadErrHistory(userId, new SleepCallBack() {
                @Override
                public void sleepCallBack(int type, Object ok) {
                    // Only Boolean.TRUE counts as success; null or any other object leaves posted
                    // false.
                    posted[0] = Boolean.TRUE.equals(ok);
                    done.countDown();
                }
            });
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertTrue(posted[0]);
            // A successful retry removes the pending entry.
            assertEquals(0, new UpHistoryErrDao().queryDataByMemeberId(userId).size());
            Map<String, Object> range = new HashMap<>();
            range.put("userId", userId);
            // The window from start - 1 to start + 1 brackets the night's start time, so a count
            // of 1 means the night reached the server once, not twice.
            range.put("startTime", start - 1);
            range.put("endTime", start + 1);
            assertEquals(1, new JSONObject(NetUtils.post(WebUrlConfig.DOWNLOAD_HISTORYCOUNT, range, false))
                    .getJSONObject("data").getInt("count"));
        } finally {
            server.stop();
        }
    }

    /**
     * A summary of count records at 60 s each; 480 records cover 8 hours.
     */
    private static Summary summary(int memberId, int start, int count) {
        Summary s = new Summary();
        s.setMemberId(memberId);
        s.setStartTime(start);
        s.setRecordCount(count);
        s.setTimeStep(60);
        s.setTimezone(TimeUtill.getTimeZone());
        s.setDeviceId("RS0001");
        return s;
    }

    private static Detail detail(int memberId, int start, int count) {
        Detail d = new Detail();
        d.setMemberId(memberId);
        d.setStartTime(start);
        // status starts all zeros because new int arrays are zero-filled; breath and heart get
        // constant rates of 15 and 62.
        int[] breath = new int[count], heart = new int[count], status = new int[count];
        Arrays.fill(breath, 15);
        Arrays.fill(heart, 62);
        d.setBreathRate(breath);
        d.setHeartRate(heart);
        d.setStatus(status);
        // statusValue gets its own copy, so the two fields never share one array.
        d.setStatusValue(status.clone());
        return d;
    }
}
