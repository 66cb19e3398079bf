/*
 * Tests the history screen over batches saved by real generation runs. The BASIC and ADVANCE forms
 * are driven through TestSupport, and the test waits until the saved rows appear. The history
 * screen and ShowResponseActivity are then opened to check listing, reopening, copying,
 * downloading and deleting. ShowResponseActivity gets one saved ResponseData under the dataCard
 * extra, so its output is compared against the cards the generating run returned.
 */
package com.obvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obvedex.Database.ResponseData;
import com.obvedex.Model.BasicCardModel;
import com.obvedex.Model.CardModel;
import com.obvedex.ui.Activities.HistoryScreenActivity;
import com.obvedex.ui.Activities.HomePageActivity;
import com.obvedex.ui.Activities.ShowResponseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void startWithNoHistory() throws Exception {
        // startServer supplies the brand, country and bank lists the ADVANCE form needs, and
        // freshState makes each test begin with an empty history.
        TestSupport.startServer();
        TestSupport.freshState();
    }

    @Test
    public void listsSavedBatchesOpensOneAndDeletesAll() throws Exception {
        HomePageActivity home = Robolectric.setupActivity(HomePageActivity.class);
        List<BasicCardModel> cards = (List<BasicCardModel>) TestSupport.generateBasic(home, "411111", "PIPE").getSerializableExtra("dataCard");
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The empty CVV argument leaves that field blank, and generateAdvance waits until the form
        // starts its results screen.
        TestSupport.generateAdvance(home, "VISA", "Germany", "Bavaria Kredit", "", "TEXT");
        TestSupport.idleUntil(() -> TestSupport.history().size() == 2);

        HistoryScreenActivity history = Robolectric.setupActivity(HistoryScreenActivity.class);
        RecyclerView list = history.findViewById(R.id.historyList);
        // Both the adapter count and the laid-out child count must reach two, because rows are
        // read below as on-screen views.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        // The later ADVANCE batch is listed first, so the basic batch, category 1, is the second
        // row.
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().contains("BRAND: VISA"));
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals("1", ((ResponseData) opened.getSerializableExtra("dataCard")).getCategory_resp());

        ShowResponseActivity saved = Robolectric.buildActivity(ShowResponseActivity.class, opened).setup().get();
        assertEquals(10, ((RecyclerView) saved.findViewById(R.id.recyclerviewCard)).getAdapter().getItemCount());
        saved.findViewById(R.id.copyBtn).performClick();
        BasicCardModel first = cards.get(0);
        // The surrounding newlines make the first card's pipe line match a whole line of the
        // copied text.
        assertTrue(TestSupport.clipboard().contains("\n" + first.getCardNum() + "|" + first.getExpMonth() + "|" + first.getExpYear() + "|" + first.getCardCvv() + "\n"));

        // Delete all must clear both the list and the table: the placeholder shows, the adapter is
        // empty and history() reads no rows.
        shadowOf(history).clickMenuItem(R.id.action_deleteall);
        TestSupport.idleUntil(() -> history.nodataLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, TestSupport.history().size());
    }

    @Test
    public void advanceBatchesReopenWithTheirCardsAndText() throws Exception {
        HomePageActivity home = Robolectric.setupActivity(HomePageActivity.class);
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // A copy, as the fragment refills its list for the next batch.
        List<CardModel> cards = new ArrayList<>((List<CardModel>) TestSupport.generateAdvance(home, "VISA", "Germany", "Bavaria Kredit", "", "TEXT")
                .getSerializableExtra("dataCard"));
        // Generating again with only the format changed saves a second batch. history() returns it
        // first, so index 1 holds the TEXT batch and index 0 the XML one.
        TestSupport.regenerate(home, "XML");
        TestSupport.idleUntil(() -> TestSupport.history().size() == 2);
        List<ResponseData> saved = TestSupport.history();

        ShowResponseActivity text = Robolectric.buildActivity(ShowResponseActivity.class, new Intent().putExtra("dataCard", saved.get(1))).setup().get();
        text.findViewById(R.id.copyBtn).performClick();
        assertTrue(TestSupport.clipboard().contains("CARD NUMBER\t: " + cards.get(0).getCardNumber() + "\n"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        text.findViewById(R.id.downloadBtn).performClick();
        File[] files = new File(Environment.getExternalStorageDirectory(), "ObveDex").listFiles();
        // The downloaded text must contain the fifth card too, not only the first, with the same
        // tab-separated label as the copy.
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("CARD NUMBER\t: " + cards.get(4).getCardNumber() + "\n"));

        ShowResponseActivity xml = Robolectric.buildActivity(ShowResponseActivity.class, new Intent().putExtra("dataCard", saved.get(0))).setup().get();
        String shown = ((TextView) xml.findViewById(R.id.textOutput)).getText().toString();
        assertTrue(shown.contains("<CardNumber>"));
        xml.findViewById(R.id.copyBtn).performClick();
        // For an XML batch the copy must contain the exact text shown in textOutput.
        assertTrue(TestSupport.clipboard().contains(shown));
    }

    @Test
    public void emptyHistoryShowsThePlaceholder() throws Exception {
        HistoryScreenActivity history = Robolectric.setupActivity(HistoryScreenActivity.class);
        // With no rows the placeholder must become visible and the list must be hidden with GONE.
        TestSupport.idleUntil(() -> history.findViewById(R.id.nodataLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, history.findViewById(R.id.historyList).getVisibility());
    }
}
