/*
 * Previews one font passed in the "font" Serializable extra. The font is applied to a sample
 * TextView and to a grid adapter whose cells hold sample glyphs: Persian digits and letters, ASCII
 * punctuation, digits, and Latin letters in both cases. If the extra is missing, the activity
 * finishes at once.
 */
package com.ixlera.imagekeyboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.adapters.CharAdapter;
import com.ixlera.imagekeyboard.models.FontModel;

import java.util.Arrays;

public class FontViewerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The sample text is a list of glyphs separated by spaces. It is built before
        // super.onCreate, because it depends on nothing the activity sets up.
        String strSample = "۱ ۲ ۳ ۴ ۵ ۶ ۷ ۸ ۹ ۰ ";
        strSample += "ء ا ب پ ت ث ج چ ح خ د ذ ر ز ژ س ش ص ض ط ظ ع غ ف ق ک گ ل م ن و ه ی ";
        strSample += " ~ ! @ # $ % ^ & * ( ) _ + | \\";
        strSample += " { } : \" < > / ?";
        strSample += " 1 2 3 4 5 6 7 8 9 0";
        strSample += " a b c d e f g h i j k l m n o p q r s t u v w x y z";
        strSample += " A B C D E F G H I J K L M N O P Q R S T U V W X Y Z";

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_viewer);
        Intent intent = getIntent();
        FontModel font = (FontModel) intent.getSerializableExtra("font");

        // Returning right after finish() stops the views from being used with a null font.
        if (font == null) {
            finish();
            return;
        }

        GridView gridView = findViewById(R.id.dgvFontViewer);
        TextView txtSample = findViewById(R.id.txtSample);
        txtSample.setTypeface(font.getTypeface(this));
        // The text is split on single spaces. The double space where the Persian letters meet the
        // symbols produces one empty string, so the grid gets one blank cell.
        String[] vals = strSample.split(" ");
        CharAdapter gridAdapter = new CharAdapter(this, R.layout.character_map, Arrays.asList(vals.clone()));
        gridAdapter.setTf(font.getTypeface(this));
        gridView.setAdapter(gridAdapter);
    }
}
