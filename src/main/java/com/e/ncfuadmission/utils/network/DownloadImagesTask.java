/*
 * On a background thread, downloads and decodes the image whose URL is held in the first
 * ImageView's tag, then sets the bitmap on that view on the main thread. A missing tag or a failed
 * read leaves the view unchanged.
 */
package com.e.ncfuadmission.utils.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the image at the URL held in the ImageView's tag into that ImageView.
 */
public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {
    private ImageView imageView;

    @Override
    protected Bitmap doInBackground(ImageView... imageViews) {
        // Only the first view is used, and the field carries it over to onPostExecute.
        imageView = imageViews[0];
        Object url = imageView.getTag();
        if (url == null) {
            return null;
        }
        // A malformed URL throws MalformedURLException, which is an IOException, so it is caught
        // below as well.
        try (InputStream in = new URL(url.toString()).openStream()) {
            // decodeStream returns null for data it cannot decode, and onPostExecute then skips
            // it.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
