package com.obvedex.ui.Activities;

import android.os.Bundle;

import com.obvedex.CustomViews.BaseNavDrawerActivity;
import com.obvedex.R;
import com.obvedex.ui.Fragments.BinCheckerFragment;
import com.obvedex.ui.Fragments.BinSearch;

/** Shows the BIN checker, or the BIN search when the "tool" extra is "search", in the drawer shell. */
public class BinToolActivity extends BaseNavDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean search = "search".equals(getIntent().getStringExtra("tool"));
        setTitle(search ? "BIN Search" : "BIN Checker");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, search ? BinSearch.newInstance() : new BinCheckerFragment())
                    .commit();
        }
    }
}
