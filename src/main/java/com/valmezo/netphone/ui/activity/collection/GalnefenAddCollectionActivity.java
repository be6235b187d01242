/*
 * Shows a file browser for choosing a local file to add to the collection, with two tabs that
 * switch between two storage roots. initPath probes volume paths through reflection on
 * StorageManager and decides whether an internal and an external card are mounted. It then stores
 * two roots in the static rootPath, which isRootPath lets other code query. browseTo lists a
 * directory through CollectionFileManager and records it as currentDirectory. The adapter's
 * callbacks use this to enter folders, go up one level, or pass a chosen file to CollectionManager
 * after a size check, which then closes the screen.
 */
package com.valmezo.netphone.ui.activity.collection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valmezo.netphone.ui.activity.BaseActivity;
import com.valmezo.netphone.utils.CommonUtil;
import com.valmezo.netphone.utils.LogUtil;
import com.valmezo.netphoneip.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地收藏文件选择页面
 *
 */
public class GalnefenAddCollectionActivity extends BaseActivity{
		
	private ListView listView;	//列表view
	/**
	 * Replaced rather than changed on each navigation, then pushed into the adapter through
	 * setdirectoryEntries.
	 */
	private List<ButeleCollectionFile> directoryEntries = new ArrayList<ButeleCollectionFile>();
	/**
	 * Kept current by browseTo, so it names the last directory listed; upOneLevel steps up from
	 * it.
	 */
	private File currentDirectory;	//当前文件夹
	private TextView devText,sdText;	//文件分类按钮
	private TextView devTextLine, sdTextLine;	//文本下的下划横线
	private GalnefenAddCollectionAdapter mCollectionAdapter;	//适配器
	/**
	 * Static so isRootPath can be called without an instance. After initPath it holds exactly two
	 * entries: index 0 for the device tab and index 1 for the card tab.
	 */
	private static List<String> rootPath;	//存储设备与存储卡根路径
	/**
	 * Device-tab root used in every case except when both cards are found mounted.
	 */
	private final String devPath = "/system";

	private StorageManager mStorageManager;
	/**
	 * Stays null when the hidden getVolumePaths method cannot be found, which makes getVolumePaths
	 * return null.
	 */
	private Method mMethodGetPaths;

	/**
	 * Both flags stay false unless initPath finds a matching volume path that reports as mounted.
	 */
	private boolean internalSDExist = false;
	private boolean externalSDExist = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logBegin();
		setContentView(R.layout.add_collection_layout);	
		// Order matters: initPath fills rootPath for initData, and initData creates the adapter
		// that initView attaches.
		initPath();
		initData();
		initView();
	}
	
	public void initData() {
		// browseTo already sets currentDirectory; the next line assigns an equal File again.
		directoryEntries = browseTo(new File(getRootPath(0)));
		currentDirectory = new File(getRootPath(0));
		mCollectionAdapter = new GalnefenAddCollectionAdapter(GalnefenAddCollectionActivity.this, directoryEntries, "", new GalnefenAddCollectionAdapter.CallbackInterface() {

			@Override
			public void itemDirOnclick(File dir) {
				currentDirectory = dir;
				directoryEntries = browseTo(dir);
				mCollectionAdapter.setdirectoryEntries(directoryEntries);
			}

			@SuppressLint("ShowToast")
			@Override
			public void itemFileOnclick(File f, ButeleCollectionFile file) {
								
				LogUtil.d(file.getFilePath()+file.getFileType());
				// Oversized files only get a toast citing a 30M limit and the screen stays open;
				// otherwise the upload starts and the screen closes.
				if (CollectionFileManager.getInstance().isBigFile(file.getFileSize())){	//判断文件大小合法性
					Toast.makeText(GalnefenAddCollectionActivity.this, "上传文件大小不能超过30M", Toast.LENGTH_SHORT).show();
				}else {
					CollectionManager.getInstance().addCollectionFromLocal(GalnefenAddCollectionActivity.this, file);	//上传 
					GalnefenAddCollectionActivity.this.finish();
				}			
			}

			@Override
			public void itemUpToOncick() {
				upOneLevel();
				
			}

		});

	}	
	
	public void initView() {
		devText = (TextView) findViewById(R.id.dev_text);
		sdText = (TextView) findViewById(R.id.sd_text);
		devTextLine = (TextView) findViewById(R.id.dev_text_line);
		sdTextLine = (TextView) findViewById(R.id.sd_text_line);
		listView = (ListView) findViewById(R.id.file_listview);
		// At most one label pair applies; when neither card is found the labels keep their layout
		// values.
		if (internalSDExist && externalSDExist){
			devText.setText("内置存储卡");
			sdText.setText("外置存储卡");
		}
		if (!internalSDExist && externalSDExist) {
			devText.setText("设备");
			sdText.setText("存储卡");
		}
		if (internalSDExist && !externalSDExist){
			devText.setText("设备");
			sdText.setText("存储卡");
		}
		listView.setAdapter(mCollectionAdapter);
		mCollectionAdapter.setCurrentFile(currentDirectory);
		devText.setSelected(true);
		sdText.setSelected(false);
		devTextLine.setVisibility(View.VISIBLE);
		getTitleBar().setTitle("选择文件");
		getTitleBar().setRightBtnVisibility(View.GONE);
		getTitleBar().setBack(null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!CommonUtil.isFastDoubleClick()) {
					GalnefenAddCollectionActivity.this.finish();
				}
			}
		});
		
		devText.setOnClickListener(new View.OnClickListener() {  //设备文件按钮
			
			@Override
			public void onClick(View arg0) {
				LogUtil.d("点击设备文件按钮");
				sdText.setSelected(false);
				devText.setSelected(true);
				sdTextLine.setVisibility(View.GONE);
				devTextLine.setVisibility(View.VISIBLE);
				// Switching tabs always restarts at that tab's root and scrolls to the top,
				// discarding the folder the user was in.
				directoryEntries = browseTo(new File(getRootPath(0)));
				mCollectionAdapter.setCurrentFile(new File(getRootPath(0)));
				mCollectionAdapter.setdirectoryEntries(directoryEntries);
				listView.setSelection(0);
			}
		});
		
		sdText.setOnClickListener(new View.OnClickListener() {  //SD卡文件按钮
			
			@Override
			public void onClick(View arg0) {
				LogUtil.d("点击存储卡文件按钮");
				devText.setSelected(false);
				sdText.setSelected(true);
				devTextLine.setVisibility(View.GONE);
				sdTextLine.setVisibility(View.VISIBLE);
				directoryEntries = browseTo(new File(getRootPath(1)));
				mCollectionAdapter.setCurrentFile(new File(getRootPath(1)));
				mCollectionAdapter.setdirectoryEntries(directoryEntries);
				listView.setSelection(0);
			}
		});
	}	
	

	/**
	 * 进入目录
	 * 
	 * @param file
	 * @return
	 */
	private List<ButeleCollectionFile> browseTo(final File file) {
		LogUtil.d(file.getAbsolutePath() + "  " + file.getName());
		currentDirectory = file;
		// File.listFiles returns null for a path that is not a listable directory, and that null
		// goes to CollectionFileManager unchanged.
		return CollectionFileManager.getInstance().getFileList(file.listFiles());
	}

	/**
	 * 返回上层目录
	 */
	private void upOneLevel() {
		
		LogUtil.d(currentDirectory.getAbsolutePath()+currentDirectory.getName());
		// Only the filesystem top has no parent, so nothing here stops at a tab root; from /system
		// one step up lists /. The adapter is refreshed either way.
		if (currentDirectory.getParent() != null) {
			directoryEntries = browseTo(currentDirectory.getParentFile());
		}
			mCollectionAdapter.setdirectoryEntries(directoryEntries);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		logBegin();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		logBegin();	
		logEnd();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		logBegin();
		super.onDestroy();
		logEnd();
	}
	

	@SuppressLint("DefaultLocale")
	private void initPath() {
		rootPath = new ArrayList<String>();
		rootPath.add(devPath);
		// Default card-tab root is the primary external storage directory, used when no mounted
		// card is detected.
		rootPath.add(Environment.getExternalStorageDirectory().getPath());

		storageList(this);
		// Holds null when the reflected method is missing or invoking it throws one of the caught
		// exceptions. Both checks below then skip card detection.
		String[] list = getVolumePaths();
		if (list != null) {
			for(int i =0;i<list.length;i++)
			{
				LogUtil.d("list[i]"+i+":"+list[i]);
			}
		}
		if (list != null && list.length > 0) {
			String path = list[0];
			// Matching is on the lowercased path, e.g. "/storage/sdcard0" or "/mnt/SDCARD" pass,
			// while "/storage/emulated/0" does not and leaves the flag false.
			if(path.toLowerCase().contains("sd")) {
				// Environment.getStorageState(File) exists only from KITKAT; older systems check
				// the primary external storage state instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
					internalSDExist = Environment.getStorageState(new File(path)).equals(Environment.MEDIA_MOUNTED);
				}else{
					internalSDExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
				}
			}
			LogUtil.d("内置存储卡就绪：" + internalSDExist);
		}
		if(list != null && list.length > 1) {
			String path1 = list[1];
			if(path1.toLowerCase().contains("sd")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
					externalSDExist = Environment.getStorageState(new File(path1)).equals(Environment.MEDIA_MOUNTED);
				}else{
					StatFs sf = new StatFs(path1);
					if (sf != null){
						int blockSize = sf.getBlockSize();
						int blockCount = sf.getBlockCount();
						LogUtil.d("外置存储卡容量 Blocksize:" + blockSize + " BlockCount:" + blockCount);
						if (blockCount > 1024){
							externalSDExist = true;
						}
					}
					externalSDExist = isSDMounted(path1);
				}
			}
			LogUtil.d("外置存储卡就绪：" + externalSDExist);
		}
		// The three conditions are exclusive. Both mounted gives list[0] and list[1]; only the
		// first gives /system and list[0]; only the second gives /system and list[1]. A flag can
		// only be true when its list index exists, so these reads stay in range.
		if (internalSDExist && externalSDExist){
			rootPath.clear();
			rootPath.add(list[0]);
			rootPath.add(list[1]);
		}
		if (internalSDExist && !externalSDExist){
			rootPath.clear();
			rootPath.add(devPath);
			rootPath.add(list[0]);
		}
		if (!internalSDExist && externalSDExist){
			rootPath.clear();
			rootPath.add(devPath);
			rootPath.add(list[1]);
		}
		LogUtil.d("根路径 rootPath[0]："+rootPath.get(0)+" rootPath[1]:"+rootPath.get(1));
	}

	/*** 根据传入的索引来获取存储设备与存储卡的根路径*/
	private String getRootPath(int index) {
		// An out-of-range index or missing list yields "", which callers wrap in a File to list.
		return rootPath != null && index < rootPath.size() ? rootPath.get(index) : "";
	}

	public static boolean isRootPath(String path){
		LogUtil.d("当前路径 path："+path);
		if (rootPath == null || TextUtils.isEmpty(path)){
			return false;
		}else if (rootPath.contains(path)) {
			return true;
		}
		return false;
	}

	public void storageList(Activity activity) {
		if (activity != null) {
			mStorageManager = (StorageManager)activity.getSystemService(Context.STORAGE_SERVICE);
			try {
				// Looks up the hidden getVolumePaths method by reflection; when it is missing the
				// exception is printed and mMethodGetPaths stays null.
				mMethodGetPaths =mStorageManager.getClass().getMethod("getVolumePaths");
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	public String[] getVolumePaths(){
		String paths[] = null;
		if (mMethodGetPaths == null) {
			return paths;
		}
		try {
			paths = (String[])mMethodGetPaths.invoke(mStorageManager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return paths;
	}

	/**
	 * Walks the volumes from the hidden getVolumeList method and keeps only removable ones whose
	 * path ends with sdpath. It reads the first match's state through getVolumeState and stops
	 * there. It returns false when nothing matches or a listed reflection exception is caught.
	 */
	public boolean isSDMounted(String sdpath) {
		// 首先判断所在目录的状态
		boolean flagmounted = false;
		StorageManager sm = (StorageManager) getSystemService(Activity.STORAGE_SERVICE);

		try {
			Method getVolumList = StorageManager.class.getMethod("getVolumeList");
			getVolumList.setAccessible(true);
			Object[] results = (Object[]) getVolumList.invoke(sm);
			if (results != null) {
				for (Object result : results) {
					Boolean removable = (Boolean) result.getClass().getMethod("isRemovable").invoke(result);
					if (removable) {
						String sdcardpath = (String) result.getClass().getMethod("getPath").invoke(result);
						if (sdcardpath.endsWith(sdpath)) {
							Method getState = sm.getClass().getMethod("getVolumeState", String.class);
							String state = (String) getState.invoke(sm, sdcardpath);
							flagmounted = state.equals(Environment.MEDIA_MOUNTED);
							break;
						}
					}
				}
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return flagmounted;
	}
}
