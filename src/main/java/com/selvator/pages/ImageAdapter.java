/*
 * Feeds a Gallery with one ImageView per bitmap, each sized from the screen size. The views are
 * built ahead of time by createImages, not in getView. createImages must run after the constructor
 * and after every setOriginalImages, because both leave the images array full of nulls that
 * getView would return.
 */
package com.selvator.pages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

public class ImageAdapter extends BaseAdapter{
	
	private float w;//屏幕宽度
	private float h;//屏幕高度
	private List<Bitmap> originalImages;//原始图片缓冲区
	private ImageView images[];
	
	private Context mContext;
	
	public ImageAdapter(Context c,List<Bitmap> originalImages) {
		mContext = c;
		this.originalImages=originalImages;
		images=new ImageView[originalImages.size()];
		// The screen size is read once here, and the context must be an Activity or this cast
		// throws.
		w=((Activity)c).getWindowManager().getDefaultDisplay().getWidth();
		h=((Activity)c).getWindowManager().getDefaultDisplay().getHeight();
	}
	
	public boolean createImages(){
		
		int i=0;
		for(Bitmap bit:originalImages){
			ImageView pages = new ImageView(mContext);
			pages.setImageBitmap(bit);
			// Each page is a little smaller than the screen: for example, a 480x800 screen gives
			// 330x570 layout params.
			pages.setLayoutParams(new Gallery.LayoutParams((int)w-150,(int)h-230));
			
			images[i++]=pages;
		}
		
    	return true;
		
	}

	@Override
	public int getCount() {
		return originalImages.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The prebuilt view for the position is returned and convertView is ignored, so each
		// position always shows the same ImageView.
		return images[position];
	}
	public void setOriginalImages(List<Bitmap> originalImages){
		this.originalImages=originalImages;
		images=new ImageView[originalImages.size()];
	}
}
