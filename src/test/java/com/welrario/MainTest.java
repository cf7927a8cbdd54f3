/*
 * Tests Main under Robolectric after a real sign-in through Driver, checking what Main shows
 * against the service's own answers and against push messages. A service failure is made by
 * renaming a WebService operation field for the length of one step. Push messages are delivered by
 * starting the messaging service with an intent whose extras carry UserID, NotificationType and,
 * for ads, an XML payload built by adXml. Ad state is read from Main.user_Entity and from the
 * indicator's private fields. Time moves on the main looper's shadow clock, or in real time where
 * the app compares against the wall clock.
 */
package com.welrario;

import static com.welrario.SignInTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.MyFirebaseMessagingService;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.kingfisher.easyviewindicator.AnyViewIndicator;

import entity.Ad_Entity;
import entity.Balance;

import fragment.ChangePassword;
import fragment.Info;
import fragment.Menu;
import fragment.OnlineSales;
import fragment.Reprint;
import fragment.SalesMenu;
import fragment.SynchronizationMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import utility.C;
import utility.Utility;
import utility.WebService;

/** Main after sign-in from the app's start, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** The balance of the user's account as the service tells it now. */
    private static String balanceOf(String userId) {
        Balance balance = new Balance();
        // Asks the service directly, outside the app, so the expected text follows whatever the
        // account holds now; " BD" is appended to match how the balance row reads.
        WebService.CheckBalance(userId, "1.0", "EN", balance);
        return balance.getAmount() + " BD";
    }

    /**
     * Runs the action while the app calls the operation under a name the service does not know:
     * the service answers with a SOAP fault, which the app takes as a failed call (-1).
     */
    private static void withCallFailing(String field, Step action) throws Exception {
        // The operation name is a public static field of WebService, so reflection can swap it for
        // every call the app makes during the action.
        Field method = WebService.class.getField(field);
        String name = (String) method.get(null);
        method.set(null, name + "Unknown");
        try {
            action.run();
        } finally {
            // Restored in finally, so an assertion failing inside the action does not leave later
            // steps and tests calling the unknown name.
            method.set(null, name);
        }
    }

    /**
     * Like Runnable but allowed to throw, so the actions can call Driver.waitFor and Driver.quiet,
     * which throw checked exceptions.
     */
    interface Step {
        void run() throws Exception;
    }

    @Test
    public void balanceShowsTheServiceAmountAndATapRefreshesIt() throws Exception {
        Main main = Driver.signIn("merchant2", "City@1234");
        View row = main.findViewById(R.id.rv_balance);
        TextView amount = main.findViewById(R.id.tv_Balance);
        String expected = balanceOf("6");
        // The balance may arrive after signIn returns, so the test waits for it rather than
        // reading it at once.
        Driver.waitFor("the balance", 5000, () -> expected.equals(amount.getText().toString()));

        withCallFailing("strMethodCheckBalance", () -> {
            row.performClick();
            // The row hides as soon as the refresh starts and must show again once the call ends,
            // even when the call fails.
            assertEquals(View.INVISIBLE, row.getVisibility());
            Driver.waitFor("the row after a failed refresh", 20000, () -> row.getVisibility() == View.VISIBLE);
        });
        // A failed refresh keeps the amount shown before it.
        assertEquals(expected, amount.getText().toString());

        // Overwriting the amount makes the next wait prove that the refresh rewrote it, not that
        // the old text stayed.
        amount.setText("0 BD");
        row.performClick();
        assertEquals(View.INVISIBLE, row.getVisibility());
        Driver.waitFor("the refreshed balance", 20000,
                () -> row.getVisibility() == View.VISIBLE && expected.equals(amount.getText().toString()));
    }

    @Test
    public void logoutOpensLoginWithTheSavedCredentialsCleared() throws Exception {
        // Remember me is ticked before signing in, so the credentials are saved and the logout has
        // something to clear.
        Login login = Driver.start();
        ((CheckBox) login.findViewById(R.id.cb_Rememberme)).setChecked(true);
        Main main = SignInTest.nextMain(Driver.typeAndLogin(login, "baydist", "Bay@1234"));
        assertEquals("baydist", Utility.getData(main, C.C_USERNAME));

        login = logout(main);
        for (String key : new String[] {C.C_USERNAME, C.C_PASSWORD, C.C_ISREMEMBERED}) {
            assertEquals(C.C_DEFAULT_VALUE, Utility.getData(main, key));
        }
        // The logout must end without the connection error dialog.
        assertTrue(!text(R.string.connectionerror).equals(Driver.dialogText()));

        // a user whose ads were all taken away by pushes logs out the same way
        Main again = SignInTest.nextMain(Driver.typeAndLogin(login, "baydist", "Bay@1234"));
        // adIds() returns a fresh list, so removing ads through pushes does not disturb this loop.
        for (String id : adIds()) {
            // Action 3 removes the ad with the given ID for the signed-in user, whose ID on the
            // service is 3.
            push("UserID", "3", "NotificationType", "4", "Data", adXml("3", id, "banner.png", "10", 4102444800L, true));
            Driver.waitFor("the removed ad", 5000, () -> !adIds().contains(id));
        }
        // Runs the looper past pending ad timers, so the hidden ads area is checked after they
        // fire with no ads left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(View.GONE, again.findViewById(R.id.ads_layout).getVisibility());
        // Logging out with no ads left must also reach Login and stay there.
        logout(again);
    }

    /** Taps logout; Login opens and stays, the app running on well past the ads' timers. */
    private static Login logout(Main main) throws Exception {
        main.findViewById(R.id.iv_Logout).performClick();
        Driver.waitFor("Login", 20000, () -> shadowOf(main).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // Main not yet destroyed
        // Driver.next starts Login and, because Main is finishing, pauses, stops and destroys it.
        Login login = (Login) Driver.next(main);
        assertTrue(main.isFinishing());
        assertNull(C.current_user);
        // Thirty seconds of looper time let any timer Main left behind run; none of them may start
        // another activity from Login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(shadowOf(login).peekNextStartedActivity());
        return login;
    }

    @Test
    public void infoIconOpensTheUsersDetails() throws Exception {
        Main main = Driver.signIn("merchant1", "Merch@123");
        main.findViewById(R.id.info).performClick();
        // idle() runs the fragment transaction the tap posted, so Info is in the container when it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment info = Driver.shown(main);
        assertTrue(info instanceof Info);
        assertEquals("merchant1", shownText(info, R.id.edt_username));
        assertEquals("2000", shownText(info, R.id.edt_ReferenceNo));
        assertEquals("20000001", shownText(info, R.id.edt_TerminalID));
        assertEquals("Corner Shop", shownText(info, R.id.edt_commercial));
        assertEquals("owner@corner.example", shownText(info, R.id.edt_Email));
        // Back pops Info and brings Menu back; the info icon must show again there.
        main.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(Driver.shown(main) instanceof Menu);
        assertEquals(View.VISIBLE, main.findViewById(R.id.info).getVisibility());
    }

    private static String shownText(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void loadParametersSavesTheCatalogueAndAFailureDoesNotStick() throws Exception {
        Main main = Driver.signIn("harbour", "Harb@1234");
        // This user's sign-in loads parameters, so the success dialog is already the latest one.
        assertEquals(text(R.string.loaded_success), Driver.dialogText());
        // Each table must hold rows for the signed-in user's ID 9 once the load has saved the
        // catalogue.
        for (String table : new String[] {"Table_UserServiceProviders", "Table_UserServices", "Table_UserVoucherLanguages"}) {
            assertTrue(table, Integer.parseInt(SignInTest.one("select count(*) from " + table + " where UserID = ?", "9")) > 0);
        }

        // Main's load at its start: a failure, then the next start loads again
        withCallFailing("strMethodGetVoucherLanguages", () -> {
            // A fresh Main started for the same user runs the load at its start, here with voucher
            // languages failing.
            Driver.main(Main.user_Entity);
            Driver.quiet();
        });
        assertEquals(text(R.string.error_loadparam), Driver.dialogText());
        // The next Main loads again instead of keeping the earlier failure.
        Main again = Driver.main(Main.user_Entity);
        Driver.quiet();
        assertEquals(text(R.string.loaded_success), Driver.dialogText());

        // the synchronization menu's load, the same way
        Driver.tapTile(again, text(R.string.synchronization));
        withCallFailing("strMethodGetVoucherLanguages", () -> {
            Driver.tapTile(again, text(R.string.load_param));
            Driver.quiet();
        });
        assertEquals(text(R.string.error_loadparam), Driver.dialogText());
        Driver.tapTile(again, text(R.string.load_param));
        Driver.quiet();
        assertEquals(text(R.string.loaded_success), Driver.dialogText());
    }

    @Test
    public void mainEndedByTheSystemReleasesItsWakeLockAndItsNextStartTakesAPendingReload() throws Exception {
        Main first = Driver.signIn("merchant1", "Merch@123");
        // A second Main built from the first one's intent; Main.wakeLock is read after its setup,
        // so the lock checked below is the one held then.
        ActivityController<Main> away = Robolectric.buildActivity(Main.class, first.getIntent()).setup();
        Driver.quiet();
        PowerManager.WakeLock lock = Main.wakeLock;
        // Paused and stopped, as when the screen goes to the background, so the reload message is
        // put off instead of run.
        away.pause().stop();
        push("UserID", "4", "NotificationType", "3");
        // LPnotificationRecev marks a reload put off until Main starts again.
        Driver.waitFor("the reload put off", 5000, () -> Main.LPnotificationRecev);

        // rotated: the system ends the screen and starts it again
        away.destroy();
        // Destroying Main, as a rotation does, must release the wake lock.
        assertFalse(lock.isHeld());
        Driver.main(Main.user_Entity);
        Driver.quiet();
        // The new Main takes the pending reload: the flag is cleared and the load ends in success.
        assertFalse(Main.LPnotificationRecev);
        assertEquals(text(R.string.loaded_success), Driver.dialogText());
    }

    @Test
    public void noTouchForTheSessionTimeOutLogsOut() throws Exception {
        Main main = Driver.signIn("cashier1", "Cash@1234");
        // Pinned at 10 minutes so the steps below add up: 9, a touch, 9 more, then 1.
        assertEquals(10 * 60 * 1000L, TimeoutActivity.DISCONNECT_TIMEOUT);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        // The touch at minute 9 restarts the countdown.
        main.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, 10, 0));
        // At minute 18 only 9 minutes have passed since the touch, so no activity has started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertNull(shadowOf(main).peekNextStartedActivity());
        // Minute 19 is 10 minutes after the touch, so the timeout fires and Main starts Login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Driver.waitFor("Login", 20000, () -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(Driver.next(main) instanceof Login);
    }

    // ---------------------------------------------------------------- ads

    private static List<String> adIds() {
        // A copy of the IDs of Main's ads in their current order, taken anew on each call.
        List<String> ids = new ArrayList<>();
        for (Ad_Entity ad : Main.user_Entity.getAds()) {
            ids.add(ad.getID());
        }
        return ids;
    }

    /** The indicator's item count and marked position, as its dots show them. */
    private static int indicator(Main main, String field) throws Exception {
        // The indicator keeps its count and position in private fields, read here by reflection.
        Field f = AnyViewIndicator.class.getDeclaredField(field);
        f.setAccessible(true);
        return (int) f.get(main.findViewById(R.id.indicator));
    }

    private static void swipeLeft(View view) {
        // Down at x 600, moves to 450 and 300, up at 100 within 60 ms: a 500-pixel drag to the
        // left, which the ads area takes as a move to the next ad.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 450, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 300, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** An ad message as the operator's push service sends it (NotificationType 4). */
    static String adXml(String action, String id, String file, String duration, long end, boolean swiping) {
        // Action 1 adds, 2 replaces and 3 removes the ad with AdID, as the tests' waits show;
        // AdEndDate is in seconds, compared with the clock divided by 1000; swiping sets AdSwiping
        // to 1 or 0.
        return "<Ad><Action>" + action + "</Action><AdID>" + id + "</AdID><AdType>1</AdType><AdPath>"
                + "https://epay.operator.example/ads/" + file + "</AdPath><AdDiplayingDuration>" + duration
                + "</AdDiplayingDuration><AdStartDate>1700000000</AdStartDate><AdEndDate>" + end
                + "</AdEndDate><AdIsActive>1</AdIsActive><AdAudio>0</AdAudio><AdSwiping>" + (swiping ? 1 : 0)
                + "</AdSwiping></Ad>";
    }

    /** Delivers a push message to the app's messaging service, as the push service does. */
    static void push(String... keysAndValues) {
        // Keys and values alternate in the arguments, so an odd count throws at the missing value.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The intent reaches the service through startCommand, as the system delivers a message.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void adsFromTheSignInReplyRunInTurn() throws Exception {
        // This user's sign-in reply carries ads 1, 2 and 4: an image, a GIF and a video, at
        // positions 0, 1 and 2.
        Main main = Driver.signIn("island", "Isle@1234");
        View area = main.findViewById(R.id.ads_layout);
        ImageView image = main.findViewById(R.id.image_ad);
        VideoView video = main.findViewById(R.id.video_ad);
        assertEquals(Arrays.asList("1", "2", "4"), adIds());
        assertEquals(View.VISIBLE, area.getVisibility());
        assertEquals(3, indicator(main, "itemCount"));
        assertEquals(0, indicator(main, "currentPosition"));
        // The image loads off the main thread; the wait steps the looper until the drawable is
        // set.
        Driver.waitFor("the image ad", 20000, () -> image.getDrawable() != null);

        swipeLeft(area);
        assertEquals(1, indicator(main, "currentPosition"));
        Driver.waitFor("the GIF ad", 20000, () -> image.getDrawable() instanceof GifDrawable);
        swipeLeft(area);
        // A swipe while the GIF shows does not move on, so the position stays 1.
        assertEquals(1, indicator(main, "currentPosition"));

        // Eight seconds of looper time end the GIF's turn and bring the video at position 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(2, indicator(main, "currentPosition"));
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(View.GONE, image.getVisibility());
        String url = "https://epay.operator.example/ads/clip.mp4";
        String path = shadowOf(video).getVideoPath();
        // The path is either the ad's URL or a local file holding it.
        assertTrue(path, path.equals(url) || new File(path).isFile());

        // the platform prepares the video; the ad asks for sound, the toggle mutes it
        MediaPlayer player = new MediaPlayer();
        // MediaInfo(1000, 0) gives a 1000 ms clip with no preparation delay, so prepare() succeeds
        // on the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        player.setDataSource(path);
        player.prepare();
        // The prepared listener is called by hand, as the platform would call it once the video is
        // ready.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        main.findViewById(R.id.volume_control).performClick();
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        // The end of the last of three ads wraps round to position 0.
        assertEquals(0, indicator(main, "currentPosition"));

        // the GIF's end date comes near: it shows until then, and drops out after it
        long end = System.currentTimeMillis() / 1000 + 5;
        push("UserID", "10", "NotificationType", "4", "Data", adXml("2", "2", "promo.gif", "8", end, false));
        // The replace keeps ad 2 at index 1 of the list; the wait checks that its stored end date
        // changed.
        Driver.waitFor("the new end date", 5000, () -> String.valueOf(end).equals(Main.user_Entity.getAds().get(1).getEnd_date()));
        swipeLeft(area);
        Driver.waitFor("the GIF ad", 20000, () -> image.getDrawable() instanceof GifDrawable);
        // Before the end date the GIF still shows, and six seconds of looper time bring the video
        // at position 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, indicator(main, "currentPosition"));
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        // The end date is checked against the wall clock, so the test waits in real time until it
        // has passed.
        Driver.waitFor("the end date", 8000, () -> System.currentTimeMillis() / 1000 > end);
        swipeLeft(area);
        // Moving on after the end date drops ad 2, leaving ads 1 and 4, with the video now at
        // position 1.
        assertEquals(Arrays.asList("1", "4"), adIds());
        assertEquals(1, indicator(main, "currentPosition"));
        assertEquals(View.VISIBLE, video.getVisibility());
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        // After the video ends, the indicator counts two ads and is back on the image.
        assertEquals(2, indicator(main, "itemCount"));
        assertEquals(0, indicator(main, "currentPosition"));
    }

    @Test
    public void aGifThatFailsToLoadGivesWayToAnImageWhoseTimeRuns() throws Exception {
        Main main = Driver.signIn("merchant1", "Merch@123");
        // Removes the video ad 4, then replaces ad 2 with a GIF whose file is missing and whose
        // duration is 2.
        push("UserID", "4", "NotificationType", "4", "Data", adXml("3", "4", "clip.mp4", "10", 4102444800L, true));
        push("UserID", "4", "NotificationType", "4", "Data", adXml("2", "2", "missing.gif", "2", 4102444800L, true));
        Driver.waitFor("the changed ads", 5000, () -> adIds().equals(Arrays.asList("1", "2"))
                && Main.user_Entity.getAds().get(1).getUrl().endsWith("missing.gif"));
        swipeLeft(main.findViewById(R.id.ads_layout));
        assertEquals(1, indicator(main, "currentPosition"));
        // The GIF's failed load hands over to the image at position 0.
        Driver.waitFor("the image after the failed GIF", 20000, () -> indicator(main, "currentPosition") == 0);
        // Eleven seconds let the image's own timer run after the handover, so the rotation goes on
        // to position 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(1, indicator(main, "currentPosition"));
    }

    // ---------------------------------------------------------------- push messages

    @Test
    public void pushMessagesForTheUserActOnMain() throws Exception {
        Main main = Driver.signIn("merchant1", "Merch@123");
        TextView amount = main.findViewById(R.id.tv_Balance);
        String expected = balanceOf("4");
        Driver.waitFor("the balance", 5000, () -> expected.equals(amount.getText().toString()));

        // another user's message, or one without UserID or NotificationType, changes nothing
        amount.setText("");
        push("UserID", "5", "NotificationType", "1");
        push("NotificationType", "1");
        push("UserID", "4");
        Driver.settle(1500);
        // The empty amount shows that none of the three messages refreshed the balance.
        assertEquals("", amount.getText().toString());
        // Type 1 for this user refreshes the balance.
        push("UserID", "4", "NotificationType", "1");
        Driver.waitFor("the balance", 20000, () -> expected.equals(amount.getText().toString()));

        long end = System.currentTimeMillis() / 1000 + 3600;
        // Adds ad 9, then replaces and removes it; the replace changes its duration from 6 to 12.
        push("UserID", "4", "NotificationType", "4", "Data", adXml("1", "9", "banner.png", "6", end, true));
        Driver.waitFor("the added ad", 5000, () -> adIds().contains("9"));
        push("UserID", "4", "NotificationType", "4", "Data", adXml("2", "9", "banner.png", "12", end, true));
        Driver.waitFor("the replaced ad", 5000, () -> "12".equals(Main.user_Entity.getAds().get(adIds().indexOf("9")).getDuration()));
        push("UserID", "4", "NotificationType", "4", "Data", adXml("3", "9", "banner.png", "12", end, true));
        Driver.waitFor("the removed ad", 5000, () -> !adIds().contains("9"));

        // parameters: put off while a sale prints, else reloaded
        Driver.tapTile(main, text(R.string.sales));
        Driver.tapTile(main, text(R.string.online_sales));
        Driver.quiet();
        assertTrue(Driver.shown(main) instanceof OnlineSales);
        // While a sale prints, a type 3 message only sets OnlineSales.LPnotificationRecev, and
        // Main starts no load.
        OnlineSales.isPrinting = true;
        try {
            push("UserID", "4", "NotificationType", "3");
            Driver.waitFor("the put-off reload", 5000, () -> OnlineSales.LPnotificationRecev);
            assertTrue(!Main.LoadingParams);
        } finally {
            // The static flags are reset in finally so the reload below and later tests find them
            // cleared.
            OnlineSales.isPrinting = false;
            OnlineSales.LPnotificationRecev = false;
        }
        // The dialog shown before the push; only a newer success dialog proves this reload ended.
        Dialog before = ShadowDialog.getLatestDialog();
        push("UserID", "4", "NotificationType", "3");
        Driver.waitFor("the reload", 20000, () -> ShadowDialog.getLatestDialog() != before && !Main.LoadingParams
                && text(R.string.loaded_success).equals(Driver.dialogText()));

        // offline, a reload starts no load that nothing could end
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, Utility.isConnected returns false.
        shadowOf(network).setActiveNetworkInfo(null);
        push("UserID", "4", "NotificationType", "3");
        Driver.settle(1000);
        // Checked after a second of looper time, so a load started late would also show here.
        assertFalse(Main.LoadingParams);
        Driver.quiet();
        shadowOf(network).setActiveNetworkInfo(online);

        // Type 2 for this user logs out to Login.
        push("UserID", "4", "NotificationType", "2");
        Driver.waitFor("Login", 20000, () -> shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(Driver.next(main) instanceof Login);
    }

    // ---------------------------------------------------------------- menu

    @Test
    public void menuShowsOneTilePerPermissionAndEachOpensItsScreen() throws Exception {
        Main main = Driver.signIn("cashier1", "Cash@1234");
        // The tiles follow the user's permissions in this order.
        assertEquals(Arrays.asList(text(R.string.sales), text(R.string.synchronization), text(R.string.reprint),
                text(R.string.change_password)), Driver.tiles(main));
        GridView grid = Driver.shown(main).getView().findViewById(R.id.gv_Menu);
        // Each of the four positions has its own card colour.
        String[] colours = {"#459dd8", "#b80054", "#852cad", "#3f124c"};
        for (int i = 0; i < colours.length; i++) {
            CardView card = grid.getAdapter().getView(i, null, grid).findViewById(R.id.card_view);
            assertEquals(android.graphics.Color.parseColor(colours[i]), card.getCardBackgroundColor().getDefaultColor());
        }
        // Each tile opens its own fragment; Back returns to Menu before the next tap.
        Class<?>[] screens = {SalesMenu.class, SynchronizationMenu.class, Reprint.class, ChangePassword.class};
        for (int i = 0; i < screens.length; i++) {
            Driver.tapTile(main, Driver.tiles(main).get(i));
            Driver.quiet();
            assertEquals(screens[i], Driver.shown(main).getClass());
            main.getSupportFragmentManager().popBackStackImmediate();
        }

        // a tile whose permission is gone by the time it is tapped says no_access
        for (entity.Permission permission : Main.user_Entity.getPermissions().getPermission()) {
            if (permission.getFunctionID().equals("31")) {
                permission.setAccess("0");
            }
        }
        // The reprint tile is still shown, but the tap is refused; the test expects the menu to
        // stay and no_access to show.
        Driver.tapTile(main, text(R.string.reprint));
        assertTrue(Driver.shown(main) instanceof Menu);
        assertEquals(text(R.string.no_access), Driver.dialogText());
    }
}
