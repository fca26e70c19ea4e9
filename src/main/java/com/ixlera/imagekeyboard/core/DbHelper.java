/*
 * Keeps a bookmark list of photos as one JSON string in preferences, which is read and rewritten
 * whole on every change. Photos are matched by equal URI, and saving acts as a toggle: a photo
 * already stored is removed instead of added. The list operations report failure as false or as an
 * empty list instead of throwing.
 */
package com.ixlera.imagekeyboard.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlera.imagekeyboard.common.PreferencesHelper;
import com.ixlera.imagekeyboard.models.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class DbHelper {
    public static List<PhotoModel> getSavedPhotos(Context context) {
        try {
            List<PhotoModel> list = new ArrayList<>();
            // A missing value reads as null and leaves the empty list in place.
            String json = PreferencesHelper.getStringValue(context, PreferencesHelper.BOOKMARKS_FIELD, null);
            if (json != null) {
                Gson gson = new Gson();
                list = gson.fromJson(json, new TypeToken<List<PhotoModel>>() {
                }.getType());
            }
            return list;
        } catch (Exception e) {
            // Malformed JSON or a failed read lands here and is treated as having no bookmarks.
            return new ArrayList<>();
        }

    }

    public static boolean existPhoto(Context context, PhotoModel photoModel) {
        try {
            List<PhotoModel> saved = getSavedPhotos(context);
            for (PhotoModel item : saved) {
                // Comparison is by URI alone, so other fields of the two photos may differ.
                if (item.getUri().equals(photoModel.getUri())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean removeSavedPhoto(Context context, PhotoModel photoModel) {
        try {
            List<PhotoModel> saved = getSavedPhotos(context);
            for (int i = 0; i < saved.size(); i++) {
                if (saved.get(i).getUri().equals(photoModel.getUri())) {
                    // Only the first matching entry is removed before the list is written back.
                    saved.remove(i);
                    Gson gson = new Gson();
                    String json = gson.toJson(saved);
                    PreferencesHelper.putStringValue(context, PreferencesHelper.BOOKMARKS_FIELD, json);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean savePhoto(Context context, PhotoModel photoModel) {
        try {
            // The selected flag is cleared before storing, so the stored copy is not marked as
            // selected.
            photoModel.setSelected(false);
            List<PhotoModel> saved = getSavedPhotos(context);
            if (!existPhoto(context, photoModel)) {
                saved.add(photoModel);
                Gson gson = new Gson();
                String json = gson.toJson(saved);
                PreferencesHelper.putStringValue(context, PreferencesHelper.BOOKMARKS_FIELD, json);
                return true;
            } else {
                // Saving the same URI a second time removes it and returns false, so false means
                // either removed or failed.
                removeSavedPhoto(context, photoModel);
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static void clearSavedPhotos(Context context) {
        PreferencesHelper.putStringValue(context, PreferencesHelper.BOOKMARKS_FIELD, null);
    }
}
