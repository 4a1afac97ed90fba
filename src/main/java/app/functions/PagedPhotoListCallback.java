/*
 * Turns a paged JSON photo listing from an OkHttp response into ImageInfo objects and reports
 * through the listener as (status, list, total pages). Status 0 carries the filtered list and page
 * count, 102 any read or parse error, and 101 a transport failure. The HTTP status code is never
 * checked, so every body is parsed alike.
 */
package app.functions;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.ImageInfo;

public final class PagedPhotoListCallback implements Callback {
    public final Function3 listener;
    /**
     * When false, photos whose nsfw or has_nsfw_tags flag is true are left out; an absent flag
     * counts as false.
     */
    public final boolean includeNsfw;

    public PagedPhotoListCallback(Function3 listener, boolean includeNsfw) {
        this.listener = listener;
        this.includeNsfw = includeNsfw;
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (call == null) {
            Intrinsics.checkNotNullParameter(call, "call");
            throw null;
        }
        // Created outside the try so the error path can hand on whatever was parsed before the
        // exception, e.g. two items if the third photo lacks an id.
        ArrayList arrayList = new ArrayList();
        try {
            ResponseBody responseBody = response.body();
            String body = responseBody != null ? responseBody.string() : null;
            if (body != null) {
                JSONObject json = new JSONObject(body);
                // Read first, so a missing total_pages fails the whole response with an empty
                // list.
                int totalPages = json.getInt("total_pages");
                JSONArray photos = json.getJSONArray("photos");
                int length = photos.length();
                for (int i = 0; i < length; i++) {
                    JSONObject photo = photos.getJSONObject(i);
                    // Read before the filter, so even a skipped photo must carry image_url or the
                    // whole parse fails.
                    JSONArray imagesUrl = photo.getJSONArray("image_url");
                    boolean keep = true;
                    if (!this.includeNsfw && (photo.optBoolean("nsfw", false) || photo.optBoolean("has_nsfw_tags", false))) {
                        keep = false;
                    }
                    if (keep) {
                        long id = photo.getLong("id");
                        String name = photo.optString("name");
                        Intrinsics.checkExpressionValueIsNotNull(name, "photo.optString(\"name\")");
                        // Missing sizes fall back to 1, so an absent height never makes ImageInfo
                        // divide by zero; with both absent the ratio is 1.0.
                        int width = photo.optInt("width", 1);
                        int height = photo.optInt("height", 1);
                        // Index 0 is taken as the thumbnail and 1 as the preview; an array shorter
                        // than two entries throws and ends in status 102.
                        String thumbUrl = imagesUrl.getString(0);
                        Intrinsics.checkExpressionValueIsNotNull(thumbUrl, "imagesUrl.getString(0)");
                        String previewUrl = imagesUrl.getString(1);
                        Intrinsics.checkExpressionValueIsNotNull(previewUrl, "imagesUrl.getString(1)");
                        ImageInfo imageInfo = new ImageInfo(id, name, width, height, thumbUrl, previewUrl);
                        // Optional third entry; optString gives an empty string when it is absent.
                        imageInfo.fullUrl = imagesUrl.optString(2);
                        arrayList.add(imageInfo);
                    }
                }
                this.listener.invoke(0, arrayList, Integer.valueOf(totalPages));
                return;
            }
            throw new IllegalArgumentException("Required value was null.".toString());
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.invoke(102, arrayList, null);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (call != null) {
            this.listener.invoke(101, EmptyList.INSTANCE, null);
        } else {
            Intrinsics.checkNotNullParameter(call, "call");
            throw null;
        }
    }
}
