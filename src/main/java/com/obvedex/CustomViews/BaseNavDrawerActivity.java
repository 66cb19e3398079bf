/*
 * Builds the frame shared by subclasses: onCreate sets the drawer layout, makes the toolbar the
 * action bar and wires the drawer toggle, and the navigation menu reports each choice to
 * onNavigationItemSelected, which starts the matching screen. A subclass must call super.onCreate
 * before putting its fragment into R.id.content_frame, because that view exists only once this
 * layout is set.
 */
package com.obvedex.CustomViews;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.obvedex.R;
import com.obvedex.ui.Activities.BinToolActivity;
import com.obvedex.ui.Activities.HistoryScreenActivity;
import com.obvedex.ui.Activities.HomePageActivity;
import com.obvedex.ui.Activities.WebViewActivity;

/**
 * The drawer shell: toolbar, navigation drawer and R.id.content_frame, into which each screen
 * puts its own content.
 */
public class BaseNavDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Protected so subclasses can reach the drawer; it is null until onCreate has run.
     */
    protected DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_nav_drawer);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.nav_open, R.string.nav_close);
        drawerLayout.addDrawerListener(toggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Closed first so the drawer is not found open when the user returns to this screen.
        drawerLayout.closeDrawers();
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            // CLEAR_TOP with SINGLE_TOP brings an existing HomePageActivity forward and closes the
            // screens above it instead of stacking another home.
            startActivity(new Intent(this, HomePageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else if (id == R.id.nav_bin_checker) {
            startActivity(new Intent(this, BinToolActivity.class).putExtra("tool", "checker"));
        } else if (id == R.id.nav_bin_search) {
            startActivity(new Intent(this, BinToolActivity.class).putExtra("tool", "search"));
        } else if (id == R.id.nav_history) {
            startActivity(new Intent(this, HistoryScreenActivity.class));
        } else {
            // Every other item ends here: privacy and terms map to their page names, and any
            // remaining id opens "support".
            String screenName = id == R.id.nav_privacy ? "privacy_policy" : id == R.id.nav_terms ? "terms_condition" : "support";
            startActivity(new Intent(this, WebViewActivity.class).putExtra("screenName", screenName));
        }
        return true;
    }
}
