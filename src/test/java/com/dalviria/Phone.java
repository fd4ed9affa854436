package com.dalviria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dalviria.utils.PermissionUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The phone's screen and hands for the tests and ./run: starts the launcher the way a phone does,
 * follows the activities the app starts, and taps, types, goes back, waits and moves the device.
 */
public class Phone {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    public final List<String> opened = new ArrayList<>();

    /** A phone whose user went through the guide before; launched. */
    public static Phone pastGuide() {
        com.dalviria.utils.PreferenceHelper.getInstance().setNeedShowGuidePage(false);
        return new Phone().launch();
    }

    /** Home menu, "change city", then the city. */
    public Phone chooseCity(String name) {
        return tap("privacy").tap("切换城市").tap(name);
    }

    /** App launch: the Application is already created by the host; then the launcher activity. */
    public Phone launch() {
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        start(launch);
        settle();
        return this;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!mStack.isEmpty() && !top().isFinishing()) mStack.peek().pause();
            mStack.push(Robolectric.buildActivity(cls, intent).setup());
            opened.add(cls.getSimpleName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user leaves the app (to the system settings, say) and comes back to it. */
    public Phone leaveAndReturn() {
        mStack.peek().pause().stop();
        mStack.peek().restart().start().resume();
        settle();
        return this;
    }

    public Activity top() {
        return mStack.peek().get();
    }

    /** Runs the main looper, starts what the app asked to start and closes what it finished. */
    public void settle() {
        // a little time, so that scrolls and other short animations end
        settle(300);
    }

    private void settle(long firstMs) {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(round == 0 ? firstMs : 0));
            for (View root : roots()) frame(root);
            boolean changed = false;
            Intent next;
            while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(mApp.getPackageName())) {
                    start(next);
                } else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    opened.add(String.valueOf(next.getAction()));
                }
                changed = true;
            }
            while (!mStack.isEmpty() && top().isFinishing()) {
                mStack.pop().pause().stop().destroy();
                if (!mStack.isEmpty()) mStack.peek().resume();
                changed = true;
            }
            if (!changed) return;
        }
    }

    /** Lets time pass: the main looper's clock moves on while the IO thread and servers answer. */
    public Phone waitMs(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle(0);
        }
        return this;
    }

    /** The user closes the app and opens it again: a new process, its files and preferences kept. */
    public Phone relaunch() {
        for (boolean resumed = true; !mStack.isEmpty(); resumed = false) {
            ActivityController<? extends Activity> c = mStack.pop();
            c.get().finish();
            (resumed ? c.pause() : c).stop().destroy();
        }
        shadowOf(mApp).clearNextStartedActivities();
        // the host's onCreate clears the app's static state first, as a new process starts without it
        mApp.onCreate();
        return launch();
    }

    /** What drawing a frame would do for scrolling views: move them on to where their scroll is. */
    private static void frame(View v) {
        v.computeScroll();
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) frame(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Waits until the IO thread has done what was posted to it so far, then runs the main looper. */
    public static void drainIo() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            com.dalviria.base.BackgroundThread.postOnIOThread(done::countDown);
            if (!done.await(30, java.util.concurrent.TimeUnit.SECONDS)) throw new IllegalStateException("IO thread stuck");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits, up to 10 s of run time, until something shows that text or id name; then taps it. */
    public Phone tapWhenShown(String what) throws InterruptedException {
        poll(() -> find(what) != null);
        return tap(what);
    }

    /** Waits, up to 10 s of run time, until the screen shows the text. */
    public boolean waitFor(String text) throws InterruptedException {
        return poll(() -> screenText().contains(text));
    }

    /** Up to 10 s of run time, the looper moving on a little, until the condition holds. */
    private boolean poll(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            settle();
        }
        return false;
    }

    /** The top activity's window, then the popups and dialogs shown over it. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (mStack.isEmpty()) return roots;
        View decor = top().getWindow().getDecorView();
        roots.add(decor);
        WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
        for (String name : wmg.getViewRootNames()) {
            View v = wmg.getRootView(name);
            if (v != null && v != decor && v.isShown() && owner(v.getContext()) == top()) roots.add(v);
        }
        return roots;
    }

    private static Context owner(Context c) {
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c;
    }

    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : roots()) collect(root, out);
        return out;
    }

    public String screenText() {
        return String.join("\n", texts());
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown() || (v.getWidth() > 0 && !v.getGlobalVisibleRect(new android.graphics.Rect()))) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** Taps a menu item by title, or the view with that id name or text (its clickable ancestor). */
    public Phone tap(String what) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (menu != null && shadowOf(menu).isShowing()) {
            for (int i = 0; i < menu.getMenu().size(); i++) {
                MenuItem item = menu.getMenu().getItem(i);
                if (what.equals(String.valueOf(item.getTitle()))) {
                    menu.dismiss();
                    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                    settle();
                    return this;
                }
            }
        }
        View v = find(what);
        if (v == null && tapLink(what)) return this;
        if (v == null) throw new IllegalArgumentException("nothing to tap: " + what + " on " + texts());
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle();
        return this;
    }

    /** Taps the link (ClickableSpan) inside a text whose text is what. */
    private boolean tapLink(String what) {
        for (View root : roots()) {
            for (TextView t : views(root, TextView.class, new ArrayList<>())) {
                if (!(t.getText() instanceof Spanned)) continue;
                Spanned s = (Spanned) t.getText();
                for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
                    if (what.contentEquals(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)))) {
                        span.onClick(t);
                        settle();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The shown views of that class in the tree under v. */
    public static <T extends View> List<T> views(View v, Class<T> cls, List<T> out) {
        if (!v.isShown()) return out;
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), cls, out);
        }
        return out;
    }

    public View find(String what) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), what);
            if (v != null) return v;
        }
        return null;
    }

    private View find(View v, String what) {
        if (!v.isShown()) return null;
        if (v.getId() != View.NO_ID && v.getId() > 0) {
            try {
                if (what.equals(v.getResources().getResourceEntryName(v.getId()))) return v;
            } catch (android.content.res.Resources.NotFoundException ignored) {
            }
        }
        if (v instanceof TextView && !(v instanceof android.widget.EditText) && what.contentEquals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types text into the view with that id name. */
    public TextView input(String idName, String text) {
        TextView v = (TextView) find(idName);
        if (v == null) throw new IllegalArgumentException("no input " + idName);
        v.setText(text);
        settle();
        return v;
    }

    /** Types text into the view with that id name, then presses the keyboard's search key. */
    public Phone type(String idName, String text) {
        input(idName, text).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        return this;
    }

    /** The back key, down and up, as the device sends it. */
    public Phone back() {
        top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        settle();
        return this;
    }

    /** Answers the location permission request that MainActivity made. */
    public Phone permission(boolean allow) {
        String[] perms = PermissionUtil.RUNTIME_PERMISSIONS;
        if (allow) shadowOf(mApp).grantPermissions(perms);
        else shadowOf(mApp).denyPermissions(perms);
        int code = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        Activity a = top();
        a.onRequestPermissionsResult(100, perms, new int[]{code, code});
        settle();
        return this;
    }

    /** Puts the device at a point: what LocationManager, and so the AMap stand-in, report. */
    public Phone at(double lat, double lon) {
        LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
        return this;
    }
}
