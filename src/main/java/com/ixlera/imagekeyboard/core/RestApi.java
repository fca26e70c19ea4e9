/*
 * Loads paged photo lists from one remote endpoint with Ion, decoding each reply as an ApiModel
 * wrapper around a list of PhotoModel. The four methods differ only in the method query value,
 * whether a keyword is sent, the timeout, and in searchPng marking bookmarked results. Each
 * returns at once and delivers its list later through the callback; errors and exceptions deliver
 * an empty list.
 */
package com.ixlera.imagekeyboard.core;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.ion.Ion;
import com.ixlera.imagekeyboard.models.ApiModel;
import com.ixlera.imagekeyboard.models.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class RestApi {
    /**
     * Public and mutable, so assigning it redirects every request made by this class.
     */
    public static String BaseUrl = "https://api.imagekeyboard.example/index.php";

    public static void getData(Context context, String keyword, int page, MyCallable<List<PhotoModel>> callback) {
        Ion.with(context)
                .load(BaseUrl)
                .setTimeout(30 * 1000)
                .addQuery("method", "getAll")
                .addQuery("page", String.valueOf(page))
                .addQuery("keyword", keyword)
                .as(new TypeToken<ApiModel<List<PhotoModel>>>() {
                })
                .setCallback((e, result) -> {

                    try {
                        // Rethrowing the Ion error sends network and parse failures down the same
                        // empty-list path as a null result, which fails on the next line.
                        if (e != null) throw e;
                        if (result.getSuccess()) {
                            List<PhotoModel> photos = result.getData();
                            // Only a reply whose success flag is set passes its data on.
                            callback.call(photos);
                        }
                    } catch (Exception ex) {
                        // Callers cannot tell an error from a genuinely empty page, because both
                        // arrive as an empty list.
                        callback.call(new ArrayList<>());
                    }
                });
    }

    public static void getPng(Context context, String keyword, int page, MyCallable<List<PhotoModel>> callback) {
        Ion.with(context)
                .load(BaseUrl)
                .setTimeout(30 * 1000)
                .addQuery("method", "getPng")
                .addQuery("page", String.valueOf(page))
                .addQuery("keyword", keyword)
                .as(new TypeToken<ApiModel<List<PhotoModel>>>() {
                })
                .setCallback((e, result) -> {

                    try {
                        if (e != null) throw e;
                        if (result.getSuccess()) {
                            List<PhotoModel> photos = result.getData();
                            // Same handling as getData: a successful reply passes its data on
                            // unchanged.
                            callback.call(photos);
                        }
                    } catch (Exception ex) {
                        callback.call(new ArrayList<>());
                    }
                });
    }

    /**
     * No keyword is sent for gifs, so only the page number selects the results.
     */
    public static void getGif(Context context, int page, MyCallable<List<PhotoModel>> callback) {
        Ion.with(context)
                .load(BaseUrl)
                .setTimeout(30 * 1000)
                .addQuery("method", "getGif")
                .addQuery("page", String.valueOf(page))
                .as(new TypeToken<ApiModel<List<PhotoModel>>>() {
                })
                .setCallback((e, result) -> {

                    try {
                        if (e != null) throw e;
                        if (result.getSuccess()) {
                            List<PhotoModel> photos = result.getData();
                            // Same handling as the other loaders: only a successful reply passes
                            // its data on.
                            callback.call(photos);
                        }
                    } catch (Exception ex) {
                        callback.call(new ArrayList<>());
                    }
                });
    }

    public static void searchPng(Context context, String keyword, int page, MyCallable<List<PhotoModel>> callback) {
        Ion.with(context)
                .load(BaseUrl)
                .setTimeout(10 * 1000)
                .addQuery("method", "searchPng")
                .addQuery("page", String.valueOf(page))
                .addQuery("keyword", keyword)
                .as(new TypeToken<ApiModel<List<PhotoModel>>>() {
                })
                .setCallback((e, result) -> {
                    try {
                        if (e != null) throw e;
                        if (result.getSuccess()) {
                            List<PhotoModel> photos = result.getData();
                            // Each result is marked selected when its URI is bookmarked;
                            // existPhoto reads and parses the stored list anew for every photo.
                            for (PhotoModel photo: photos){
                                photo.setSelected(DbHelper.existPhoto(context,photo));
                            }
                            callback.call(photos);
                        }
                    } catch (Exception ex) {
                        // A null data list fails in the loop above and also ends here with an
                        // empty list.
                        callback.call(new ArrayList<>());
                    }
                });
    }
}
