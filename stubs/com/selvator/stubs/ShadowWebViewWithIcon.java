package com.selvator.stubs;

import android.graphics.Bitmap;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the renderer's history, which Robolectric keeps without icons: the current entry
 * carries the favicon that the page reported (setFavicon), as a real WebView's history does.
 * Listed under shadows= in robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowWebViewWithIcon extends ShadowWebView {

	@Implementation
	@Override
	protected WebBackForwardList copyBackForwardList() {
		final WebBackForwardList list = super.copyBackForwardList();
		final Bitmap icon = getFavicon();
		return new WebBackForwardList() {
			public WebHistoryItem getCurrentItem() {
				final WebHistoryItem item = list.getCurrentItem();
				if (item == null || icon == null) {
					return item;
				}
				return new WebHistoryItem() {
					public int getId() {
						return item.getId();
					}

					public String getUrl() {
						return item.getUrl();
					}

					public String getOriginalUrl() {
						return item.getOriginalUrl();
					}

					public String getTitle() {
						return item.getTitle();
					}

					public Bitmap getFavicon() {
						return icon;
					}

					protected WebHistoryItem clone() {
						return this;
					}
				};
			}

			public int getCurrentIndex() {
				return list.getCurrentIndex();
			}

			// Only getCurrentItem carries the favicon; getItemAtIndex returns Robolectric's entry
			// as is, so it has no icon even at getCurrentIndex, unlike a real WebView, whose
			// history entries keep their favicons.
			public WebHistoryItem getItemAtIndex(int index) {
				return list.getItemAtIndex(index);
			}

			public int getSize() {
				return list.getSize();
			}

			protected WebBackForwardList clone() {
				return this;
			}
		};
	}
}
