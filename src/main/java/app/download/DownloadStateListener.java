package app.download;

/**
 * Progress callbacks for a download, with the saved file path passed on completion.
 */
public interface DownloadStateListener {

    void onStart();

    void onDone(String path);

    void onError();
}
