/*
 * One click handler serves both kinds of GalleryAdapter rows, chosen by kind: 0 passes the stored
 * GalleryInfo to the adapter's onGalleryClick, and 1 handles the footer button. adapter and item
 * are untyped and cast in onClick, so they must match the kind. adapter must be a GalleryAdapter;
 * item must be a GalleryInfo for kind 0 and a GalleryAdapter.LoadMoreViewHolder for kind 1.
 */
package app.gallery.adapter;

import android.view.View;

import app.download.util.ViewUtils;
import app.model.GalleryInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GalleryClickListener implements View.OnClickListener {

    public final int kind;
    public final Object adapter;
    public final Object item;

    public GalleryClickListener(int kind, Object adapter, Object item){
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View it){
        switch (kind){
            case 0:{
                ((GalleryAdapter)this.adapter).onGalleryClick.invoke((GalleryInfo) this.item);
                break;
            }
            case 1:{
                ((GalleryAdapter)this.adapter).isLoading = true;
                ViewUtils.show(((GalleryAdapter.LoadMoreViewHolder)this.item).progressBar);
                ViewUtils.hide(((GalleryAdapter.LoadMoreViewHolder)this.item).loadMoreButton);
                Function0<Unit> callback = ((GalleryAdapter)this.adapter).loadMoreCallback;
                if (callback != null) {
                    callback.invoke();
                }
                break;
            }
            default:
                // Any other kind ends in a NullPointerException.
                throw null;
        }
    }
}
