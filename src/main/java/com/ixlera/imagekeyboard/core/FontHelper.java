/*
 * Manages the list of fonts offered for text images. The built-in catalogue is used until a list
 * has been stored as JSON in preferences; from then on the stored list is read, edited and
 * rewritten whole. Adding, deleting and filtering enabled fonts all start from getFonts, so the
 * first edit stores the built-ins together with the change.
 */
package com.ixlera.imagekeyboard.core;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlera.imagekeyboard.common.PreferencesHelper;
import com.ixlera.imagekeyboard.models.FontModel;

import java.util.ArrayList;
import java.util.List;

public class FontHelper {
    /**
     * Built-in catalogue of 38 fonts, each pairing a display name with a font file name; a new
     * list is built on every call, so callers may change it freely.
     */
    private static List<FontModel> getAllFonts() {
        List<FontModel> fonts = new ArrayList<>();
        fonts.add(new FontModel().setName("نستعلیق").setFileName("IranNastaliq"));
        fonts.add(new FontModel().setName("شکسته").setFileName("DimaShekasteh"));
        fonts.add(new FontModel().setName("میرعماد").setFileName("Miremad"));
        fonts.add(new FontModel().setName("آبان").setFileName("Aban"));
        fonts.add(new FontModel().setName("آراهالا").setFileName("Arahala"));
        fonts.add(new FontModel().setName("اسطوری").setFileName("Ostouri"));
        // The escaped character is a zero-width non-joiner that separates the two parts of the
        // name without inserting a space.
        fonts.add(new FontModel().setName("ایران\u200cسنس").setFileName("Iransans"));
        fonts.add(new FontModel().setName("انتظار").setFileName("Entezar"));
        fonts.add(new FontModel().setName("بامداد").setFileName("Bamdad"));
        fonts.add(new FontModel().setName("پینار").setFileName("Pinar"));
        fonts.add(new FontModel().setName("تیتر").setFileName("Titr"));
        fonts.add(new FontModel().setName("ثلث").setFileName("Thulth"));
        fonts.add(new FontModel().setName("دردانه").setFileName("Dordaneh"));
        fonts.add(new FontModel().setName("دست نویس").setFileName("DastNevis"));
        fonts.add(new FontModel().setName("زیبا").setFileName("Ziba"));
        fonts.add(new FontModel().setName("ساحل").setFileName("Sahel"));
        fonts.add(new FontModel().setName("شیراز").setFileName("Shiraz"));
        fonts.add(new FontModel().setName("شین").setFileName("Shin"));
        fonts.add(new FontModel().setName("عبدو").setFileName("Abdo"));
        fonts.add(new FontModel().setName("قاسم").setFileName("Ghasem"));
        fonts.add(new FontModel().setName("کتاب").setFileName("Ketab"));
        fonts.add(new FontModel().setName("کلوچه").setFileName("Koloche"));
        fonts.add(new FontModel().setName("کودک").setFileName("Koodak"));
        fonts.add(new FontModel().setName("لاله زار").setFileName("Lalezar"));
        fonts.add(new FontModel().setName("لیلا").setFileName("Leyla"));
        fonts.add(new FontModel().setName("مروارید").setFileName("Morvarid"));
        fonts.add(new FontModel().setName("مصلق").setFileName("Molsaq"));
        fonts.add(new FontModel().setName("مهر").setFileName("Mehr"));
        fonts.add(new FontModel().setName("مهسا").setFileName("Mahsa"));
        fonts.add(new FontModel().setName("نصر").setFileName("Nasr"));
        fonts.add(new FontModel().setName("نگار").setFileName("Negar"));
        fonts.add(new FontModel().setName("نرم").setFileName("Narm"));
        fonts.add(new FontModel().setName("وحید").setFileName("Vahid"));
        fonts.add(new FontModel().setName("وزیر").setFileName("Vazir"));
        fonts.add(new FontModel().setName("هما").setFileName("Homa"));
        fonts.add(new FontModel().setName("یاقوت").setFileName("Yagut"));
        fonts.add(new FontModel().setName("یکان").setFileName("Yekan"));
        fonts.add(new FontModel().setName("یکان بخ").setFileName("Yekan-Bakh"));
        return fonts;
    }

    public static List<FontModel> getFonts(Context context) {
        // An absent value means nothing is stored under this key, so the built-in catalogue
        // applies.
        String json = PreferencesHelper.getStringValue(context, PreferencesHelper.FONTS_FIELD, null);
        if (json == null) {
            return getAllFonts();
        } else {
            Gson gson = new Gson();
            List<FontModel> list = gson.fromJson(json, new TypeToken<List<FontModel>>() {
            }.getType());
            // An empty stored list also falls back, so deleting every font brings back all 38
            // built-ins on the next read.
            if (list==null || list.size()==0) return getAllFonts();

            return list;
        }
    }

    public static void addCustomFont(Context context, FontModel fontModel) {
        // When nothing is stored yet this starts from the built-ins, so the first custom font is
        // saved along with all of them.
        List<FontModel> fonts = getFonts(context);
        fonts.add(fontModel);
        updateFonts(context, fonts);
    }

    public static void deleteCustomFont(Context context, FontModel fontModel) {
        List<FontModel> fonts = getFonts(context);
        // Matching goes through FontModel.equals: the entry with the same file name and path.
        fonts.remove(fontModel);
        // The list is written back even when nothing matched, and List.remove drops only the first
        // equal entry.
        updateFonts(context, fonts);
    }

    public static void updateFonts(Context context, List<FontModel> fonts) {
        Gson gson = new Gson();
        // The given list replaces the stored one entirely, including its order.
        String json = gson.toJson(fonts);
        PreferencesHelper.putStringValue(context, PreferencesHelper.FONTS_FIELD, json);
    }

    public static List<FontModel> getActiveFonts(Context context) {
        List<FontModel> fonts = getFonts(context);
        List<FontModel> activeFonts = new ArrayList<>();
        for (FontModel item : fonts) {
            // The order of the full list is kept; disabled fonts are skipped here but remain
            // stored.
            if (item.isEnabled())
                activeFonts.add(item);
        }
        return activeFonts;
    }
}
