/*
 * Result callback for one image download: success, failure or a network error.
 */
package app.download;

public interface DownloadListener {

    void onFailure();

    void onSuccess();

    void onNetworkError();
}
