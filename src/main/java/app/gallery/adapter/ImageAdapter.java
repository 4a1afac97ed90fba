package app.gallery.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.ImageInfo;
import app.ui.greedo.RowCalculator;

import b.f.b.t;

import i.k_2;
import i.l.e_2;
import i.q.b.p;
import i.q.c.i_2;

import java.util.List;

/**
 * Also supplies aspect ratios to RowCalculator, which may ask for positions beyond the loaded
 * images.
 */
public final class ImageAdapter extends RecyclerView.Adapter implements RowCalculator.AspectRatioProvider {

    public final List<ImageInfo> images;
    public final t picasso;
    public final p<ImageInfo, ImageView, k_2> onImageClick;

    @Override
    public double getAspectRatio(int i) {
        // Positions above e_2.j(images) get 1.0 instead of reading the list, so row computation
        // can run past the last image.
        return i > e_2.j(this.images) ? 1.0 : this.images.get(i).aspectRatio;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            i_2.e("holder");
            throw null;
        }
        // onCreateViewHolder only ever builds ImageViewHolder, so this cast holds.
        ImageViewHolder imageHolder = (ImageViewHolder) holder;
        ImageInfo imageInfo = this.images.get(position);
        // Reset on every bind, so the tag always names the image this recycled view shows.
        imageHolder.image.setTag(imageInfo);
        picasso.d(imageInfo.thumbUrl).c(imageHolder.image, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            i_2.e("parent");
            throw null;
        }
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // -1 is MATCH_PARENT on both sides. The final size comes from the parent layout.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        // Created once per view, not per bind, so it captures only the view. The bound item is
        // carried in the tag.
        imageView.setOnClickListener(new ImageClickListener(this,imageView));
        return new ImageViewHolder(imageView);
    }


    /**
     * The images and picasso arguments must be non-null.
     */
    public ImageAdapter(List<ImageInfo> list, t tVar, p<? super ImageInfo, ? super ImageView, k_2> pVar) {
        if (list == null) {
            i_2.e("images");
            throw null;
        }
        if (tVar == null) {
            i_2.e("picasso");
            throw null;
        }
        this.images = list;
        this.picasso = tVar;
        this.onImageClick = (p<ImageInfo, ImageView, k_2>) pVar;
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
