/*
 * Shows the page snapshots in CyActivity.pagesList in a GalleryFlow so the user can switch pages
 * or ask for a new one. Tapping a snapshot returns its position with result code 2, and the add
 * button returns result code 1 with no data. Both close the activity. The back key is blocked with
 * a toast while pagesList is empty, and an optional "currentId" extra selects the starting item.
 */
package com.selvator.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selvator.cybrowser.CyActivity;
import com.selvator.cybrowser.ExitApplication;
import com.selvator.cybrowser.R;

public class PagesActivity extends Activity implements View.OnClickListener{

	private ImageAdapter imageAdapter=null;
	
	private GalleryFlow galleryFlow;
	private ImageButton pageAdd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ExitApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.pages_view);
		
		View titleTv = getWindow().findViewById(android.R.id.title);
		View titleBar = (View) titleTv.getParent();
		titleBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_background));  
		
		// findViews must run before setListeners, because setListeners attaches the click listener
		// to the pageAdd button that findViews looks up.
		findViews();
		setListeners();
		
		galleryFlow=(GalleryFlow)this.findViewById(R.id.galleryPages);
		galleryFlow.setContext(this);
		// The negative spacing makes neighbouring pages overlap by 150 pixels.
		galleryFlow.setSpacing(-150);
		
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent i=new Intent();
				i.putExtra("position", position);
				PagesActivity.this.setResult(2, i);
				PagesActivity.this.finish();
				
			}
			
		});
		
		if(imageAdapter==null){
		
			// The ImageViews are built before the adapter is attached so that getView never
			// returns an empty slot. setImageAdapter also hands the same adapter to GalleryFlow
			// itself.
			imageAdapter=new ImageAdapter(this,CyActivity.pagesList);
			imageAdapter.createImages();
			galleryFlow.setImageAdapter(imageAdapter);
			galleryFlow.setAdapter(imageAdapter);
		
		}
		else{
			
			imageAdapter.setOriginalImages(CyActivity.pagesList);
			imageAdapter.createImages();
			imageAdapter.notifyDataSetChanged();
		}
		
		// -1 is the default when the extra is missing, and in that case the gallery keeps its
		// default selection.
		int currentId=getIntent().getIntExtra("currentId",-1);
		if(currentId!=-1)
			galleryFlow.setSelection(currentId);
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flagReturn;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			
			if(CyActivity.pagesList.size()==0){
				
				Toast.makeText(PagesActivity.this, "请添加首页",Toast.LENGTH_SHORT).show();
				// Returning true consumes the back press, so the activity stays open until at
				// least one page exists.
				flagReturn=true;
			}
			else flagReturn=super.onKeyDown(keyCode, event);
		}
		else flagReturn=super.onKeyDown(keyCode, event);
		
		return flagReturn;
	}
	
	public void findViews(){
		
		pageAdd=(ImageButton)findViewById(R.id.add_galleryPages);
	}
	
	public void setListeners(){
		pageAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The check compares object identity with the button found in findViews, so only that
		// button triggers the add result.
		if(v==pageAdd){
			
			setResult(1);
			finish();
		}	
	}
}
