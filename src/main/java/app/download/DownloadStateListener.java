package app.download;

/**
 * Outcome of looking up a photo's download link: the link, an unreadable answer or a network error.
 */
public interface DownloadStateListener {

    void onFailure();

    void onDone(String link);

    void onNetworkError();
}
