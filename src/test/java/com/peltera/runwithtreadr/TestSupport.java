package com.peltera.runwithtreadr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.StandInSignInActivity;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.peltera.runwithtreadr.activities.LoginChooserActivity;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.Pace;
import com.peltera.runwithtreadr.data.Review;
import com.peltera.runwithtreadr.data.Run;
import com.peltera.runwithtreadr.data.RunHistory;
import com.peltera.runwithtreadr.data.RunSegment;
import com.peltera.runwithtreadr.data.User;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the way in through the sign-in screen, and seeding and reading data
 * through the same Firestore API the app uses.
 */
public final class TestSupport {

    private static final String[] COLLECTIONS = {"collectionUsers", "collectionRuns", "collectionDefaultRuns",
            "collectionSales", "collectionTips", "collectionStretches", "collectionVoices", "collectionNews",
            "collectionNotifications", "collectionReferrals", "collectionMaster"};

    private TestSupport() {
    }

    /**
     * Night mode, signed out, an empty store, no voice files, and a media player that "decodes" every clip (Robolectric plays
     * no audio). The store lives as long as the test JVM, so every test starts with this.
     */
    public static void reset() {
        // The app's default theme (Utils.applyTheme, themePreference 2), set before any activity
        // starts, so that none is re-created when the first one applies it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        FirebaseAuth.getInstance().signOut();
        FirebaseFirestore store = FirebaseFirestore.getInstance();
        for (String collection : COLLECTIONS) {
            for (QueryDocumentSnapshot document : result(store.collection(collection).get())) {
                if (collection.equals("collectionUsers")) {
                    for (QueryDocumentSnapshot history : result(store.collection(
                            "collectionUsers/" + document.getId() + "/collectionRunHistory").get())) {
                        result(store.document("collectionUsers/" + document.getId()
                                + "/collectionRunHistory/" + history.getId()).delete());
                    }
                }
                result(store.document(collection + "/" + document.getId()).delete());
            }
        }
        delete(voicesFolder());
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Signs in as a user would: LoginChooserActivity opens the sign-in screen, the e-mail button
     * asks for the address, and the screen's result goes back to LoginChooserActivity.
     *
     * @return the activity LoginChooserActivity went on to (MainActivity or registration)
     */
    public static Intent signIn(String email) {
        return signIn(new Intent(Robolectric.buildActivity(LoginChooserActivity.class).get(),
                LoginChooserActivity.class), email);
    }

    public static Intent signIn(Intent loginIntent, String email) {
        Activity login = Robolectric.buildActivity(LoginChooserActivity.class, loginIntent).setup().get();
        idle();
        Intent signInIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(StandInSignInActivity.class, signInIntent).setup().get();
        screen.findViewById(R.id.email_button).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(email);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
        shadowOf(login).receiveResult(signInIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * A user as registration leaves one in the store (EditProfileActivity): names, weight,
     * zeroed totals and the default pace.
     */
    public static User registeredUser(String email) {
        User user = new User();
        user.setUserId(email);
        user.setEmail(email);
        // registration's display name field starts with the account's, the address before the @
        user.setDisplayName(email.substring(0, email.indexOf('@')));
        user.setFirstName("Ann");
        user.setLastName("Runner");
        user.setGender("female");
        user.setWeight("60.0 kg");
        user.setWeightOriginal("60.0 kg");
        user.setHeight("170 cm");
        user.setRegistrationDate(System.currentTimeMillis());
        user.setPace(new Pace(2.5f, 3.0f, 3.5f, 4.0f, 2.5f, 2.5f, 3.5f, 5.0f, 6.5f, 7.5f, 3.5f, 3.5f, 3.5f, 6.0f, 7.5f, 9.0f, 3.5f, 3.5f));
        return user;
    }

    /** Stores the user, signs in as that user and starts MainActivity with its data loaded. */
    public static MainActivity startMain(User user) {
        put("collectionUsers/" + user.getEmail(), user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(user.getEmail())).setup().get();
        idle();
        return main;
    }

    /**
     * The home page with the cards that Settings arranges (pref mainCardTypes), for a registered
     * user who owns the given runs.
     */
    public static MainActivity startMain(String email, String mainCardTypes, String... myRuns) {
        RuntimeEnvironment.getApplication().getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE).edit()
                .putString("mainCardTypes", mainCardTypes).commit();
        User user = registeredUser(email);
        for (String runId : myRuns) {
            user.addToMyRuns(runId);
        }
        return startMain(user);
    }

    /** A distance run as saveRunToRuns leaves it in collectionRuns. */
    public static Run run(String runId, String creatorUserId, String runName, RunSegment... segments) {
        Run run = new Run();
        run.setRunId(runId);
        run.setCreatorUserId(creatorUserId);
        run.setCreatorName("Ann Runner");
        run.setRunName(runName);
        run.setTypes(new ArrayList<>(Arrays.asList(3)));
        run.setRunSegmentList(new ArrayList<>(Arrays.asList(segments)));
        for (RunSegment segment : segments) {
            run.setTime(run.getTime() + segment.getTime());
        }
        return run;
    }

    /** Stores a default run of two segments, shown on the home page's default runs card. */
    public static void putDefaultRun(String runId) {
        put("collectionRuns/" + runId, new Run(runId, "treadr", "TreadR", "Easy run", new ArrayList<>(Arrays.asList(1)), 120,
                new ArrayList<>(Arrays.asList(new RunSegment(30, 60, 1), new RunSegment(40, 60, 2))),
                new ArrayList<Review>(), false, true, 0, 0));
    }

    /** Stores a hills run of two segments that the author shared with the community, with its reviews. */
    public static void putSharedRun(String runId, User author, String runName, Review... reviews) {
        put("collectionRuns/" + runId, new Run(runId, author.getUserId(), author.getDisplayName(), runName,
                new ArrayList<>(Arrays.asList(1)), 120,
                new ArrayList<>(Arrays.asList(new RunSegment(30, 60, 1), new RunSegment(40, 60, 2))),
                new ArrayList<>(Arrays.asList(reviews)), true, false, 0, 0));
    }

    /** A review as another user leaves it on a run: a like and a comment. */
    public static Review review(User user, boolean like, String comment) {
        Review review = new Review();
        review.setUserId(user.getUserId());
        review.setDisplayName(user.getDisplayName());
        review.setLike(like);
        review.setComment(comment);
        return review;
    }

    /** Stores an entry of the user's run history, as a finished run leaves it. */
    public static void putHistory(User user, String runId) {
        put("collectionUsers/" + user.getEmail() + "/collectionRunHistory/1000",
                new RunHistory(runId, 1000, false, 120, 1, 0.3f, 20, 300, new ArrayList<>(), new ArrayList<>()));
    }

    /** Opens the first run of the home page's default runs card (its fourth card) in RunFragment. */
    public static void openDefaultRun(MainActivity main) {
        RecyclerView runs = row(main.findViewById(R.id.main_recyclerView), 3).itemView.findViewById(R.id.defaultRuns_recyclerView);
        row(runs, 0).itemView.findViewById(R.id.main_cardLayout).performClick();
        idleFor(1000);
    }

    /** The row of a list at a position, scrolled into view. */
    public static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleFor(100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder;
    }

    /** Stores an active voice, voice_<name>, whose zips Storage keeps at gs://voices/voice_<name>[_samples].zip. */
    public static void putVoice(String name) {
        put("collectionVoices/" + name, Map.of("title", name, "sku", "voice_" + name, "active", true,
                "url", "gs://voices/voice_" + name + ".zip", "sampleUrl", "gs://voices/voice_" + name + "_samples.zip"));
    }

    /** Where the app keeps the voices' files: files/voices under the data directory, as VoiceDownloader has it. */
    public static File voicesFolder() {
        return new File(Environment.getDataDirectory(), "data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files/voices");
    }

    /** Points the Storage stand-in (the property treadr.storage.dir) at a new temporary folder during each test. */
    public static class Storage extends TemporaryFolder {
        private String before;

        @Override
        protected void before() throws Throwable {
            super.before();
            before = System.setProperty("treadr.storage.dir", getRoot().getPath());
        }

        @Override
        protected void after() {
            if (before == null) {
                System.clearProperty("treadr.storage.dir");
            } else {
                System.setProperty("treadr.storage.dir", before);
            }
            super.after();
        }

        /** Stores a zip as the object of gs://<path>, holding an empty file under each name. */
        public void putZip(String path, String... entries) throws IOException {
            File file = new File(getRoot(), path);
            file.getParentFile().mkdirs();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
                for (String entry : entries) {
                    zip.putNextEntry(new ZipEntry(entry));
                    zip.closeEntry();
                }
            }
        }
    }

    /** Waits up to five seconds for what the app does on its own threads (VoiceDownloader unpacks and deletes there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    public static void put(String path, Object value) {
        result(FirebaseFirestore.getInstance().document(path).set(value));
    }

    public static DocumentSnapshot get(String path) {
        return result(FirebaseFirestore.getInstance().document(path).get());
    }

    public static <T> T get(String path, Class<T> type) {
        return get(path).toObject(type);
    }

    /** Runs what is due on the main looper, where the stand-ins complete their tasks. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static <T> T result(Task<T> task) {
        idle();
        assertTrue(task.isComplete());
        assertEquals(null, task.getException());
        return task.getResult();
    }
}
