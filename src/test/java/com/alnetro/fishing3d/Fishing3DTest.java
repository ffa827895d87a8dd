/*
 * Drives the Fishing3D activity under Robolectric and checks its effects in two ways: the log
 * lines written by the engine, ad, billing, games and scheduling classes, read back by tag, and
 * Robolectric's shadows of toasts, dialogs, alarms, notifications and started activities. Most
 * tests start with launch, which sets the installer package and so decides whether billing setup
 * succeeds. Fishing3D keeps its games client, billing helper and inventory listener in static
 * fields, which the tests reset, replace or read by reflection. Work that the activity posts to a
 * background executor or the main looper is checked only after finishBackground or an idle of the
 * main looper.
 */
package com.alnetro.fishing3d;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class Fishing3DTest {
    /**
     * Passed as the installer, this lets billing setup succeed, so purchases go through the
     * billing helper instead of showing the not-supported toast.
     */
    private static final String GOOGLE_PLAY = "com.android.vending";
    /**
     * Both flags must be set; callers mask the decor's visibility with them so that other flags
     * don't matter.
     */
    private static final int FULLSCREEN = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /** Billing set to paid, by test code alone: every purchase flow succeeds; results handed to it are kept. */
    static class PaidBilling extends OpenIabHelper {
        /**
         * The request codes handed to handleActivityResult, in the order they arrived.
         */
        final List<Integer> results = new ArrayList<>();

        PaidBilling(Context context) {
            super(context, new HashMap<String, String>());
        }

        @Override
        public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                IabHelper.OnIabPurchaseFinishedListener listener, String payload) {
            // Response 0 makes the IabResult a success, and the purchase carries the asked sku, so
            // Fishing3D sees exactly the item it asked for as bought.
            listener.onIabPurchaseFinished(new IabResult(0), new Purchase(sku));
        }

        @Override
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            results.add(requestCode);
            // Claims every result for billing, whatever its request code.
            return true;
        }
    }

    @Before
    public void signedOut() {
        // Clearing the static games client before each test makes the first achievement call take
        // the signed-out path, whatever earlier tests did.
        ReflectionHelpers.setStaticField(Fishing3D.class, "gamesClient", null);
    }

    private static Fishing3D launch(String installer) {
        // The billing helper turns com.android.vending into the Google Play store name and
        // succeeds only for a store in its key map, so a null installer leaves billing
        // unsupported.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.alnetro.fishing3d", installer);
        // Window focus is given after setup, as on a device, so anything the activity does on
        // gaining focus has run before the test looks.
        return Robolectric.buildActivity(Fishing3D.class).setup().windowFocusChanged(true).get();
    }

    private static List<String> log(String tag) {
        // Returns only the message texts for one tag, in the order they were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static List<String> receiver() {
        // Keeps only messages sent to the game's Receiver and returns the last word of each. For
        // example, "UnitySendMessage ExternalInterfaceHandler Receiver true" gives "true", and a
        // message containing spaces would keep only its last word.
        return log("Unity").stream().filter(m -> m.startsWith("UnitySendMessage ExternalInterfaceHandler Receiver "))
                .map(m -> m.substring(m.lastIndexOf(' ') + 1)).collect(Collectors.toList());
    }

    /** Waits for the tasks that the activity ran in the background, then runs what they posted. */
    private static void finishBackground() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one after another, so this countdown runs only after every
        // task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        // onPostExecute is posted to the main looper, which under Robolectric runs posted work
        // only when idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(AlertDialog dialog, int button) {
        // AlertDialog delivers a button's listener and the dismissal through a handler, so the
        // main looper is idled before the caller checks the outcome.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PublisherAdView banner(Activity activity) {
        return activity.findViewById(R.id.banner);
    }

    @Test
    public void launchSetsUpAndLifecycleReachesEngineAdsAndNotifications() {
        // The whole lifecycle runs to destroy before any assertion, so the logs hold every
        // lifecycle call in order.
        Fishing3D activity = Robolectric.buildActivity(Fishing3D.class).setup().pause().stop().destroy().get();
        FrameLayout game = activity.findViewById(R.id.game_view);
        assertSame(activity.mUnityPlayer.getView(), game.getChildAt(0));
        assertEquals(200, banner(activity).getAdSize().getWidth());
        assertEquals(50, banner(activity).getAdSize().getHeight());
        // Exactly three engine calls, with no windowFocusChanged line because this launch never
        // gives focus.
        assertEquals(List.of("resume", "pause", "quit"), log("Unity"));
        // The schedule client is bound while the activity lives and unbound by the end.
        assertEquals(List.of("bound", "unbound"), log("ScheduleClient"));
        assertTrue(log("Vungle").containsAll(List.of("init com.alnetro.fishing3d", "setEventListener Fishing3D", "onResume", "onPause")));
        assertTrue(log("Ads").contains("Starting ad request."));
        // The interstitial request made at launch; removeAdsIsRestoredFromPreferenceAndInventory
        // checks that it is missing once ads are removed.
        assertTrue(log("AdMediator").contains("showInterstitial false"));
    }

    @Test
    public void inputAndWindowEventsReachTheEngine() {
        Fishing3D activity = launch(null);
        View decor = activity.getWindow().getDecorView();
        // Launch alone leaves both fullscreen flags set.
        assertEquals(FULLSCREEN, decor.getSystemUiVisibility() & FULLSCREEN);
        // Cleared so that the log indices below count from the first injected event.
        ShadowLog.clear();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // This constructor builds an ACTION_MULTIPLE event carrying characters; it is expected as
        // the second injected event, at index 1.
        activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 300, 400, 0));
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        // Four dispatches give four injected events, so each dispatch path hands exactly one event
        // to the engine.
        assertEquals(4, log("Unity").stream().filter(m -> m.startsWith("injectEvent")).count());
        assertTrue(log("Unity").get(1).contains("ACTION_MULTIPLE"));
        // Index 4 is the fifth line, right after the four events, so the configuration change
        // reaches the engine next, with nothing logged in between.
        assertTrue(log("Unity").get(4).startsWith("configurationChanged"));
        decor.setSystemUiVisibility(0);
        // Clearing the flags and reporting the change must make the activity set them again.
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(FULLSCREEN, decor.getSystemUiVisibility() & FULLSCREEN);
    }

    @Test
    public void purchaseItemWithoutBillingShowsToast() {
        // Launched with no installer, so billing setup has failed.
        Fishing3D.purchaseItem("com.fishing.removeads", launch(null));
        assertEquals("Inapp Billing is not supported", ShadowToast.getTextOfLatestToast());
        // An unsupported purchase sends nothing to the game.
        assertEquals(List.of(), receiver());
    }

    @Test
    public void purchaseItemAnswersOncePerPurchase() {
        Fishing3D activity = launch(GOOGLE_PLAY);
        // The default billing helper fails every purchase flow, so the game gets a single false.
        Fishing3D.purchaseItem("com.fishing.coins5000", activity);
        assertEquals(List.of("false"), receiver());
        // From here on, every purchase flow succeeds.
        ReflectionHelpers.setStaticField(Fishing3D.class, "billingHelper", new PaidBilling(activity));
        Fishing3D.purchaseItem("com.fishing.coins100000", activity);
        // A successful coin-pack purchase is consumed through the billing helper.
        assertTrue(log("OpenIAB").contains("consume com.fishing.coins100000"));
        Fishing3D.purchaseItem("com.fishing.unknown", activity);
        // Three purchases so far but only two answers: the paid unknown sku sends nothing to the
        // game.
        assertEquals(List.of("false", "true"), receiver());
        Fishing3D.showIntrestitial(activity);
        Fishing3D.purchaseItem("com.fishing.removeads", activity);
        // Removing ads also answers true.
        assertEquals(List.of("false", "true", "true"), receiver());
        Fishing3D.showIntrestitial(activity);
        // Launch logs one showInterstitial and the call before removeads logs another, so a count
        // of two means the call after removeads shows none.
        assertEquals(2, log("AdMediator").stream().filter(m -> m.startsWith("showInterstitial")).count());
    }

    @Test
    public void removeAdsIsRestoredFromPreferenceAndInventory() {
        // commit writes synchronously, so the flag is stored before launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("RemoveAds", Context.MODE_PRIVATE).edit().putBoolean("isFull", true).commit();
        Fishing3D activity = launch(null);
        // With the stored flag, launch requests neither a banner ad nor an interstitial.
        assertFalse(log("Ads").contains("Starting ad request."));
        assertFalse(log("AdMediator").contains("showInterstitial false"));
        // With ads removed, the exit popup finishes the activity at once, without any click.
        Fishing3D.showExitPopup(activity);
        assertTrue(activity.isFinishing());

        // Cleared so that the second launch can learn about removeads only from the inventory.
        RuntimeEnvironment.getApplication().getSharedPreferences("RemoveAds", Context.MODE_PRIVATE).edit().clear().commit();
        activity = launch(GOOGLE_PLAY);
        // The listener is read from Fishing3D's static field and fed below by hand, with an
        // inventory that owns every sku.
        IabHelper.QueryInventoryFinishedListener inventoryListener =
                ReflectionHelpers.getStaticField(Fishing3D.class, "inventoryFinishedListener");
        Inventory owned = new Inventory() {
            @Override
            public Purchase getPurchase(String sku) {
                return new Purchase(sku);
            }
        };
        // Response 6 is a failure, so the owned inventory is ignored and the banner still shows.
        inventoryListener.onQueryInventoryFinished(new IabResult(6), owned);
        Fishing3D.showBanner(true, activity);
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        Fishing3D.hideBanner();
        // A successful query that owns removeads turns ads off, so the next showBanner leaves the
        // banner gone.
        inventoryListener.onQueryInventoryFinished(new IabResult(0), owned);
        Fishing3D.showBanner(true, activity);
        assertEquals(View.GONE, banner(activity).getVisibility());
    }

    @Test
    public void activityResultsGoToBillingFirst() {
        Fishing3D activity = launch(GOOGLE_PLAY);
        PaidBilling billing = new PaidBilling(activity);
        ReflectionHelpers.setStaticField(Fishing3D.class, "billingHelper", billing);
        // onActivityResult is protected, so it is called by reflection; the billing helper must
        // receive code 20001 unchanged.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, 20001),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, null));
        assertEquals(List.of(20001), billing.results);
    }

    @Test
    public void bannerShowsAtTopOrBottomAndHides() {
        Fishing3D activity = launch(null);
        // true puts the banner at the top, centred horizontally.
        Fishing3D.showBanner(true, activity);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner(activity).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.CENTER_HORIZONTAL));
        Fishing3D.hideBanner(true, activity);
        assertEquals(View.GONE, banner(activity).getVisibility());
        Fishing3D.showBanner(false, activity);
        params = (RelativeLayout.LayoutParams) banner(activity).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        // Moving to the bottom removes the top rule (0 means no rule), so the two rules are never
        // set together.
        assertEquals(0, params.getRule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        Fishing3D.hideBanner();
        assertEquals(View.GONE, banner(activity).getVisibility());
    }

    @Test
    public void exitPopupYesFinishesAndNoStays() {
        Fishing3D activity = launch(null);
        Fishing3D.showExitPopup(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fishing3D", shadowOf(dialog).getTitle());
        assertEquals("Do you want to exit ?", shadowOf(dialog).getMessage());
        // No only closes the dialog.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        Fishing3D.showExitPopup(activity);
        // Yes finishes the activity.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoAdsAndTheirCallbacksAnswerReceiver() {
        Fishing3D activity = launch(null);
        Fishing3D.showVideoAds(activity);
        assertTrue(log("AdMediator").contains("showVideo"));
        activity.onUnityAdsFinish("video", UnityAds.FinishState.SKIPPED);
        activity.onUnityAdsFinish("video", UnityAds.FinishState.ERROR);
        activity.onUnityAdsFinish("video", UnityAds.FinishState.COMPLETED);
        activity.onVungleView(12, 30);
        activity.onVungleView(30, 30);
        // Five callbacks but only four answers, so one callback is silent; in call order the
        // answers run false, false, true, true.
        assertEquals(List.of("false", "false", "true", "true"), receiver());
    }

    @Test
    public void toastShowsTheMessage() {
        Fishing3D.showToastMsg("Hello", launch(null));
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void achievementsSignInFirstThenOpenAndUnlock() {
        Fishing3D activity = launch(null);
        // While signed out, unlocking only records the id in the GameServices preferences.
        Fishing3D.unlockAchievement("ach_1", activity);
        assertTrue(activity.getSharedPreferences("GameServices", Context.MODE_PRIVATE).getBoolean("ach_1", false));
        Fishing3D.showAchievements(activity);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The first call signed the client in without opening anything, so this second call opens
        // the achievements screen with request code 5001.
        Fishing3D.showAchievements(activity);
        assertEquals(5001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Fishing3D.unlockAchievement("ach_2", activity);
        assertTrue(log("Games").contains("unlock ach_2"));
        // Once signed in, unlocks go to the games API and are no longer stored in the preferences.
        assertFalse(activity.getSharedPreferences("GameServices", Context.MODE_PRIVATE).contains("ach_2"));
    }

    @Test
    public void analyticsSendsEventAndScreenHits() throws InterruptedException {
        Fishing3D activity = launch(null);
        // In dry run, Google Analytics logs each hit as "Would have sent hit" instead of sending
        // it.
        GoogleAnalytics.getInstance(activity).setDryRun(true);
        Fishing3D.analyticsEvent("level_won", activity);
        Fishing3D.analyticsScreen("Shop", activity);
        List<String> hits = new ArrayList<>();
        // Hits are dispatched on another thread, so the log is polled every 50 ms and polling
        // stops after about 5 s (100 × 50 ms); if fewer than two hits arrived, get then fails.
        for (int i = 0; i < 100 && hits.size() < 2; i++) {
            Thread.sleep(50);
            hits = log("GAv4").stream().filter(m -> m.contains("Would have sent hit")).collect(Collectors.toList());
        }
        // Hits must arrive in call order: the event first, then the screen view.
        assertTrue(hits.get(0).contains("ea=level_won") && hits.get(0).contains("t=event"));
        assertTrue(hits.get(1).contains("cd=Shop") && hits.get(1).contains("t=screenview"));
    }

    @Test
    public void localNotificationSchedulesByIdAndPostsTheMessage() {
        Fishing3D activity = launch(null);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        long now = System.currentTimeMillis();
        Fishing3D.localNotification("2026_1_1_2_70", "Fish are biting", 0, activity);
        // Expected three hours from now, within 2 s.
        assertEquals(now + 3 * 3600_000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 2000);
        Fishing3D.localNotification("2026_1_1_1_5", "Fish are biting", 0, activity);
        // Expected fifty-five minutes from now, within 2 s.
        assertEquals(now + 55 * 60_000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 2000);
        Fishing3D.localNotification("", "Daily bonus", 1, activity);
        Fishing3D.localNotification("", "never", 2, activity);
        // Four requests leave only two alarms, so some requests replace an earlier alarm or set
        // none.
        assertEquals(2, alarms.getScheduledAlarms().size());
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(alarms.getScheduledAlarms().get(1).getTriggerAtMs());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), midnight.get(Calendar.DAY_OF_YEAR));
        // The sum is 0 only when both hour and minute are 0, so the second alarm falls exactly at
        // tomorrow's midnight.
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY) + midnight.get(Calendar.MINUTE));

        // Firing the alarm delivers its broadcast, and the receiver's notification is checked
        // after the main looper idles; its text must be the scheduled message.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fish are biting", shadowOf(activity.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).extras.getString("android.text"));
    }

    @Test
    public void checkingInstallLogsTheInstalledGame() {
        Fishing3D.checkingInstall(launch(null));
        assertTrue(log("packman").contains("game already Installed"));
    }

    @Test
    public void updateAlertOffersOnlyANewerPublishedVersion() throws Exception {
        // The test serves update_url itself, so that resource must name a host and port that this
        // machine can bind.
        URI address = URI.create(RuntimeEnvironment.getApplication().getString(R.string.update_url));
        // An array, so that the handler lambda reads a value the test changes later.
        String[] published = {"2"};
        HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext(address.getPath(), exchange -> {
            // The body is just the number, which the task reads with a Scanner.
            byte[] body = published[0].getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Fishing3D activity = launch(GOOGLE_PLAY);
            // Launch starts the update check in the background; this waits for it and for its
            // dialog.
            finishBackground();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Fishing3D", shadowOf(dialog).getTitle());
            click(dialog, AlertDialog.BUTTON_POSITIVE);
            // Update opens the store page for the app's own package.
            assertEquals("market://details?id=com.alnetro.fishing3d", shadowOf(activity).getNextStartedActivity().getDataString());

            // 2 counted as newer but 1 does not, so the installed versionCode must be exactly 1.
            published[0] = "1";
            // Reset so that the dialog from the first launch cannot satisfy the null check.
            ShadowAlertDialog.reset();
            launch(GOOGLE_PLAY);
            finishBackground();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            // Stopped in finally so that the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
