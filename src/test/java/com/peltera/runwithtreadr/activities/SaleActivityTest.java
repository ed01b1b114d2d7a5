/*
 * Opens a sale from its home-page card and checks what SaleActivity lists and does. The test
 * stores a sale naming two skus and a voice with a sample archive, starts MainActivity, taps the
 * sale card and builds SaleActivity from the intent started for request 10016. It finds the sale
 * row whose play button is visible, plays that row's sample and taps buy. The buy leaves the
 * activity open and adds no purchase to the user.
 */
package com.peltera.runwithtreadr.activities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.data.User;
import com.peltera.runwithtreadr.viewholders.SaleItemViewHolder;
import com.peltera.runwithtreadr.viewholders.SaleViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sale card opens the sale, which lists its items, plays a voice's sample and sells unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SaleActivityTest {

    private static final String EMAIL = "ann@example.com";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void saleCardListsTheSaleItemsPlaysASampleAndABuyEndsUnpaid() {
        Map<String, Object> sale = new HashMap<>();
        sale.put("title", "Spring sale");
        sale.put("description", "Half price");
        sale.put("startDate", "");
        sale.put("expiryDate", "");
        // The sale list is expected to show one row per sku, two here.
        sale.put("skuList", List.of("month_12_sale", "voice_anna_sale"));
        sale.put("active", true);
        TestSupport.put("collectionSales/spring", sale);
        // The only voice document, with a sampleUrl; its row is the one expected to show a play
        // button.
        TestSupport.put("collectionVoices/anna", Map.of("title", "Anna", "sku", "voice_anna", "active", true,
                "url", "gs://voices/voice_anna.zip", "sampleUrl", "gs://voices/voice_anna_samples.zip"));
        MainActivity main = TestSupport.startMain(TestSupport.registeredUser(EMAIL));

        // the sale card follows the spacer and the TreadRize card
        RecyclerView.ViewHolder card = TestSupport.row(main.findViewById(R.id.main_recyclerView), 2);
        assertTrue(card instanceof SaleViewHolder);
        card.itemView.findViewById(R.id.main_cardLayout).performClick();
        // Robolectric records the intent instead of starting SaleActivity, so the activity is
        // built by hand from that intent.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10016, started.requestCode);
        SaleActivity saleActivity = Robolectric.buildActivity(SaleActivity.class, started.intent).setup().get();
        TestSupport.idle();

        RecyclerView list = saleActivity.findViewById(R.id.sale_recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        SaleItemViewHolder voice = null;
        // Keeps the last row whose play button is visible; a row without a sample is expected to
        // hide its button.
        for (int position = 0; position < 2; position++) {
            SaleItemViewHolder row = (SaleItemViewHolder) TestSupport.row(list, position);
            if (row.playButton.getVisibility() == View.VISIBLE) {
                voice = row;
            }
        }
        // only the voice has a sample
        assertNotNull(voice);
        voice.playButton.performClick();
        TestSupport.idle();
        // Being selected marks the sample as playing.
        assertTrue(voice.playButton.isSelected());

        voice.buyButton.performClick();
        TestSupport.idle();
        // The buy finishes nothing and stores no purchase for the user.
        assertFalse(saleActivity.isFinishing());
        assertTrue(TestSupport.get("collectionUsers/" + EMAIL, User.class).getPurchasesList().isEmpty());
    }
}
