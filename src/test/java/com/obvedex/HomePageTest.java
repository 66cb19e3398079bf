/*
 * Tests the home screen: the launcher entry from the manifest, tabs kept in step with the pager,
 * and the confirm dialog on back. The first test also draws the started screen to a PNG file, so
 * it needs native graphics and a fixed screen size.
 */
package com.obvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvedex.ui.Activities.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /** Also the README's start command: the launcher from the manifest, drawn to target/start-screen.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void launcherOpensTabsThatFollowThePager() throws Exception {
        TestSupport.startServer();
        // The activity class is taken from the package's launch intent, so the test follows
        // whatever the manifest marks as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obvedex");
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals("BASIC", tabs.getTabAt(0).getText());
        assertEquals("ADVANCE", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        // Idling runs the work the tab selection posts, so the pager's position is read only after
        // it has moved. The reverse step then checks that the pager drives the tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tabs.getSelectedTabPosition());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size; at xhdpi's scale of two, a 360 dp wide screen is
        // 720 pixels wide.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The quality value of 100 has no effect
        // because PNG is lossless.
        try (FileOutputStream out = new FileOutputStream(new File("target/start-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void backAsksBeforeLeaving() {
        HomePageActivity activity = Robolectric.setupActivity(HomePageActivity.class);
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // OK must only close the dialog and keep the activity, while the exit button on the second
        // back press finishes it.
        dialog.findViewById(R.id.buttonOk).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonexit).performClick();
        assertTrue(activity.isFinishing());
    }
}
