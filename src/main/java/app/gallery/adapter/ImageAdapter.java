/*
 * Shows one Picasso-loaded thumbnail per ImageInfo and also serves as
 * RowCalculator.AspectRatioProvider, so the same list drives both the bound views and the row
 * sizes. Each view is a plain ImageView built in code. Its size is left to the parent layout, and
 * binding only tags it with its ImageInfo and starts the thumbnail load.
 */
package app.gallery.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ImageInfo;
import app.ui.greedo.RowCalculator;

import com.squareup.picasso.Picasso;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ImageAdapter extends RecyclerView.Adapter implements RowCalculator.AspectRatioProvider {

    /**
     * Read by position both for binding and for aspect ratios; getItemCount returns its size.
     */
    public final List<ImageInfo> images;
    public final Picasso picasso;
    public final Function2<ImageInfo, ImageView, Unit> onImageClick;

    @Override
    public double getAspectRatio(int i) {
        // Positions above CollectionsKt.getLastIndex(images) get 1.0 instead of reading the list,
        // so row computation can run past the last image.
        return i > CollectionsKt.getLastIndex(this.images) ? 1.0 : this.images.get(i).aspectRatio;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            throw null;
        }
        // The cast holds because onCreateViewHolder only creates ImageViewHolder.
        ImageViewHolder imageHolder = (ImageViewHolder) holder;
        ImageInfo imageInfo = this.images.get(position);
        // The tag is replaced at every bind, so it always holds the ImageInfo the view currently
        // shows.
        imageHolder.image.setTag(imageInfo);
        // Passing a null callback means nothing runs after the load succeeds or fails.
        picasso.load(imageInfo.thumbUrl).into(imageHolder.image, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            throw null;
        }
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The final size comes from the parent layout.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The listener is built once per view with the adapter and the view, not an item, so it
        // stays attached when the holder is rebound. The tag set in onBindViewHolder is what ties
        // the view to its current ImageInfo.
        imageView.setOnClickListener(new ImageClickListener(this,imageView));
        return new ImageViewHolder(imageView);
    }


    public ImageAdapter(List<ImageInfo> list, Picasso picasso, Function2<? super ImageInfo, ? super ImageView, Unit> onImageClick) {
        // The images list and Picasso are required, while onImageClick is stored without a check.
        if (list == null) {
            Intrinsics.checkNotNullParameter(list, "images");
            throw null;
        }
        if (picasso == null) {
            Intrinsics.checkNotNullParameter(picasso, "picasso");
            throw null;
        }
        this.images = list;
        this.picasso = picasso;
        this.onImageClick = (Function2<ImageInfo, ImageView, Unit>) onImageClick;
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    public static final class ImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public ImageViewHolder(ImageView imageView) {
            super(imageView);
            this.image = imageView;
        }
    }
}
