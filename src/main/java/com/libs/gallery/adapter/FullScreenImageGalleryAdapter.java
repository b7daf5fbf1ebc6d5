/*
 * Feeds a ViewPager with one zoomable full-screen page per image path in the list. instantiateItem
 * inflates the page, sizes its TouchImageView to the screen, starts a Glide load of the path into
 * it and attaches the page to the container. The inflated root also serves as the page's key
 * object, so isViewFromObject is an identity check and destroyItem detaches that same view.
 */
package com.libs.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.libs.utils.DisplayUtils;
import com.ortiz.touchview.TouchImageView;
import com.dalsatec.anglemeter.R;

import java.util.List;

public class FullScreenImageGalleryAdapter extends PagerAdapter {

    /**
     * Held by reference rather than copied; getCount and instantiateItem read it directly, so any
     * position asked for must stay below its size.
     */
    private final List<String> images;

    public FullScreenImageGalleryAdapter(List<String> images) {
        this.images = images;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied; the view joins the container only at the end through addView.
        View view = ((LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.gallery_pager_adapter_fullscreen_image, null);
        TouchImageView imageView = (TouchImageView) view.findViewById(R.id.iv);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
        String path = images.get(position);
        Context context = imageView.getContext();
        int w = DisplayUtils.getScreenWidth(context);
        int h = DisplayUtils.getScreenHeight(context);
        // Sized to the screen width and height from DisplayUtils so the zoomable image fills the
        // page; requestLayout makes the new size apply on the next layout pass.
        ViewGroup.LayoutParams imageViewParams = new LinearLayout.LayoutParams(w, h);
        imageView.setLayoutParams(imageViewParams);
        imageView.requestLayout();

        Glide.with(context)
                .load(path)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves Glide's normal failure handling for the target in
                        // place.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // An animated image loads as another kind of drawable, with no bitmap.
                        Bitmap bitmap = resource instanceof BitmapDrawable ? ((BitmapDrawable) resource).getBitmap() : null;
                        // Returning false means the listener does not consume the result, so Glide
                        // still sets the drawable on the image view.
                        return false;
                    }
                })
                .into(imageView);

        // The returned view is the key ViewPager later passes back to isViewFromObject and
        // destroyItem.
        container.addView(view, 0);
        return view;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
