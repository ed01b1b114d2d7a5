/*
 * Registers users and puts three shared runs, one with a positive review, then starts MainActivity
 * as a separate account and opens the shared tab through openShared. The toolbar menu taken in
 * setUp is used to sort and to open the filter dialog. names() reads each run row by adapter
 * position through TestSupport.row, skipping the first and last items.
 */
package com.peltera.runwithtreadr.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.peltera.runwithtreadr.R;
import com.peltera.runwithtreadr.TestSupport;
import com.peltera.runwithtreadr.activities.MainActivity;
import com.peltera.runwithtreadr.data.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The community's shared runs, sorted and filtered from the toolbar menu. */
@RunWith(RobolectricTestRunner.class)
public class SharedRunsFragmentTest {

    private MainActivity main;
    private Menu menu;

    @Before
    public void setUp() {
        TestSupport.reset();
        User bob = TestSupport.registeredUser("bob@example.com");
        User carl = TestSupport.registeredUser("carl@example.com");
        TestSupport.put("collectionUsers/bob@example.com", bob);
        TestSupport.putSharedRun("r1", bob, "Alpha");
        // Only this run has a review, a positive one, so it comes first under the default
        // top-rating order.
        TestSupport.putSharedRun("r2", bob, "Zulu", TestSupport.review(carl, true, ""));
        TestSupport.putSharedRun("r3", carl, "Mid");
        main = TestSupport.startMain(TestSupport.registeredUser("ann@example.com"));
        menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    private void openShared() {
        main.findViewById(R.id.navShared_item).performClick();
        TestSupport.idle();
    }

    @Test
    public void topRatingsComeFirstUntilAnotherSortIsChosenWhichIsKept() {
        // The sort item shows only while the shared page is open.
        assertFalse(menu.findItem(R.id.sort_item).isVisible());
        openShared();
        assertTrue(menu.findItem(R.id.sort_item).isVisible());
        assertEquals("Zulu", names().get(0));

        menu.performIdentifierAction(R.id.sortRunName_item, 0);
        TestSupport.idle();
        assertEquals(List.of("Alpha", "Mid", "Zulu"), names());
        // Choosing the name sort stores 0 under sharedRunsSorterPref; the lookup's default of 3
        // would show if nothing had been written.
        assertEquals(0, main.getSharedPreferences("TreadR_Prefs", Context.MODE_PRIVATE).getInt("sharedRunsSorterPref", 3));

        main.findViewById(R.id.navHome_item).performClick();
        // Going home and back keeps the name order instead of returning to top ratings.
        openShared();
        assertEquals(List.of("Alpha", "Mid", "Zulu"), names());
    }

    @Test
    public void filterKeepsTheMatchingRunsAndClearShowsAllAgain() {
        openShared();
        Dialog filter = openFilter();
        ((TextInputLayout) filter.findViewById(R.id.author_InputLayout)).getEditText().setText("BOB");
        filter.findViewById(R.id.filter_button).performClick();
        TestSupport.idle();
        // The uppercase author text still matches the first user's two runs, which stay in rating
        // order with the reviewed run first.
        assertEquals(List.of("Zulu", "Alpha"), names());

        filter = openFilter();
        // The dialog keeps the last filter text, and clearing it brings back all three runs.
        assertEquals("BOB", ((TextInputLayout) filter.findViewById(R.id.author_InputLayout)).getEditText().getText().toString());
        filter.findViewById(R.id.clear_button).performClick();
        TestSupport.idle();
        assertEquals(3, names().size());
    }

    private Dialog openFilter() {
        menu.performIdentifierAction(R.id.filter_item, 0);
        TestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The run names on the page, between its two spacers. */
    private List<String> names() {
        RecyclerView list = main.findViewById(R.id.runs_recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getItemCount() - 1; i++) {
            names.add(((TextView) TestSupport.row(list, i).itemView.findViewById(R.id.runName_textView)).getText().toString());
        }
        return names;
    }
}
