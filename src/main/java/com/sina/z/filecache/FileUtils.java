/*
 * Static helpers that resolve directories on external storage only while it is mounted, returning
 * null otherwise. They also wrap File checks, creation and deletion so that a null argument gives
 * false or does nothing instead of throwing.
 */
package com.sina.z.filecache;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * 通用文件操作
 * 
 */
public class FileUtils {

	public static boolean isExternalStorageReady(){
		boolean bStatus = false;
		// Ready means the state is exactly MEDIA_MOUNTED, so a read-only mount or any other state
		// gives false.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			bStatus = true;
		}
		return bStatus;
	}
	
	// 获取外部存储设备根目录
	public static File getExternalStorageDirectory(){
		File externalStorageDir = null;
		// Stays null while storage is not mounted; every path helper below inherits this null.
		if(isExternalStorageReady()){
			externalStorageDir = Environment.getExternalStorageDirectory();
		}
		return externalStorageDir;
	}
	
	//获取外部存储设备的公共图片目录
	public static File getExternalStoragePicturesDirectory() {
		File externalStorageDir = null;
		if (isExternalStorageReady()) {
			externalStorageDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}
		return externalStorageDir;
	}
	
	
	// 获取外部存储设备根目录绝对路径
	public static String getExternalStoragePath(){
		String path = null;
		File f = getExternalStorageDirectory();
		if(f != null){
			path = f.getAbsolutePath();
		}
		return path;
	}
	
	/**
	 * 获取外部存储设备的指定目录的文件描述
	 * @param subPath 相对路径
	 */
	public static File getExternalStorageDirectory(String subPath){
		// Joins root and subPath with exactly one separator: for root R, both "a/b" and "/a/b"
		// give R/a/b. Returns null for an empty subPath or unmounted storage, and the directory is
		// not created here.
		File directory = null;
		if(!TextUtils.isEmpty(subPath)){
			String rootPath = getExternalStoragePath();
			if(!TextUtils.isEmpty(rootPath)){
				if(subPath.charAt(0) == File.separatorChar){
					directory = new File(rootPath + subPath);
				}else{
					directory = new File(rootPath + File.separator + subPath);
				}
			}
		}
		return directory;
		
	}
	
	// 目录不存在时创建目录
	public static void mkdirsIfNeed(File directory){
		if(directory != null && !directory.exists()){
			// The mkdirs result is ignored, so a failed creation shows only on a later check such
			// as dirExist.
			directory.mkdirs();
		}
	}
	
	public static boolean dirExist(File directory){
		  if (directory != null && directory.exists() && directory.isDirectory()) {
		    return true;  
		  }
		  return false;  
	}
	
	public static boolean createNewFile(File file){
		if(file != null){
			try {
				// False covers both an already existing file and a thrown IOException, so callers
				// can't tell them apart.
				return file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public static boolean rmFileIfExist(File file){
		// Only regular files are deleted; a directory or a missing path gives false.
		if(file != null && file.exists() && file.isFile()){
			return file.delete();
		}
		return false;
	}
	
	public static boolean fileExist(File file){
        // Read permission is also required, so an existing but unreadable file counts as absent.
        if (file != null && file.exists() && file.isFile() && file.canRead()) {
            return true;
        }
        return false;
	}
	
	public static Bitmap readBitmapFromFile(File file){
		return null;
	}
	
}
