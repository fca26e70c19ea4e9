/*
 * Holds a thumbnail and a full-size image string plus a selection flag. The SerializedName
 * annotations tell Gson to fill uri from the JSON key "thumb" and full from "full".
 */
package com.ixlera.imagekeyboard.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhotoModel implements Serializable {

	/**
	 * The field name differs from its JSON key, so renaming the field is safe but changing the
	 * annotation is not.
	 */
	@SerializedName("thumb")
    private String  uri;
	@SerializedName("full")
    private String  full;
    boolean selected;

    public String getUri() {
        return uri;
    }

    public PhotoModel setUri(String uri) {
        this.uri = uri;
        return this;
    }

    public String getFull() {
        return full;
    }

    public PhotoModel setFull(String full) {
        this.full = full;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public PhotoModel setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }
}
