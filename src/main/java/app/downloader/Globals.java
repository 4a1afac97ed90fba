package app.downloader;

import app.download.ImageDownloader;

import okhttp3.OkHttpClient;

/**
 * Shares ImageDownloader's HTTP client.
 */
public final class Globals {
	public static final Globals INSTANCE = null;
	/*shared client taken from ImageDownloader*/
	public static final OkHttpClient client;
	
	static {
		client = ImageDownloader.client;
	}
	
}
