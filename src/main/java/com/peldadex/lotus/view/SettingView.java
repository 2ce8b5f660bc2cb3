/*
 * Settings row view that inflates item_setting into itself, caches its child views and reads the
 * row label from the SettingView styleable attributes. Inflation runs before attribute reading
 * because readAttrs writes into tvName. The setters switch the right side between a text value and
 * an end image. The String image overload loads through Glide as a circle with a white border of
 * width 1 and a default avatar placeholder, using the context stored after construction.
 */
package com.peldadex.lotus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.peldadex.lotus.R;

import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation;

public class SettingView extends LinearLayout {
    private LinearLayout mRootView;
    private View llRoot;
    private TextView tvName;
    private TextView tvValue;
    private View mLine;
    private ImageView ivImageEnd;
    /**
     * Assigned only after init and readAttrs finish; setImageEnd(String) hands it to Glide, so
     * that method works only on a constructed view.
     */
    private Context context;

    public SettingView(Context context) {
        this(context, null);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        readAttrs(context, attrs);
        this.context = context;
    }

    private void init(Context context) {
        // Inflated with no parent, so the layout root gets its parameters from the following
        // addView rather than from the XML.
        mRootView = (LinearLayout) LinearLayout.inflate(context, R.layout.item_setting, null);
        addView(mRootView);
        findViewById();

    }


    private void findViewById() {
        llRoot = mRootView.findViewById(R.id.ll_root);
        tvName = mRootView.findViewById(R.id.tv_name);
        tvValue = mRootView.findViewById(R.id.tv_value);
        mLine = mRootView.findViewById(R.id.v_line);
        ivImageEnd = mRootView.findViewById(R.id.iv_image_end);
    }

    public void setValueGone(boolean enable) {
        // true uses GONE so the value also gives up its space; false shows it again.
        tvValue.setVisibility(enable ? GONE : VISIBLE);
    }

    public void setImageEnd(String s) {
        ivImageEnd.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the value's space, so the row layout does not shift
        // when the image appears.
        tvValue.setVisibility(INVISIBLE);
        if (s == null)
            s = "";
        Glide.with(context)
                .load(s)
                .apply(RequestOptions.bitmapTransform(new CropCircleWithBorderTransformation(1, getResources().getColor(R.color.colorWhite)))
                        .placeholder(R.mipmap.default_avatar))
                .into(ivImageEnd);
    }


    public void setImageEnd(Bitmap bitmap) {
        ivImageEnd.setVisibility(VISIBLE);
        tvValue.setVisibility(INVISIBLE);
        ivImageEnd.setImageBitmap(bitmap);
    }


    public void setValue(String value) {
        tvValue.setText(value);
    }


    public void setHint(String value) {
        tvValue.setHint(value);
    }

    public void setLineGone() {
        mLine.setVisibility(GONE);
    }

    private void readAttrs(Context context, AttributeSet attrs) {
        if (attrs == null)
            return;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingView);
        // Index 0 is the first attribute of the SettingView styleable; an empty or missing label
        // leaves the text from item_setting in place.
        if (array.hasValue(0)) {
            String name = array.getString(0);
            if (!TextUtils.isEmpty(name)) {
                tvName.setText(name);
            }
        }
    }


}
