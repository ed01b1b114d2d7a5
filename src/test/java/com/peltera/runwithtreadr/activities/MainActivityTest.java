/*
 * Starts MainActivity through TestSupport for a registered user whose runs, history, tips, voices,
 * sales and news are seeded as documents in the test store. The tests then read the home
 * RecyclerView rows, dialogs, preferences and the stored documents. Fields of `user` are changed
 * before it is handed to startMain, so the activity loads the changed user. The helpers at the end
 * build Run, News and RunHistory documents, find a card by its view-holder type, and read TextView
 * text by id.
 */
package com.peltera.runwithtreadr.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.data.News;
import com.peltera.runwithtreadr.data.Notification;
import com.peltera.runwithtreadr.data.Purchase;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.Sale;
import com.peltera.runwithtreadr.data.Stretch;
import com.peltera.runwithtreadr.data.Tip;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.Voice;
import com.peltera.runwithtreadr.services.NotificationService;
import com.peltera.runwithtreadr.viewholders.DefaultRunsCardViewHolder;
import com.peltera.runwithtreadr.viewholders.MonthlyStatsCardViewHolder;
import com.peltera.runwithtreadr.viewholders.MyRunsCardViewHolder;
import com.peltera.runwithtreadr.viewholders.PreStretchesCardViewHolder;
import com.peltera.runwithtreadr.viewholders.SaleViewHolder;
import com.peltera.runwithtreadr.viewholders.SharedRunsCardViewHolder;
import com.peltera.runwithtreadr.viewholders.SpacerViewHolder;
import com.peltera.runwithtreadr.viewholders.StepsCardViewHolder;
import com.peltera.runwithtreadr.viewholders.TipsCardViewHolder;
import com.peltera.runwithtreadr.viewholders.TreadRizeViewHolder;
import com.peltera.runwithtreadr.viewholders.WeeklyStatsCardViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.peltera.runwithtreadr.TestSupport.idle;
import static com.peltera.runwithtreadr.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After sign-in MainActivity loads the user's data, builds the home page's cards
 * from it, and shows a notification's message.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The email is both the user document's key and part of every run-history document path.
     */
    private static final String EMAIL = "ann@example.com";

    /**
     * Built afresh by setUp for every test.
     */
    private User user;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The same preferences file the activity writes to, read by the assertions after start-up.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        user = TestSupport.registeredUser(EMAIL);
    }

    @Test
    public void homePageBuildsItsCardsFromTheUsersData() {
        TestSupport.put("collectionRuns/hills", run("hills", "Easy Hills", false, true));
        // timesRan of 9 against 2 for the quiet run decides which shared run the card shows first.
        TestSupport.put("collectionRuns/popular", run("popular", "Popular Run", true, false, 9));
        TestSupport.put("collectionRuns/quiet", run("quiet", "Quiet Run", true, false, 2));
        // two runs this week (the week runs from Sunday to Saturday), one just after it began
        Calendar wednesday = Calendar.getInstance();
        // Sets the weekday within the current week, keeping the current time of day.
        wednesday.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        Calendar sunday = Calendar.getInstance();
        sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        sunday.set(Calendar.HOUR_OF_DAY, 0);
        sunday.set(Calendar.MINUTE, 1);
        // Two runs this week: distance 1.5 + 2 = 3.5 mi, calories 120 + 80 = 200, steps 2000 +
        // 3000 = 5,000, and the average is 5,000 / 2 = 2,500.
        history(new RunHistory("hills", wednesday.getTimeInMillis(), false, 600, 1, 1.5f, 120f, 2000, null, null));
        history(new RunHistory("hills", sunday.getTimeInMillis(), false, 600, 1, 2f, 80f, 3000, null, null));
        Tip tip = new Tip();
        tip.setTitle("Drink water");
        tip.setTip("Drink before you run");
        TestSupport.put("collectionTips/water", tip);
        // One stored stretch is enough for the card to hide its empty-state text.
        TestSupport.put("collectionStretches/calf", new Stretch(11, null, null, "Calf stretch", "Calves", "Lean on a wall"));

        MainActivity main = TestSupport.startMain(user);
        RecyclerView cards = main.findViewById(R.id.main_recyclerView);

        // default order: spacer, TreadRize, then "8,7,6,14,17,15"
        assertTrue(row(cards, 0) instanceof SpacerViewHolder);
        // The spacer and TreadRize rows always lead, and the chosen cards follow from position 2.
        assertTrue(row(cards, 1) instanceof TreadRizeViewHolder);
        assertTrue(row(cards, 2) instanceof WeeklyStatsCardViewHolder);
        View weekly = row(cards, 2).itemView;
        assertEquals("3.5 mi", text(weekly, R.id.distanceValue_textView));
        assertEquals("200", text(weekly, R.id.caloriesValue_textView));
        // Step totals are shown with a grouping separator, so 5000 appears as "5,000".
        assertEquals("5,000", text(weekly, R.id.stepTotalValue_textView));
        assertEquals("2,500", text(weekly, R.id.stepAverageValue_textView));
        assertEquals("Easy Hills", text(card(cards, DefaultRunsCardViewHolder.class).itemView, R.id.runName_textView));
        // the most run shared run comes first
        assertEquals("Popular Run", text(card(cards, SharedRunsCardViewHolder.class).itemView, R.id.runName_textView));
        View stretches = card(cards, PreStretchesCardViewHolder.class).itemView;
        // GONE because the stretch seeded above was loaded.
        assertEquals(View.GONE, stretches.findViewById(R.id.noStretches_textView).getVisibility());
        View tips = card(cards, TipsCardViewHolder.class).itemView;
        assertEquals("Drink water", text(tips, R.id.tipName_textView));

        // a tip opens with its text
        tips.findViewById(R.id.tipPhoto_imageView).performClick();
        idle();
        // contains, not equals, so the dialog may show more than the tip's text.
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.tip_textView)).contains("Drink before you run"));
    }

    @Test
    public void notificationActionShowsItsMessage() {
        TestSupport.put("collectionUsers/" + EMAIL, user);
        // The intent names LoginChooserActivity, as a tapped notification does. signIn turns it
        // into the intent that starts MainActivity with the action and extra kept.
        Intent tapped = new Intent(RuntimeEnvironment.getApplication(), LoginChooserActivity.class)
                .setAction("displayNotificationDialog")
                .putExtra("argNotification", new Notification(7, "New runs", "Five new hill runs", 2, null, true));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                TestSupport.signIn(tapped, EMAIL)).setup();
        idle();
        // The dialog shows the notification's body, not its title.
        assertEquals("Five new hill runs", message(ShadowDialog.getLatestDialog()));

        // a second tap while the app is open: LoginChooserActivity finds the user signed in and
        // the running activity gets the new intent
        tapped.putExtra("argNotification", new Notification(8, "Sale", "Half price this week", 1, null, true));
        LoginChooserActivity login = Robolectric.buildActivity(LoginChooserActivity.class, tapped).setup().get();
        idle();
        // newIntent delivers the forwarded intent to the activity that is already running, instead
        // of creating a new one.
        controller.newIntent(shadowOf(login).getNextStartedActivity());
        idle();
        assertEquals("Half price this week", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void actionsSentToTheRunningActivityAreHandled() {
        TestSupport.put("collectionUsers/" + EMAIL, user);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                TestSupport.signIn(EMAIL)).setup();
        idle();
        MainActivity main = controller.get();

        // An intent with only an action is enough. The upgrade dialog's button then starts
        // PremiumActivity for a result.
        controller.newIntent(new Intent("actionDisplayTreadRizeUpgrade"));
        ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_button).performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        controller.newIntent(new Intent("actionCheckPermissions"));
        // Exactly one permission is requested, so a longer list would fail.
        assertEquals(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE"),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void startUpSplitsTheRunsAndWritesWhatTheNotifierReads() {
        // Runs by membership: "mine" is in the user's own list, "liked" in favourites, "hills" is
        // a default run, "other" is shared, and "private" is none of these.
        TestSupport.put("collectionRuns/mine", run("mine", "My Run", false, false));
        TestSupport.put("collectionRuns/liked", run("liked", "Liked Run", true, false));
        TestSupport.put("collectionRuns/other", run("other", "Other Shared", true, false));
        TestSupport.put("collectionRuns/hills", run("hills", "Easy Hills", false, true));
        TestSupport.put("collectionRuns/private", run("private", "Someone's Own", false, false));
        user.getMyRunsList().add("mine");
        user.getFavRunsList().add("liked");
        // The later date of 2000 puts hills ahead of mine in the history list, so newest comes
        // first.
        history(new RunHistory("hills", 2000L, false, 600, 1, 1f, 100f, 1000, null, null));
        history(new RunHistory("mine", 1000L, false, 300, 1, 1f, 100f, 1000, null, null));
        // Taken before start-up, so a stored appOpenedDate at or after it must come from this
        // start.
        long before = System.currentTimeMillis();

        MainActivity main = TestSupport.startMain(user);

        assertEquals(Arrays.asList("mine"), ids(main.getMyRunsArrayList()));
        assertEquals(Arrays.asList("liked"), ids(main.getFavRunsArrayList()));
        assertEquals(Arrays.asList("hills", "mine"), ids(main.getRunHistoryArrayList()));
        assertEquals(2, main.getSharedRunsArrayList().size());
        // Both runs marked shared are listed, whether liked or not. containsAll leaves their order
        // free.
        assertTrue(ids(main.getSharedRunsArrayList()).containsAll(Arrays.asList("liked", "other")));
        assertEquals(Arrays.asList("hills"), ids(main.getDefaultRunsArrayList()));
        // A run that is neither shared, default nor in the user's lists is not loaded at all.
        assertNull(main.getRun("private"));

        // These counts, 1 default and 2 shared, match the lists above.
        assertEquals(1, prefs.getInt("defaultRunsQty", -1));
        assertEquals(2, prefs.getInt("sharedRunsQty", -1));
        assertTrue(prefs.getLong("appOpenedDate", 0) >= before);
        // Start-up appends one entry to the stored user's login list.
        assertEquals(1, TestSupport.get("collectionUsers/" + EMAIL, User.class).getLoginList().size());
        // getNextStartedService returns the first service started, which must be the notification
        // alarm.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        assertEquals("actionSetNotificationAlarm", service.getAction());
    }

    @Test
    public void historyKeptInTheUserDocumentMovesToItsOwnCollection() {
        // History is placed in the user document's own list rather than in the subcollection.
        user.getRunHistoryList().add(new RunHistory("hills", 5000L, false, 600, 1, 1f, 100f, 1000, null, null));
        TestSupport.put("collectionRuns/hills", run("hills", "Easy Hills", false, true));

        MainActivity main = TestSupport.startMain(user);

        assertEquals(Arrays.asList("hills"), ids(main.getRunHistoryArrayList()));
        // After start-up the entry is stored in the subcollection, keyed by its date of 5000.
        assertEquals("hills", TestSupport.get("collectionUsers/" + EMAIL + "/collectionRunHistory/5000", RunHistory.class).getRunId());
        // The field is removed from the user document, so the history is not kept twice.
        assertNull(TestSupport.get("collectionUsers/" + EMAIL).get("runHistoryList"));
        // Read with a default of true, so false proves the activity wrote it.
        assertFalse(prefs.getBoolean("runHistoryUpdate", true));
    }

    @Test
    public void voicesSaleAndNewsAreLoadedForThisUserInTheirOrder() {
        for (String sku : Arrays.asList("bought", "bonus", "referral", "other")) {
            // Four voices. Each one except "other" is linked to the user below by purchase,
            // premium pick or free pick.
            TestSupport.put("collectionVoices/" + sku, new Voice(sku, sku, "gs://voices/" + sku + ".zip", null, true, false, null));
        }
        user.setPremiumUser(true);
        // This purchase's sku, "bought_sale", is what marks the "bought" voice as purchased.
        user.getPurchasesList().add(new Purchase("bought_sale", "order", 1L, "p", "{}", "token", "sig", "", false, 0L));
        user.setPremiumVoiceSelection("bonus");
        user.getFreeVoiceSelections().add("referral");
        TestSupport.put("collectionSales/free", new Sale("Go premium", "For free users", "", "", 0, true, null, null, false, 1, true, 1));
        TestSupport.put("collectionSales/all", new Sale("Voice sale", "Voices half price", "", "", 0, false, null, null, false, 2, true, 2));
        // Stored in reverse, so the page order below can only come from orderNumber, 1 before 2.
        TestSupport.put("collectionNews/a", news("Second news", 2));
        TestSupport.put("collectionNews/b", news("First news", 1));

        MainActivity main = TestSupport.startMain(user);

        for (Voice voice : main.getVoiceArrayList()) {
            // The sku serves as the assertion message, so a failure names the voice.
            assertEquals(voice.getSku(), !voice.getSku().equals("other"), voice.isPurchased());
        }
        // Every voice is loaded, the unpurchased one included.
        assertEquals(4, main.getVoiceArrayList().size());
        // the premium user passes over the free users' sale to the next one
        assertEquals("Voice sale", text(card(main.findViewById(R.id.main_recyclerView), SaleViewHolder.class).itemView, R.id.saleTitle_textView));

        // news by its order number
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navNews_item);
        idle();
        RecyclerView news = main.findViewById(R.id.news_recyclerView);
        assertEquals("First news", text(row(news, 0).itemView, R.id.newsTitle_textView));
        assertEquals("Second news", text(row(news, 1).itemView, R.id.newsTitle_textView));
    }

    @Test
    public void cardsFollowTheChosenOrderAndTheFirstHomePageOpensTreadRize() {
        // commit() writes synchronously before start. The codes "9,27,4" give steps, monthly stats
        // and my runs at positions 2 to 4.
        prefs.edit().putString("mainCardTypes", "9,27,4").commit();
        TestSupport.put("collectionRuns/mine", run("mine", "My Run", false, false));
        user.getMyRunsList().add("mine");
        history(new RunHistory("mine", System.currentTimeMillis(), false, 300, 1, 1f, 100f, 3000, null, null));
        // Confirms the flag starts false, so true afterwards comes from this start.
        assertFalse(prefs.getBoolean("intro2Complete", false));

        MainActivity main = TestSupport.startMain(user);
        RecyclerView cards = main.findViewById(R.id.main_recyclerView);

        assertTrue(prefs.getBoolean("intro2Complete", false));
        // Six rows: the spacer, TreadRize, the three chosen cards and one further row.
        assertEquals(6, cards.getAdapter().getItemCount());
        assertTrue(row(cards, 2) instanceof StepsCardViewHolder);
        assertTrue(row(cards, 3) instanceof MonthlyStatsCardViewHolder);
        assertTrue(row(cards, 4) instanceof MyRunsCardViewHolder);
        assertEquals("My Run", text(row(cards, 4).itemView, R.id.runName_textView));

        // TreadRize opens now that the home page has loaded once
        row(cards, 1).itemView.findViewById(R.id.mainTreadRize_cardLayout).performClick();
        idle();
        // The seek bar shows the TreadRize dialog opened.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.time_seekBar) != null);
        ShadowDialog.getLatestDialog().dismiss();

        // a chart keeps its time frame, and a long press on a bar opens that run
        View steps = row(cards, 2).itemView;
        steps.findViewById(R.id.month_button).performClick();
        // Pressing month stores a 30-day time frame over the default of 7.
        assertEquals(30, prefs.getInt("stepsTimeFrame", 7));
        View chart = steps.findViewById(R.id.stepsChart_lineChartView);
        // A touch at the chart's centre marks a point, so the long press below has a run to open.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        // the history run's heart beats for ever: frames run only when the clock moves
        ShadowChoreographer.setPaused(true);
        assertTrue(chart.performLongClick());
        idle();
        // Page 4 is the run detail, and it shows the run whose history was charted.
        assertEquals(4, main.getCurrentPage());
        assertEquals("My Run", text(main.findViewById(R.id.main_container), R.id.runName_textView));
    }

    @Test
    public void navigationSwitchesPagesAndDetailScreensHideItUntilBack() {
        MainActivity main = TestSupport.startMain(user);
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);

        navigation.setSelectedItemId(R.id.navHistory_item);
        idle();
        // Pages are indexed with home as 0 and history as 2.
        assertEquals(2, main.getCurrentPage());
        navigation.setSelectedItemId(R.id.navHome_item);
        idle();
        assertEquals(0, main.getCurrentPage());

        // the add button opens the run editor over the home page
        main.findViewById(R.id.fab).performClick();
        idle();
        // The editor is page 5, and while it is shown the bottom navigation is hidden.
        assertEquals(5, main.getCurrentPage());
        assertEquals(View.GONE, navigation.getVisibility());
        // Back returns to home and brings the navigation back.
        main.onBackPressed();
        idle();
        assertEquals(0, main.getCurrentPage());
        assertEquals(View.VISIBLE, navigation.getVisibility());
    }

    // ---- helpers

    private void history(RunHistory runHistory) {
        // History documents are keyed by date, so two entries with the same date overwrite each
        // other.
        TestSupport.put("collectionUsers/" + EMAIL + "/collectionRunHistory/" + runHistory.getDate(), runHistory);
    }

    private static Run run(String id, String name, boolean shared, boolean defaultRun) {
        // timesRan defaults to 0.
        return run(id, name, shared, defaultRun, 0);
    }

    private static Run run(String id, String name, boolean shared, boolean defaultRun, int timesRan) {
        // Every test run has the same owner, lists and length. Only the id, name, shared flag,
        // default flag and timesRan differ.
        return new Run(id, "bob@example.com", "Bob", name, new ArrayList<>(Arrays.asList(1)), 300,
                new ArrayList<>(Arrays.asList(new RunSegment(3, 300, 2))), new ArrayList<>(), shared, defaultRun, 0, timesRan);
    }

    /**
     * Keeps the list's order, so order-sensitive assertions can compare the result directly.
     */
    private static List<String> ids(List<Run> runs) {
        List<String> ids = new ArrayList<>();
        for (Run run : runs) {
            ids.add(run.getRunId());
        }
        return ids;
    }

    private static News news(String title, int orderNumber) {
        News news = new News();
        news.setTitle(title);
        // Marked active, with the title and orderNumber as the only fields that differ.
        news.setActive(true);
        news.setOrderNumber(orderNumber);
        return news;
    }

    /**
     * Scans rows in position order and returns the first holder of the requested type.
     */
    private static <T extends RecyclerView.ViewHolder> T card(RecyclerView cards, Class<T> type) {
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder card = row(cards, i);
            if (type.isInstance(card)) {
                return type.cast(card);
            }
        }
        // The message names the missing type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    private static String text(View view) {
        // Casts to TextView, so an id that points at another kind of view fails with a
        // ClassCastException.
        return ((TextView) view).getText().toString();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the platform id of a dialog's message text.
        return text(dialog.findViewById(android.R.id.message));
    }
}
