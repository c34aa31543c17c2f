/*
 * A full-screen, swipeable viewer for photos stored as files. onCreate collects file paths from
 * one of three sources: the TcTrips Photos folder on external storage when gallery_flag is set,
 * the Photo rows of a POI, or the CategoryPhoto rows of a commerce POI. For the two database
 * sources it remembers the position of the path passed as the path extra. It then replaces the
 * content view with a HackyViewPager whose SamplePagerAdapter decodes each file into a PhotoView
 * only when that page is created, and opens the pager at the remembered position.
 */
package com.prinoria.tctrips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.prinoria.tctrips.adapter.ImageAdapter;
import com.prinoria.tctrips.database.CategoryPhoto;
import com.prinoria.tctrips.database.Photo;
import com.prinoria.tctrips.utils.Constants;
import com.prinoria.tctrips.utils.HackyViewPager;
import com.prinoria.tctrips.utils.Utils;
import com.mobilelife.tctrips.waw.gift.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

@SuppressLint("NewApi")
public class PoiInfoPitchZoomActivity extends Activity {

    public static final String TAG = "PoiInfoPitchZoomActivity";
    
    private ArrayList<String> pictures;
    
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_info_pitch_zoom);
        
        pictures = new ArrayList<String>();
        
        // Store the group ID. 
        Bundle extras = getIntent().getExtras();
            
        long mCurrentGroupId = extras.getLong(Constants.CURRENT_GROUP_ID);
        long poiId;
        
        boolean commerceFlag = extras.getBoolean("commerce-flag");
        boolean galleryFlag = extras.getBoolean("gallery_flag");
        String currentPhotoPath = extras.getString("path");
        
        // Check if poi is from commerce
        if(commerceFlag)
        {
        	// Commerce POIs carry their id as an int extra and others as a long; reading the value
        	// with the other getter would give the default 0.
        	poiId = extras.getInt("poi-id");            
        }
        else
        {
        	poiId = extras.getLong("poi-id");
        } 
        
        int counter = 0;
        // Stays 0 when no path matches, and always in the gallery branch, so the pager then opens
        // at the first photo.
        int currentIndex = 0;
        
      if(galleryFlag) {
			// If listing the folder runs out of memory, pictures keeps only what was added before
			// the error, possibly nothing.
			try {
				List<String> inDirPicturesList = ImageAdapter
						.getFilesFromDir(new File(Environment
								.getExternalStorageDirectory(),
								"/TcTrips Photos/"));

				for (String string : inDirPicturesList) {
					 pictures.add(string);
				}
			} catch (OutOfMemoryError e) {
				System.gc();
			}
      }
      else {
        if(!commerceFlag)
        {
	        String whereClause = "poi_id" + "=?";	        
	        String[] selectionArgs = {Long.toString(poiId)};
	        // Ascending _id gives a fixed order, so counter equals the page index of each path
	        // added.
	        String sortOrder = "_id" + " ASC";
	       
	        Cursor pc = getContentResolver().query(Photo.CONTENT_URI,
	                Photo.PROJECTION, whereClause,selectionArgs, sortOrder);

	        try {
	            while(pc.moveToNext()) {	
	                String zoomFileName = pc.getString(pc.getColumnIndexOrThrow("filename_on_server"));
	                String zoomPhotoPath = Utils.getPoiPhotoPath(mCurrentGroupId, poiId, zoomFileName);
	                
	                BitmapFactory.Options o = new BitmapFactory.Options();
	               	o.inDither = false;
	                o.inPurgeable = true;
	                o.inInputShareable = true;	                
	             
	                pictures.add(zoomPhotoPath);
	                
	                // A null current path never matches, because equals returns false for null.
	                if(zoomPhotoPath.equals(currentPhotoPath))
	                {
	                	currentIndex = counter;
	                }
	                
	                counter++;
	            }
	        } finally {
	            pc.close();
	        }
        }
        else
        {
        	String whereClause = "poi_id" + "=?";	        
	        String[] selectionArgs = {Long.toString(poiId)};
	        String sortOrder = "_id" + " ASC";
	       
	        Cursor pc = getContentResolver().query(CategoryPhoto.CONTENT_URI,
	                CategoryPhoto.PROJECTION, whereClause,selectionArgs, sortOrder);

	        try {
	            while(pc.moveToNext()) {	
	                // Commerce photos take their file name from the miniature column rather than
	                // filename_on_server.
	                String zoomFileName = pc.getString(pc.getColumnIndexOrThrow("miniature"));
	                String zoomPhotoPath = Utils.getPoiPhotoPath(12L, 12L, zoomFileName);
	                
	                pictures.add(zoomPhotoPath);
	                
	                if(zoomPhotoPath.equals(currentPhotoPath))
	                {
	                	currentIndex = counter;
	                }
	                
	                counter++;
	            }
	        } finally {
	            pc.close();
	        }
        	
        }
      }
        // The pager replaces the layout set at the start of onCreate as the content view, and its
        // adapter reads the pictures list built above.
        mViewPager = new HackyViewPager(this);
        setContentView(mViewPager);
        mViewPager.setAdapter(new SamplePagerAdapter(pictures));               
        mViewPager.setCurrentItem(currentIndex);
        
        	System.gc();
            
            
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    static class SamplePagerAdapter extends PagerAdapter {

    	private ArrayList<String> pictures;
    	
        public SamplePagerAdapter(ArrayList<String> pictures)
        {
        	this.pictures = pictures;
        }
        
        @Override
        public int getCount() {
            return pictures.size();
        }

        /**
         * Decodes each page at full size; if decoding runs out of memory, it collects garbage and
         * tries once more at half the width and height, a quarter of the memory.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            try
            {
	            BitmapFactory.Options o = new BitmapFactory.Options();
	           	o.inDither = false;
	            o.inPurgeable = true;
	            o.inInputShareable = true;	                
	            // decodeFile returns null when the file is missing or is not an image, which
	            // leaves the page empty.
	            Bitmap bm = BitmapFactory.decodeFile(pictures.get(position), o);
	            photoView.setImageBitmap(bm);
	            
	            
	            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	            System.gc();
            }
            catch(OutOfMemoryError e)
            {
            	System.gc();
            	BitmapFactory.Options o = new BitmapFactory.Options();
            	o.inSampleSize = 2;
	           	o.inDither = false;
	            o.inPurgeable = true;
	            o.inInputShareable = true;	                
	            // A second OutOfMemoryError here is not caught and propagates out of
	            // instantiateItem.
	            Bitmap bm = BitmapFactory.decodeFile(pictures.get(position), o);
	            photoView.setImageBitmap(bm);
	            
	            
	            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
           

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, which is also the key object for that
            // page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is enough to
            // match them.
            return view == object;
        }

    }    
}
