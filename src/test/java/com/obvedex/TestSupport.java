package com.obvedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.obvedex.Database.DatabaseClient;
import com.obvedex.Utils.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import cardapi.CardApiServer;

/** Starts the stub card API once and points the app at it; waits for the app's async work. */
final class TestSupport {

    private static String apiUrl;

    static void startServer() throws Exception {
        if (apiUrl == null) {
            int port = CardApiServer.start(0, Path.of("stubs/server/bins.csv")).getAddress().getPort();
            apiUrl = "http://127.0.0.1:" + port + "/";
        }
        Utils.BASE_URL = apiUrl;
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

    /** The text of the error dialog once one shows. */
    static String errorMessage() throws InterruptedException {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.txtmsg)).getText().toString();
    }

    static void clearHistory() {
        DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).getAppDatabase().taskDao().deleteall();
    }
}
