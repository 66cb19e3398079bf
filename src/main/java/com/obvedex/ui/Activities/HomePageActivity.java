package com.obvedex.ui.Activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvedex.Adapters.TabAdapter;
import com.obvedex.CustomViews.BaseNavDrawerActivity;
import com.obvedex.R;

public class HomePageActivity extends BaseNavDrawerActivity {

    private AppBarConfiguration mAppBarConfiguration;
    TextView textViewversion;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_home_page, contentFrameLayout);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("BASIC"));
        tabLayout.addTab(tabLayout.newTab().setText("ADVANCE"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = findViewById(R.id.view_pager);
        // The page count comes from getTabCount(), which is 2 after the two addTab calls. A tab
        // added before this line would also add a page.
        final TabAdapter adapter = new TabAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager updates the selected tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Tapping a tab turns the pager to the same position. setOnTabSelectedListener replaces
        // any earlier listener instead of adding one.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }




    public void showExitDialogue(){
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The view is inflated with the content view as parent only for layout params.
        // attachToRoot is false because the dialog takes ownership of the view.
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.exit_dialogue_popupview, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        Button buttonExit = dialogView.findViewById(R.id.buttonexit);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Because the dialog cannot be cancelled, Back and touches outside it do nothing, and it
        // closes only through its two buttons.
        alertDialog.setCancelable(false);

        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes this activity and every activity below it in the task with the same
                // affinity.
                finishAffinity();
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }



    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never finishes this screen directly; only the
        // dialog can.
        showExitDialogue();
    }

}
