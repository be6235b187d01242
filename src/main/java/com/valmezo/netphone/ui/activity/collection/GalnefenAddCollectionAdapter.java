/*
 * Feeds a list view with the entries of one folder while the user browses for files to add to a
 * collection. The adapter keeps the folder on screen in currentFile. Outside the root folder every
 * row is shifted by one, so position 0 is a back row and position n shows entry n-1. A click first
 * moves currentFile and then reports a back row, a folder or a file through CallbackInterface.
 * setCurrentFile must be called before setdirectoryEntries and before any click, because both read
 * currentFile's path.
 */
package com.valmezo.netphone.ui.activity.collection;

import android.util.Log;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphoneip.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalnefenAddCollectionAdapter extends BaseAdapter {
	
	/**
	 * Keeps a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public static class ViewHolder{
		ImageView mImageView;
		TextView nameTxt;
		TextView sizeTxt;
		TextView timeTxt;
		RelativeLayout collectionReLayout;
		View view;
	}
		
	/**
	 * Sets the one-row offset used by getCount, getView and the click handler. Both setters
	 * recompute it from currentFile.
	 */
	private boolean atRootFolder = false;
	private List<ButeleCollectionFile> directoryEntries = new ArrayList<ButeleCollectionFile>();
	private File currentFile;
	private Context mContext;
	private LayoutInflater layoutInflater = null;
	private CallbackInterface mCallbackInterface;


	public GalnefenAddCollectionAdapter(Context context, List<ButeleCollectionFile> directoryEntries, String fragmentTag, CallbackInterface mCallbackInterface){
		// The caller's list is kept by reference, not copied.
		this.directoryEntries = directoryEntries;
		this.mContext = context;
		layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mCallbackInterface=mCallbackInterface;
	}
	
	public void setCurrentFile(File currentFile){
		this.currentFile = currentFile;
		// At the root folder the adapter shows no back row.
		atRootFolder = GalnefenAddCollectionActivity.isRootPath(currentFile.getAbsolutePath());
	}

	public void setdirectoryEntries(List<ButeleCollectionFile> directoryEntries){
		// Reads currentFile, so setCurrentFile must already have been called.
		atRootFolder = GalnefenAddCollectionActivity.isRootPath(currentFile.getAbsolutePath());
		this.directoryEntries.clear();
		this.directoryEntries = directoryEntries;
		notifyDataSetChanged();
		
	}

	// Outside the root folder an extra first row leads back to the parent folder
	public int getCount() {
		// Example: three entries outside the root give four rows.
		return atRootFolder?directoryEntries.size():directoryEntries.size()+1;
	}

	public Object getItem(int position) {
		// Returns the position itself, not the entry. Entries are looked up in directoryEntries by
		// position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public  boolean isRootFolder(){
		return false;
		
	}

	public View getView(final int position, View convertView, ViewGroup parent){

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.add_collection_item,
					null);
			holder.view = convertView;
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.collection_contact_icon);
			holder.nameTxt = (TextView) convertView
					.findViewById(R.id.collection_name_txt);
			holder.sizeTxt = (TextView) convertView
					.findViewById(R.id.collection_msg_txt);
			holder.timeTxt = (TextView) convertView
					.findViewById(R.id.collection_time_txt);
			holder.collectionReLayout = (RelativeLayout) convertView
					.findViewById(R.id.collection_linearLay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder holder1 = holder;
		// Each bind attaches a new listener, so the listener captures this row's current position
		// and holder.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				LogUtil.d("");
				ButeleCollectionFile file = null;
				if(atRootFolder){	
					// currentFile is moved to the clicked entry before the callback; for a file it
					// goes back to the folder afterwards.
					currentFile = new File(currentFile.getAbsolutePath()+"/"+directoryEntries.get(position).getMtext());
					file = directoryEntries.get(position);
				}else{
					// Position 0 is the back row and leaves file null. The label check below sends
					// it to itemUpToOncick.
					if(position==0){
						currentFile = currentFile.getParentFile();
					}else{
						currentFile = new File(currentFile.getAbsolutePath()+"/"+directoryEntries.get(position-1).getMtext());
						file = directoryEntries.get(position-1);						
					}
				}
				// The back row is recognised by its label text, not by its position.
				if (holder1.nameTxt.getText().equals("上一页")) {
					mCallbackInterface.itemUpToOncick();

				} else {
					LogUtil.d(currentFile.getName()+currentFile.getAbsolutePath()+file.getMtext()+file.getFilePath());
					if (file.getFileIsDir()) {
						Log.d("collector", "isDir:"+ file.getFileIsDir());
						mCallbackInterface.itemDirOnclick(currentFile);
					} else {
						// The file type is worked out from the file path before the callback
						// receives the file.
						file.setFileType(CollectionFileManager.getInstance().getFiletypeByFileName(file.getFilePath()));
						mCallbackInterface.itemFileOnclick(currentFile,file);
						// A file is not a folder to enter, so currentFile goes back to the folder
						// being shown.
						currentFile = currentFile.getParentFile();
					}
				}
			
			}
		});
		
		// Example: outside the root with entries [a, b], position 1 shows a and position 2 shows
		// b.
		if(atRootFolder){
			ButeleCollectionFile file = directoryEntries.get(position);
			handleItemView(holder, file);
		}else{
			if(position==0){
				holder.nameTxt.setText("上一页");
				// The back row hides size and time. handleItemView shows time again when a
				// recycled back row is reused for an entry.
				holder.sizeTxt.setVisibility(View.GONE);
				holder.timeTxt.setText("");
				holder.timeTxt.setVisibility(View.GONE);
				holder.mImageView.setBackgroundResource(R.drawable.collection_add_back);
				
			}else{
				ButeleCollectionFile file = directoryEntries.get(position-1);
				handleItemView(holder, file);
			}
			
		}
		return convertView;

	}
	
	
	
	/**
	 * Both kinds of row show the formatted modified date. Folders get the folder icon and no size.
	 * Files get the default icon and a formatted size.
	 */
	public void handleItemView(ViewHolder holder,ButeleCollectionFile file){
		holder.nameTxt.setText(file.getMtext());
		holder.timeTxt.setText(CollectionFileManager.getInstance().formatDateString(mContext, file.getModifiedDate()));
		holder.timeTxt.setVisibility(View.VISIBLE);
		if (file.getFileIsDir()) {
			holder.sizeTxt.setVisibility(View.GONE);
			holder.mImageView
					.setBackgroundResource(R.drawable.folder);
		} else {
			holder.sizeTxt.setVisibility(View.VISIBLE);
			holder.sizeTxt.setText(CollectionFileManager.getInstance().convertStorage(file.getFileSize()));
			holder.mImageView
					.setBackgroundResource(R.drawable.file_icon_default);
		}
		"floder".equals(file.getMtext());
	}
	

	

	/**
	 * The host implements this interface to react to clicks. Each method runs after currentFile
	 * has been moved to the clicked folder, the clicked file or the parent folder.
	 */
	public interface CallbackInterface {  
	   
	    public void itemDirOnclick(File currentFile);  
	    public void itemFileOnclick(File currentFile,ButeleCollectionFile file); 
	    public void itemUpToOncick();
	}  

}
