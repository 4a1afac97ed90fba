/*
 * One click handler serves both kinds of ProfileAdapter rows, chosen by kind: 0 passes the stored
 * UserInfo to the adapter's onProfileClick, and 1 handles the footer button. adapter and item are
 * untyped and cast in onClick, so they must match the kind. adapter must be a ProfileAdapter; item
 * must be a UserInfo for kind 0 and a ProfileAdapter.LoadMoreViewHolder for kind 1.
 */
package app.gallery.adapter;

import android.view.View;

import app.download.util.ViewUtils;
import app.model.UserInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ProfileClickListener implements View.OnClickListener {

    public final int kind;
    public final Object adapter;
    public final Object item;

    public ProfileClickListener(int kind, Object adapter, Object item){
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View it){
        switch (kind){
            case 0:{
                ((ProfileAdapter)this.adapter).onProfileClick.invoke((UserInfo) this.item);
                break;
            }
            case 1:{
                ((ProfileAdapter)this.adapter).isLoading = true;
                ViewUtils.show(((ProfileAdapter.LoadMoreViewHolder)this.item).progressBar);
                ViewUtils.hide(((ProfileAdapter.LoadMoreViewHolder)this.item).loadMoreButton);
                Function0<Unit> callback = ((ProfileAdapter)this.adapter).loadMoreCallback;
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
