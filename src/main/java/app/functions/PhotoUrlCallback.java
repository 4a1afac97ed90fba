/*
 * Looks up one photo's download address in a JSON response and reports it to a
 * DownloadStateListener. A successful parse calls onDone with the address, a read or parse error
 * calls onFailure, and a transport failure calls onNetworkError.
 */
package app.functions;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

import app.download.DownloadStateListener;

public final class PhotoUrlCallback implements Callback {
    public final DownloadStateListener listener;
    /**
     * Key used to pick the photo out of the photos object, so it must match the response's key
     * text exactly.
     */
    public final String photoId;

    public PhotoUrlCallback(DownloadStateListener downloadStateListener, String photoId) {
        this.listener = downloadStateListener;
        this.photoId = photoId;
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (call == null) {
            Intrinsics.checkNotNullParameter(call, "call");
            throw null;
        }
        ArrayList arrayList = new ArrayList();
        try {
            ResponseBody responseBody = response.body();
            String body = responseBody != null ? responseBody.string() : null;
            if (body != null) {
                JSONObject json = new JSONObject(body);
                DownloadStateListener downloadStateListener = this.listener;
                // Path is photos, then photoId, then image_url, then index 0; any missing step
                // throws and turns into onFailure. The onDone call also sits inside the try, so an
                // exception from it leads to onFailure as well.
                String downloadUrl = json.getJSONObject("photos").getJSONObject(this.photoId).getJSONArray("image_url").getString(0);
                Intrinsics.checkExpressionValueIsNotNull(downloadUrl, "downloadUrl");
                downloadStateListener.onDone(downloadUrl);
                return;
            }
            throw new IllegalArgumentException("Required value was null.".toString());
        } catch (Exception e) {
            e.printStackTrace();
            this.listener.onFailure();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (call != null) {
            // Transport failures go to onNetworkError; the IOException is not passed on.
            this.listener.onNetworkError();
        } else {
            Intrinsics.checkNotNullParameter(call, "call");
            throw null;
        }
    }
}
