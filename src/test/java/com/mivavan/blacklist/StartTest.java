/*
 * Finds the launcher activity from the manifest instead of naming it, starts it with the launcher
 * intent, and checks the tab bar, the ongoing notification and the ad area; it then draws the
 * decor view into a PNG. Unlike the other tests, it does not extend AppTestBase but runs with
 * RobolectricTestRunner directly. Native graphics and a fixed 411 by 731 dp screen give the views
 * real sizes and the drawing real pixels.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.dalritro.app.blacklist.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does and saves a screenshot of its first screen
 * (target/screenshots/start.png). This is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithTabs() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one activity may answer the launcher intent.
        assertEquals(1, found.size());
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // Makes the intent explicit, as the launcher's intent is.
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

        ActivityController<? extends Activity> main = Robolectric.buildActivity(cls, launch).setup();
        Activity activity = main.get();
        View root = activity.getWindow().getDecorView();
        TabLayout tabs = findTabs(root);
        assertNotNull(tabs);
        assertEquals(3, tabs.getTabCount());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 3 must be ongoing.
        assertTrue((shadowOf(manager).getNotification(3).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Unpaid, with no network ad loaded: the house banner and the "more apps" icon show.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout ads = activity.findViewById(R.id.ad_container);
        // The banner and the more-apps icon are taken as the last two children of the ad
        // container.
        ImageView banner = (ImageView) ads.getChildAt(ads.getChildCount() - 2);
        ImageView moreApps = (ImageView) ads.getChildAt(ads.getChildCount() - 1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A width above zero shows the icon was laid out, not just added.
        assertTrue(moreApps.getWidth() > 0);
        assertNotNull(((BitmapDrawable) moreApps.getDrawable()).getBitmap());
        // The banner must stay visible across a pause and resume.
        main.pause().resume();
        assertEquals(View.VISIBLE, banner.getVisibility());

        File out = new File("target/screenshots/start.png");
        // Creates the output folder if it does not exist; the return value is not checked.
        out.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // For PNG the quality argument is ignored, because the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot of the main screen: " + out.getAbsolutePath());
    }

    /**
     * Depth-first, in child order; returns the first TabLayout found, or null if there is none.
     */
    private static TabLayout findTabs(View view) {
        if (view instanceof TabLayout) return (TabLayout) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TabLayout found = findTabs(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
