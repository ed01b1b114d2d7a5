/*
 * Checks the news page that MainActivity shows from stored news items. One test stores two active
 * items in reverse order plus one inactive item. It expects the two active ones, sorted, and the
 * no-news text hidden. A details link to an ordinary page starts a browser view, and the feedback
 * link opens an AlertDialog titled with the news title. The other test opens the page with no
 * stored news and expects the no-news text and no cards.
 */
package com.peltera.runwithtreadr.viewholders;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.News;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news page, its details links to the browser and to the feedback dialog. */
@RunWith(RobolectricTestRunner.class)
public class NewsViewHolderTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void detailsOpenTheBrowserOrTheFeedbackDialog() {
        // Stored before item 1 so the asserted order comes from the order numbers (set equal to
        // the ids) and not from insertion.
        TestSupport.put("collectionNews/2", news(2, "Tell us", "https://doorbell.io/feedback"));
        TestSupport.put("collectionNews/1", news(1, "New runs", "https://example.com/news/1"));
        News hidden = news(3, "Old news", "https://example.com/news/3");
        hidden.setActive(false);
        TestSupport.put("collectionNews/3", hidden);
        MainActivity main = openNews();

        List<View> cards = cards(main);
        // Sorted by order number: item 1 comes before item 2, and inactive item 3 is left out.
        assertEquals(Arrays.asList("New runs", "Tell us"), Arrays.asList(title(cards.get(0)), title(cards.get(1))));
        assertEquals(2, cards.size());
        assertFalse(main.findViewById(R.id.noNews_textView).isShown());

        cards.get(0).findViewById(R.id.newsMoreDetails_textView).performClick();
        // An ordinary details URL is sent to the system as an ACTION_VIEW intent with the URL as
        // its data.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news/1", browser.getDataString());

        cards.get(1).findViewById(R.id.newsMoreDetails_textView).performClick();
        TestSupport.idle();
        // The feedback URL opens an in-app dialog titled with the news title, not a browser.
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        assertEquals("Tell us", shadowOf(feedback).getTitle().toString());
    }

    @Test
    public void withoutNewsThePageSaysSo() {
        MainActivity main = openNews();
        assertTrue(main.findViewById(R.id.noNews_textView).isShown());
        assertEquals(0, cards(main).size());
    }

    private static MainActivity openNews() {
        MainActivity main = TestSupport.startMain(TestSupport.registeredUser("ann@example.com"));
        main.findViewById(R.id.navNews_item).performClick();
        TestSupport.idle();
        return main;
    }

    private static News news(int id, String title, String detailsUrl) {
        News news = new News();
        news.setId(id);
        news.setOrderNumber(id);
        news.setTitle(title);
        news.setDescription("About " + title);
        // Details are shown and an active flag is set on every item, so only the one test item
        // marked inactive is filtered out.
        news.setShowDetails(true);
        news.setDetails("More");
        news.setDetailsUrl(detailsUrl);
        news.setActive(true);
        return news;
    }

    private static List<View> cards(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.news_recyclerView);
        List<View> cards = new ArrayList<>();
        // Counts the RecyclerView's laid-out child views rather than the adapter's items, so it
        // measures the cards actually on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            cards.add(list.getChildAt(i));
        }
        return cards;
    }

    private static String title(View card) {
        return ((TextView) card.findViewById(R.id.newsTitle_textView)).getText().toString();
    }
}
