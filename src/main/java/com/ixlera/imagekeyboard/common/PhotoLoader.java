/*
 * Queries MediaStore on a background thread for every image's file path, newest modified first,
 * and wraps each path in a PhotoModel. The task is run with a Context, and its list reaches
 * whoever overrides onPostExecute or calls get(). Any query error yields an empty list rather than
 * an exception. A static helper builds a dialog that previews one photo at 80% of the screen
 * width.
 */
package com.ixlera.imagekeyboard.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixlera.imagekeyboard.R;
import com.ixlera.imagekeyboard.models.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class PhotoLoader extends AsyncTask<Context, Void, List<PhotoModel>>
{
	@Override
	protected List<PhotoModel> doInBackground(Context... params)
	{
		// Only the first Context is used; running the task with no argument throws.
		return getAllShownImagesPath(params[0]);
	}

	public static AlertDialog quickPreview(AppCompatActivity activity, PhotoModel model)
	{
		// The dialog is built but not shown; the caller must call show().
		AlertDialog photoDialog = (new AlertDialog.Builder(activity)).create();
		Rect displayRect = new Rect();
		Window window = photoDialog.getWindow();

		if(window != null)
			window.getDecorView().getWindowVisibleDisplayFrame(displayRect);

		// Window features must be requested before the dialog's content is installed, so this runs
		// before setView and show.
		photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the quick_view layout visible.
		photoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		View photoPreview = View.inflate(activity, R.layout.quick_view, null);
		ImageView feedImage = photoPreview.findViewById(R.id.ivFeedCenter);
		Glide.with(activity).load(model.getUri()).placeholder(android.R.color.darker_gray).diskCacheStrategy(DiskCacheStrategy.ALL).into(feedImage);

		// For example, on a screen 1080 pixels wide the dialog is 864 pixels wide.
		int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.80);
		photoDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
		photoDialog.setView(photoPreview);

		return photoDialog;
	}

	private ArrayList<PhotoModel> getAllShownImagesPath(Context activity)
	{
		try
		{
			ArrayList<PhotoModel> listOfAllImages = new ArrayList<>();
			Uri uri		   = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			// Only the DATA column, the image's file path, is fetched.
			String[] projection	  = {MediaStore.Images.ImageColumns.DATA};
			Cursor cur	  = activity.getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

			// A null cursor means the provider could not run the query, and the result is treated
			// as no images.
			if(cur == null)
				return new ArrayList<>();

			int column_index_data = cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
			while(cur.moveToNext())
				listOfAllImages.add(new PhotoModel().setUri(cur.getString(column_index_data)));

			cur.close();
			return listOfAllImages;
		}
		catch (Exception e)
		{
			return new ArrayList<>();
		}
	}
}
