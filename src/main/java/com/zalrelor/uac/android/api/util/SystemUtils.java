/*
 * Gathers device and environment facts for the app: a telephony device id, a brand-qualified model
 * string, a description of the active network, SIM identifiers, and a writable directory under
 * external or internal storage. getDeviceId caches a combined id in the static deviceId field,
 * which getDeviceIdInternal builds from reflective vendor telephony calls with getNativeDeviceId
 * as the fallback. getPreferSimInfo only copies that cached field, so it carries null until
 * getDeviceId has produced an id. getExternalCacheDir and getExternalCacheDir2 share one volume
 * selection through getVolumePaths and isSDMounted and differ only in their internal-storage test.
 * Failures the code catches are logged and turned into null, "unknown" or an empty string rather
 * than thrown.
 */
package com.zalrelor.uac.android.api.util;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemUtils {
	
	private static final String TAG = "SystemUtils";
	/**
	 * Shared by getDeviceId and getPreferSimInfo and written only by getDeviceId; it stays null
	 * when no id could be built, so the next getDeviceId call tries again.
	 */
	private static String deviceId = null;
	
	/**
	 * Plain holder filled by getPreferSimInfo; any field may be null when the platform returns
	 * nothing for it.
	 */
	public static class SimInfo{
		private String IMSI = null;
		private String CCID = null;
		private String deviceId = null;
		private String deviceModel = null;
		
		public String getIMSI(){
			return IMSI;
		}
		
		public void setIMSI(String IMSI){
			this.IMSI = IMSI;
		}
		
		public String getCCID(){
			return CCID;
		}
		
		public void setCCID(String CCID){
			this.CCID = CCID;
		}
		
		public String getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		public String getDeviceModel() {
			return deviceModel;
		}

		public void setDeviceModel(String deviceModel) {
			this.deviceModel = deviceModel;
		}
	}
	
	/**
	 * Returns whatever TelephonyManager.getDeviceId gives, which may be null, and null when the
	 * telephony service is unavailable; getDeviceIdInternal uses it as the fallback for the first
	 * half of the combined id.
	 */
	public static String getNativeDeviceId(Context mContext) {
		String deviceId = null;
		TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != tm) {
			deviceId = tm.getDeviceId();
		} else {
			LOG.e(TAG, "get telephony service failed");
		}
		return deviceId;
	}
	
	public static String getDeviceType(){
		return "mobile";
	}
	
	/**
	 * The brand is prefixed only when the model does not already start with it: brand "Foo" with
	 * model "Foo X1" gives "Foo X1", with model "X1" gives "Foo:X1".
	 */
	public static String getDeviceModel(){
		if(Build.MODEL.startsWith(Build.BRAND)){
			return Build.MODEL;
		}else{
			return Build.BRAND +":"+Build.MODEL;
		}
	}
	
	/**
	 * Returns "unknown" when there is no connectivity service or no active network; otherwise the
	 * type, subtype and extra info are joined as "type(subtype)/extra", where a null part appears
	 * as the text null.
	 */
	public static String getNetworkType(Context mContext) {
		String networkType = "unknown";
		NetworkInfo networkInfo = null;
		
		ConnectivityManager connMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == connMgr) {
			LOG.e(TAG, "get connectivity manager failed");
			return networkType;
		}
		
		networkInfo = connMgr.getActiveNetworkInfo();
		if (null == networkInfo) {
			LOG.w(TAG, "there's no network or get network failed");
			return networkType;
		}
		
		String typeName = networkInfo.getTypeName();
		String subTypeName = networkInfo.getSubtypeName();
		String extraInfo = networkInfo.getExtraInfo();
		networkType = typeName + "(" + subTypeName + ")/"+extraInfo;
		
		return networkType;
	}
	
	/**
	 * Returns null rather than a partly filled object when the telephony service is unavailable;
	 * the device id is read from the cache, never computed here.
	 */
	public static SimInfo getPreferSimInfo(Context mContext){
		SimInfo simInfo = new SimInfo();
		simInfo.setDeviceId(deviceId);
		simInfo.setDeviceModel(getDeviceModel());
		TelephonyManager telMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE); 
		if (telMgr != null) { 
			simInfo.setIMSI(telMgr.getSubscriberId());
			simInfo.setCCID(telMgr.getSimSerialNumber());
		} else {
			LOG.e(TAG, "get telephony manager failed while getting sim info");
			simInfo = null;
		}
		return simInfo;
	}
	
	/**
	 * Synchronized so concurrent first callers build the id once; while the cached value is null
	 * or empty, every call rebuilds it.
	 */
	public static synchronized String getDeviceId(Context context) {
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = getDeviceIdInternal(context);
		}
		
		return deviceId;
	}
	
	/**
	 * Takes two ids from the first vendor class using slots 1 and 2, or, only if that attempt did
	 * not complete, from the second using slots 0 and 1; values set before an exception inside an
	 * attempt are kept.
	 */
	private static String getDeviceIdInternal(Context context) {

		final String nullId = "000000000000000";
		String meid = "";
		String imei = "";
		String deviceId = "";
		boolean getDualDeviceId = false;
		Class<?> commTmClass = null;
		
		try {
			// Resolved by name at run time because the class exists only on some devices; every
			// failure, including Errors, is caught and logged so the method goes on.
			commTmClass = Class.forName("com.yulong.android.telephony.CPTelephonyManager");
			Method getDefaultMethod = commTmClass.getMethod("getDefault");
			Method getDualDeviceIdMethod = commTmClass.getMethod("getDualDeviceId", int.class);
			Object commTmClassInstance = getDefaultMethod.invoke(null);
			meid = (String)getDualDeviceIdMethod.invoke(commTmClassInstance, 1);
			imei = (String)getDualDeviceIdMethod.invoke(commTmClassInstance, 2);
			getDualDeviceId = true;
			
		} catch (ClassNotFoundException e) {
			LOG.w(TAG, "invoke getDualDeviceId failed(ClassNotFoundException): " + e.getMessage());
		} catch (NoClassDefFoundError e) {
			LOG.w(TAG, "invoke getDualDeviceId failed(NoClassDefFoundError): " + e.getMessage());
		} catch (Throwable t) {
			LOG.w(TAG, "invoke getDualDeviceId failed(Throwable): " + t.getMessage());
		}
		
		if (!getDualDeviceId) {
			try {
				commTmClass = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
				Method getDefaultMethod = commTmClass.getMethod("getDefault");
				Method getDeviceIdMethod = commTmClass.getMethod("getDeviceId", int.class);
				Object commTmClassInstance = getDefaultMethod.invoke(null);
				meid = (String)getDeviceIdMethod.invoke(commTmClassInstance, 0);
				imei = (String)getDeviceIdMethod.invoke(commTmClassInstance, 1);
				getDualDeviceId = true;
				
			} catch (ClassNotFoundException e) {
				LOG.w(TAG, "invoke getDeviceId failed(ClassNotFoundException): " + e.getMessage());
			} catch (NoClassDefFoundError e) {
				LOG.w(TAG, "invoke getDeviceId failed(NoClassDefFoundError): " + e.getMessage());
			} catch (Throwable t) {
				LOG.w(TAG, "invoke getDeviceId failed(Throwable): " + t.getMessage());
			}
		}
		
		// Only the first half has a platform fallback; the second half stays empty if the vendor
		// calls gave nothing.
		if (TextUtils.isEmpty(meid)) {
			meid = getNativeDeviceId(context);
		}
		
		// Returning null here leaves the cache empty, so getDeviceId retries on its next call.
		if (TextUtils.isEmpty(meid) && TextUtils.isEmpty(imei)) {
			return null;
		}
		
		// A missing half is padded with nullId so the result always has two dash-separated parts,
		// e.g. first half "A1" with no second half gives "A1-" followed by nullId.
		if (TextUtils.isEmpty(meid)) meid = nullId;
		if (TextUtils.isEmpty(imei)) imei = nullId;
		
		deviceId = meid + "-" + imei;
		
		LOG.i(TAG, "[deviceId:"+ deviceId + "] get deviceId done ...");
		
		return deviceId;
	}
	
	/**
	 * Tries the second volume path, or the first when the second contains "udisk", and keeps it
	 * only if isSDMounted reports 1; then primary external storage if mounted; then the app files
	 * directory. The chosen path always ends with the separator-wrapped "UAC" directory, and "" is
	 * returned when nothing qualifies.
	 */
	public static String getExternalCacheDir(Context mContext){
		String externalCachePath = null;
		String strSeparator = System.getProperty("file.separator");
		String zalrelorDirPath = strSeparator + "UAC" + strSeparator;
		String[] externalPath = getVolumePaths(mContext);
		
		// With fewer than two volume paths, or none, the volume step is skipped and the system
		// fallbacks decide.
		if (null != externalPath && 2 <= externalPath.length) {
			if(externalPath[1].contains("udisk")){
				if(1 == isSDMounted(externalPath[0], mContext)){
					externalCachePath = externalPath[0] + zalrelorDirPath;
				}
			}else{
				if(1 == isSDMounted(externalPath[1], mContext)){
					externalCachePath = externalPath[1] + zalrelorDirPath;
				}
			}
		}
		
		// can not find external cache dir from volumePath, use System api to search.
		if (null == externalCachePath) {
			if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				externalCachePath = Environment.getExternalStorageDirectory().getPath() + zalrelorDirPath;
			} else {
				File cacheDir = mContext.getFilesDir();
				String path = cacheDir.getAbsolutePath();
				// File.getFreeSpace needs API level 9, so older releases only check that the files
				// directory is a directory.
				if (Build.VERSION.SDK_INT > 8) {
					if (cacheDir != null && cacheDir.exists() && cacheDir.getFreeSpace() > 0) {
						externalCachePath = path + zalrelorDirPath;
					}
				}else {
					if (cacheDir != null && cacheDir.isDirectory()) {
						externalCachePath = path + zalrelorDirPath;
					}
				}
			}
		}
		
		if (null != externalCachePath){
			File file = new File(externalCachePath);
			// The mkdirs result is not checked, so the path is returned whether or not the
			// directory could be created.
			file.mkdirs();
		}
		else{
			externalCachePath = "";
		}
		return externalCachePath;
	}
	
	/**
	 * Same selection as getExternalCacheDir, except the internal-storage fallback is accepted only
	 * with more than 50 MiB free.
	 */
	public static String getExternalCacheDir2(Context mContext){
		String externalCachePath = null;
		String strSeparator = System.getProperty("file.separator");
		String zalrelorDirPath = strSeparator + "UAC" + strSeparator;
		String[] externalPath = getVolumePaths(mContext);
		
		if (null != externalPath && 2 <= externalPath.length) {
			if(externalPath[1].contains("udisk")){
				if(1 == isSDMounted(externalPath[0], mContext)){
					externalCachePath = externalPath[0] + zalrelorDirPath;
				}
			}else{
				if(1 == isSDMounted(externalPath[1], mContext)){
					externalCachePath = externalPath[1] + zalrelorDirPath;
				}
			}
		}
		
		// can not find external cache dir from volumePath, use System api to search.
		if (null == externalCachePath) {
			if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
				externalCachePath = Environment.getExternalStorageDirectory().getPath() + zalrelorDirPath;
			} else {
				File cacheDir = mContext.getFilesDir();
				String path = cacheDir.getAbsolutePath();
				StatFs sf;
				sf = new StatFs(cacheDir.getPath());
				long blockSize = sf.getBlockSize();
				long blocks = sf.getFreeBlocks();
				// Free bytes are free blocks times block size, e.g. 20000 blocks of 4096 bytes
				// give 81,920,000, above the 52,428,800 limit, so the files directory is used.
				long freeSize = blocks * blockSize;
				if(freeSize > 50 * 1024 * 1024){
					externalCachePath = path + zalrelorDirPath;
				}
			}
		}
		
		if (null != externalCachePath){
			File file = new File(externalCachePath);
			file.mkdirs();
			
		}
		else{
			externalCachePath = "";
		}
		
		return externalCachePath;
	}
	
	/**
	 * Get volume paths
	 */
	private static String[] getVolumePaths(Context context){
		String[] paths = null;
		// Reaches getVolumePaths through reflection on the storage service; returns null when the
		// service is missing or one of the caught reflection failures occurs.
		StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
		if(null != storageManager){
			try {
				Class<?>[] paramClasses = {};
				Method getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths", paramClasses);
				Object[] params = {};
				paths = (String[]) getVolumePathsMethod.invoke(storageManager, params);
			} 
			catch (NoSuchMethodException e) {
				LOG.e("CDataDefine", "getVolumePaths, NoSuchMethodException");
			} 
			catch (IllegalArgumentException e) {
				LOG.e("CDataDefine", "getVolumePaths, IllegalArgumentException");
			} 
			catch (IllegalAccessException e) {
				LOG.e("CDataDefine", "getVolumePaths, IllegalAccessException");
			} 
			catch (InvocationTargetException e) {
				LOG.e("CDataDefine", "getVolumePaths, InvocationTargetException");
			}
		}
		return paths;
	}
	
	/**
	 * Check SDCard if mounted
	 */
	private static int isSDMounted(String externaltPath, Context context){
			// Stays -1 when the state cannot be read; becomes 1 only for a state equal to
			// "mounted" ignoring case, else 0, and callers accept only 1.
			int flag = -1;
			StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
			if(null != storageManager){
				try {
					Method getVolumeStateMethod = storageManager.getClass().getDeclaredMethod("getVolumeState", new Class[]{String.class});
					// getDeclaredMethod with setAccessible allows the call even when
					// getVolumeState is not public.
					getVolumeStateMethod.setAccessible(true);
					Object[] params = {externaltPath};
					String rets = (String)getVolumeStateMethod.invoke(storageManager, params);
					if ("mounted".equalsIgnoreCase(rets)) {
						flag = 1;
					}else{
						flag= 0;
					}
				} 
				catch (NoSuchMethodException e) {
					LOG.e("CDataDefine", "isSdcardMounted, NoSuchMethodException");
				} 
				catch (IllegalArgumentException e) {
					LOG.e("CDataDefine", "isSdcardMounted, IllegalArgumentException");
				} 
				catch (IllegalAccessException e) {
					LOG.e("CDataDefine", "isSdcardMounted, IllegalAccessException");
				} 
				catch (InvocationTargetException e) {
					LOG.e("CDataDefine", "isSdcardMounted, InvocationTargetException");
				}
			}
			return flag;
	}
}
