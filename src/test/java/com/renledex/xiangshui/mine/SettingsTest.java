/*
 * Starts the app from saved credentials against a server that offers an app version, then closes
 * the upgrade dialog and walks the settings screen. Each setting is checked where its effect
 * lands: the window flags, the server's user extension, a cached file, or the activity opened
 * next.
 */
package com.renledex.xiangshui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.renledex.xiangshui.common.activitys.UpgradeActivity;
import com.renledex.xiangshui.common.activitys.WebViewActivity;
import com.renledex.xiangshui.common.views.UpgradeDialog;
import com.renledex.xiangshui.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatformBack.class)
public class SettingsTest {
    private Mine m;

    @After
    public void tearDown() {
        m.stop();
    }

    /** Keep over lock screen, temperature unit (on the server), clear cache, terms, and the update the start was told to close. */
    @Test
    public void settingsTakeEffect() throws Exception {
        m = new Mine();
        // This version entry is what the upgrade dialog at start and the update item at the end
        // react to.
        m.server.addContent("{\"appVersions\":[{\"platform\":\"1\",\"appVerCode\":2,\"appVerName\":\"1.1\",\"url\":\"/res/xs-1.1.apk\"}]}");
        String me = m.saved("me@example.com", "secret1");
        assertTrue(m.until(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog));
        m.app.dialogClick("views1_upgrade_close"); // not now
        m.toMine();
        m.app.click("mine_iv_setting");

        m.app.click("setting_item_activity_front");
        // The flag is read from the current window, so the setting must apply at once to the
        // settings screen itself.
        assertTrue((m.app.current().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);

        m.app.click("setting_rb_unit_f");
        // The unit is saved to the server asynchronously, so the server is polled until the
        // Fahrenheit choice shows as type 2.
        assertTrue(m.until(() -> m.call(me, "/pro/account/user/ext", "").contains("\"temperatureType\":\"2\"")));

        // An empty file in the image directory gives clearing something to remove. Its parent is
        // created because the directory may not exist yet.
        File cached = new File(Constants.IMAGE_DIR, "a.jpg");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        m.app.click("setting_item_clear_cache").dialogClick("dialog_exit_confirm");
        assertTrue(m.until(() -> "Cache cleared.".equals(m.app.toast())));
        assertFalse(cached.exists());

        m.app.click("about_item_terms");
        assertTrue(m.app.current().getIntent().getStringExtra("extra_url").endsWith("/terms.html"));
        assertEquals(WebViewActivity.class, m.app.current().getClass());
        // This back relies on PlatformBack to finish the web view and return to settings.
        m.app.back();

        m.app.click("about_item_update");
        assertEquals(UpgradeActivity.class, m.app.current().getClass());
    }
}
