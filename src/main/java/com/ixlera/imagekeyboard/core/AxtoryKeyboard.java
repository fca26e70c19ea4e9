/*
 * Builds the two views of an input method: a typed-text panel that renders styled text into an
 * image, and an image picker with category tabs. onCreateInputView picks one from a saved
 * preference, and each view switches to the other through setInputView while saving the choice. In
 * the text panel, keys, sliders, the color grid and the font spinner all write to the shared style
 * fields (colors, font, sizes), and updatePreview redraws the preview from them. The send button
 * turns the preview into a PNG and commits it, falling back to plain text. The picker fills one
 * GalleryAdapter from bundled resources, saved photos or paged RestApi results, and commits a
 * tapped image (downloading it first if needed) through KeyboardHelper.
 */
package com.ixlera.imagekeyboard.core;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.koushikdutta.ion.Ion;
import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.adapters.ColorsAdapter;
import com.ixlera.imagekeyboard.adapters.FontsAdapter;
import com.ixlera.imagekeyboard.adapters.GalleryAdapter;
import com.ixlera.imagekeyboard.common.ColorTransparentUtils;
import com.ixlera.imagekeyboard.common.PhotoLoader;
import com.ixlera.imagekeyboard.common.PreferencesHelper;
import com.ixlera.imagekeyboard.common.TextViewOutline;
import com.ixlera.imagekeyboard.common.UrlUtils;
import com.ixlera.imagekeyboard.common.VerticalSeekBar;
import com.ixlera.imagekeyboard.models.CategoryModel;
import com.ixlera.imagekeyboard.models.ColorModel;
import com.ixlera.imagekeyboard.models.FontModel;
import com.ixlera.imagekeyboard.models.PhotoModel;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AxtoryKeyboard extends InputMethodService {

    /**
     * The current fill and outline styles. They point at ColorModel instances inside the color
     * adapter's list, so the opacity slider's setColor calls change those list entries in place.
     */
    private ColorModel fillColor, outlineColor;
    private FontModel selectedFont;
    private float textSize = 30;
    /**
     * Either "fill" or "outline". The two color buttons set it, and onColorGridItemClick reads it
     * to decide which style a picked grid color replaces.
     */
    private String colorAction;
    /**
     * Outline width in pixels passed straight to the preview. The outline slider converts from dp
     * before storing it, while onOutlineCheckedChanged stores the raw 0 or 10.
     */
    private int outlineSize = 15;
    private GalleryAdapter adapter;
    private View loading;
    private RecyclerView lstImages;

    /**
     * 1-based page for the paged image tabs. Tab selection resets it to 1, and the scroll listener
     * raises it each time the list hits bottom.
     */
    private int page = 1;
    /**
     * Updated by checkSupportImages whenever a view is built. The gallery click handler reads it
     * before trying to commit an image.
     */
    private boolean imageSupported;
    private KeyboardHelper keyboardHelper;

    @Override
    public View onCreateInputView() {
        // Created before either view is built, because both builders finish with
        // checkSupportImages, which uses it. With no saved choice, the default "image" opens the
        // picker.
        keyboardHelper = new KeyboardHelper(this);
        if (PreferencesHelper.getStringValue(this, PreferencesHelper.LAST_KEYBOARD_FIELD, "image").equals("image")) {
            return onCreateImageView();
        } else {
            return onCreateNormalView();
        }
    }

    /**
     * Needs fillColor, outlineColor and selectedFont to be set first; onCreateNormalView sets them
     * after wiring its listeners. The text is padded with two spaces on each side, so "hi" is
     * drawn as "  hi  ".
     */
    private void updatePreview(final TextViewOutline preview, String text) {
        preview.setText(String.format(Locale.US, "  %s  ", text));
        preview.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        preview.setTextColor(fillColor.getColor());
        preview.setOutlineColor(outlineColor.getColor());
        preview.setOutlineSize(outlineSize);
        preview.setTypeface(selectedFont.getTypeface(this));
        preview.requestLayout();
    }

    private View onCreateNormalView() {
        @SuppressLint("InflateParams")
        final View layout = View.inflate(this, R.layout.keyboard_view_normal, null);
        final KeyboardView keyboardView = layout.findViewById(R.id.keyboard_view);
        final View changeButton = layout.findViewById(R.id.keyboard_change);
        final View btnSend = layout.findViewById(R.id.keyboard_send);
        final EditText input = layout.findViewById(R.id.keyboard_input);
        final ViewFlipper flipper = layout.findViewById(R.id.keyboard_flip);
        final TextViewOutline preview = layout.findViewById(R.id.keyboard_preview);
        final ViewFlipper configFlipper = layout.findViewById(R.id.keyboard_config_flip);
        final AppCompatImageView configIcon = layout.findViewById(R.id.btn_configIcon);
        final VerticalSeekBar size = layout.findViewById(R.id.keyboard_prgSize);
        final VerticalSeekBar opacity = layout.findViewById(R.id.keyboard_prgOpacity);
        final VerticalSeekBar outline = layout.findViewById(R.id.keyboard_prgOutline);
        final GridView colorGrid = layout.findViewById(R.id.colorGrid);
        final Spinner fontSpinner = layout.findViewById(R.id.fontSpinner);
        final AppCompatImageView changeColor = layout.findViewById(R.id.btnChangeColor);
        final AppCompatImageView changeSize = layout.findViewById(R.id.btnChangeSize);
        final AppCompatImageView changeOpacity = layout.findViewById(R.id.btnChangeOpacity);
        final AppCompatImageView outlineColor = layout.findViewById(R.id.btnOutlineColor);
        final AppCompatCheckBox outlineCheck = layout.findViewById(R.id.chkOutline);

        // Enables the drawing cache so the send button can read the rendered preview as a bitmap
        // through getDrawingCache.
        preview.setDrawingCacheEnabled(true);

        final Keyboard keyboard = new Keyboard(this, R.xml.farsi_keyboard);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setPreviewEnabled(false);
        // Keys edit the panel's own EditText rather than the host field. Only the send button
        // passes anything to the host app.
        keyboardView.setOnKeyboardActionListener(new MyKeyboardListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                if (primaryCode == -9999) { // switch to the image keyboard
                    setInputView(onCreateImageView());
                    PreferencesHelper.putStringValue(AxtoryKeyboard.this, PreferencesHelper.LAST_KEYBOARD_FIELD, "image");
                    return;
                }

                if (primaryCode == -8888) { // input method picker
                    InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imeManager.showInputMethodPicker();
                    return;
                }

                // Typing is ignored while no host field is bound. Otherwise the edit uses the
                // panel input's current selection.
                if (getCurrentInputConnection() != null) {
                    int selectionStart = input.getSelectionStart();
                    int selectionEnd = input.getSelectionEnd();
                    // Delete removes a selected range, or else the single character before the
                    // cursor. With the cursor at 3 and no selection, it deletes the range 2..3; at
                    // position 0 it does nothing.
                    if (primaryCode == Keyboard.KEYCODE_DELETE) {
                        if (selectionEnd > selectionStart) {
                            input.getText().delete(selectionStart, selectionEnd);
                        } else if (selectionEnd == selectionStart) {
                            if (selectionEnd > 0)
                                input.getText().delete(selectionEnd - 1, selectionEnd);
                        }
                        return;
                    }

                    // The key code is taken as one UTF-16 char. It replaces a selection, or else
                    // is inserted at the cursor.
                    char c = (char) primaryCode;
                    if (selectionEnd > selectionStart) {
                        input.getText().replace(selectionStart, selectionEnd, String.valueOf(c));
                    } else {
                        input.getText().insert(input.getSelectionStart(), String.valueOf(c));
                    }
                }
            }

            @Override
            public void onText(CharSequence text) {
                // Newlines in multi-character key text become spaces, so "a\nb" is inserted as "a
                // b".
                String newText = String.valueOf(text).replaceAll("\\n", " ");
                input.getText().insert(input.getSelectionStart(), newText);
            }
        });

        ViewTreeObserver vto = keyboardView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the sizing runs once, on the first layout, when
                // the keyboard's height is known.
                keyboardView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                // The config panel is made 5dp taller than the keyboard. At density 2.0 and a
                // keyboard height of 500px, that is 510px.
                layout.findViewById(R.id.keyboard_config).getLayoutParams().height = keyboard.getHeight() + h;
            }
        });

        Animation inAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        Animation outAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        flipper.setInAnimation(inAnimation);
        flipper.setOutAnimation(outAnimation);

        // The color grid starts hidden. The color buttons toggle it, and most other controls hide
        // it again.
        colorGrid.setVisibility(View.GONE);

        final ColorsAdapter colorsAdapter = new ColorsAdapter(this, R.layout.item_color, ColorModel.getAllColors(this));
        colorGrid.setAdapter(colorsAdapter);
        // ColorGridClickListener gets this service and the views, and onColorGridItemClick below
        // does the work.
        colorGrid.setOnItemClickListener(new ColorGridClickListener(this, colorsAdapter, colorGrid, opacity, changeColor, outlineColor, preview, input));

        final FontsAdapter fontsAdapter = new FontsAdapter(this, R.layout.item_font, FontHelper.getActiveFonts(this));
        fontSpinner.setAdapter(fontsAdapter);
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                // Choosing a font clears the selected flag on every font, flags the chosen one,
                // and makes it the preview typeface.
                colorGrid.setVisibility(View.GONE);
                for (FontModel m : fontsAdapter.getList())
                    m.setSelected(false);
                FontModel item = (FontModel) fontSpinner.getItemAtPosition(position);
                item.setSelected(true);
                selectedFont = item;
                fontsAdapter.notifyDataSetChanged();
                updatePreview(preview, input.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                colorGrid.setVisibility(View.GONE);
            }
        });
        // Set popup window height to 300dp
        try {
            // Reads the Spinner's private mPopup field by reflection. If the field is missing or
            // isn't a ListPopupWindow, the exception is swallowed and the popup keeps its default
            // height.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(fontSpinner);
            int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            popupWindow.setHeight(h);
        } catch (Exception ignored) {
            // silently fail...
        }

        // Opens the grid in fill mode, with the entry whose color equals the current fill marked
        // selected; pressing it while the grid is visible hides it. colorAction is set even when
        // the press only hides the grid.
        changeColor.setOnClickListener(v -> {
            colorAction = "fill";
            if (colorGrid.getVisibility() != View.VISIBLE) {
                for (ColorModel m : colorsAdapter.getList())
                    m.setSelected(m.getColor() == fillColor.getColor());
                colorsAdapter.notifyDataSetChanged();
                colorGrid.setVisibility(View.VISIBLE);
            } else {
                colorGrid.setVisibility(View.GONE);
            }
        });

        // Pages 0, 1 and 2 of configFlipper hold the size, opacity and outline sliders. Each
        // button shows its page and the matching icon.
        changeSize.setOnClickListener(v -> {
            colorGrid.setVisibility(View.GONE);
            configFlipper.setDisplayedChild(0);
            configIcon.setImageResource(R.drawable.ic_text);
        });

        changeOpacity.setOnClickListener(v -> {
            colorGrid.setVisibility(View.GONE);
            configFlipper.setDisplayedChild(1);
            configIcon.setImageResource(R.drawable.ic_opacity);
        });

        outlineCheck.setOnCheckedChangeListener(new OutlineCheckListener(this, preview, colorGrid, outlineColor, configFlipper, configIcon, outline));

        // The outline color button stays hidden until the outline checkbox is checked.
        outlineColor.setVisibility(View.GONE);
        outlineColor.setOnClickListener(v -> {
            // Works like the fill button, but also shows the outline slider page and marks the
            // grid entry matching the current outline color.
            colorAction = "outline";
            configFlipper.setDisplayedChild(2);
            configIcon.setImageResource(R.drawable.ic_outline);

            if (colorGrid.getVisibility() != View.VISIBLE) {
                for (ColorModel m : colorsAdapter.getList())
                    m.setSelected(m.getColor() == AxtoryKeyboard.this.outlineColor.getColor());
                colorsAdapter.notifyDataSetChanged();
                colorGrid.setVisibility(View.VISIBLE);
            } else {
                colorGrid.setVisibility(View.GONE);
            }
        });

        size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                try {
                    // The slider progress is used directly as the preview's size in sp.
                    AxtoryKeyboard.this.textSize = i;
                    updatePreview(preview, input.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                try {
                    // Rebuilds both colors with a new alpha prefix over their RGB bits. With op
                    // "80" and a red fill 0xFFFF0000, fColor becomes "#80FF0000". A format that
                    // parseColor rejects lands in the catch and leaves the colors as they were.
                    String op = ColorTransparentUtils.convert(i).toUpperCase();
                    String fColor = String.format("#%s%06X", op, (0xFFFFFF & fillColor.getColor()));
                    String oColor = String.format("#%s%06X", op, (0xFFFFFF & AxtoryKeyboard.this.outlineColor.getColor()));
                    fillColor.setColor(Color.parseColor(fColor));
                    AxtoryKeyboard.this.outlineColor.setColor(Color.parseColor(oColor));
                    updatePreview(preview, input.getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        outline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Converts the progress from dp to pixels. At density 3.0, a progress of 10 gives
                // an outline of 30px.
                outlineSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, outline.getProgress(), getResources().getDisplayMetrics());
                updatePreview(preview, input.getText().toString());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Defaults for a new panel: the first grid color as fill, the second as outline, the first
        // font, and no outline. setSelected returns its model, so each line flags the item and
        // stores it.
        textSize = 30;
        outlineSize = 0;
        fillColor = colorsAdapter.getList().get(0).setSelected(true);
        AxtoryKeyboard.this.outlineColor = colorsAdapter.getList().get(1).setSelected(true);
        selectedFont = fontsAdapter.getList().get(0).setSelected(true);
        fontsAdapter.notifyDataSetChanged();
        colorsAdapter.notifyDataSetChanged();

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is visible only while the input has text, and every edit redraws
                // the preview.
                btnSend.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                updatePreview(preview, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        changeButton.setOnClickListener(v -> {
            // Each press adds another 90 degrees of rotation to the button over 300 ms while the
            // flipper moves to its next child.
            ObjectAnimator.ofFloat(v, View.ROTATION, v.getRotation(), v.getRotation() + 90).setDuration(300).start();
            flipper.showNext();
        });

        btnSend.setOnClickListener(v -> {
            // If the host field can't take PNG content, the typed text is committed instead, after
            // a toast.
            if (!keyboardHelper.isCommitContentSupported(keyboardHelper.getMime("png"))) {
                keyboardHelper.unSupportedToast(AxtoryKeyboard.this);
                keyboardHelper.commitText(input.getText().toString());
                return;
            }

            try {
                // Writes the cached preview bitmap to a new temp PNG and commits it as image
                // content. The cache is destroyed afterwards so the next send renders the current
                // preview again.
                File outFile = File.createTempFile("_axtory*temp_", ".png");
                File generated = BitmapHelper.saveBMP(preview.getDrawingCache(), outFile);

                keyboardHelper.doCommitContent("", keyboardHelper.getMime("png"), generated);
                preview.destroyDrawingCache();
            } catch (Exception e) {
                Toast.makeText(AxtoryKeyboard.this, "اشکال در اجرای دستور", Toast.LENGTH_SHORT).show();
            }
        });

        // Checks image support again for this field and shows a toast when it is missing; adapter
        // is null here unless the picker was built earlier.
        checkSupportImages();
        return layout;
    }

    /**
     * Called from ColorGridClickListener. It flags only the tapped color and resets the opacity
     * slider to full. It then stores the item as fill or outline, according to colorAction, and
     * tints the matching button with it.
     */
    void onColorGridItemClick(ColorsAdapter colorsAdapter, GridView colorGrid, VerticalSeekBar opacity, AppCompatImageView changeColor, AppCompatImageView outlineColor, TextViewOutline preview, EditText input, AdapterView parent, View view, int position, long id) {
        for (ColorModel m : colorsAdapter.getList())
            m.setSelected(false);
        ColorModel item = (ColorModel) colorGrid.getItemAtPosition(position);
        item.setSelected(true);
        colorsAdapter.notifyDataSetChanged();
        opacity.setProgress(100);
        opacity.setSecondaryProgress(100);

        if (colorAction.equals("fill")) {
            fillColor = item;
            changeColor.setImageTintList(ColorStateList.valueOf(item.getColor()));
            // A white color gets a light gray button background, so the white tint stays visible.
            changeColor.setBackgroundColor(fillColor.getColor() != Color.WHITE ? Color.WHITE : Color.LTGRAY);
        } else if (colorAction.equals("outline")) {
            this.outlineColor = item;
            outlineColor.setImageTintList(ColorStateList.valueOf(item.getColor()));
            outlineColor.setBackgroundColor(this.outlineColor.getColor() != Color.WHITE ? Color.WHITE : Color.LTGRAY);
        }
        updatePreview(preview, input.getText().toString());
    }

    /**
     * Called from OutlineCheckListener. Checking shows the outline controls and sets width 10;
     * unchecking hides them and sets 0. The setProgress calls below fire the outline slider
     * listener when the value changes, and that listener converts the width to pixels and redraws
     * the preview.
     */
    void onOutlineCheckedChanged(TextViewOutline preview, GridView colorGrid, AppCompatImageView outlineColor, ViewFlipper configFlipper, AppCompatImageView configIcon, VerticalSeekBar outline, CompoundButton buttonView, boolean isChecked) {
        // Drops the preview's cached bitmap so the next send captures the new outline state.
        preview.destroyDrawingCache();
        colorGrid.setVisibility(View.GONE);
        if (!isChecked) {
            outlineColor.setVisibility(View.GONE);
            configFlipper.setDisplayedChild(0);
            configIcon.setImageResource(R.drawable.ic_text);
            outlineSize = 0;
        } else {
            outlineColor.setVisibility(View.VISIBLE);
            configFlipper.setDisplayedChild(2);
            configIcon.setImageResource(R.drawable.ic_outline);
            outlineSize = 10;
        }
        outline.setProgress(outlineSize);
        outline.setSecondaryProgress(outlineSize);
    }

    private View onCreateImageView() {
        @SuppressLint("InflateParams") final View layout = View.inflate(this, R.layout.keyboard_view_image, null);

        loading = layout.findViewById(R.id.loading);
        lstImages = layout.findViewById(R.id.lstImages);
        // The image list takes 35% of the screen height, so a 2000px-tall screen gives a 700px
        // list.
        final int screenH = (int) (getResources().getDisplayMetrics().heightPixels * 3.5 / 10);

        lstImages.getLayoutParams().height = screenH;

        adapter = new GalleryAdapter(new ArrayList<>());
        adapter.setClickListener(v -> {
            try {
                // Taps do nothing but show a toast when the host field can't accept images.
                if (!imageSupported) {
                    keyboardHelper.unSupportedToast(this);
                    return;
                }

                int position = lstImages.getChildAdapterPosition(v);
                PhotoModel model = adapter.getData().get(position);

                // Photos stored on the device are committed directly, with the extension taken
                // from their own path.
                File f = new File(model.getUri());
                if (f.exists()) {
                    doCommit(UrlUtils.pickFileExt(model.getUri()), f);
                    return;
                }

                String rawUrl = model.getFull();
                // Remote photos are cached as <id>.<ext> in a downloaded folder under the cache
                // dir. A file already there is committed without downloading again.
                String downloadDir = getCacheDir().getAbsolutePath() + "/downloaded";
                new File(downloadDir).mkdir();
                int id = UrlUtils.getUniqueId(rawUrl, downloadDir, UrlUtils.pickFileName(rawUrl));
                String ext = UrlUtils.pickFileExt(rawUrl);
                File file = new File(downloadDir, String.format(Locale.US, "%d.%s", id, ext));

                if (file.exists()) {
                    doCommit(ext, file);
                } else {
                    loading.setVisibility(View.VISIBLE);
                    // Ion writes the download to the cache file while the loading view is shown.
                    // An error is rethrown so that it and any commit failure reach the same toast,
                    // and finally always hides the loading view.
                    Ion.with(this)
                            .load(rawUrl)
                            .write(file)
                            .setCallback((e, downloaded) -> {
                                try {
                                    if (e != null) throw e;
                                    doCommit(ext, downloaded);
                                } catch (Exception e1) {
                                    Toast.makeText(this, "اشکال در دانلود تصویر", Toast.LENGTH_SHORT).show();
                                } finally {
                                    loading.setVisibility(View.GONE);
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        lstImages.setAdapter(adapter);
        // Loads the bundled photos as the first content, matching the tab selected below.
        getAllRawResources();

        TabLayout tabs = layout.findViewById(R.id.tab);

        final List<CategoryModel> categories = CategoryModel.getCategories();
        for (int i = 0; i < categories.size(); i++) {
            TabLayout.Tab tab = tabs.newTab().setIcon(categories.get(i).getImage());
            tabs.addTab(tab);
            // Tab 1 is selected before the listener is attached, so this selection doesn't trigger
            // a load; getAllRawResources above has already filled the list.
            if (i == 1) {
                tab.select();
            }
        }

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                // Cancels Ion requests still pending, such as an image download started by a tap,
                // before the content changes.
                Ion.getDefault(AxtoryKeyboard.this).cancelAll();
                int position = tab.getPosition();
                // Tab 0 is the text panel. Selecting it replaces the whole input view and saves
                // "normal" as the view to open next time.
                if (position == 0) {
                    setInputView(onCreateNormalView());
                    PreferencesHelper.putStringValue(AxtoryKeyboard.this, PreferencesHelper.LAST_KEYBOARD_FIELD, "normal");
                    return;
                }

                // Other tabs start fresh: page 1, an empty list, no paging scroll listener, and
                // the top of the list.
                page = 1;
                adapter.getData().clear();
                lstImages.clearOnScrollListeners();
                lstImages.scrollToPosition(0);
                if (position == 1) { //raw
                    getAllRawResources();
                    return;
                } else if (position == 2) { //saved
                    adapter.getData().clear();
                    adapter.getData().addAll(DbHelper.getSavedPhotos(AxtoryKeyboard.this));
                    adapter.notifyDataSetChanged();
                    return;
                }

                final String type;
                // Tab 3 requests GIFs, and later tabs request PNGs for that category's title.
                if (position == 3) {
                    type = "gif";
                } else {
                    type = "png";
                }

                final CategoryModel model = categories.get(position);
                getData(type, model.getTitle(), page);

                lstImages.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                        super.onScrolled(view, dx, dy);
                        // The loading view works as the in-flight flag. The next page is requested
                        // only when no request is running and the list can't scroll further down.
                        if (loading.getVisibility() == View.GONE) {
                            if (!view.canScrollVertically(1)) { //check for scroll down
                                page++;
                                getData(type, model.getTitle(), page);
                            }
                        }
                    }
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        checkSupportImages();
        return layout;
    }

    /**
     * Commits the file as content with an empty first argument and the given extension as its type
     * argument.
     */
    private void doCommit(String ext, File file) {
        keyboardHelper.doCommitContent("", ext, file);
    }

    private void getAllRawResources() {
        // PhotoLoader reads the bundled photos in the background. The loading view is shown before
        // it starts and hidden once the list is replaced.
        new PhotoLoader() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(List<PhotoModel> photos) {
                super.onPostExecute(photos);
                adapter.getData().clear();
                adapter.getData().addAll(photos);
                adapter.notifyDataSetChanged();
                loading.setVisibility(View.GONE);
            }
        }.execute(this);
    }

    private void checkSupportImages() {
        imageSupported = keyboardHelper.isCommitContentSupported(keyboardHelper.getMime("png"));
        // adapter is null until the image view has been built, for example when the text panel
        // opens first.
        if (adapter != null) {
            adapter.setEnablePhotos(imageSupported);
            adapter.notifyDataSetChanged();
        }
        if (!imageSupported)
            keyboardHelper.unSupportedToast(this);
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        return false;
    }

    /**
     * Sends "png" to the titled category and "gif" to the untitled GIF feed. Any other type sends
     * no request.
     */
    void getData(String type, String title, int page) {
        switch (type) {
            case "png":
                getPng(title, page);
                break;
            case "gif":
                getGif(page);
                break;
        }
    }

    /**
     * Each page is appended to the list rather than replacing it, so scrolling builds up results.
     * Hiding the loading view in the callback lets the scroll listener request the next page.
     */
    void getPng(String title, int page) {
        loading.setVisibility(View.VISIBLE);
        RestApi.getPng(this, title, page, new MyCallable<List<PhotoModel>>() {
            @Override
            public void call(final List<PhotoModel> photos) {
                adapter.getData().addAll(photos);
                adapter.notifyDataSetChanged();
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same flow as getPng, but the GIF request takes no category title.
     */
    void getGif(int page) {
        loading.setVisibility(View.VISIBLE);
        RestApi.getGif(this, page, new MyCallable<List<PhotoModel>>() {
            @Override
            public void call(final List<PhotoModel> photos) {
                adapter.getData().addAll(photos);
                adapter.notifyDataSetChanged();
                loading.setVisibility(View.GONE);
            }
        });
    }
}
