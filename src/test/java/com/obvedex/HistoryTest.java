package com.obvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obvedex.Database.ResponseData;
import com.obvedex.Model.BasicCardModel;
import com.obvedex.ui.Activities.HistoryScreenActivity;
import com.obvedex.ui.Activities.HomePageActivity;
import com.obvedex.ui.Activities.ShowResponseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void startWithNoHistory() throws Exception {
        TestSupport.startServer();
        TestSupport.freshState();
    }

    @Test
    public void listsSavedBatchesOpensOneAndDeletesAll() throws Exception {
        HomePageActivity home = Robolectric.setupActivity(HomePageActivity.class);
        List<BasicCardModel> cards = (List<BasicCardModel>) TestSupport.generateBasic(home, "411111", "PIPE").getSerializableExtra("dataCard");
        ((TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(1).select();
        TestSupport.generateAdvance(home, "VISA", "Germany", "Bavaria Kredit", "", "TEXT");
        TestSupport.idleUntil(() -> TestSupport.history().size() == 2);

        HistoryScreenActivity history = Robolectric.setupActivity(HistoryScreenActivity.class);
        RecyclerView list = history.findViewById(R.id.historyList);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().contains("BRAND: VISA"));
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals("1", ((ResponseData) opened.getSerializableExtra("dataCard")).getCategory_resp());

        ShowResponseActivity saved = Robolectric.buildActivity(ShowResponseActivity.class, opened).setup().get();
        assertEquals(10, ((RecyclerView) saved.findViewById(R.id.recyclerviewCard)).getAdapter().getItemCount());
        saved.findViewById(R.id.copyBtn).performClick();
        BasicCardModel first = cards.get(0);
        assertTrue(TestSupport.clipboard().contains("\n" + first.getCardNum() + "|" + first.getExpMonth() + "|" + first.getExpYear() + "|" + first.getCardCvv() + "\n"));

        shadowOf(history).clickMenuItem(R.id.action_deleteall);
        TestSupport.idleUntil(() -> HistoryScreenActivity.nodataLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, TestSupport.history().size());
    }

    @Test
    public void emptyHistoryShowsThePlaceholder() throws Exception {
        HistoryScreenActivity history = Robolectric.setupActivity(HistoryScreenActivity.class);
        TestSupport.idleUntil(() -> history.findViewById(R.id.nodataLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, history.findViewById(R.id.historyList).getVisibility());
    }
}
