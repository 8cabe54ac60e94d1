/*
 * Opens OneCardActivity, clicks its makanabyn button and expects a "success" toast, with an image
 * entry as the first line in the shared printer log.
 */
package com.quariro.amany.target.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quariro.amany.target.R;
import com.quariro.amany.target.printer_type2.OneCardActivity;
import com.quariro.amany.target.printer_type2.Printer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The built-in printer's test page (OneCardActivity). */
@RunWith(RobolectricTestRunner.class)
public class BuiltInPrinterTest {

    @Test
    public void testPagePrintsTheLogo() {
        // The printer log is a shared singleton, so it is cleared first to make get(0) this page's
        // first line.
        Printer.getInstance().clear();
        OneCardActivity screen = Robolectric.buildActivity(OneCardActivity.class).setup().get();
        screen.findViewById(R.id.makanabyn).performClick();
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        // The whole log is the failure message, so a miss shows what was printed instead.
        assertTrue(Printer.getInstance().printed().toString(), Printer.getInstance().printed().get(0).startsWith("[image "));
    }
}
