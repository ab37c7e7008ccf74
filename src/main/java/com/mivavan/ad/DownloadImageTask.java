package com.mivavan.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an app icon from the url given to execute, stores it in MiscUtils' image cache under the
 * package name and shows it. On failure the view keeps its image.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private final Context mContext;
    private final ImageView mImageView;
    private final String mPkg;

    public DownloadImageTask(Context context, ImageView imageView, String pkg) {
        mContext = context;
        mImageView = imageView;
        mPkg = pkg;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try {
                InputStream in = conn.getInputStream();
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                if (bmp != null) {
                    MiscUtils.saveImageCache(mContext, bmp, mPkg);
                }
                return bmp;
            } finally {
                conn.disconnect();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        if (bmp != null) {
            mImageView.setImageBitmap(bmp);
        }
    }
}
