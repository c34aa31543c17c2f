package com.prinoria.tctrips.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prinoria.tctrips.PoiInfoPitchZoomActivity;
import com.prinoria.tctrips.utils.Constants;
import com.prinoria.tctrips.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the photos of the user's photo folder as thumbnails; a tap opens them in
 * PoiInfoPitchZoomActivity's gallery mode.
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private String mode;
	private List<String> files;

	/**
	 * The folder is read once here, so a new adapter is needed to show photos taken later.
	 */
	public ImageAdapter(Context context, String mode) {
		this.context = context;
		this.mode = mode;
		// A missing folder gives an empty list, not an error.
		files = getFilesFromDir(new File(Environment.getExternalStorageDirectory(), "/TcTrips Photos/"));
	}

	/**
	 * Absolute paths of the files in dir, sorted by name; an empty list when dir does not exist.
	 */
	public static List<String> getFilesFromDir(File dir) {
		List<String> paths = new ArrayList<String>();
		// listFiles returns null when dir is missing, is not a directory or cannot be read.
		File[] list = dir.listFiles();
		if (list != null) {
			for (File f : list) {
				// Subfolders and hidden files are skipped.
				if (f.isFile() && !f.isHidden()) {
					paths.add(f.getAbsolutePath());
				}
			}
		}
		// All paths share one folder, so sorting the full paths sorts them by file name.
		Collections.sort(paths);
		return paths;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable if the folder is read again.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// Only "grid" mode gives the cell a size; in other modes the parent decides it.
			if ("grid".equals(mode)) {
				// square cells of 100 dp for the gallery grid
				int size = (int) Utils.dp2px(100, context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		} else {
			imageView = (ImageView) convertView;
		}

		final String path = files.get(position);
		// The bitmap is decoded on every call, recycled views included.
		imageView.setImageBitmap(Utils.decodeFile(path, (int) Utils.dp2px(100, context)));
		// A new listener on every bind, so a recycled view opens the path it shows now.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started from this context, so it should be an Activity; another context would
				// need FLAG_ACTIVITY_NEW_TASK.
				Intent i = new Intent(context, PoiInfoPitchZoomActivity.class);
				i.putExtra(Constants.GALLERY_FLAG, true);
				i.putExtra(Constants.PATH, path);
				context.startActivity(i);
			}
		});
		return imageView;
	}
}
