package app.downloader;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UrlValidator {
	
	public static final boolean isProfileUrl(String url){
		// The checks run only for URLs containing 500px.com/ but not 500px.com/photo. A short /p/
		// link is measured from /p/, any other from 500px.com/.
		if(StringsKt.contains(url, "500px.com/", false) && !StringsKt.contains(url, "500px.com/photo", false)){
			if(StringsKt.contains(url, "/p/", false)){
				return url.length() > StringsKt.indexOf(url, "/p/", 0, false) + 3;
			}
			if(StringsKt.contains(url, "500px.com/", false)){
				return url.length() > StringsKt.indexOf(url, "500px.com/", 0, false) + 11;
			}
		}
		return false;
	}
	
	public static final boolean isGalleryUrl(String url){
		if(url == null){
			Intrinsics.checkNotNullParameter(url, "url");
			
			throw null;
		}else if(StringsKt.contains(url, "500px.com/", false)){
			if(StringsKt.contains(url, "/galleries/", false)){
				// At least one character must follow the marker: /galleries/ is 11 characters long
				// and /g/ is 3.
				return url.length() > StringsKt.indexOf(url, "/galleries/", 0, false) + 11;
			}
			if(StringsKt.contains(url, "/g/", false)){
				return url.length() > StringsKt.indexOf(url, "/g/", 0, false) + 3;
			}
		}
		return false;
	}
}
