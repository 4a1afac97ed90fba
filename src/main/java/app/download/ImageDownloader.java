/*
 * Fetches an image URL asynchronously with one shared OkHttp client and streams the body into a
 * 500pxDownloader folder under the external storage root, as <id>.jpg. download queues the call.
 * DownloadCallback then runs on OkHttp's callback thread: a connection failure becomes
 * onNetworkError, and otherwise it calls saveImage and reports onSuccess or onFailure. saveImage
 * copies the stream, closes it on both the normal and the error path, and asks the media scanner
 * to index the new JPEG.
 */
package app.download;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import app.util.StringUtils;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads an image and saves it to the 500pxDownloader folder on external storage.
 */
public final class ImageDownloader {

    public static final ImageDownloader instance = new ImageDownloader();

    /**
     * One client is shared by every download so connections and threads are reused; it is built
     * with default settings.
     */
    public static final OkHttpClient client = new OkHttpClient(new OkHttpClient.Builder());

    public static final void download(String id, String url, Context context, DownloadListener listener) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        Call call = client.newCall(request);
        // enqueue returns at once, and the listener is called later from OkHttp's callback thread
        // rather than the caller's thread.
        call.enqueue(new DownloadCallback(listener, id, context));
    }

    public static final class DownloadCallback implements Callback {

        public final DownloadListener listener;

        public final String id;

        public final Context context;

        /**
         * Any failure while reading or saving the body, including a missing body or an HTTP error
         * status, is reported as onFailure rather than onNetworkError.
         */
        @Override
        public void onResponse(Call call, Response response) {
            try {
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code());
                }
                ResponseBody body = response.body();
                if (body == null) throw new IllegalArgumentException("Required value was null.");
                InputStream input = body.byteStream();
                // saveImage closes the body stream itself, both on success and when copying
                // throws.
                saveImage(instance, input, id, context);
                listener.onSuccess();
            } catch (Exception e) {
                listener.onFailure();
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Only transport-level failures, such as no connection or a timeout, arrive here.
            e.printStackTrace();
            listener.onNetworkError();
        }

        public DownloadCallback(DownloadListener listener, String id, Context context) {
            this.listener = listener;
            this.id = id;
            this.context = context;
        }
    }

    public static final void saveImage(final ImageDownloader downloader, final InputStream stream,
                                       final String id, final Context context) throws IOException {
        StringBuilder builder = new StringBuilder();
        File dir = Environment.getExternalStorageDirectory();

        // The path has to end with a separator because the file name is appended to it directly;
        // for example, root /sdcard gives /sdcard/500pxDownloader/, and id 42 then gives
        // /sdcard/500pxDownloader/42.jpg.
        String path = StringUtils.appendThree(builder.append(dir.getAbsolutePath()), File.separator,
                "500pxDownloader", File.separator);
        File folder = new File(path);

        if (!folder.exists()) folder.mkdirs();

        try {
            // An existing file with the same id is replaced, because FileOutputStream truncates
            // it.
            File downFile = new File(path + id + ".jpg");
            FileOutputStream fos = new FileOutputStream(downFile);

            try {
                ByteStreamsKt.copyTo(stream, fos, 8192);
            } finally {
                fos.close();
            }
            // The scan runs after fos is closed so the media store sees the complete file; the
            // null callback means no completion is reported.
            MediaScannerConnection.scanFile(context, new String[]{downFile.getPath()},
                    new String[]{"image/jpeg"}, null);
        } catch (Throwable e) {
            // close the input stream, keeping the original error
            CloseableKt.closeFinally(stream, e);
            throw e;
        }
        CloseableKt.closeFinally(stream, null);
    }
}
