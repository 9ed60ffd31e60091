/*
 * Checks that Robolectric creates the manifest's application as the SleepaceApplication singleton,
 * and that an environment number stored in its preferences selects WebUrlConfig's hosts when
 * passed to initEnvironment. The test reads the preference and makes the call itself.
 */
package com.renledex.xiangshui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.renledex.xiangshui.utils.configs.WebUrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The manifest's application starts, and the environment kept in its preferences picks the hosts. */
    @Test
    public void applicationStartsAndEnvironmentComesFromPreferences() {
        SleepaceApplication app = (SleepaceApplication) RuntimeEnvironment.getApplication();
        assertSame(app, SleepaceApplication.getInstance());
        // commit stores 2 synchronously, so the read below returns it and not the default of 3.
        app.mSp.edit().putInt("sp_key_environment", 2).commit();
        int env = app.mSp.getInt("sp_key_environment", 3);
        // Environment 2 is expected to select the China host and the test report base URL asserted
        // below.
        WebUrlConfig.initEnvironment(env);
        assertEquals(WebUrlConfig.SERVER_HOST_CHINA, WebUrlConfig.SERVER_HOST);
        assertEquals("http://report.test.appvendor.example/pages/", WebUrlConfig.REPORT_BASE_URL);
        // The stored value is still 2 after initEnvironment.
        assertEquals(2, app.mSp.getInt("sp_key_environment", 0));
    }
}
