/*
 * Checks that every entry of Home's category grid and of its drawer starts a screen that survives
 * setup, starting from the signed-in session that Screens.signedIn builds. Failures are collected
 * and compared with an empty list at the end, so one run reports every broken screen at once
 * instead of stopping at the first.
 */
package com.quariro.amany.target.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Home opens every category screen and every drawer screen of the agent. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    Home home;

    @Before
    public void setUp() {
        home = Screens.signedIn();
    }

    @Test
    public void everyCategoryOpens() throws Exception {
        RecyclerView grid = home.findViewById(R.id.recycle_home);
        List<String> failed = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            grid.measure(0, 0);
            // Forces a layout so row i has a holder, as in Screens.fromHome.
            grid.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            holder.itemView.findViewById(R.id.cardRecycle).performClick();
            // Read right after the click, because the start is recorded synchronously; get removes
            // it, so each iteration sees only its own start.
            Intent next = shadowOf(home).getNextStartedActivity();
            try {
                Activity screen = Screens.open(next);
                // A screen that finishes itself during setup counts as a failure too.
                assertFalse(screen.isFinishing());
            } catch (Throwable e) {
                failed.add(next.getComponent().getShortClassName() + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void everyDrawerScreenOpens() throws Exception {
        ListView menu = home.findViewById(R.id.nav_home);
        List<String> failed = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Passes a null view, with i as both position and id, as Screens.fromDrawer does.
            menu.performItemClick(null, i, i);
            Intent next = shadowOf(home).getNextStartedActivity();
            try {
                Screens.open(next);
            } catch (Throwable e) {
                failed.add(next.getStringExtra("k") + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }
}
