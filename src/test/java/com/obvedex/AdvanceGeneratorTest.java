/*
 * Robolectric tests of the ADVANCE generator on the home screen's second tab, run against the
 * server that TestSupport starts. They check the cards returned for a brand, country and bank, the
 * history row each batch leaves, and the results screen's list, copy and permission-gated
 * download. They also cover the tab's own copy and download of the last batch, JSON and XML
 * output, recovery when the server hangs up, and the form's error dialogs. Each test starts from
 * startServer, freshState and a newly set-up HomePageActivity.
 */
package com.obvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obvedex.Database.ResponseData;
import com.obvedex.Model.CardModel;
import com.obvedex.Utils.Utils;
import com.obvedex.ui.Activities.GeneratedResponseActivity;
import com.obvedex.ui.Activities.HomePageActivity;
import com.obvedex.ui.Fragments.AdvanceCardFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdvanceGeneratorTest {

    private HomePageActivity home;

    @Before
    public void openAdvanceTab() throws Exception {
        TestSupport.startServer();
        TestSupport.freshState();
        // Tab index 1 is AdvanceCardFragment, by TabAdapter's position rule.
        home = Robolectric.setupActivity(HomePageActivity.class);
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
    }

    private static void grantStorage() {
        // Granted on the shadow application so the next download click saves instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Downloads, checks the saved file holds the text, and opens it through the app's FileProvider. */
    private static void downloadAndOpen(View downloadBtn, String text) throws Exception {
        downloadBtn.performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "ObveDex").listFiles();
        // Exactly one file is expected, so the ObveDex folder must hold nothing else; the delete
        // at the end keeps it that way for later downloads.
        assertEquals(1, saved.length);
        assertTrue(new String(Files.readAllBytes(saved[0].toPath())).contains(text));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonopen).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser wraps the real view intent in EXTRA_INTENT; its data must be a content URI
        // under the app's provider authority, not a file path.
        Uri file = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("content://com.obvedex.provider", file.getScheme() + "://" + file.getAuthority());
        saved[0].delete();
    }

    @Test
    public void textBatchIsListedSavedCopiedAndDownloaded() throws Exception {
        // VISA in the United States with a fixed CVV "123" and TEXT output; the returned intent is
        // the one later fed to GeneratedResponseActivity.
        Intent intent = TestSupport.generateAdvance(home, "VISA", "United States", "Northwind Bank", "123", "TEXT");
        assertEquals("advance", intent.getStringExtra("type"));
        List<CardModel> cards = (List<CardModel>) intent.getSerializableExtra("dataCard");
        // Five cards, the first value of Utils.quantityAdvance.
        assertEquals(5, cards.size());
        for (CardModel card : cards) {
            // Each number is one of two six-digit BINs plus ten digits, 16 in all, and must pass
            // the Luhn check.
            assertTrue(card.getCardNumber().matches("(414720|427533)\\d{10}"));
            assertTrue(TestSupport.luhnValid(card.getCardNumber()));
            assertEquals("123|Northwind Bank|VISA", card.getCVV() + "|" + card.getBank() + "|" + card.getIssuingNetwork());
        }
        // The history insert runs in the background, so the test waits for the row rather than
        // reading at once.
        TestSupport.idleUntil(() -> TestSupport.history().size() == 1);
        ResponseData saved = TestSupport.history().get(0);
        // ADVANCE rows carry category "2", the format as respType and the brand, not a BIN, in
        // bin_num.
        assertEquals("2|TEXT|VISA", saved.getCategory_resp() + "|" + saved.getRespType() + "|" + saved.getBin_num());

        GeneratedResponseActivity results = Robolectric.buildActivity(GeneratedResponseActivity.class, intent).setup().get();
        assertEquals(5, ((RecyclerView) results.findViewById(R.id.recyclerviewCard)).getAdapter().getItemCount());
        results.findViewById(R.id.copyBtn).performClick();
        // Copy must put exactly generateNoteOnSDAdv's text on the clipboard, one "LABEL\t: value"
        // line per field.
        assertEquals(results.generateNoteOnSDAdv(cards), TestSupport.clipboard());
        assertTrue(TestSupport.clipboard().contains("CARD NUMBER\t: " + cards.get(4).getCardNumber() + "\n"));

        results.findViewById(R.id.downloadBtn).performClick();
        // Without the permission the first click only requests WRITE_EXTERNAL_STORAGE; the real
        // download follows the grant.
        assertTrue(shadowOf(results).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        grantStorage();
        downloadAndOpen(results.findViewById(R.id.downloadBtn), cards.get(0).getCardNumber());
    }

    @Test
    public void tabsOwnCopyAndDownloadActOnTheLastResult() throws Exception {
        List<CardModel> cards = (List<CardModel>) TestSupport.generateAdvance(home, "MASTERCARD", "United Kingdom", "Thames Crown Bank", "", "TEXT")
                .getSerializableExtra("dataCard");
        // Only the home tab is used here: its copy acts on card 0 and its download on card 4 of
        // the batch just generated.
        View page = TestSupport.page(home, AdvanceCardFragment.class);
        page.findViewById(R.id.copyBtn).performClick();
        assertTrue(TestSupport.clipboard().contains("CARD NUMBER\t: " + cards.get(0).getCardNumber() + "\n"));
        grantStorage();
        downloadAndOpen(page.findViewById(R.id.downloadBtn), cards.get(4).getCardNumber());
    }

    @Test
    public void jsonShowsTheArrayAndXmlShowsXml() throws Exception {
        GeneratedResponseActivity json = Robolectric.buildActivity(GeneratedResponseActivity.class,
                TestSupport.generateAdvance(home, "MASTERCARD", "United Kingdom", "Albion Savings", "", "JSON")).setup().get();
        EditText textOutput = json.findViewById(R.id.textOutput);
        // A positive height means the text output is laid out and visible for JSON.
        assertTrue(textOutput.getHeight() > 0);
        String text = textOutput.getText().toString();
        JSONArray array = new JSONArray(text);
        assertEquals(5, array.length());
        assertTrue(array.getJSONObject(0).getString("CardNumber").startsWith("222345"));
        // Expiry is a two-digit month, a slash and a four-digit year.
        assertTrue(array.getJSONObject(0).getString("Expiry").matches("\\d{2}/\\d{4}"));
        json.findViewById(R.id.copyBtn).performClick();
        assertEquals(text, TestSupport.clipboard());

        GeneratedResponseActivity xml = Robolectric.buildActivity(GeneratedResponseActivity.class,
                TestSupport.regenerate(home, "XML")).setup().get();
        // XML output uses the same field names as element names.
        assertTrue(((EditText) xml.findViewById(R.id.textOutput)).getText().toString().contains("<CardNumber>222345"));
    }

    @Test
    public void lostConnectionLiftsTheProgressOverlay() throws Exception {
        View page = TestSupport.page(home, AdvanceCardFragment.class);
        TestSupport.choose(page.findViewById(R.id.branddropdown), "VISA");
        TestSupport.choose(page.findViewById(R.id.countrydropdown), "Canada");
        TestSupport.choose(page.findViewById(R.id.bankbdropdown), "Maple Leaf Credit");
        AtomicInteger connections = new AtomicInteger();
        // Port 0 takes any free port; the thread accepts and at once closes each connection,
        // counting them, until the socket closes at the end of the try block and accept throws.
        try (ServerSocket hangsUp = new ServerSocket(0)) {
            new Thread(() -> {
                try {
                    while (true) {
                        hangsUp.accept().close();
                        connections.incrementAndGet();
                    }
                } catch (IOException closed) {
                }
            }).start();
            // ApiUtils reads BASE_URL each time it builds a client, and InternetCheck parses it
            // for host and port, so both now reach the socket that hangs up.
            Utils.BASE_URL = "http://127.0.0.1:" + hangsUp.getLocalPort() + "/";
            page.findViewById(R.id.btnLayout).performClick();
            // The connectivity check connects first, then the card request.
            TestSupport.idleUntil(() -> connections.get() >= 2 && page.findViewById(R.id.ProgressBar_main).getVisibility() == View.GONE
                    && (home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        }
    }

    @Test
    public void formErrorsShowTheErrorDialog() throws Exception {
        View page = TestSupport.page(home, AdvanceCardFragment.class);
        TestSupport.choose(page.findViewById(R.id.branddropdown), "VISA");
        TestSupport.choose(page.findViewById(R.id.countrydropdown), "Canada");
        ((EditText) page.findViewById(R.id.et_cvv)).setText("12");
        page.findViewById(R.id.btnLayout).performClick();
        // The two-digit CVV is reported though no bank is chosen, so the CVV check runs before the
        // bank check.
        assertEquals("Please enter valid 3 digit CVV", TestSupport.errorMessage());
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) page.findViewById(R.id.et_cvv)).setText("");
        // "SELECT BANK" is the bank field's unchosen text, which the bank check treats as missing.
        assertEquals("SELECT BANK", ((AutoCompleteTextView) page.findViewById(R.id.bankbdropdown)).getText().toString());
        page.findViewById(R.id.btnLayout).performClick();
        assertEquals("Please select Bank", TestSupport.errorMessage());
    }
}
