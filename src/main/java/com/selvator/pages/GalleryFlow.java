/*
 * Extends Gallery so that a mostly upward fling on a snapshot removes that page. The snapshot
 * plays the removal animation. Once the animation's duration has passed, the page is dropped from
 * CyActivity's shared pagesList and viewFlipper at the same index, positions are reset and the
 * adapter rebuilds its images. All other flings scroll as in a plain Gallery, and setImageAdapter
 * must be called before the first removal because the delayed step uses the adapter.
 */
package com.selvator.pages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Gallery;

import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.R;
import com.selvator.utils.CommonUtils;

/**
 * The Gallery of pages_view.xml that shows one snapshot per open page. An upward fling on a
 * snapshot closes that page.
 */
public class GalleryFlow extends Gallery {

	private Context context;
	private ImageAdapter imageAdapter;

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setImageAdapter(ImageAdapter imageAdapter) {
		this.imageAdapter = imageAdapter;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// e1 can be null, and then no snapshot is hit; otherwise the down point is mapped to an
		// adapter position.
		final int position = e1 == null ? INVALID_POSITION : pointToPosition((int) e1.getX(), (int) e1.getY());
		// Only a fling that goes up more than sideways, starting on a snapshot, closes a page.
		if (velocityY >= 0 || Math.abs(velocityY) <= Math.abs(velocityX) || position == INVALID_POSITION) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		Animation remove = AnimationUtils.loadAnimation(context, R.anim.pages_remove);
		// getChildAt takes a child index, not an adapter position, so the first visible position
		// is subtracted.
		getChildAt(position - getFirstVisiblePosition()).startAnimation(remove);
		// Once the snapshot has faded out, the page leaves the browser and the gallery shows the rest.
		postDelayed(new Runnable() {
			public void run() {
				// The shown index is read before the removal so that it can be shifted afterwards.
				int shown = CyActivity.viewFlipper.getDisplayedChild();
				CyActivity.pagesList.remove(position);
				CyActivity.viewFlipper.removeViewAt(position);
				CommonUtils.resetPositions();
				imageAdapter.setOriginalImages(CyActivity.pagesList);
				imageAdapter.createImages();
				imageAdapter.notifyDataSetChanged();
				// The page shown stays shown (a neighbour if it was the one removed), with its
				// title and address.
				int count = CyActivity.viewFlipper.getChildCount();
				if (count > 0) {
					// For example, with the shown index at 3, removing index 1 shows 2 and
					// removing 5 keeps 3; if index 3 itself is removed and it was the last child,
					// the min clamps the result to count - 1.
					CyActivity.viewFlipper.setDisplayedChild(Math.min(position < shown ? shown - 1 : shown, count - 1));
					CommonUtils.updateInfo(context);
				}
			}
		}, remove.getDuration());
		return true;
	}
}
