/*
 * The home screen. It has a navigation drawer on the right edge and a four-page intro pager that
 * moves only through the previous and next buttons. Drawer items open keyboard settings, the
 * pattern creator, fonts, saved images, or two external links, or they request storage access. On
 * each page selection, the arrows are shown or hidden and that page's action button is wired up.
 * Reaching page 3 turns off the intro flag, so later launches jump straight to that page.
 */
package com.ixlera.imagekeyboard.activities;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.adapters.IntroPagerAdapter;
import com.ixlera.imagekeyboard.common.NonSwipeableViewPager;
import com.ixlera.imagekeyboard.common.PreferencesHelper;

public class MainActivity extends BaseActivity {

    /**
     * Both storage permissions are requested together with request code 1000, from the drawer and
     * from intro page 2.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DrawerLayout drawer = findViewById(R.id.main_drawer);

        NavigationView navigationView = findViewById(R.id.main_navigation);
        // The drawer is 4/5 of the screen width. For example, 1080 px gives 864 px.
        navigationView.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels * 4 / 5;
        navigationView.setNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            switch (id) {
                case R.id.mnu_enable_keyboard:
                    enableKeyboard();
                    break;
                case R.id.mnu_design_pattern:
                    designPattern();
                    break;
                case R.id.mnu_manage_fonts:
                    startActivity(new Intent(this, FontsActivity.class));
                    break;
                case R.id.mnu_saved_images:
                    startActivity(new Intent(this, SavedImagesActivity.class));
                    break;
                case R.id.mnu_site:
                    Intent siteIntent = new Intent(Intent.ACTION_VIEW);
                    siteIntent.setData(Uri.parse("https://app.example"));
                    startActivity(siteIntent);
                    break;
                case R.id.mnu_instagram:
                    Intent instaIntent = new Intent(Intent.ACTION_VIEW);
                    instaIntent.setData(Uri.parse("https://instagram.com/example_account"));
                    startActivity(instaIntent);
                    break;
                case R.id.mnu_access_storage:
                    ActivityCompat.requestPermissions(MainActivity.this, permissions, 1000);
                    break;
            }
            // The drawer closes after any item. Returning false leaves the tapped item
            // unhighlighted.
            drawer.closeDrawers();
            return false;
        });

        View btnDrawer = findViewById(R.id.btnDrawer);
        btnDrawer.setOnClickListener(v -> drawer.openDrawer(Gravity.RIGHT));

        NonSwipeableViewPager pager = findViewById(R.id.pager);
        View btnNext = findViewById(R.id.pager_next);
        // No bounds check is made here. ViewPager clamps the index to the page range, and the
        // arrows are hidden at both ends.
        btnNext.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() + 1));

        View btnPrev = findViewById(R.id.pager_prev);
        btnPrev.setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() - 1));

        IntroPagerAdapter adapter = new IntroPagerAdapter(this);
        // With the offscreen limit equal to the page count, every page is created and kept
        // attached. getChildAt(position) below relies on this when it looks up a page's button.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                btnNext.setVisibility(View.VISIBLE);
                btnPrev.setVisibility(View.VISIBLE);

                // The index 3 is hard-coded as the last page, so it must match the number of pages
                // in IntroPagerAdapter.
                if (position == 0) {
                    btnPrev.setVisibility(View.GONE);
                }
                if (position == 3) {
                    btnNext.setVisibility(View.GONE);
                }

                // The button listeners are set again each time a page is selected. That only
                // replaces the earlier listener.
                View currPager = pager.getChildAt(position);
                if (position == 1) {
                    currPager.findViewById(R.id.pager_enable_keyboard).setOnClickListener(v -> enableKeyboard());
                } else if (position == 2) {
                    currPager.findViewById(R.id.pager_grant_access).setOnClickListener(v -> ActivityCompat.requestPermissions(MainActivity.this, permissions, 1000));
                } else if (position == 3) {
                    currPager.findViewById(R.id.pager_create_pattern).setOnClickListener(v -> designPattern());
                    // Saving false marks the intro as seen. It happens as soon as the last page is
                    // shown, whether the user got there by the arrows or by the jump below.
                    PreferencesHelper.putBooleanValue(MainActivity.this, PreferencesHelper.SHOW_INTRO_FIELD, false);
                }
            }
        });
        // onPageSelected does not fire for the initial page 0, so the previous arrow is hidden
        // here by hand.
        btnPrev.setVisibility(View.GONE);
        boolean isFirstRun = PreferencesHelper.getBooleanValue(this, PreferencesHelper.SHOW_INTRO_FIELD, true);
        if (!isFirstRun) {
            // The jump is posted so it runs after the pager is laid out. It moves from page 0 to
            // 3, which fires onPageSelected(3) and wires up the create-pattern button.
            pager.post(() -> pager.setCurrentItem(3, true));
        }
    }

    private void designPattern() {
        startActivity(new Intent(this, PatternCreatorActivity.class));
    }

    private void enableKeyboard() {
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        // NEW_TASK starts the system input-method settings in their own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
