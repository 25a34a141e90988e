/*
 * Holds one news item as plain strings: title, link, descriptions, dates, url and img. Apart from
 * toString, getBitmap is its only behavior. It opens an HTTP connection to the img address,
 * decodes the response into a Bitmap, and returns null when an I/O step fails. The call blocks on
 * the network. On the main thread Android throws NetworkOnMainThreadException, which is not an
 * IOException and so escapes the catch.
 */
package com.e.ncfuadmission.utils.datamodels;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

public class News implements Serializable {

    public String title;
    public String link;
    public String description;
    public String pubDate;
    public String date;
    public String short_Description;
    public String full_Description;
    public String url;
    public String img;

    public News(String title, String link, String description, String pubDate, String date, String short_Description, String full_Description, String url, String img) {
        this.title = title;
        this.link = link;
        this.description = description;
        this.pubDate = pubDate;
        this.date = date;
        this.short_Description = short_Description;
        this.full_Description = full_Description;
        this.url = url;
        this.img = img;
    }


    // Downloads the image at img; returns null on I/O failure
    public Bitmap getBitmap() throws IOException {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(img).openConnection();
            con.setDoInput(true);
            con.connect();
            try (InputStream in = con.getInputStream()) {
                // decodeStream also returns null when the bytes are not a decodable image, so a
                // null result does not always mean a network failure.
                return BitmapFactory.decodeStream(in);
            } finally {
                // try-with-resources has already closed the stream when this runs, so the
                // connection is released last.
                con.disconnect();
            }
        } catch (IOException ignored) {
        return  null;
        }

    }

    @Override
    public String toString() {
        return "News{" +
                "title=\'" + title + '\'' +
                ", link=\'" + link + '\'' +
                ", description=\'" + description + '\'' +
                ", pubDate=\'" + pubDate + '\'' +
                ", date=\'" + date + '\'' +
                ", short_Description=\'" + short_Description + '\'' +
                ", full_Description=\'" + full_Description + '\'' +
                ", url=\'" + url + '\'' +
                ", img=\'" + img + '\'' +
                '}';
    }
}
