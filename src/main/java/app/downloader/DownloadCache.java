/*
 * Returns the subset of the given photo ids that already have a saved image, found by checking for
 * a file named after each id in the 500pxDownloader folder at the root of external storage. Order
 * follows the input, and duplicates are kept.
 */
package app.downloader;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DownloadCache {
	/*loop through a list and get the ids of images that are already saved in the download folder*/
	public static final List<Long> filterDownloaded(List<Long> photoIds){
		StringBuilder downloadDir = new StringBuilder();
		downloadDir.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		downloadDir.append(File.separator);
		downloadDir.append("500pxDownloader");
		downloadDir.append(File.separator);
		String location = downloadDir.toString();
		ArrayList<Long> downloaded = new ArrayList<Long>();
		try{
			for(Long id : photoIds){
				StringBuilder fullPathName = new StringBuilder();
				// For id 42 the path is <storage root>/500pxDownloader/42.jpg. A null id throws
				// when unboxed, and the catch then returns only the ids found before it.
				fullPathName.append(location).append(id.longValue()).append(".jpg");
				File find = new File(fullPathName.toString());
				if(find.exists()){
					downloaded.add(id);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return downloaded;
	}
}
