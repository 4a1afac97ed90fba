/*
 * Reads a paged JSON photo response into ImageInfo objects and hands the listener a status, the
 * list and the page total. Success gives 0 with the filtered list and total_pages, a read or parse
 * exception gives 102 with the items built so far and no total, and a failed call gives 101 with
 * an empty list. The response's HTTP status code plays no part.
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

public final class PagedPhotosCallback implements Callback {
    public final Function3 listener;
    /**
     * Unless true, any photo with nsfw or has_nsfw_tags set to true is skipped; absent flags are
     * read as false.
     */
    public final boolean includeNsfw;

    public PagedPhotosCallback(Function3 listener, boolean includeNsfw) {
        this.listener = listener;
        this.includeNsfw = includeNsfw;
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (call == null) {
            Intrinsics.checkNotNullParameter(call, "call");
            throw null;
        }
        // Lives outside the try so the catch block can still pass on the photos already parsed.
        ArrayList arrayList = new ArrayList();
        try {
            ResponseBody responseBody = response.body();
            String body = responseBody != null ? responseBody.string() : null;
            if (body != null) {
                JSONObject json = new JSONObject(body);
                // Required: without total_pages, parsing stops before any photo is read.
                int totalPages = json.getInt("total_pages");
                JSONArray photos = json.getJSONArray("photos");
                int length = photos.length();
                for (int i = 0; i < length; i++) {
                    JSONObject photo = photos.getJSONObject(i);
                    // Fetched before the filter check, so a filtered-out photo lacking image_url
                    // still aborts the whole list.
                    JSONArray imagesUrl = photo.getJSONArray("image_url");
                    boolean keep = true;
                    if (!this.includeNsfw && (photo.optBoolean("nsfw", false) || photo.optBoolean("has_nsfw_tags", false))) {
                        keep = false;
                    }
                    if (keep) {
                        long id = photo.getLong("id");
                        String name = photo.optString("name");
                        Intrinsics.checkExpressionValueIsNotNull(name, "photo.optString(\"name\")");
                        // Absent dimensions become 1, so an absent height cannot cause a zero
                        // divisor in ImageInfo.
                        int width = photo.optInt("width", 1);
                        int height = photo.optInt("height", 1);
                        // Position 0 is used as thumbnail and 1 as preview; fewer than two entries
                        // throws and yields status 102.
                        String thumbUrl = imagesUrl.getString(0);
                        Intrinsics.checkExpressionValueIsNotNull(thumbUrl, "imagesUrl.getString(0)");
                        String previewUrl = imagesUrl.getString(1);
                        Intrinsics.checkExpressionValueIsNotNull(previewUrl, "imagesUrl.getString(1)");
                        ImageInfo imageInfo = new ImageInfo(id, name, width, height, thumbUrl, previewUrl);
                        // An absent third entry leaves fullUrl as an empty string, since optString
                        // does not throw.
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
