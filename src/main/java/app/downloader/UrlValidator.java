package app.downloader;

import i.q.c.i_2;

public final class UrlValidator {
	
	public static final boolean isPhotoUrl(String url){
		// The checks run only for URLs containing 500px.com/ but not 500px.com/photo. The /p/
		// branch is never reached because the first inner test repeats the outer one.
		if(i.v.e_2.b(url, "500px.com/", false, 2) && !i.v.e_2.b(url, "500px.com/photo", false, 2)){
			if(i.v.e_2.b(url, "500px.com/", false, 2)){
				return url.length() > i.v.e_2.f(url, "500px.com/", 0, false) + 11;
			}
			if(i.v.e_2.b(url, "/p/", false, 2)){
				return url.length() > i.v.e_2.f(url, "/p/", 0, false) + 3;
			}
		}
		return false;
	}
	
	public static final boolean isGalleryUrl(String url){
		if(url == null){
			i_2.e("url");
			
			throw null;
		}else if(i.v.e_2.b(url, "500px.com/", false, 2)){
			if(i.v.e_2.b(url, "/galleries/", false, 2)){
				// At least one character must follow the marker: /galleries/ is 11 characters long
				// and /g/ is 3.
				return url.length() > i.v.e_2.f(url, "/galleries/", 0, false) + 11;
			}
			if(i.v.e_2.b(url, "/g/", false, 2)){
				return url.length() > i.v.e_2.f(url, "/g/", 0, false) + 3;
			}
		}
		return false;
	}
}
