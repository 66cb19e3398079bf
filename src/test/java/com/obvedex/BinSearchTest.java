/*
 * Tests the BIN search screen, where the country, brand, bank and BIN dropdowns are each filled
 * from the local card API after the one before is chosen. TestSupport.choose waits for a field's
 * list, records it, sets the value and calls the item-click listener as a tap would. The list it
 * returns shows how the earlier choice narrowed it. Find then looks up the chosen BIN and fills
 * the detail views.
 */
package com.obvedex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.obvedex.ui.Activities.BinToolActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BinSearchTest {

    private ActivityController<BinToolActivity> controller;
    private BinToolActivity activity;
    private AutoCompleteTextView country, brand, bank, bin;

    @Before
    public void openSearch() throws Exception {
        TestSupport.startServer();
        controller = Robolectric.buildActivity(BinToolActivity.class, new Intent().putExtra("tool", "search")).setup();
        activity = controller.get();
        country = activity.findViewById(R.id.countrydropdown);
        brand = activity.findViewById(R.id.branddropdown);
        bank = activity.findViewById(R.id.bankbdropdown);
        bin = activity.findViewById(R.id.bindropdown);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void eachChoiceNarrowsTheNextAndFindShowsTheBin() throws Exception {
        TestSupport.choose(country, "United States");
        // Example: with United States chosen, the brand list has four entries; choosing VISA
        // leaves two banks, and choosing one of those leaves two BINs.
        assertEquals("[AMERICAN EXPRESS, DISCOVER, MASTERCARD, VISA]", TestSupport.choose(brand, "VISA").toString());
        assertEquals("[Harbor Trust, Northwind Bank]", TestSupport.choose(bank, "Northwind Bank").toString());
        assertEquals("[414720, 427533]", TestSupport.choose(bin, "427533").toString());
        activity.findViewById(R.id.btnLayout).performClick();
        TestSupport.idleUntil(() -> activity.findViewById(R.id.outputLayout).getVisibility() == View.VISIBLE);
        assertEquals("427533", text(R.id.bincodeValue));
        assertEquals("Northwind Bank", text(R.id.binBankValue));
        assertEquals("GOLD", text(R.id.binLevelValue));
        assertEquals("USA", text(R.id.binIso3Value));

        activity.findViewById(R.id.btnLayoutReset).performClick();
        // Reset must clear all four fields, checked at once by joining their text, and hide the
        // result block.
        assertEquals("", country.getText().toString() + brand.getText() + bank.getText() + bin.getText());
        assertEquals(View.GONE, activity.findViewById(R.id.outputLayout).getVisibility());
    }

    @Test
    public void answerAfterLeavingIsIgnored() throws Exception {
        TestSupport.choose(country, "Canada");
        // Choosing a country alone starts a request, and the visible progress bar shows it is
        // still pending when the activity is destroyed.
        TestSupport.stepUntil(() -> activity.findViewById(R.id.ProgressBar_main).getVisibility() == View.VISIBLE);
        controller.pause().stop().destroy();
        TestSupport.idleFor(1000);
    }

    @Test
    public void brandBeforeCountryShowsTheErrorDialog() throws Exception {
        // Brand depends on country, so tapping it first must show the error dialog.
        brand.performClick();
        assertEquals("Please select Country", TestSupport.errorMessage());
    }
}
