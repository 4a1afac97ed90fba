/*
 * Lists UserInfo profiles, each with a name and an avatar loaded through Picasso, optionally
 * followed by one footer row for loading more. showLoadMore adds the footer as the last position,
 * and isLoading picks whether it shows a button or a progress bar. ProfileClickListener handles
 * both kinds of click: a profile row passes its UserInfo to onProfileClick, and the footer button
 * sets isLoading and calls loadMoreCallback.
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
import app.model.UserInfo;

import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.solrora.a500pxdownloader.R;


import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by index at bind time; the adapter keeps the caller's list itself rather than a copy of
     * it.
     */
    public final List<UserInfo> profiles;
    public final Picasso picasso;
    public final Function1<UserInfo, Unit> onProfileClick;

    /**
     * Set to true by a footer click. Any later bind of the footer then shows the progress bar, so
     * the loading look is not lost when the footer is rebound.
     */
    public boolean isLoading;
    /**
     * When true, one extra position after the profiles is counted and typed as the footer.
     */
    public boolean showLoadMore;
    /**
     * May be null; then a footer click only swaps the button for the progress bar.
     */
    public Function0<Unit> loadMoreCallback;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // checkNotNullParameter throws for a null argument, so the throw null after it is not
        // reached.
        if (holder == null) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            throw null;
        }
        if (holder instanceof ProfileAdapter.ProfileViewHolder) {
            // Profile holders only occur at positions below profiles.size(), so this index is in
            // range.
            UserInfo user = profiles.get(position);
            ProfileViewHolder profileViewHolder = ((ProfileViewHolder)holder);
            profileViewHolder.nameText.setText(user.fullName);
            String url = user.avatarUrl;
            // Only a non-null avatarUrl is handed to Picasso; a null one takes the clearing branch
            // below.
            if (url != null) {
                picasso
                        .load(url)
                        .into(profileViewHolder.image, null);
            } else {
                // A recycled row drops the avatar it showed, and any load still on its way to it.
                picasso.cancelRequest(profileViewHolder.image);
                profileViewHolder.image.setImageDrawable(null);
            }

            // A new listener is set on every bind, so a recycled row reports the user it shows
            // now.
            holder.itemView.setOnClickListener(new ProfileClickListener(0,this,user));
        } else if (holder instanceof ProfileAdapter.LoadMoreViewHolder) {
            if (this.isLoading) {
                ProfileAdapter.LoadMoreViewHolder loadMoreViewHolder = ((LoadMoreViewHolder)holder);
                ViewUtils.show(loadMoreViewHolder.progressBar);
                ViewUtils.hide(loadMoreViewHolder.loadMoreButton);
            } else {
                ProfileAdapter.LoadMoreViewHolder loadMoreViewHolder = ((LoadMoreViewHolder)holder);
                ViewUtils.hide(loadMoreViewHolder.progressBar);
                ViewUtils.show(loadMoreViewHolder.loadMoreButton);
                // Passing the holder lets the click swap this footer's button for its progress bar
                // immediately.
                loadMoreViewHolder.loadMoreButton.setOnClickListener(new ProfileClickListener(1,this,holder));
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            throw null;
        }
        // Type 1 is a profile row; any other type, which getItemViewType only returns as 2, gets
        // the footer layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_profile, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            return new ProfileAdapter.ProfileViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_load_more, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            return new ProfileAdapter.LoadMoreViewHolder(view);
        }
    }

    /**
     * The list and Picasso are required; onProfileClick is stored without a check.
     */
    public ProfileAdapter(List<UserInfo> list, Picasso picasso, Function1<? super UserInfo, Unit> onProfileClick) {
        if (list == null) {
            Intrinsics.checkNotNullParameter(list, "list");
            throw null;
        }
        if (picasso == null) {
            Intrinsics.checkNotNullParameter(picasso, "picasso");
            throw null;
        }
        this.profiles = list;
        this.picasso = picasso;
        this.onProfileClick = (Function1<UserInfo, Unit>) onProfileClick;
    }

    @Override
    public int getItemCount() {
        // Example: 3 profiles with the footer on give 4 items; with it off, 3.
        return profiles.size() + (this.showLoadMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Example: this is the same rule as the count. With the footer on and 3 profiles, position
        // 3 gives 2 and positions 0 to 2 give 1. With the footer off, every position gives 1.
        return !this.showLoadMore || position < profiles.size() ? 1 : 2;
    }

    public static final class ProfileViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final ImageView image;

        public ProfileViewHolder(View view) {
            super(view);
            // Child views are found once per holder, so each bind only sets text and an image.
            TextView nameView = (TextView)view.findViewById(R.id.profile_name_text);
            Intrinsics.checkExpressionValueIsNotNull(nameView, "view.profile_name_text");
            this.nameText = nameView;
            ImageView imageView = (ImageView) view.findViewById(R.id.profile_image);
            Intrinsics.checkExpressionValueIsNotNull(imageView, "view.profile_image");
            this.image = imageView;
            ImageView processingBackground = (ImageView) view.findViewById(R.id.profile_item_processing);
            Intrinsics.checkExpressionValueIsNotNull(processingBackground, "view.profile_item_processing");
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
