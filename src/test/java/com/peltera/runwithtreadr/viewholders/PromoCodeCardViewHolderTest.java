/*
 * Drives the profile screen's promo-code card through Robolectric. The test stores a user holding
 * one used and one unused code, starts MainActivity and switches to the profile tab. It finds the
 * card's row in the profile adapter, opens the card's dialog and redeems the only code listed
 * there. It then checks three results: the dialog closes, the stored user now has that code marked
 * used, and a VIEW intent carries the code to the store's redeem link.
 */
package com.peltera.runwithtreadr.viewholders;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.PromoCode;
import com.peltera.runwithtreadr.data.PromoCodeCard;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.fragments.ProfileFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile's promo-code card lists the unused codes; redeeming one marks it used and opens
 * the store's redeem link.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeCardViewHolderTest {

    private static final String EMAIL = "ann@example.com";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void redeemingACodeMarksItUsedAndOpensTheStore() {
        User user = TestSupport.registeredUser(EMAIL);
        // The order of this list matters: FREE2 sits at index 1, which is the index read back from
        // storage after the redeem.
        user.setPromoCodeList(Arrays.asList(promoCode("USED1", true), promoCode("FREE2", false)));
        MainActivity main = TestSupport.startMain(user);
        main.findViewById(R.id.navProfile_item).performClick();
        // Lets the switch to the profile fragment settle before its fragment and adapter are
        // looked up.
        TestSupport.idleFor(1000);
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The scan finds the card by type instead of assuming its index. If no PromoCodeCard is
        // present, get runs past the end and throws IndexOutOfBoundsException.
        int position = 0;
        while (!(profile.getMainAdapter().getArrayList().get(position) instanceof PromoCodeCard)) position++;
        TestSupport.row(main.findViewById(R.id.profile_recyclerView), position).itemView.findViewById(R.id.redeem_textView).performClick();
        TestSupport.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView codes = dialog.findViewById(R.id.codes_recyclerView);
        // One row for two codes, because USED1 is already used and is left out of the dialog.
        assertEquals(1, codes.getAdapter().getItemCount());
        PromoCodeViewHolder row = (PromoCodeViewHolder) TestSupport.row(codes, 0);
        assertEquals("Code FREE2", row.title.getText().toString());
        row.redeemButton.performClick();
        TestSupport.idle();

        assertFalse(dialog.isShowing());
        // Reads the saved user back, and index 1 is FREE2.
        assertTrue(TestSupport.get("collectionUsers/" + EMAIL, User.class).getPromoCodeList().get(1).isUsed());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/redeem?code=FREE2"), store.getData());
    }

    /**
     * Builds a code titled "Code " plus the code, with its expiry 86,400,000 ms (one day) after
     * now.
     */
    private static PromoCode promoCode(String code, boolean used) {
        PromoCode promoCode = new PromoCode();
        promoCode.setCode(code);
        promoCode.setTitle("Code " + code);
        promoCode.setDescription("A month free");
        promoCode.setExpiry(System.currentTimeMillis() + 86400000L);
        promoCode.setUsed(used);
        return promoCode;
    }
}
