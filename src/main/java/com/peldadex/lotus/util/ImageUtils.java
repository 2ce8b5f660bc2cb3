/*
 * Loads images into ImageView widgets with Glide and falls back to a placeholder resource when
 * starting the load throws.
 */
package com.peldadex.lotus.util;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.peldadex.lotus.R;
import com.peldadex.lotus.base.LotusApplication;

import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation;

public class ImageUtils {

    public static void loadImage(Context context, String imageUrl, ImageView imageView, int place) {
        try {
            Glide.with(context).load(imageUrl).apply(new RequestOptions().placeholder(place)).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
            // Glide.with throws for a destroyed activity, among other cases; the catch then sets
            // the placeholder directly.
            imageView.setImageResource(place);
        }
    }

    /**
     * Avatar URLs are relative, so the image host prefix from LotusApplication.appConfig is put in
     * front. A null url becomes an empty path instead of the prefix followed by the text "null".
     */
    public static void loadAvatar(Context context, String url, ImageView imageView) {
        try {
            String path;
            if (url == null) {
                path = "";
            } else {
                path = LotusApplication.appConfig.imageUrl + url;
            }
            Log.d("loadAvatar", path);
            // Crops the image to a circle with a border of width 1 in the primary color, and
            // default_avatar shows while it loads.
            Glide.with(context).load(path)
                    .apply(RequestOptions.bitmapTransform(new CropCircleWithBorderTransformation(1, context.getResources().getColor(R.color.colorPrimary))).placeholder(R.mipmap.default_avatar))
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageResource(R.mipmap.default_avatar);
        }
    }
}
