/*
 * Tests the BIN checker screen, which BinToolActivity shows when its tool extra is checker.
 * check() types a BIN and taps the button; the lookup goes to the local card API that
 * TestSupport.startServer serves, and the answer lands on the main thread later. Each test
 * therefore waits with idleUntil or stepUntil before reading the result views. The controller is
 * kept so that one test can tear the activity down while a lookup is still pending.
 */
package com.obvedex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvedex.Utils.Utils;
import com.obvedex.ui.Activities.BinToolActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BinCheckerTest {

    private ActivityController<BinToolActivity> controller;
    private BinToolActivity activity;

    @Before
    public void openChecker() throws Exception {
        TestSupport.startServer();
        controller = Robolectric.buildActivity(BinToolActivity.class, new Intent().putExtra("tool", "checker")).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns respText without waiting, so callers must idle until it shows before reading its
     * text or color.
     */
    private TextView check(String bin) {
        ((EditText) activity.findViewById(R.id.bin_edit_text)).setText(bin);
        activity.findViewById(R.id.btnLayout).performClick();
        return activity.findViewById(R.id.respText);
    }

    @Test
    public void knownBinShowsDetailsWithNaForBlanksAndResetClears() throws Exception {
        TextView respText = check("465901");
        TestSupport.idleUntil(() -> respText.getVisibility() == View.VISIBLE);
        assertEquals("465901 IS A VALID BIN.", respText.getText().toString());
        assertEquals(activity.getColor(R.color.colorGreen), respText.getCurrentTextColor());
        // Every detail field is gathered in screen order. Fields the API leaves blank, here level
        // and contact, must show N/A rather than an empty string.
        String[] shown = {text(R.id.bincodeValue), text(R.id.binBankValue), text(R.id.binBrandValue), text(R.id.binTypeValue),
                text(R.id.binLevelValue), text(R.id.binIsoValue), text(R.id.binIso2Value), text(R.id.binIso3Value),
                text(R.id.binWebsiteValue), text(R.id.binContactValue)};
        assertEquals("[465901, Albion Savings, VISA, DEBIT, N/A, United Kingdom, GB, GBR, www.albion-savings.example, N/A]",
                java.util.Arrays.toString(shown));

        // Reset must empty the input and hide the whole output block. The second lookup then shows
        // its blank website as N/A and its contact number as given.
        activity.findViewById(R.id.btnLayoutReset).performClick();
        assertEquals("", text(R.id.bin_edit_text));
        assertEquals(View.GONE, activity.findViewById(R.id.outputLayout).getVisibility());
        TextView again = check("601127");
        TestSupport.idleUntil(() -> again.getText().toString().startsWith("601127"));
        assertEquals("N/A", text(R.id.binWebsiteValue));
        assertEquals("+1-555-0105", text(R.id.binContactValue));
    }

    @Test
    public void unknownBinShowsRedLine() throws Exception {
        TextView respText = check("999999");
        TestSupport.idleUntil(() -> respText.getVisibility() == View.VISIBLE);
        assertEquals("THE BIN THAT YOU ENTERED DO NOT EXIST IN OUR DATABASE.", respText.getText().toString());
        assertEquals(activity.getColor(R.color.red), respText.getCurrentTextColor());
        assertEquals(View.GONE, activity.findViewById(R.id.outputLayout).getVisibility());
    }

    @Test
    public void answerAfterLeavingIsIgnored() throws Exception {
        check("465901");
        // stepUntil runs one looper task at a time, so it stops as soon as the progress bar shows
        // and before the answer is handled. The activity is then destroyed and idleFor lets the
        // answer arrive; with no assertions, the test passes as long as nothing throws.
        TestSupport.stepUntil(() -> activity.findViewById(R.id.ProgressBar_main).getVisibility() == View.VISIBLE);
        controller.pause().stop().destroy();
        TestSupport.idleFor(1000);
    }

    @Test
    public void shortBinAndUnreachableApiShowTheErrorDialog() throws Exception {
        check("12345");
        assertEquals("Please enter valid 6 digit BIN", TestSupport.errorMessage());
        // startServer sets BASE_URL again in every @Before, so pointing it here at an address the
        // lookup is expected to fail against does not carry into other tests.
        Utils.BASE_URL = "http://127.0.0.1:1/";
        check("465901");
        TestSupport.idleUntil(() -> "No Internet connection.".equals(TestSupport.latestMessage()));
    }
}
