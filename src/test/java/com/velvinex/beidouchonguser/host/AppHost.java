package com.velvinex.beidouchonguser.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host: starts the launcher activity from the manifest under Robolectric, the way a
 * device would, follows the activities it starts, and prints what the screen shows. Commands
 * from standard input drive it (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * Running run() as a JUnit test gives it the Robolectric environment. The exit status is 0
     * only if it passed.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(AppHost.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The activities on the back stack, the current one last. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private Toast lastToast;
    public boolean quiet;
    private Canvas canvas;

    @Test
    public void run() throws Exception {
        start(39.908700, 116.397500);
        waitFor(4000);
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped and not echoed.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
    }

    /** Grants what the user would grant, sets the device's position and starts the launcher. */
    public void start(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        grantPermissions();
        // Unlike grantPermissions(), start also grants contacts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        setLocation(lat, lng);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first launcher activity in the manifest is used. The get(0) throws if there is none.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        open(main.setClassName(app, info.activityInfo.name), -1);
    }

    /** Grants the permissions the app asks for as the user would, contacts apart. */
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    public void setLocation(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setAccuracy(10);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(loc);
    }

    @SuppressWarnings("unchecked")
    public void open(Intent intent, int requestCode) {
        try {
            // Only explicit intents can be opened. follow() drops intents that have no component.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Frames wait for the clock, as on a device, so an animation can't hold the thread.
            ShadowChoreographer.setPaused(true);
            // The screen underneath leaves the foreground before the new one is created.
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            // requestCodes runs parallel to stack, index for index. -1 marks a start that expects
            // no result.
            requestCodes.add(requestCode);
            // One frame lays the new screen out, so its views have a size before they are touched.
            frame();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets real time pass for the network and the app's clock for its timers, following screens. */
    public void waitFor(long ms) {
        // Time passes in 50 ms steps, rounded up: 120 ms gives 3 steps (150 ms), and 0 gives none.
        for (long t = 0; t < ms; t += 50) {
            try {
                // The real sleep lets network threads answer; idleFor then moves the paused
                // main-looper clock by the same 50 ms.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw();
            follow();
        }
    }

    /** Draws the showing windows, as a device's frames do: scrolls and drawer slides move on as they are drawn. */
    private void draw() {
        // A 1×1 bitmap is enough, because drawing only has to run, not be seen.
        if (canvas == null) canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (View root : roots()) root.draw(canvas);
    }

    /** Opens the activities that were started, and closes the ones that finished. */
    private void follow() {
        Activity cur = current();
        if (cur == null) return;
        ShadowActivity.IntentForResult next;
        // Every pending start is drained. An intent that goes outside the app is printed and
        // dropped.
        while ((next = shadowOf(cur).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() == null) {
                System.out.println("(intent to outside app: " + next.intent + ")");
                continue;
            }
            open(next.intent, next.requestCode);
        }
        // The loop walks from the top down, so a removal never shifts an index still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) continue;
            boolean top = i == stack.size() - 1;
            ActivityController<? extends Activity> c = stack.remove(i);
            int code = requestCodes.remove(i);
            // Only the top screen was resumed, so only it needs pausing and stopping before it is
            // destroyed.
            if (!a.isDestroyed()) (top ? c.pause().stop() : c).destroy();
            // Only closing the top uncovers a screen, and index 0 has none under it.
            if (!top || i == 0) continue;
            if (code >= 0) {
                ShadowActivity sa = shadowOf(a);
                // A result goes back only to a screen that asked for one (code >= 0).
                // receiveResult matches the request by the finished activity's own intent.
                shadowOf(stack.get(i - 1).get()).receiveResult(a.getIntent(), sa.getResultCode(), sa.getResultIntent());
            }
            stack.get(i - 1).restart().resume();
        }
    }

    public void command(String line) {
        // The limit of 3 keeps the text of "type ID TEXT" whole, inner spaces included.
        String[] p = line.split("\\s+", 3);
        switch (p[0]) {
            case "wait": waitFor(Long.parseLong(p[1])); break;
            case "show": break;
            case "click": find(p[1]).performClick(); break;
            // 10 is the length of "clicktext ", so a text with spaces stays whole.
            case "clicktext": clickText(line.substring(10).trim()); break;
            // "type ID" with no text clears the field.
            case "type": ((TextView) find(p[1])).setText(p.length > 2 ? p[2] : ""); break;
            case "item": clickItem(find(p[1]), Integer.parseInt(p[2])); break;
            case "menu": shadowOf(current()).clickMenuItem(id(p[1])); break;
            case "back": back(); break;
            case "drawer": ((DrawerLayout) find(p[1])).openDrawer(android.view.Gravity.START, false); break;
            case "location": setLocation(Double.parseDouble(p[1]), Double.parseDouble(p[2])); break;
            default: System.out.println("! commands: wait MS | show | click ID | clicktext TEXT | type ID TEXT | item ID POS | menu ID | drawer ID | back | location LAT LNG");
        }
        // Every command, even an unknown one, is followed by a 1.5 s wait and a print.
        waitFor(1500);
        show();
    }

    /** The back key: it closes the newest showing dialog first, else it goes to the screen. */
    public void back() {
        List<Dialog> showing = dialogs();
        if (showing.isEmpty()) current().onBackPressed();
        else showing.get(showing.size() - 1).onBackPressed();
    }

    public int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        // getIdentifier returns 0 for an unknown name.
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    /** A view by id name, in the showing dialog first, then in the current screen. */
    public View find(String name) {
        int id = id(name);
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + name + " on screen");
    }

    /** The showing dialogs of the current screen, newest first, then the screen. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        // Inserting at 0 reverses the shown order, so the newest dialog is searched first.
        for (Dialog d : dialogs()) roots.add(0, d.getWindow().getDecorView());
        if (current() != null) roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /** The dialogs showing over the current screen. */
    private List<Dialog> dialogs() {
        List<Dialog> list = new ArrayList<>();
        // The set drops repeats of a dialog shown more than once and keeps the first-shown order.
        for (Dialog d : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            android.content.Context c = d.getContext();
            // Wrappers are unwrapped down to the Activity, so dialogs of screens further down the
            // stack are left out.
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (d.isShowing() && d.getWindow() != null && c == current()) list.add(d);
        }
        return list;
    }

    /** Clicks the view showing the text, in the newest dialog first. */
    public void clickText(String text) {
        for (View root : roots()) {
            View v = findText(root, text);
            if (v != null) {
                touch(v);
                return;
            }
        }
        throw new IllegalArgumentException("no text " + text + " on screen");
    }

    public View findText(View v, String text) {
        // Hidden subtrees are skipped, and the whole text must match exactly.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps a list's row as a finger does, scrolled to it first: on the part that answers taps, if only a part does. */
    public void clickItem(View list, int position) {
        View row;
        if (list instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) list;
            av.setSelection(position);
            frame();
            // The selection and frame lay the row out. getChildAt counts from the first visible
            // row.
            row = av.getChildAt(position - av.getFirstVisiblePosition());
        } else {
            RecyclerView rv = (RecyclerView) list;
            rv.scrollToPosition(position);
            frame();
            row = rv.findViewHolderForAdapterPosition(position).itemView;
        }
        View part = clickable(row);
        touch(part != null ? part : row);
    }

    /** The first view, the row itself or else inside it, that has a click listener. */
    private View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = clickable(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /** Lets the next frame run (it lays the windows out), and what waited for it. */
    public void frame() {
        // Choreographer is paused, so frames run only when the clock passes one frame delay.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        draw();
    }

    /** Taps as a finger does: a down and, 50 ms on, an up at the view's centre, sent through its window; then the press ends. */
    public void touch(View v) {
        frame();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // This is the centre in window coordinates: a view 200 wide at x 10 gives x = 110.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Waiting the pressed-state duration lets the posted unpress run, so the view does not
        // stay pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /** Prints the screen, unless quiet (as in the tests). */
    public void show() {
        if (quiet) return;
        System.out.print(screen());
        System.out.flush();
    }

    /** The current screen's title and visible texts, the showing dialogs and a new toast. */
    public String screen() {
        Activity a = current();
        if (a == null) return "(no activity)\n";
        StringBuilder sb = new StringBuilder();
        sb.append("== ").append(a.getClass().getSimpleName()).append(" \u300c").append(a.getTitle()).append("\u300d\n");
        texts(a.getWindow().getDecorView(), sb, "  ");
        for (Dialog d : dialogs()) {
            sb.append("  [dialog]\n");
            texts(d.getWindow().getDecorView(), sb, "    ");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) sb.append("  [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        lastToast = toast;
        return sb.toString();
    }

    private void texts(View v, StringBuilder sb, String indent) {
        // A DrawerLayout child with horizontal gravity is a drawer. A closed drawer is still
        // listed, marked and indented one step, whatever its visibility.
        if (v.getParent() instanceof DrawerLayout
                && (android.view.Gravity.getAbsoluteGravity(((DrawerLayout.LayoutParams) v.getLayoutParams()).gravity,
                v.getLayoutDirection()) & android.view.Gravity.HORIZONTAL_GRAVITY_MASK) != 0
                && !((DrawerLayout) v.getParent()).isDrawerOpen(android.view.Gravity.START)) {
            sb.append(indent).append("[drawer, closed]\n");
            indent = indent + "  ";
        } else if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText();
            // An empty EditText shows its hint in parentheses.
            if (s.length() == 0 && v instanceof EditText && t.getHint() != null) s = "(" + t.getHint() + ")";
            if (s.length() > 0) {
                // Only the app's own ids, with 0x7f in the top byte (0x7f0a0012 >>> 24 == 0x7f),
                // get their name printed; framework ids get none.
                String name = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? v.getResources().getResourceEntryName(v.getId()) + ": " : "";
                // Newlines are flattened, so each text stays on one line.
                sb.append(indent).append(name).append(s.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb, indent);
        }
    }
}
