package com.mivavan.blacklist.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.dalritro.app.blacklist.R;

import java.util.HashMap;

/**
 * Shows contact photos in list rows. Each number is looked up once; numbers without a photo are
 * remembered too and show default_head.
 */
public class ContactImageLoader {

    private final Context mContext;
    private final HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();

    public ContactImageLoader(Context context) {
        mContext = context;
    }

    public void loadPhoto(String number, ImageView imageView) {
        Bitmap bitmap;
        if (mCache.containsKey(number)) {
            bitmap = mCache.get(number);
        } else {
            bitmap = BitmapUtil.loadContactPhoto(mContext, number);
            mCache.put(number, bitmap);
        }

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.default_head);
        }
    }
}
