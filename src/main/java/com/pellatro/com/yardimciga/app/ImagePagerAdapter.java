/*
 * Feeds a ViewPager three fixed drawable slides, creating an ImageView for each page on demand and
 * removing it when the pager discards the page. The page key returned by instantiateItem is the
 * view itself, which lets isViewFromObject compare by identity.
 */
package com.pellatro.com.yardimciga.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private int[] imageResIds = {R.drawable.slide1, R.drawable.slide2, R.drawable.slide3};

    public ImagePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public int getCount() {
        return imageResIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A position outside 0 to 2 throws inside the try, so the exception is printed and the
        // returned view is never added to the container.
        ImageView imageView = new ImageView(context);
        int padding = 0;
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        try {
            imageView.setImageResource(imageResIds[position]);

            container.addView(imageView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
