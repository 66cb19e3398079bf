/*
 * Tests the BASIC generator tab of the home screen from form to output. TestSupport.generateBasic
 * fills the BIN and format, taps generate and returns the intent the form started, and show()
 * opens that intent as the results screen. Each test checks one output path: the listed and saved
 * PIPE batch, the JSON and XML text, the BIN length error, and the written CSV file. The @Before
 * step clears the database client and the FileProvider roots before the home screen opens, so
 * every test counts its history from zero.
 */
package com.obvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.obvedex.Database.ResponseData;
import com.obvedex.Model.BasicCardModel;
import com.obvedex.ui.Activities.GeneratedResponseActivity;
import com.obvedex.ui.Activities.HomePageActivity;
import com.obvedex.ui.Fragments.BasicCardFragment;

import org.json.JSONArray;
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
public class BasicGeneratorTest {

    private HomePageActivity home;

    @Before
    public void openHome() throws Exception {
        // Runs before the activity is built, so any database client the home screen or later
        // screens ask for is created for this test's application.
        TestSupport.freshState();
        home = Robolectric.setupActivity(HomePageActivity.class);
    }

    private GeneratedResponseActivity show(Intent intent) {
        // setup() drives the activity through create, start and resume, so its views and adapters
        // can be queried as soon as this returns.
        return Robolectric.buildActivity(GeneratedResponseActivity.class, intent).setup().get();
    }

    /** The lines of an export that match the pattern, i.e. its card lines between header and footer. */
    private static List<String> cardLines(String export, String pattern) {
        // String.matches needs the whole line to fit. A PIPE export with a header, ten card lines
        // and a footer therefore gives exactly ten matches for the pipe pattern.
        List<String> lines = new ArrayList<>();
        for (String line : export.split("\n")) {
            if (line.matches(pattern)) {
                lines.add(line);
            }
        }
        return lines;
    }

    @Test
    public void pipeBatchIsListedSavedAndCopied() throws Exception {
        Intent intent = TestSupport.generateBasic(home, "411111", "PIPE");
        assertEquals("basic", intent.getStringExtra("type"));
        // The batch travels as the dataCard serializable extra. Each of its ten numbers must keep
        // the six-digit BIN, add ten more digits and pass TestSupport's Luhn check.
        List<BasicCardModel> cards = (List<BasicCardModel>) intent.getSerializableExtra("dataCard");
        assertEquals(10, cards.size());
        for (BasicCardModel card : cards) {
            assertTrue(card.getCardNum().matches("411111\\d{10}"));
            assertTrue(TestSupport.luhnValid(card.getCardNum()));
        }
        GeneratedResponseActivity results = show(intent);
        RecyclerView list = results.findViewById(R.id.recyclerviewCard);
        assertEquals(10, list.getAdapter().getItemCount());
        // A child count above zero shows that rows were actually laid out, not only counted by the
        // adapter.
        assertTrue(list.getChildCount() > 0);

        // The batch is saved off the main thread, so the looper keeps running until exactly one
        // row exists. For a basic batch the saved category is 1, the type is the format name and
        // the BIN is kept as entered.
        TestSupport.idleUntil(() -> TestSupport.history().size() == 1);
        ResponseData saved = TestSupport.history().get(0);
        assertEquals("1|PIPE|411111", saved.getCategory_resp() + "|" + saved.getRespType() + "|" + saved.getBin_num());

        results.findViewById(R.id.copyBtn).performClick();
        String copied = TestSupport.clipboard();
        // The copied text must be wrapped in exactly the header and footer the activity builds.
        // Its first of ten card lines joins number, month, four-digit year and CVV with pipes, in
        // the batch's own order.
        assertTrue(copied.startsWith(results.addHeader()) && copied.endsWith(results.addFooter()));
        List<String> lines = cardLines(copied, "\\d{16}\\|\\d{2}\\|\\d{4}\\|\\d{3}");
        assertEquals(10, lines.size());
        assertEquals(cards.get(0).getCardNum() + "|" + cards.get(0).getExpMonth() + "|" + cards.get(0).getExpYear() + "|" + cards.get(0).getCardCvv(), lines.get(0));
    }

    /**
     * Turning the CVV switch off before generating must drop the cvv key while expiration_date
     * stays; only the first of the ten JSON objects is checked.
     */
    @Test
    public void jsonLeavesOutTheSwitchedOffCvvAndXmlShowsXml() throws Exception {
        ((Switch) TestSupport.page(home, BasicCardFragment.class).findViewById(R.id.switchcvv)).setChecked(false);
        GeneratedResponseActivity json = show(TestSupport.generateBasic(home, "520000", "JSON"));
        JSONArray array = new JSONArray(((EditText) json.findViewById(R.id.textOutput)).getText().toString());
        assertEquals(10, array.length());
        assertTrue(array.getJSONObject(0).has("expiration_date"));
        assertFalse(array.getJSONObject(0).has("cvv"));

        String xml = ((EditText) show(TestSupport.generateBasic(home, "520000", "XML")).findViewById(R.id.textOutput)).getText().toString();
        assertTrue(xml.startsWith("<?xml") && xml.contains("<card_number>520000"));
    }

    @Test
    public void shortBinShowsTheErrorDialog() throws Exception {
        assertEquals(null, TestSupport.generateBasic(home, "4111", "PIPE"));
        assertEquals("Please enter valid BIN of at least 6 digits", TestSupport.errorMessage());
    }

    @Test
    public void csvDownloadWritesTheFile() throws Exception {
        // Writing to external storage needs these permissions granted in the shadow application.
        // The ObveDex folder must then hold exactly one file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        GeneratedResponseActivity results = show(TestSupport.generateBasic(home, "411111", "CSV"));
        results.findViewById(R.id.downloadBtn).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "ObveDex").listFiles();
        assertEquals(1, saved.length);
        // Each CSV card line is the number, then month slash four-digit year, then the CVV,
        // separated by comma and space, and ten such lines must be written.
        assertEquals(10, cardLines(new String(Files.readAllBytes(saved[0].toPath())), "411111\\d{10}, \\d{2}/\\d{4}, \\d{3}").size());
    }
}
