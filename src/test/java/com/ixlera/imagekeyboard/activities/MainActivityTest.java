/*
 * Drives the app's main screen under Robolectric and checks where each of its controls leads. The
 * first test walks the four intro pages with the shared next and previous buttons. It presses each
 * page's own button and reads the started intent or the requested permission from the activity's
 * shadow, then launches a second activity to see the intro skipped. The second test opens the
 * right-hand drawer once for each menu item and advances its slide by hand through slide. It then
 * matches the resulting intent against a table of expected targets.
 */
package com.ixlera.imagekeyboard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.common.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reaching the last page is what clears the show-intro preference, so a second activity built
     * later in the same test starts on page 3 with next hidden.
     */
    @Test
    public void introPagesMoveAndTheirButtonsStartTheirJobs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ViewPager pager = activity.findViewById(R.id.pager);
        View next = activity.findViewById(R.id.pager_next);
        View prev = activity.findViewById(R.id.pager_prev);

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, prev.getVisibility());
        pager.getChildAt(1).findViewById(R.id.pager_enable_keyboard).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only what
        // the following click started.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadow.getNextStartedActivity().getAction());

        next.performClick();
        pager.getChildAt(2).findViewById(R.id.pager_grant_access).performClick();
        assertTrue(shadow.getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE));

        // The read defaults to true, so the flag counts as set until the activity writes false,
        // which happens on arrival at page 3.
        assertTrue(PreferencesHelper.getBooleanValue(activity, PreferencesHelper.SHOW_INTRO_FIELD, true));
        next.performClick();
        assertEquals(View.GONE, next.getVisibility());
        assertFalse(PreferencesHelper.getBooleanValue(activity, PreferencesHelper.SHOW_INTRO_FIELD, true));
        pager.getChildAt(3).findViewById(R.id.pager_create_pattern).performClick();
        assertEquals(PatternCreatorActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Three steps back from page 3 reach page 0, where prev hides and next shows again.
        prev.performClick();
        prev.performClick();
        prev.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        // A later launch jumps to the last page.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup can leave work queued on the paused main looper; idling runs it before the second
        // launch's page index is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) later.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.GONE, later.findViewById(R.id.pager_next).getVisibility());
    }

    /** Runs the frames of the drawer's slide: the host's drawing pass calls computeScroll. */
    private static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms advance the paused clock by 960 ms, and each frame first lets the
        // drawer step its position, as a drawing pass would on a device.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void drawerItemsStartTheirScreensAndCloseTheDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer);
        NavigationView navigation = activity.findViewById(R.id.main_navigation);

        // items and started are paired by index; each expected value is whatever the extraction in
        // the loop takes from that item's intent.
        int[] items = {R.id.mnu_enable_keyboard, R.id.mnu_design_pattern, R.id.mnu_manage_fonts, R.id.mnu_saved_images, R.id.mnu_site, R.id.mnu_instagram};
        String[] started = {Settings.ACTION_INPUT_METHOD_SETTINGS, PatternCreatorActivity.class.getName(), FontsActivity.class.getName(),
                SavedImagesActivity.class.getName(), "https://app.example", "https://instagram.com/example_account"};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(R.id.btnDrawer).performClick();
            slide(drawer);
            // The drawer is anchored to the right edge, so openness is checked with Gravity.RIGHT.
            assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
            navigation.getMenu().performIdentifierAction(items[i], 0);
            slide(drawer);
            assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
            Intent intent = shadow.getNextStartedActivity();
            // Internal screens are identified by component class, web links by data string, and
            // the remaining entry, the input-method settings, by its action.
            String what = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : intent.getData() != null ? intent.getDataString() : intent.getAction();
            assertEquals(started[i], what);
        }
        // This item starts nothing and asks for storage permissions instead; the request carries
        // write access as its second entry.
        navigation.getMenu().performIdentifierAction(R.id.mnu_access_storage, 0);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[1]);
    }
}
