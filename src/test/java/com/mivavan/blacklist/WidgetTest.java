/*
 * Drives the two widget providers under Robolectric. Each tap on the toggle widget's button
 * advances the blocking mode kept in Config, and both widgets must redraw with that mode's icon.
 * That redraw depends on the HomeScreen shadow spreading provider-wide updates to every widget id.
 * The settings broadcast to the main widget opens WidgetSettingActivity, whose mode spinner also
 * redraws both widgets; without setPro, the tap and the broadcast only show a toast.
 */
package com.mivavan.blacklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivavan.blacklist.activity.WidgetSettingActivity;
import com.mivavan.blacklist.conf.Config;
import com.mivavan.blacklist.service.BlacklistToggleWidget;
import com.mivavan.blacklist.service.BlacklistWidget;

import org.dalritro.app.blacklist.R;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The home-screen widgets: the toggle widget's tap, the main widget's settings and their redraw. */
@org.robolectric.annotation.Config(shadows = WidgetTest.HomeScreen.class)
public class WidgetTest extends AppTestBase {

    /** As the home screen does: an update for a provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        /**
         * Forwards an update addressed to a provider to the id-based overload with all of that
         * provider's widget ids, so getViewFor on each widget returns the new views.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private ShadowAppWidgetManager widgets;
    /**
     * Ids of one widget per provider, both created from app_widget in setUp; the icon and text
     * checks read their rendered views.
     */
    private int toggle, main;

    @Before
    public void setUp() {
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        toggle = widgets.createWidget(BlacklistToggleWidget.class, R.layout.app_widget);
        main = widgets.createWidget(BlacklistWidget.class, R.layout.app_widget);
    }

    /**
     * Idling after the click lets the broadcast, toast and widget updates run before the caller
     * asserts.
     */
    private void tap() {
        widgets.getViewFor(toggle).findViewById(R.id.btn_toggle).performClick();
        idle();
    }

    private int mode() {
        return WidgetSettingActivity.getMode(Config.getInstance(app));
    }

    /**
     * Compares icons by the resource id the toggle image's drawable was created from, read through
     * the drawable's shadow.
     */
    private int icon(int widget) {
        return shadowOf(((ImageView) widgets.getViewFor(widget).findViewById(R.id.img_toggle)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void toggleCyclesModesAndWidgetsRedraw() throws Exception {
        setPro();
        assertEquals(5, mode());
        // From the starting mode 5, taps step through 3, 2, 0 and back to 5; index i pairs each
        // mode with its icon and with the label named in the toast.
        int[] modes = {3, 2, 0, 5};
        int[] icons = {R.drawable.widget_mode_all_except, R.drawable.widget_mode_all, R.drawable.widget_mode_off,
                R.drawable.widget_mode_blacklist};
        int[] labels = {R.string.block_all_e_el, R.string.block_all, R.string.block_none, R.string.block_bl_e_el};
        for (int i = 0; i < modes.length; i++) {
            tap();
            assertEquals(modes[i], mode());
            assertEquals(icons[i], icon(toggle));
            assertEquals(icons[i], icon(main));
            assertEquals(app.getString(R.string.switch_to_, app.getString(labels[i])), ShadowToast.getTextOfLatestToast());
        }
        // A fifth tap moves to 3 again, and mode() still reports 3 after resetStatics.
        tap();
        resetStatics();
        assertEquals(3, mode());

        Config.getInstance(app).mIsSMSNotification = true;
        // For a pro user this explicit broadcast makes the main widget start
        // WidgetSettingActivity, which is read back as the next started activity.
        app.sendBroadcast(new Intent("com.mivavan.blacklist.ACTION_WIDGET_SETTING").setClass(app, BlacklistWidget.class));
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetSettingActivity.class.getName(), settings.getComponent().getClassName());
        WidgetSettingActivity screen = Robolectric.buildActivity(WidgetSettingActivity.class, settings).setup().get();
        ((Spinner) screen.findViewById(R.id.mode_picker)).setSelection(3);
        // Spinner position 3 yields mode 2, so spinner positions and mode codes are different
        // numbers.
        idle();
        assertEquals(2, mode());
        for (int w : new int[]{toggle, main}) {
            View v = widgets.getViewFor(w);
            assertEquals(R.drawable.widget_mode_all, icon(w));
            assertEquals(app.getString(R.string.auto_response), ((TextView) v.findViewById(R.id.text_auto_response)).getText().toString());
        }
    }

    @Test
    public void unpaidUserGetsProMessageInsteadOfModeOrSettings() {
        // Without setPro the tap leaves mode 5 and its icon in place, and the toast carries
        // pro_message.
        tap();
        assertEquals(5, mode());
        assertEquals(R.drawable.widget_mode_blacklist, icon(toggle));
        assertEquals(app.getString(R.string.pro_message), ShadowToast.getTextOfLatestToast());

        app.sendBroadcast(new Intent("com.mivavan.blacklist.ACTION_WIDGET_SETTING").setClass(app, BlacklistWidget.class));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The settings broadcast starts no activity and adds a second toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
