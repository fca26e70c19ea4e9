/*
 * A shared base for the app's activities. It wraps the base context with ViewPump so view
 * inflation goes through its interceptors, and it owns at most one loading dialog at a time, whose
 * cancellation stops all of Ion's default requests.
 */
package com.ixlera.imagekeyboard.activities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.koushikdutta.ion.Ion;
import com.ixlera.imagekeyboard.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BaseActivity extends AppCompatActivity {
    /**
     * The last loading dialog created. dismissProgressDialog dismisses it but does not set this
     * field to null.
     */
    public Dialog _progressDialog;

    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Any earlier dialog is dismissed first so that loaders never stack. Any exception while
     * building or showing the dialog is printed and swallowed.
     */
    public void showProgressDialog() {
        try {
            dismissProgressDialog();
            _progressDialog = new Dialog(this);
            _progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View dialog = View.inflate(this, R.layout.loading_dialog, null);
            _progressDialog.setContentView(dialog);
            _progressDialog.setCancelable(true);
            // Backing out of the loader with back or an outside tap cancels every request on Ion's
            // default instance, not only one started by this screen.
            _progressDialog.setOnCancelListener(dialog1 -> Ion.getDefault(BaseActivity.this).cancelAll());
            _progressDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        // A no-op before the first show. Later calls dismiss the same, already dismissed dialog
        // again.
        if (_progressDialog != null)
            _progressDialog.dismiss();

    }
}
