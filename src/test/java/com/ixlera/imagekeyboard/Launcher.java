/*
 * Runs the app's two entry points on Robolectric against a local image API server and prints what
 * each one shows. It first points the REST base URL at the server, then builds MainActivity and
 * walks its visible texts. Next it creates the keyboard service, starts input for an
 * image-accepting editor, and lays out the input view. Finally it waits on the main looper for the
 * first tab's load and for a second tab's images, and lists their URIs.
 */
package com.ixlera.imagekeyboard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixlera.imagekeyboard.activities.MainActivity;
import com.ixlera.imagekeyboard.adapters.GalleryAdapter;
import com.ixlera.imagekeyboard.core.AxtoryKeyboard;
import com.ixlera.imagekeyboard.models.CategoryModel;
import com.ixlera.imagekeyboard.models.PhotoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the app on its Android host (Robolectric) and prints what it shows: the first screen of
 * MainActivity, then the keyboard's input view for an editor that takes PNG and GIF content. Run
 * by the README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Must run before the keyboard exists, so that every request it makes goes to the local
        // server. A server started earlier in the same JVM is reused.
        String server = TestSupport.useImageApi();
        System.out.println("Image API stand-in: " + server + "/index.php");

        // setup() takes the activity through create, start, resume and visible, so the first intro
        // page is already shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // getCurrentItem is zero-based, so 1 is added for printing.
        System.out.println("== MainActivity, intro page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount());
        printTexts(main.findViewById(R.id.btnDrawer));
        printTexts(pager.getChildAt(pager.getCurrentItem()));
        printTexts(main.findViewById(R.id.pager_prev));
        printTexts(main.findViewById(R.id.pager_next));

        AxtoryKeyboard keyboard = TestSupport.keyboard();
        // Starting input before onCreateInputView lets the keyboard see which MIME types the
        // editor accepts.
        TestSupport.startInput(keyboard, "image/png", "image/gif", "image/*");
        // The input view has no window, so it is given a 1080 px width here; without that, the
        // tabs and list would have no size.
        View input = TestSupport.layout(keyboard.onCreateInputView());
        TabLayout tabs = input.findViewById(R.id.tab);
        List<CategoryModel> categories = CategoryModel.getCategories();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++)
            titles.append(tabs.getTabAt(i).isSelected() ? "[" + categories.get(i).getTitle() + "]" : categories.get(i).getTitle()).append(' ');
        System.out.println("== Keyboard, image layout: " + tabs.getTabCount() + " tabs: " + titles);

        RecyclerView list = input.findViewById(R.id.lstImages);
        GalleryAdapter adapter = (GalleryAdapter) list.getAdapter();
        View loading = input.findViewById(R.id.loading);
        // The tab shown first has finished loading once the loading view is hidden; idleUntil
        // fails after about 500 rounds.
        TestSupport.idleUntil(() -> loading.getVisibility() == View.GONE);
        System.out.println("Tab local: " + adapter.getItemCount() + " items");
        // Selecting index 4 triggers a network load, so the count is awaited instead of read at
        // once.
        tabs.getTabAt(4).select();
        TestSupport.idleUntil(() -> adapter.getItemCount() > 0);
        System.out.println("Tab " + categories.get(4).getTitle() + ": " + adapter.getItemCount() + " items");
        for (PhotoModel photo : adapter.getData())
            System.out.println("  " + photo.getUri());
    }

    /**
     * Walks depth-first and skips an invisible view together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Button extends TextView, so buttons pass this check and are only marked apart by the
        // prefix.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println((view instanceof android.widget.Button ? "  [button] " : "  ") + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
