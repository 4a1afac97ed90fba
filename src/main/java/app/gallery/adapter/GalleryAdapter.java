/*
 * Shows a list of GalleryInfo rows in a RecyclerView, optionally followed by one footer row that
 * asks for more galleries. Item count and view type both read showLoadMore, so the footer is
 * always the slot after the last gallery. The footer shows either a button or a progress bar,
 * depending on isLoading. Clicks go through GalleryClickListener: a gallery row hands its
 * GalleryInfo to onGalleryClick, and the footer button marks the adapter as loading and then calls
 * loadMoreCallback.
 */
package app.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.download.util.ViewUtils;
import app.model.GalleryInfo;

import com.google.android.material.button.MaterialButton;
import com.solrora.a500pxdownloader.R;


import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is read by index at bind time. The adapter keeps the very list it was given, so the
     * caller's changes to it are what the rows show on the next bind.
     */
    public final List<GalleryInfo> galleries;
    public final Function1<GalleryInfo, Unit> onGalleryClick;

    /**
     * Set to true by a footer click. A footer bound while it is true shows the progress bar
     * instead of the button, so the loading look survives the footer being rebound.
     */
    public boolean isLoading;
    /**
     * When true, one extra position is counted after the galleries and typed as the footer.
     */
    public boolean showLoadMore;
    /**
     * May be null; then a footer click only switches the footer to its progress bar.
     */
    public Function0<Unit> loadMoreCallback;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Kotlin parameter check: checkNotNullParameter throws for a null argument, so the throw
        // null after it is not reached.
        if (holder == null) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            throw null;
        }
        if (holder instanceof GalleryAdapter.GalleryViewHolder) {
            // Gallery holders only occur at positions below galleries.size(), so this index is in
            // range.
            GalleryInfo gallery = galleries.get(position);
            GalleryViewHolder galleryViewHolder = ((GalleryViewHolder) holder);
            galleryViewHolder.nameText.setText(gallery.galleryName);
            // itemsCount is boxed as a Long to fill the format argument of the generated_images_n
            // string.
            galleryViewHolder.countText.setText(galleryViewHolder.countText.getContext().getString(R.string.generated_images_n, Long.valueOf(gallery.itemsCount)));
            // A new listener is set on every bind, so a recycled row reports the gallery it shows
            // now, not the one it showed before.
            holder.itemView.setOnClickListener(new GalleryClickListener(0, this, gallery));
        } else if (holder instanceof GalleryAdapter.LoadMoreViewHolder) {
            if (isLoading) {
                GalleryAdapter.LoadMoreViewHolder loadMoreViewHolder = ((LoadMoreViewHolder)holder);
                ViewUtils.show(loadMoreViewHolder.progressBar);
                ViewUtils.hide(loadMoreViewHolder.loadMoreButton);
            } else {
                GalleryAdapter.LoadMoreViewHolder loadMoreViewHolder = ((LoadMoreViewHolder)holder);
                ViewUtils.hide(loadMoreViewHolder.progressBar);
                ViewUtils.show(loadMoreViewHolder.loadMoreButton);
                // Listener kind 1 gets the holder itself, so a click can switch this footer's
                // views at once without waiting for a rebind.
                loadMoreViewHolder.loadMoreButton.setOnClickListener(new GalleryClickListener(1,this,holder));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            throw null;
        }
        // Type 1 is a gallery row; every other type, which getItemViewType only ever returns as 2,
        // gets the footer layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gallery, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            return new GalleryViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_load_more, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            return new LoadMoreViewHolder(view);
        }
    }


    public GalleryAdapter(List<GalleryInfo> list, Function1<? super GalleryInfo, Unit> onGalleryClick) {
        this.galleries = list;
        this.onGalleryClick = (Function1<GalleryInfo, Unit>) onGalleryClick;
    }

    @Override
    public int getItemCount() {
        // Example: 5 galleries with showLoadMore true give 6 items; with it false, 5.
        return galleries.size() + (showLoadMore ? 1 : 0);
    }
    @Override
    public int getItemViewType(int position) {
        // Example: with 5 galleries and the footer on, position 5 gives 2. Positions 0 to 4, or
        // any position while the footer is off, give 1.
        return showLoadMore && position >= galleries.size() ? 2 : 1;
    }

    public static final class GalleryViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView countText;

        public GalleryViewHolder(View view) {
            super(view);
            // Child views are looked up once per holder and kept, so binding does no view
            // searching.
            TextView nameView = (TextView)view.findViewById(R.id.gallery_name_text);
            Intrinsics.checkExpressionValueIsNotNull(nameView, "view.gallery_name_text");
            this.nameText = nameView;
            TextView countView = (TextView)view.findViewById(R.id.gallery_item_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "view.gallery_item_count");
            this.countText = countView;
            ImageView processingBackground = (ImageView) view.findViewById(R.id.gallery_item_processing);
            Intrinsics.checkExpressionValueIsNotNull(processingBackground, "view.gallery_item_processing");
        }
    }

    public static final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public final MaterialButton loadMoreButton;
        public final ProgressBar progressBar;

        public LoadMoreViewHolder(View view) {
            super(view);
            MaterialButton btn = (MaterialButton)view.findViewById(R.id.item_load_more_button);
            Intrinsics.checkExpressionValueIsNotNull(btn, "view.item_load_more_button");
            this.loadMoreButton = btn;
            ProgressBar progress = (ProgressBar)view.findViewById(R.id.item_load_more_progress);
            Intrinsics.checkExpressionValueIsNotNull(progress, "view.item_load_more_progress");
            this.progressBar = progress;
        }
    }
}
