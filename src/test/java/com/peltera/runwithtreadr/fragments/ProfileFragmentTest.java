/*
 * Starts MainActivity as a registered user with set totals and ten completed runs, writes card
 * settings into the app's shared preferences, opens the profile tab and checks what the profile
 * lists. cardClasses reads the adapter's whole backing list, so it also covers cards that are not
 * laid out. texts reads only the RecyclerView's laid-out children, and text reads the first view
 * in the activity with the given id.
 */
package com.peltera.runwithtreadr.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.FreeVoice;
import com.peltera.runwithtreadr.data.MonthlyStatsCard;
import com.peltera.runwithtreadr.data.PromoCode;
import com.peltera.runwithtreadr.data.PromoCodeCard;
import com.peltera.runwithtreadr.data.RandomMessageCard;
import com.peltera.runwithtreadr.data.Spacer;
import com.peltera.runwithtreadr.data.UpgradePremium;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.data.UserInfoCard;
import com.peltera.runwithtreadr.data.WeeklyStatsCard;
import com.peltera.runwithtreadr.data.YearlyStatsCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The profile's cards in the order the settings give, the user's totals and badges. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ProfileFragmentTest {

    private static final String EMAIL = "ann@example.com";

    /**
     * The same preferences file the app reads, so values written here take effect when the profile
     * opens.
     */
    private SharedPreferences prefs;
    private User user;

    @Before
    public void setUp() {
        TestSupport.reset();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE);
        user = TestSupport.registeredUser(EMAIL);
        // Totals shown on the user card, where 450 reads as "450" and 6500 as "6,500".
        user.setDistanceTotal(5.5f);
        user.setCaloriesBurnedTotal(450f);
        user.setStepTotal(6500);
        // earns the badges 3 2 2 2, worked out at every start
        user.setCompleteRunQty(10);
    }

    @Test
    public void cardsFollowTheSettingsAndTheUserCardShowsTotalsAndBadges() {
        // commit() writes synchronously, so the settings are in place before the activity starts.
        prefs.edit().putString("profileCardTypes", "28,27,8").putBoolean("weightChanged", true).commit();
        user.setFreeVoiceQty(1);
        PromoCode code = new PromoCode();
        code.setCode("RUN-123");
        user.setPromoCodeList(new ArrayList<>(Arrays.asList(code)));
        // With the original weight recorded as 70 kg the card reports a loss; the premium test
        // uses 50 kg and gets no message card.
        user.setWeightOriginal("70 kg");
        MainActivity main = openProfile();

        // Compared with the premium test, the upgrade card and the promo-code card appear here
        // because the user is not premium and the code is unused.
        assertEquals(Arrays.asList(UserInfoCard.class, UpgradePremium.class, FreeVoice.class, RandomMessageCard.class,
                PromoCodeCard.class, YearlyStatsCard.class, MonthlyStatsCard.class, WeeklyStatsCard.class, Spacer.class),
                cardClasses(main));
        assertEquals("Ann Runner", text(main, R.id.title_textView));
        assertEquals("450", text(main, R.id.caloriesValue_textView));
        assertEquals("6,500", text(main, R.id.stepsValue_textView));
        assertEquals("3", text(main, R.id.runsBadge_textView));
        assertEquals("2", text(main, R.id.stepsBadge_textView));
        // the weight message shows for a day after the change
        assertTrue(texts(main, R.id.email_textView).contains("You have lost weight. Great job, Ann! Keep it up!"));
        // Opening the profile uses up the flag: it is cleared and the stored time lies more than
        // 23 hours ahead.
        assertFalse(prefs.getBoolean("weightChanged", true));
        assertTrue(prefs.getLong("weightChangedDate", 0) > System.currentTimeMillis() + 23 * 3600_000L);

        // Tapping a badge opens a dialog titled with that badge's name.
        main.findViewById(R.id.runsBadge_imageView).performClick();
        TestSupport.idle();
        assertEquals("Runs Badge",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_textView)).getText().toString());
    }

    @Test
    public void premiumUserWithoutVoiceGetsTheVoiceCardAndNoUpgradeNoWeightGainMessageNoUsedCode() {
        prefs.edit().putString("profileCardTypes", "8").putBoolean("weightChanged", true).commit();
        // Premium drops the upgrade card, the used code drops the promo-code card and the lower
        // original weight gives no message card, yet the voice card still appears without any free
        // voices set.
        user.setPremiumUser(true);
        PromoCode used = new PromoCode();
        used.setCode("RUN-123");
        used.setUsed(true);
        user.setPromoCodeList(new ArrayList<>(Arrays.asList(used)));
        user.setWeightOriginal("50 kg");
        MainActivity main = openProfile();

        assertEquals(Arrays.asList(UserInfoCard.class, FreeVoice.class, WeeklyStatsCard.class, Spacer.class),
                cardClasses(main));
    }

    /**
     * Opens the profile through its tab and idles, so the adapter is filled before cardClasses or
     * texts reads it.
     */
    private MainActivity openProfile() {
        MainActivity main = TestSupport.startMain(user);
        main.findViewById(R.id.navProfile_item).performClick();
        TestSupport.idle();
        return main;
    }

    private static List<Class<?>> cardClasses(MainActivity main) {
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        List<Class<?>> classes = new ArrayList<>();
        for (Object card : profile.getMainAdapter().getArrayList()) {
            classes.add(card.getClass());
        }
        return classes;
    }

    /** The texts of the views with this id on the cards on screen. */
    private static List<String> texts(MainActivity main, int id) {
        RecyclerView list = main.findViewById(R.id.profile_recyclerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a view of this id are skipped, so the result has one entry per matching
            // card.
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
