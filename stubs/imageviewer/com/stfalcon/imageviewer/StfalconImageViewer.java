/*
 * Stand-in for the stfalcon image viewer's StfalconImageViewer and its Builder
 * (com.github.stfalcon-studio:StfalconImageViewer), which is not served here.
 *
 * A full-screen android.app.Dialog holding a ViewPager whose pages are ImageViews filled by the
 * given ImageLoader, with the overlay view laid over the whole pager. It opens at the start
 * position and reports each page change to the OnImageChangeListener (not the start position
 * itself). Back closes it. There is no opening/closing transition, no zoom and no swipe to
 * dismiss; the view passed to withTransitionFrom is accepted and not used.
 *
 * The viewer keeps the caller's list, not a copy: when the list has grown (or shrunk) by the
 * time the user changes page, the pager takes the new size, so pages loaded while the viewer
 * is open can be reached.
 */
package com.stfalcon.imageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stfalcon.imageviewer.listeners.OnImageChangeListener;
import com.stfalcon.imageviewer.loader.ImageLoader;

import java.util.List;

public class StfalconImageViewer<T> {

    private static final String TAG = "StfalconImageViewer";

    private final List<T> images;
    private final Dialog dialog;
    private final ViewPager pager;
    private final ImagesAdapter<T> adapter;

    private StfalconImageViewer(Builder<T> builder) {
        images = builder.images;
        Context context = builder.context;

        adapter = new ImagesAdapter<T>(images, builder.imageLoader);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(adapter);
        if (!images.isEmpty()) {
            int start = Math.max(0, Math.min(builder.startPosition, images.size() - 1));
            pager.setCurrentItem(start, false);
        }
        final OnImageChangeListener changeListener = builder.imageChangeListener;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (changeListener != null) {
                    changeListener.onImageChange(position);
                }
            }
        });

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        root.addView(pager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View overlay = builder.overlayView;
        if (overlay != null) {
            ViewParent parent = overlay.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(overlay);
            }
            root.addView(overlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** Shows the given list, which the caller has grown or changed. */
    public void updateImages(List<T> images) {
        if (images != this.images) {
            this.images.clear();
            this.images.addAll(images);
        }
        adapter.syncCount();
    }

    /** The position of the image now shown. */
    public int currentPosition() {
        return pager.getCurrentItem();
    }

    private void show() {
        if (images.isEmpty()) {
            Log.w(TAG, "Images list cannot be empty! Viewer ignored.");
            return;
        }
        dialog.show();
    }

    public static class Builder<T> {

        private final Context context;
        private final List<T> images;
        private final ImageLoader<T> imageLoader;
        private int startPosition;
        private OnImageChangeListener imageChangeListener;
        private View overlayView;

        public Builder(Context context, List<T> images, ImageLoader<T> imageLoader) {
            this.context = context;
            this.images = images;
            this.imageLoader = imageLoader;
        }

        public Builder<T> withStartPosition(int position) {
            this.startPosition = position;
            return this;
        }

        /** Accepted for the real API's sake; the stand-in has no transition to start it from. */
        public Builder<T> withTransitionFrom(ImageView imageView) {
            return this;
        }

        public Builder<T> withImageChangeListener(OnImageChangeListener imageChangeListener) {
            this.imageChangeListener = imageChangeListener;
            return this;
        }

        public Builder<T> withOverlayView(View view) {
            this.overlayView = view;
            return this;
        }

        /** Builds the viewer and shows it, unless the list is empty (then it only logs). */
        public StfalconImageViewer<T> show() {
            StfalconImageViewer<T> viewer = new StfalconImageViewer<T>(this);
            viewer.show();
            return viewer;
        }
    }

    /*
     * Pages are ImageViews tagged with their position. The count is kept here rather than read
     * from the list on every call: ViewPager throws if the count changes behind its back.
     */
    private static final class ImagesAdapter<T> extends PagerAdapter {

        private final List<T> images;
        private final ImageLoader<T> imageLoader;
        private int count;

        ImagesAdapter(List<T> images, ImageLoader<T> imageLoader) {
            this.images = images;
            this.imageLoader = imageLoader;
            this.count = images.size();
        }

        void syncCount() {
            if (count != images.size()) {
                count = images.size();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setTag(position);
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (position < images.size()) {
                imageLoader.loadImage(imageView, images.get(position));
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            Object tag = ((View) object).getTag();
            if (tag instanceof Integer && (Integer) tag < count) {
                return POSITION_UNCHANGED;
            }
            return POSITION_NONE;
        }
    }
}
