/*
 * An ImageView that sizes itself from its drawable's aspect ratio: a landscape image keeps the
 * given width and scales its height, a portrait image keeps the given height and scales its width,
 * and a square image becomes width by width. Without a drawable it measures like a normal
 * ImageView.
 */
package com.garrilio.bigger.enlargeobject.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProportionalImageView extends ImageView {

    public ProportionalImageView(Context context) {
        super(context);
    }

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProportionalImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            int intrisicWidth = d.getIntrinsicWidth();
            int intrisicHeight = d.getIntrinsicHeight();
            if (intrisicWidth > intrisicHeight) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                // Example: a 400x200 drawable with a width spec size of 600 gives a height of
                // 200*600/400 = 300; integer division rounds down.
                int height = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();
                setMeasuredDimension(width, height);
            } else if (intrisicWidth < intrisicHeight) {
                int height = MeasureSpec.getSize(heightMeasureSpec);
                // Example: a 200x400 drawable with a height spec size of 800 gives a width of
                // 200*800/400 = 400.
                int width = d.getIntrinsicWidth() * height / d.getIntrinsicHeight();
                setMeasuredDimension(width, height);
            } else if (intrisicWidth == intrisicHeight) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();
                setMeasuredDimension(width, width);
            }
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
