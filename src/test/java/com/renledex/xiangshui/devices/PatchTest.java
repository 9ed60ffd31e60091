/*
 * Walks the add flow for the kind labelled Headphone until it appears as Headphones on the mine
 * tab. Picking the same kind again must keep the picker open and show the toast saying an account
 * already has one.
 */
package com.renledex.xiangshui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renledex.stubs.server.CloudServer;
import com.renledex.xiangshui.AppDriver;
import com.renledex.xiangshui.MainActivity;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.devices.activitys.Nox2IntroduceActivity;
import com.renledex.xiangshui.devices.activitys.SelectDeviceActivity2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: the patch (type 18) is added from the picker, bound and listed; the picker then refuses a second one. */
@RunWith(RobolectricTestRunner.class)
public class PatchTest {
    private final CloudServer server = new CloudServer();
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void patchIsBoundListedAndNotAddedTwice() throws Exception {
        // Only the server is started here; nothing in this test listens at the relay address given
        // to pointAt.
        AppDriver.pointAt("http://127.0.0.1:" + server.start(0), "127.0.0.1", 9);
        Flows.register(app, "patch@example.com");
        app.click("btn_add");
        Flows.clickText(app, "Headphone");
        app.click("btn_next");
        // Accepting the dialog leads to the introduce screen, and its left title goes back to the
        // main screen.
        Flows.dialogClick(app, "btn_ok");
        assertEquals(Nox2IntroduceActivity.class, app.current().getClass());
        app.click("tv_left_title");
        assertEquals(MainActivity.class, app.current().getClass());
        app.click("main_menu_dt_mine");
        assertTrue(app.texts(), app.texts().contains("Headphones"));

        app.click("btn_add_device");
        Flows.clickText(app, "Headphone");
        assertEquals(SelectDeviceActivity2.class, app.current().getClass());
        // The expected toast is read from the app's own string resource, so the check does not
        // depend on the wording.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tips_has_common_device), app.toast());
    }
}
