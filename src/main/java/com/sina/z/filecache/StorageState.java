/*
 * Tracks whether external storage is mounted, through one shared instance. The constructor reads
 * the current state and registers a receiver for media mount, unmount, removal and sharing
 * broadcasts. Each broadcast re-reads the mount state and passes it on. The single listener is
 * told only when the value actually flips.
 */
package com.sina.z.filecache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听外部存储状态变化,单例对象
 *
 */
public class StorageState {
	private StorageState(Context context){
		// The state is read before the receiver is registered, so the first broadcast is compared
		// against the real value.
		mStorageReady = FileUtils.isExternalStorageReady();
		registerReceiver(context);
	}
	
	private static StorageState mInstance = null;
	
	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static StorageState getInstance(Context context){
		if(mInstance == null){
			mInstance = new StorageState(context);
		}
		return mInstance;
	}
	
	//监听外部存储状态
	private final BroadcastReceiver mReceiver = new StorageStateReceiver();
	private boolean mStorageReady = false;
	
	private void registerReceiver(Context context){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		// Media broadcasts carry a file: URI, so without this scheme the filter would match none
		// of them.
		intentFilter.addDataScheme("file");
        context.registerReceiver(mReceiver, intentFilter);
	}
	
	private OnStorageStateChangedListener mStateChangedListener;
	
	public interface OnStorageStateChangedListener{
		void onStorageStateChanged(boolean status);
	}
	
	/**
	 * Only one listener is kept: setting another replaces it, and null stops notifications.
	 */
	public void setOnStorageStateChangedListener(OnStorageStateChangedListener listener){
		mStateChangedListener = listener;
	}
	
	private void onStorageStateChanged(boolean status){
		// Broadcasts that report an unchanged state, such as unmounted followed by removed,
		// produce no second notification.
		if(mStorageReady != status){
			mStorageReady = status;
			if(mStateChangedListener != null){
				mStateChangedListener.onStorageStateChanged(status);
			}
		}
	}
	
	public boolean isStorageReady(){
		return mStorageReady;
	}
	
	/**
	 * 监听外部存储状态的广播接收器
	 *
	 */
	class StorageStateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The value comes from the current mount status, not the intent action, so a shared or
			// removed card both read as not ready.
			boolean sdcardExist = FileUtils.isExternalStorageReady();
			StorageState.this.onStorageStateChanged(sdcardExist);
		}
	}
}
