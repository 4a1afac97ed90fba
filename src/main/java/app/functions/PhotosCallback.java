/*
 * Parses an unpaged JSON photo response into ImageInfo objects and reports through the listener as
 * (status, list). Status 0 brings the filtered list, 102 a read or parse error together with the
 * photos built before it, and 101 a failed call with an empty list. No page total is read or
 * passed on, and the HTTP status code is not looked at.
 */
package app.functions;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function2;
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

public final class PhotosCallback implements Callback {
    public final Function2 listener;
    /**
     * If false, photos flagged by nsfw or has_nsfw_tags are dropped; a missing flag counts as
     * false.
     */
    public final boolean includeNsfw;

    public PhotosCallback(Function2 listener, boolean includeNsfw) {
        this.listener = listener;
        this.includeNsfw = includeNsfw;
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (call == null) {
            Intrinsics.checkNotNullParameter(call, "call");
            throw null;
        }
        // Declared before the try so partial results reach the listener on error, e.g. one item
        // when the second photo has no id.
        ArrayList arrayList = new ArrayList();
        try {
            ResponseBody responseBody = response.body();
            String body = responseBody != null ? responseBody.string() : null;
            if (body != null) {
                JSONArray photos = new JSONObject(body).getJSONArray("photos");
                int length = photos.length();
                for (int i = 0; i < length; i++) {
                    JSONObject photo = photos.getJSONObject(i);
                    // Read ahead of the filter, so every photo, kept or not, needs image_url.
                    JSONArray imagesUrl = photo.getJSONArray("image_url");
                    boolean keep = true;
                    if (!this.includeNsfw && (photo.optBoolean("nsfw", false) || photo.optBoolean("has_nsfw_tags", false))) {
                        keep = false;
                    }
                    if (keep) {
                        long id = photo.getLong("id");
                        String name = photo.optString("name");
                        Intrinsics.checkExpressionValueIsNotNull(name, "photo.optString(\"name\")");
                        // Defaults of 1 stand in for missing sizes, so a missing height never
                        // divides by zero in ImageInfo.
                        int width = photo.optInt("width", 1);
                        int height = photo.optInt("height", 1);
                        // Entry 0 serves as thumbnail and entry 1 as preview; a shorter array
                        // throws and the call ends in 102, while a missing entry 2 just gives
                        // fullUrl an empty string.
                        String thumbUrl = imagesUrl.getString(0);
                        Intrinsics.checkExpressionValueIsNotNull(thumbUrl, "imagesUrl.getString(0)");
                        String previewUrl = imagesUrl.getString(1);
                        Intrinsics.checkExpressionValueIsNotNull(previewUrl, "imagesUrl.getString(1)");
                        ImageInfo imageInfo = new ImageInfo(id, name, width, height, thumbUrl, previewUrl);
                        imageInfo.fullUrl = imagesUrl.optString(2);
                        arrayList.add(imageInfo);
                    }
                }
                this.listener.invoke(0, arrayList);
                return;
            }
            throw new IllegalArgumentException("Required value was null.".toString());
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.invoke(102, arrayList);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (call != null) {
            this.listener.invoke(101, EmptyList.INSTANCE);
        } else {
            Intrinsics.checkNotNullParameter(call, "call");
            throw null;
        }
    }
}
