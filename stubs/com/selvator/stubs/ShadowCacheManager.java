package com.selvator.stubs;

import android.webkit.CacheManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stand-in for the WebView's cache directory, which Robolectric lacks (getCacheFileBaseDir gives
 * null): the renderer keeps its cache files in webviewCache under the app's cache dir, where
 * CommonUtils also looks for cached images. Listed under shadows= in robolectric.properties.
 */
@Implements(CacheManager.class)
public class ShadowCacheManager {

	@Implementation
	protected static File getCacheFileBaseDir() {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), "webviewCache");
	}
}
