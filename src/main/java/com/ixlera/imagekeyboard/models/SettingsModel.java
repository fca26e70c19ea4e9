/*
 * Holds image adjustment settings with defaults of scale 100, rotation 0, lightness 0, repeat on,
 * no mirroring or flipping, and crop "W,9:16". The setters chain, and getSize turns the crop key
 * into an output size in pixels.
 */
package com.ixlera.imagekeyboard.models;

import android.util.Size;

import java.io.Serializable;

public class SettingsModel implements Serializable {

    int     scale    = 100;
    int     rotate   = 0;
    int     lightness= 0;
    boolean repeat   = true;
    boolean mirror   = false;
    boolean flipVer  = false;
    boolean flipHor  = false;
    /**
     * Acts as a key for getSize; only "W,9:16" and "H,4:5" get their own sizes.
     */
    String  crop   = "W,9:16";

    public int getScale() {
        return scale;
    }

    public SettingsModel setScale(int scale) {
        this.scale = scale;
        return this;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public SettingsModel setRepeat(boolean repeat) {
        this.repeat = repeat;
        return this;
    }

    public boolean isMirror() {
        return mirror;
    }

    public SettingsModel setMirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public String getCrop() {
        return crop;
    }

    public SettingsModel setCrop(String crop) {
        this.crop = crop;
        return this;
    }

    public int getRotate() {
        return rotate;
    }

    public SettingsModel setRotate(int rotate) {
        this.rotate = rotate;
        return this;
    }

    public boolean isFlipVer() {
        return flipVer;
    }

    public SettingsModel setFlipVer(boolean flipVer) {
        this.flipVer = flipVer;
        return this;
    }

    public boolean isFlipHor() {
        return flipHor;
    }

    public SettingsModel setFlipHor(boolean flipHor) {
        this.flipHor = flipHor;
        return this;
    }

    public int getLightness() {
        return lightness;
    }

    public SettingsModel setLightness(int lightness) {
        this.lightness = lightness;
        return this;
    }

    /**
     * Every size has width 1080 and only the height changes: "W,9:16" gives 1080x1920, "H,4:5"
     * gives 1080x1350, and any other string gives a 1080x1080 square. crop must not be null, since
     * switching on a null String throws NullPointerException.
     */
    public Size getSize() {
        switch (crop) {
            case "W,9:16":
                return new Size(1080, 1920);
            case "H,4:5":
                return new Size(1080, 1350);
        }
        return new Size(1080, 1080);
    }
}
