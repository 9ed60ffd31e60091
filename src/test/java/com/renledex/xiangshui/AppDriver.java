/*
 * Plays a user session in Robolectric by keeping its own back stack of ActivityControllers, with
 * matching lists for the request code and intent each screen was opened with. open builds a screen
 * and sets it up. run advances the main looper in short slices while real background threads keep
 * going. follow runs after each slice: it turns Robolectric's recorded activity starts into new
 * stack entries and pops finished screens, handing their results to the screen below. Input
 * helpers act on the front screen or the showing dialog by resource id name, then run 300 ms so
 * the effects settle.
 */
package com.renledex.xiangshui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renledex.xiangshui.splash.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Drives the app in Robolectric as a user would: starts it from its launcher, follows the screens it opens, types and taps. */
public class AppDriver {
    /**
     * stack, requests and intents always change together, so index i in each describes the same
     * screen.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * -1 means the screen was not started for a result.
     */
    private final List<Integer> requests = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    /**
     * Starts of other apps' screens that expect a result, newest last, consumed by
     * returnFromOutside.
     */
    private final List<ShadowActivity.IntentForResult> outside = new ArrayList<>();

    /** Points the app at the stub server (and the socket stand-in) through its own TestModel setting. */
    public static void pointAt(String webUrl, String socketIp, int socketPort) {
        Context app = RuntimeEnvironment.getApplication();
        // commit stores the values synchronously, before anything is started.
        app.getSharedPreferences("TestModel", Context.MODE_PRIVATE).edit()
                .putString("WebUrl", webUrl).putString("SocketIP", socketIp).putInt("SocketPoint", socketPort)
                .commit();
    }

    /** Starts the app from its launcher, the user granting the permissions it asks for. */
    public Activity start() {
        // Granting up front makes permission checks pass without any dialog appearing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.RECORD_AUDIO);
        // -1: the launcher start expects no result.
        return open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class), -1);
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent, int requestCode) {
        try {
            // The intent must name an explicit component. follow only passes intents that do, and
            // an unknown class becomes IllegalStateException.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) { // the screens from the last of its class up go
                // Searches from the top for the newest instance of the class, then finishes it and
                // every screen above it. follow removes them from the stack later, and a new
                // instance still opens on top.
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).get().getClass() != cls) continue;
                    for (int j = i; j < stack.size(); j++) stack.get(j).get().finish();
                    break;
                }
            }
            // The old front screen is paused and stopped before the new one is set up, as a real
            // start does.
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            requests.add(requestCode);
            intents.add(intent);
            // setup takes the screen through create, start, resume and visible in one call.
            c.setup();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        // Null once every screen has been popped.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for the given time while background work (network, sockets) goes on, following each screen change. */
    public Activity run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // the main looper's clock goes on as the real one does, so delayed work comes due
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // Screen changes are followed after every slice, so later slices advance the new front
            // screen.
            follow();
            try {
                // A real 20 ms pause gives network and socket threads time to run. A run(300) is
                // therefore about 7 to 8 slices of 40 ms of real time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // A final idle() runs every task already due before the last follow.
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        return current();
    }

    /** A condition on the app, the server or a device, which may throw. */
    public interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the app until the condition holds, for at most 20 s (a server's answer, a device's state, a screen filled). */
    public boolean until(Check condition) throws Exception {
        // Checks before each 50 ms run and once more after the 20 s deadline, so the result
        // reflects the latest state. Exceptions from the check propagate.
        for (long end = System.currentTimeMillis() + 20000; !condition.holds() && System.currentTimeMillis() < end; ) run(50);
        return condition.holds();
    }

    /** Runs until a screen of the given class is in front, or the time is up. */
    public Activity runUntil(Class<? extends Activity> screen, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && (current() == null || current().getClass() != screen)) run(50);
        return current();
    }

    private void follow() {
        // Repeats until a pass changes nothing, because opening or closing a screen can itself
        // start or finish others.
        for (boolean moved = true; moved; ) {
            moved = false;
            // Robolectric keeps each start in two lists, newest last: take it from both, oldest first
            List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
            // Drains starts only from the front screen's shadow. Starts recorded on screens below
            // it are not read here.
            for (ShadowActivity.IntentForResult next; !stack.isEmpty() && (next = shadowOf(current()).getNextStartedActivityForResult()) != null; ) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                starts.add(0, next);
            }
            for (ShadowActivity.IntentForResult next : starts) {
                if (next.intent.getComponent() == null) { // another app's screen (a sign-in)
                    // Starts with requestCode < 0 are dropped, since no answer is expected.
                    if (next.requestCode >= 0) outside.add(next);
                    continue;
                }
                open(next.intent, next.requestCode);
                moved = true;
            }
            // Walks from the top down, so removing index i never shifts an entry not yet visited.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (!a.isFinishing() && !a.isDestroyed()) continue;
                // Only the top screen is running, so only it needs pausing and stopping before
                // destroy.
                boolean top = i == stack.size() - 1;
                ActivityController<? extends Activity> gone = stack.remove(i);
                int request = requests.remove(i);
                Intent intent = intents.remove(i);
                ShadowActivity s = shadowOf(a);
                if (!a.isDestroyed()) {
                    if (top) gone.pause().stop();
                    gone.destroy();
                }
                // After removing the top at index i, the screen below is at i - 1. Finished
                // screens that were not on top give no result and resume nothing.
                if (top && !stack.isEmpty()) {
                    ActivityController<? extends Activity> back = stack.get(i - 1);
                    // to the activity, or to the fragment of it that asked
                    if (request >= 0) shadowOf(back.get()).receiveResult(intent, s.getResultCode(), s.getResultIntent());
                    back.start().resume();
                }
                moved = true;
            }
        }
    }

    public View view(String idName) {
        Activity a = current();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // getIdentifier returns 0 for an unknown name, so neither lookup finds a view and the
        // exception below is thrown.
        View v = d != null && d.isShowing() && d.findViewById(id) != null ? d.findViewById(id) : a.findViewById(id); // a shown dialog first
        if (v == null) throw new IllegalStateException("no view " + idName + " on " + a.getClass().getSimpleName());
        return v;
    }

    public AppDriver type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        return this;
    }

    public AppDriver click(String idName) {
        View v = view(idName);
        // isShown also checks every ancestor's visibility, so a view inside a hidden container is
        // refused, as it would be for a user.
        if (!v.isShown() || !v.isEnabled()) throw new IllegalStateException(idName + " is hidden or disabled");
        v.performClick();
        run(300);
        return this;
    }

    /** The other app's screen the front screen opened for a result answers, handing back its own intent (as the sign-in stand-ins expect). */
    public AppDriver returnFromOutside(int resultCode) {
        // Takes the newest outside start and fails if there is none. Its own intent goes back as
        // the result data.
        ShadowActivity.IntentForResult o = outside.remove(outside.size() - 1);
        shadowOf(current()).callOnActivityResult(o.requestCode, resultCode, o.intent);
        run(300);
        return this;
    }

    /** Taps a row of a list. */
    public AppDriver clickItem(String listIdName, int position) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view(listIdName);
        // A new row view is built from the adapter for the click instead of using the list's
        // laid-out child.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        run(300);
        return this;
    }

    /** Taps a view of the dialog in front (a licence, a choice). */
    public AppDriver dialogClick(String idName) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The id is resolved against the dialog's own context.
        View v = d == null ? null : d.findViewById(d.getContext().getResources().getIdentifier(idName, "id", d.getContext().getPackageName()));
        if (v == null) throw new IllegalStateException("no dialog view " + idName);
        v.performClick();
        run(300);
        return this;
    }

    /** The text of the latest toast, whether plain or in a view of its own. */
    public String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        // A custom toast whose view is a TextView gives that view's text. Otherwise Robolectric's
        // recorded toast text is used.
        if (t != null && t.getView() instanceof TextView) return ((TextView) t.getView()).getText().toString();
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Presses the back key. */
    public AppDriver back() {
        // Activity handles back on key up after tracking the key down, so both events are needed.
        current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        if (current() != null) current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        run(300);
        return this;
    }

    /** The texts the front screen shows, top to bottom. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        // The order is the view tree's depth-first child order.
        collect(current().getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        // An invisible or gone view hides its whole subtree. Buttons and EditTexts count because
        // they are TextViews.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /**
     * Robolectric's paused clock turns SystemClock.sleep into a jump of the app's clock; on the app's background threads
     * (a countdown loop, a device's pacing) it then spins and races the clock. There it really sleeps; run() moves the
     * clock. Use with @Config(shadows = AppDriver.RealSleep.class).
     */
    @org.robolectric.annotation.Implements(android.os.SystemClock.class)
    public static class RealSleep extends org.robolectric.shadows.ShadowPausedSystemClock {
        @org.robolectric.annotation.Implementation
        protected static void sleep(long millis) {
            // On the main thread Robolectric's clock jump is kept; only other threads really
            // sleep.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                org.robolectric.shadows.ShadowPausedSystemClock.sleep(millis);
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public File screenshot(String name) throws Exception {
        View root = current().getWindow().getDecorView();
        // Before layout the decor view has size 0, so 480x800 is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
