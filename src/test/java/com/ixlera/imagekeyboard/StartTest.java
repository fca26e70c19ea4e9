/*
 * Checks the first screen of each entry point without a server: the intro pager's navigation
 * buttons, and the keyboard's tab strip for an editor that accepts any image type.
 */
package com.ixlera.imagekeyboard;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.ixlera.imagekeyboard.activities.MainActivity;
import com.ixlera.imagekeyboard.core.AxtoryKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsOnIntroAndKeyboardOnImageLayout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the first intro page only "next" is offered, and "previous" is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager_next).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pager_prev).getVisibility());

        AxtoryKeyboard keyboard = TestSupport.keyboard();
        TestSupport.startInput(keyboard, "image/*");
        TabLayout tabs = keyboard.onCreateInputView().findViewById(R.id.tab);
        // 18 tabs are built, and the second one (index 1) starts selected.
        assertEquals(18, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
    }
}
