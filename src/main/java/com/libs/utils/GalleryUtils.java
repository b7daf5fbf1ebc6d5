package com.libs.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.libs.gallery.model.GalleryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryUtils {
    /**
     * Built once at class load from the external storage root, so the path is fixed for the life
     * of the process.
     */
    public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + File.separator + "Smart Tool Factory/Angle Meter";

    public static String getBucketId(String bucketName) {
        // The bucket id is taken as the hash of the lower-cased full folder path; the query
        // matches only when the media store derives BUCKET_ID the same way.
        return String.valueOf(bucketName.toLowerCase().hashCode());
    }

    /**
     * Matching "bucket_id" of images with CAMERA_IMAGE_BUCKET_NAME
     */
    public static List<GalleryItem> getImages(Context context) {

        //Define columns you want to retrieve from cursor
        String[] projection = new String[]{
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_MODIFIED
                };

        //Retrieve images from bucket: CAMERA_IMAGE_BUCKET_NAME using bucket_id
        String selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
        /*
         * Match "bucket_id" to bucket: "Smart Tool Factory/Angle Meter"
         */
        String[] selectionArgs = {getBucketId(CAMERA_IMAGE_BUCKET_NAME)};
        // The query may return null, in which case getCount below throws.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        // Sized to the row count so the list does not grow while filling.
        List<GalleryItem> dataList = new ArrayList<>(cursor.getCount());

        // An empty result skips the loop and returns an empty list.
        if(cursor.moveToFirst()) {
            // Column indexes are looked up once before the loop; getColumnIndexOrThrow fails if a
            // projected column is absent.
            int filepath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);          //File path of image
            int filename = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);  //File name of image
            int size = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);              //Size in bytes
            int lastModified = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED); //Last modified date

            do {
                GalleryItem item = new GalleryItem();
                item.setName(cursor.getString(filename));
                item.setPath(cursor.getString(filepath));
                // DATE_MODIFIED is in seconds; the item keeps milliseconds.
                item.setSize(cursor.getLong(size));
                item.setDateLastModified(cursor.getLong(lastModified) * 1000);
                dataList.add(item);
            } while (cursor.moveToNext());
        }

        // Closed on the normal path only; an exception above leaves the cursor open.
        cursor.close();
        return dataList;

    }
}
