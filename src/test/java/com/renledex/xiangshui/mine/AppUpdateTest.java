/*
 * Checks the in-app upgrade. The server is given a newer version entry and the matching package
 * file, and a saved login starts the app. The test then follows the offered dialog through the
 * download to the install request.
 */
package com.renledex.xiangshui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renledex.xiangshui.common.views.UpgradeDialog;
import com.renledex.xiangshui.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private Mine m;

    @After
    public void tearDown() {
        m.stop();
    }

    /** A newer app on the server: the start offers it, Upgrade downloads the package from the server and hands it to the installer. */
    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        m = new Mine();
        // fileLen is 4096, the same size as the zero-filled file served next; the saved file is
        // checked against that length.
        m.server.addContent("{\"appVersions\":[{\"platform\":\"1\",\"appVerCode\":2,\"appVerName\":\"1.1\",\"forcedVerCode\":0,"
                + "\"url\":\"/res/xs-1.1.apk\",\"descr\":\"Faster sync\",\"fileLen\":4096}]}");
        m.server.addFile("/res/xs-1.1.apk", new byte[4096]);
        m.saved("me@example.com", "secret1");
        // The dialog only appears once the version answer has arrived, so it is polled for.
        assertTrue(m.until(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog));
        m.app.dialogClick("views1_upgrade_ok").dialogClick("bt_left"); // Upgrade; on mobile data: continue (UpgradeActivity downloads)
        // peek leaves the intent queued for the get that follows.
        assertTrue(m.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is saved under Constants.FIRMWARE_DIR with the name from the last segment of
        // the url.
        assertEquals(4096, new File(Constants.FIRMWARE_DIR, "xs-1.1.apk").length());
        assertNull(m.app.current()); // the app closes for the installer
    }
}
