package app.downloader;

import app.download.ImageDownloader;

import okhttp3.OkHttpClient;

/**
 * Reading ImageDownloader.INSTANCE first forces that class to initialise before its client is
 * copied.
 */
public final class Globals {
	public static final Globals INSTANCE = null;
	/*shared client taken from ImageDownloader*/
	public static final OkHttpClient sharedSettings;
	
	static {
		ImageDownloader instance = ImageDownloader.instance;
		sharedSettings = ImageDownloader.client;
	}
	
}
