package com.welrario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;

import entity.Permission;
import entity.Permissions;
import entity.User;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app's real screens under Robolectric, as a person and the main thread would. */
public final class Driver {

    private Driver() {
    }

    /**
     * Runs the main looper, its clock following the real one, until the condition holds; the
     * app's background work (Rx io threads, AsyncTasks) posts its results there. Fails after the
     * time given.
     */
    public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            step();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for a while, for work that leaves no sign to wait on. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            Thread.sleep(20);
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The controllers of the activities started here, to end them as the system would. */
    private static final Map<Activity, ActivityController<?>> started = new WeakHashMap<>();

    private static <T extends Activity> T started(ActivityController<T> controller) {
        started.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Starts the activity that the given one started last, as the system would; a finishing one
     * is then paused, stopped and destroyed.
     */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity next = started(Robolectric.buildActivity(type, intent).setup());
        if (from.isFinishing() && started.containsKey(from)) {
            started.remove(from).pause().stop().destroy();
        }
        return next;
    }

    /** The application of the test that started the app last. */
    private static Application application;

    /** The app's start: Splash, then Login after its delay. */
    public static Login start() throws Exception {
        // Each test's app has no Glide of an earlier test. Robolectric drops what is still queued
        // on the main thread when a test ends, a finished image load among it; Glide would keep
        // that load open, and a later load of the same image would wait on it.
        if (application != RuntimeEnvironment.getApplication()) {
            Glide.tearDown();
            // A load that the earlier test left running ends after that test's main-thread queue
            // was dropped; its result would reach that test's activity, whose Glide is torn down.
            Field results = Class.forName("com.bumptech.glide.load.engine.EngineJob").getDeclaredField("MAIN_THREAD_HANDLER");
            results.setAccessible(true);
            ((Handler) results.get(null)).removeCallbacksAndMessages(null);
            application = RuntimeEnvironment.getApplication();
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        Activity splash = started(Robolectric.buildActivity(Splash.class).setup());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Login login = (Login) next(splash);
        quiet();
        return login;
    }

    /** Types the credentials into Login and taps Login; returns Login for what it shows next. */
    public static Login typeAndLogin(Login login, String name, String password) {
        ((EditText) login.findViewById(R.id.edt_Username)).setText(name);
        ((EditText) login.findViewById(R.id.edt_Password)).setText(password);
        login.findViewById(R.id.btn_Login).performClick();
        return login;
    }

    /** Signs in from the app's start and returns the Main that Login opens, its loading done. */
    public static Main signIn(String name, String password) throws Exception {
        Login login = typeAndLogin(start(), name, password);
        waitFor("Main", 20000, () -> shadowOf(login).peekNextStartedActivity() != null);
        Main main = (Main) next(login);
        quiet();
        return main;
    }

    /** Main opened for the user, as Login opens it. */
    public static Main main(User user) {
        Intent intent = new Intent().putExtra("user", (Parcelable) user);
        utility.C.current_user = user;
        return started(Robolectric.buildActivity(Main.class, intent).setup());
    }

    /** A user of type "1" who holds the given permissions. */
    public static User user(String id, String... functionIds) {
        ArrayList<Permission> list = new ArrayList<>();
        for (String functionId : functionIds) {
            list.add(new Permission(id, "F" + functionId, "1", functionId, "true"));
        }
        Permissions permissions = new Permissions();
        permissions.setPermission(list);
        User user = new User();
        user.setID(id);
        user.setUserType("1");
        user.setPermissions(permissions);
        return user;
    }

    /** The fragment shown in Main's container. */
    public static Fragment shown(Activity main) {
        return ((Main) main).getSupportFragmentManager().findFragmentById(R.id.fl_Container);
    }

    /** The titles of the tiles in the grid of the fragment shown. */
    public static ArrayList<String> tiles(Activity main) {
        GridView grid = shown(main).getView().findViewById(R.id.gv_Menu);
        ArrayList<String> titles = new ArrayList<>();
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.tv_Title)).getText().toString());
        }
        return titles;
    }

    /** Taps the tile with the given title in the grid of the fragment shown. */
    public static void tapTile(Activity main, String title) {
        GridView grid = shown(main).getView().findViewById(R.id.gv_Menu);
        int position = tiles(main).indexOf(title);
        if (position < 0) {
            throw new AssertionError("no tile " + title + " in " + tiles(main));
        }
        View tile = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(tile, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no progress dialog shows, as a person waits for a screen to load. */
    public static void quiet() throws Exception {
        waitFor("the screen to load", 20000, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                boolean progress = dialog instanceof utility.MyProgressDialog || (dialog instanceof SweetAlertDialog
                        && ((SweetAlertDialog) dialog).getAlertType() == SweetAlertDialog.PROGRESS_TYPE);
                if (progress && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Title and text of the dialog shown last, or null. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof SweetAlertDialog && dialog.isShowing()) {
            SweetAlertDialog alert = (SweetAlertDialog) dialog;
            return alert.getTitleText() + (alert.getContentText() == null ? "" : " " + alert.getContentText());
        }
        return null;
    }

    /**
     * Leaves the screen shown while its request is still on its way, as Back or a rotation
     * would, and runs the main thread on past the answer. Fails on what is thrown there, also
     * where Rx hands it to the thread's uncaught handler, which ends the app on a device.
     */
    public static void leaveBeforeTheAnswer(Main main) throws Exception {
        ArrayList<Throwable> uncaught = new ArrayList<>();
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            main.getSupportFragmentManager().popBackStackImmediate();
            settle(2000);
        } finally {
            thread.setUncaughtExceptionHandler(handler);
        }
        if (!uncaught.isEmpty()) {
            throw new AssertionError("thrown after leaving: " + uncaught);
        }
    }
}
