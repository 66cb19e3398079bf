/*
 * Tests the navigation drawer and the web page screen it opens. open() selects a drawer item
 * straight through the activity's listener and pops the intent that started, so each call sees
 * only its own intent. The BIN tool intents are then launched to check which fragment fills
 * content_frame. The three web items are checked for the screenName extra that picks
 * WebViewActivity's page.
 */
package com.obvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;
import com.obvedex.ui.Activities.BinToolActivity;
import com.obvedex.ui.Activities.HistoryScreenActivity;
import com.obvedex.ui.Activities.HomePageActivity;
import com.obvedex.ui.Activities.WebViewActivity;
import com.obvedex.ui.Fragments.BinCheckerFragment;
import com.obvedex.ui.Fragments.BinSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private Intent open(HistoryScreenActivity activity, int item) {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(item));
        // getNextStartedActivity removes the intent it returns, which keeps a later open() from
        // seeing an earlier item's intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachItemStartsItsScreen() {
        HistoryScreenActivity activity = Robolectric.setupActivity(HistoryScreenActivity.class);
        assertEquals(HomePageActivity.class.getName(), open(activity, R.id.nav_home).getComponent().getClassName());
        assertEquals(HistoryScreenActivity.class.getName(), open(activity, R.id.nav_history).getComponent().getClassName());
        Intent checker = open(activity, R.id.nav_bin_checker);
        Intent search = open(activity, R.id.nav_bin_search);
        // Both tools share BinToolActivity, so only the fragment placed in content_frame tells the
        // checker from the search screen.
        assertTrue(Robolectric.buildActivity(BinToolActivity.class, checker).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BinCheckerFragment);
        assertTrue(Robolectric.buildActivity(BinToolActivity.class, search).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof BinSearch);
        // pages and names are paired by index: the privacy, terms and support items must each
        // carry the matching screenName.
        int[] pages = {R.id.nav_privacy, R.id.nav_terms, R.id.nav_support};
        String[] names = {"privacy_policy", "terms_condition", "support"};
        for (int i = 0; i < pages.length; i++) {
            Intent page = open(activity, pages[i]);
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(names[i], page.getStringExtra("screenName"));
        }
    }

    @Test
    public void webPageLoadsItsUrlAndBackCloses() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("screenName", "terms_condition")).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals("https://www.cardtools.example/terms-of-service/", shadowOf(webView).getLastLoadedUrl());
        // A key other than back, here volume up, must leave the activity open, while back must
        // finish it.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
