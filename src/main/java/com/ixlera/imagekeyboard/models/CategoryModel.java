/*
 * Holds one category's drawable resource id, title and selection flag. Each setter returns the
 * same instance, so an entry can be built in one chained expression. getCategories assembles the
 * full set in a fixed order, and every entry starts unselected because selected defaults to false.
 */
package com.ixlera.imagekeyboard.models;

import com.ixlera.imagekeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryModel {

    /**
     * A drawable resource id from R, such as R.drawable.ic_keyboard, rather than a loaded image.
     */
    int    image;
    String title;
    boolean selected;

    public int getImage() {
        return image;
    }

    public CategoryModel setImage(int image) {
        this.image = image;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public CategoryModel setTitle(String title) {
        this.title = title;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public CategoryModel setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    /**
     * Creates new objects on every call, so marking an entry selected in one returned list leaves
     * the next call's list unaffected. The list order is the order of the add calls: index 0 is
     * "text", index 3 is "animated" and index 17 is "sports", eighteen entries in all.
     */
    public static List<CategoryModel> getCategories() {
        List<CategoryModel> categories = new ArrayList<>();
        // Only title is set beside image; selected keeps its false default.
        categories.add(new CategoryModel().setImage(R.drawable.ic_keyboard).setTitle("text"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_local).setTitle("local"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_bookmark).setTitle("bookmark"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_gif).setTitle("animated"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_animals).setTitle("animals"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_artistic).setTitle("artistic"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_car).setTitle("cars"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_cartoon).setTitle("cartoon"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_tshirt).setTitle("clothing"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_food).setTitle("food"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_fruit).setTitle("fruits"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_lifestyle).setTitle("lifestyle"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_heart).setTitle("love"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_medical).setTitle("medical"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_nature).setTitle("nature"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_object).setTitle("objects"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_people).setTitle("people"));
        categories.add(new CategoryModel().setImage(R.drawable.ic_sport).setTitle("sports"));
        return categories;
    }
}
