package com.obvedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obvedex.Database.DatabaseClient;
import com.obvedex.Database.ResponseData;
import com.obvedex.Utils.Utils;
import com.obvedex.ui.Fragments.AdvanceCardFragment;
import com.obvedex.ui.Fragments.BasicCardFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import cardapi.CardApiServer;

/** Starts the stub card API once and points the app at it; drives the app's forms and waits for its async work. */
final class TestSupport {

    private static String apiUrl;

    static void startServer() {
        if (apiUrl == null) {
            int port = CardApiServer.start(0, Path.of("stubs/server/bins.csv")).getAddress().getPort();
            apiUrl = "http://127.0.0.1:" + port + "/";
        }
        Utils.BASE_URL = apiUrl;
    }

    /**
     * Drops the database client and the FileProvider roots left by an earlier test's application,
     * so each test starts with no history and its own storage.
     */
    static void freshState() throws Exception {
        Field instance = DatabaseClient.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The saved batches, read off the main thread as Room requires. */
    static List<ResponseData> history() {
        try {
            return Executors.newSingleThreadExecutor().submit(() -> DatabaseClient.getInstance(RuntimeEnvironment.getApplication())
                    .getAppDatabase().taskDao().getAll()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Runs the main looper's tasks one at a time until the condition holds, so that no later task has run yet. */
    static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            } else if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(20);
            }
        }
    }

    /** Runs the main looper for the given time, for answers that leave nothing on screen to wait for. */
    static void idleFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the error dialog once one shows. */
    static String errorMessage() throws InterruptedException {
        idleUntil(() -> latestMessage() != null);
        return latestMessage();
    }

    /** The text of the latest showing error dialog, or null. */
    static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView txtmsg = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.txtmsg) : null;
        return txtmsg == null ? null : txtmsg.getText().toString();
    }

    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static boolean luhnValid(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    /** The view of the home screen's page that shows the given fragment class. */
    static View page(FragmentActivity home, Class<? extends Fragment> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits for the field's list, then picks the value from it as a tap on the list would; returns the list. */
    static List<String> choose(AutoCompleteTextView field, String value) throws InterruptedException {
        idleUntil(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        ListAdapter adapter = field.getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        int position = items.indexOf(value);
        field.setText(value, false);
        if (field.getOnItemClickListener() != null) {
            field.getOnItemClickListener().onItemClick(null, null, position, position);
        }
        return items;
    }

    /** Fills the BASIC form, taps generate and returns the intent that it starts. */
    static Intent generateBasic(FragmentActivity home, String bin, String format) {
        View page = page(home, BasicCardFragment.class);
        ((EditText) page.findViewById(R.id.bin_edit_text)).setText(bin);
        ((AutoCompleteTextView) page.findViewById(R.id.formatdropdown)).setText(format, false);
        page.findViewById(R.id.btnLayout).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Fills the ADVANCE form with a brand, country and bank from the API's lists, taps generate and waits for the intent that it starts. */
    static Intent generateAdvance(FragmentActivity home, String brand, String country, String bank, String cvv, String format) throws InterruptedException {
        View page = page(home, AdvanceCardFragment.class);
        choose(page.findViewById(R.id.branddropdown), brand);
        choose(page.findViewById(R.id.countrydropdown), country);
        choose(page.findViewById(R.id.bankbdropdown), bank);
        ((EditText) page.findViewById(R.id.et_cvv)).setText(cvv);
        return regenerate(home, format);
    }

    /** Generates again with the ADVANCE form as it stands but for the format. */
    static Intent regenerate(FragmentActivity home, String format) throws InterruptedException {
        View page = page(home, AdvanceCardFragment.class);
        ((AutoCompleteTextView) page.findViewById(R.id.formatdropdown)).setText(format, false);
        page.findViewById(R.id.btnLayout).performClick();
        idleUntil(() -> shadowOf((Activity) home).peekNextStartedActivity() != null);
        return shadowOf((Activity) home).getNextStartedActivity();
    }
}
