/*
 * Describes one font that comes either from the app's assets under fonts/ or, when isLocal is set,
 * from a file path. getTypeface picks the source from isLocal. On any failure it disables the
 * model, calls FontHelper.deleteCustomFont with it and returns Typeface.DEFAULT, so a caller gets
 * the default typeface instead of an exception.
 */
package com.ixlera.imagekeyboard.models;

import android.content.Context;
import android.graphics.Typeface;

import com.ixlera.imagekeyboard.core.FontHelper;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

public class FontModel implements Serializable {

    String  name;
    String  fileName;
    /**
     * Used only when isLocal is true; bundled fonts keep it null.
     */
    String  path    = null;
    boolean selected;
    /**
     * Starts true; getTypeface clears it when loading fails.
     */
    boolean enabled = true;
    boolean isLocal = false;

    public String getName() {
        return name;
    }

    public FontModel setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Maps the stored name to an asset path, so "abc" becomes "fonts/abc.ttf". Locale.US keeps the
     * formatting independent of the device locale.
     */
    private String getFileName() {
        return String.format(Locale.US, "fonts/%s.ttf", fileName);
    }

    public FontModel setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public FontModel setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public FontModel setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getPath() {
        return path;
    }

    public FontModel setPath(String path) {
        this.path = path;
        return this;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public FontModel setLocal(boolean local) {
        isLocal = local;
        return this;
    }

    public Typeface getTypeface(Context context) {
        try {
            // A local font is read straight from path and fileName is ignored; a bundled font
            // ignores path.
            return isLocal ? Typeface.createFromFile(path) : Typeface.createFromAsset(context.getAssets(), getFileName());
        }catch (Exception e) {
            // The catch covers exceptions from either source, so a broken font is marked unusable
            // before it is passed on for deletion.
            setEnabled(false);
            FontHelper.deleteCustomFont(context, this);
            return Typeface.DEFAULT;
        }
    }

    /**
     * The same font is the same file: fileName for a bundled font, path for a local one. The
     * enabled and selected flags do not count, so FontHelper.deleteCustomFont finds the stored entry.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FontModel))
            return false;
        FontModel font = (FontModel) o;
        return isLocal == font.isLocal && Objects.equals(fileName, font.fileName) && Objects.equals(path, font.path);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal fonts produce equal hash
        // codes.
        return Objects.hash(fileName, path, isLocal);
    }
}
