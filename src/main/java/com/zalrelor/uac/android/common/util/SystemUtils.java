/*
 * Gathers device and environment facts for the SDK: telephony identifiers, a model string, a
 * network description, connectivity, and a writable cache directory. getDeviceIdInternal builds
 * the device id from two halves joined by "-". It tries two vendor telephony classes found by
 * reflection and then the standard TelephonyManager. getDeviceId keeps the first non-empty result
 * in the static deviceId field, and replaceSettingsDeviceId can overwrite that field while also
 * storing the new id through SettingsUtils. The two cache-directory methods probe storage volumes
 * through reflected StorageManager methods, fall back to primary external storage and then the
 * app's files directory, and create the directory they choose.
 */
package com.zalrelor.uac.android.common.util;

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
	 * Plain holder filled by getPreferSimInfo; every field starts null and stays null when its
	 * source gives nothing.
	 */
	public static class SimInfo {
		private String IMSI = null;
		private String CCID = null;
		private String deviceId = null;
		private String deviceModel = null;

		public String getIMSI() {
			return IMSI;
		}

		public void setIMSI(String iMSI) {
			IMSI = iMSI;
		}

		public String getCCID() {
			return CCID;
		}

		public void setCCID(String cCID) {
			CCID = cCID;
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
	 * Process-wide id cache, written under the class lock by getDeviceId and
	 * replaceSettingsDeviceId; getPreferSimInfo reads it without the lock and sees null until one
	 * of those has set it.
	 */
	private static String deviceId = null;
	private static final String KEY_SETTINGS_DEVICE_ID = "persit.zalrelor.devid";
	/**
	 * Returns the raw TelephonyManager value, which may be null, or null when the telephony
	 * service is unavailable; getDeviceIdInternal uses it only as the last source for the first
	 * half.
	 */
	public static String getNativeDeviceId(Context context) {
		String deviceId = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != tm) {
			deviceId = tm.getDeviceId();
		} else {
			LOG.e(TAG, "get telephony service failed");
		}
		return deviceId;
	}

	public static String getDeviceType() {
		return "mobile";
	}

	/**
	 * Avoids repeating the brand: brand "foo" with model "foo bar" gives "foo bar", while model
	 * "bar" gives "foo:bar".
	 */
	public static String getDeviceModel() {
		if (Build.MODEL.startsWith(Build.BRAND)) {
			return Build.MODEL;
		}
		return Build.BRAND + ":" + Build.MODEL;
	}

	/**
	 * Joins type, subtype and extra info, e.g. "MOBILE(HSDPA)/cmnet"; a null part appears as the
	 * text "null", and "unknown" is returned when there is no manager or no active network.
	 */
	public static String getNetworkType(Context context) {
		String networkType = "unknown";
		// NetworkInfo, such as name(type), state, extra info.
		NetworkInfo networkInfo = null;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == connMgr) {
			LOG.e(TAG, "get connectivity manager failed");
			return networkType;
		}
		networkInfo = connMgr.getActiveNetworkInfo();
		if (null == networkInfo) {
			LOG.w(TAG, "there's no network or get network failed");
			return networkType;
		}
		String typeName = networkInfo.getTypeName();// such as: WIFI,
		// MOBILE...
		String subTypeName = networkInfo.getSubtypeName();// such as:
		// EDGE,
		// HSDPA...
		String extraInfo = networkInfo.getExtraInfo();// such as:
		// cmwap,cmnet...
		networkType = typeName + "(" + subTypeName + ")/" + extraInfo;
		return networkType;
	}

	/** true when the active network is connected. */
	public static boolean isConnectNet(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = (null == connMgr) ? null : connMgr.getActiveNetworkInfo();
		return null != networkInfo && networkInfo.isConnected();
	}

	/**
	 * Returns null rather than a partly filled SimInfo when the telephony service is missing; the
	 * device id comes from the cache, so it is null unless getDeviceId or replaceSettingsDeviceId
	 * ran first.
	 */
	public static SimInfo getPreferSimInfo(Context context) {
		SimInfo simInfo = new SimInfo();
		simInfo.setDeviceId(deviceId);
		simInfo.setDeviceModel(getDeviceModel());

		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != telMgr) {
			simInfo.setIMSI(telMgr.getSubscriberId());
			simInfo.setCCID(telMgr.getSimSerialNumber());
			return simInfo;
		}else {
			LOG.e(TAG,"get telephony manager failed while getting sim info");
		}
		return null;
	}

	/**
	 * Only an empty cache triggers a probe, so a null result is not cached and the next call
	 * probes again; the lock keeps concurrent first calls from probing twice.
	 */
	public synchronized static String getDeviceId(Context context) {
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = getDeviceIdInternal(context);
		}
		return deviceId;
	}

	/** The id the device gives now, read afresh (getDeviceId keeps the first one read). */
	public static String getSystemDeviceId(Context context) {
		return getDeviceIdInternal(context);
	}

	/**
	 * The id this device was known by when it logged in, kept in Settings.System; until one is
	 * kept there it is the id the SDK sends (getDeviceId).
	 */
	public static String getSettingsDeviceId(Context context) {
		// The empty default lets a missing setting fall back to the cached or freshly probed id.
		String settingsId = SettingsUtils.getString(context, KEY_SETTINGS_DEVICE_ID, "");
		return TextUtils.isEmpty(settingsId) ? getDeviceId(context) : settingsId;
	}

	/** Keeps the new id in Settings.System, and the SDK sends it from now on, if the old one is still the one kept. */
	public static synchronized boolean replaceSettingsDeviceId(Context context, String newId, String oldId) {
		// Acts as a compare-and-set: when oldId no longer matches the current id, neither store
		// changes; the in-memory id is replaced before the settings write, so it changes even when
		// putString returns false.
		if (!TextUtils.equals(oldId, getSettingsDeviceId(context))) {
			return false;
		}
		deviceId = newId;
		return SettingsUtils.putString(context, KEY_SETTINGS_DEVICE_ID, newId);
	}

	private static String getDeviceIdInternal(Context context) {
		// Stands in for a missing half, so every non-null result has text on both sides of "-".
		String complement = "000000000000000";
		boolean ok = false;
		String meid = "";
		String imei = "";
		String deviceId = "";
		Class<?> clazz = null;
		/*
		 * CPTelephonyManager 特殊处理
		 */
		try {
			// First source: ids at indexes 1 and 2 become meid and imei; ok turns true only if
			// every reflective call succeeds, and any failure is logged so the next source is
			// tried.
			clazz = Class.forName("com.yulong.android.telephony.CPTelephonyManager");
			Method getDefault = clazz.getMethod("getDefault");
			Method getDualDeviceId = clazz.getMethod("getDualDeviceId", int.class);
			Object receiver = getDefault.invoke(null);
			meid = (String) getDualDeviceId.invoke(receiver, 1);
			imei = (String) getDualDeviceId.invoke(receiver, 2);
			ok = true;
		} catch (ClassNotFoundException e) {
			LOG.w(TAG, "invoke getDualDeviceId failed(ClassNotFoundException): " + e.getMessage());
		} catch (NoClassDefFoundError e){
			LOG.w(TAG, "invoke getDualDeviceId failed(NoClassDefFoundError): " + e.getMessage());
		} catch (Throwable e) { 
			LOG.w(TAG, "invoke getDualDeviceId failed(Throwable): " + e.getMessage());
		}
		
		/*
		 * MTK 平台特殊处理 标示码获取
		 */
		if (!ok) {
			// Second source, tried only when the first failed; here indexes 0 and 1 fill meid and
			// imei.
			try {
				clazz = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
				Method getDefault = clazz.getMethod("getDefault");
				Method getDeviceId = clazz.getMethod("getDeviceId", int.class);
				Object receiver = getDefault.invoke(null);
				meid = (String) getDeviceId.invoke(receiver, 0);
				imei = (String) getDeviceId.invoke(receiver, 1);
				ok = true;
			} catch (ClassNotFoundException e) {
				LOG.w(TAG, "invoke getDeviceId failed(ClassNotFoundException): " + e.getMessage());
			} catch (NoClassDefFoundError e){
				LOG.w(TAG, "invoke getDeviceId failed(NoClassDefFoundError): " + e.getMessage());
			} catch (Throwable e) { 
				LOG.w(TAG, "invoke getDeviceId failed(Throwable): " + e.getMessage());
			}
		}

		// 常规方式
		if (TextUtils.isEmpty(meid)) {
			// The standard id can fill only the meid half; imei stays as the vendor sources left
			// it.
			meid = getNativeDeviceId(context);
		}
		// 三种方式都没有取到id，则返回null
		if (TextUtils.isEmpty(meid) && TextUtils.isEmpty(imei)) {
			return null;
		}
		if (TextUtils.isEmpty(meid)) {
			meid = complement;
		}
		if (TextUtils.isEmpty(imei)) {
			imei = complement;
		}
		// Example: meid "123" with imei empty gives "123-000000000000000"; meid empty with imei
		// "45" gives "000000000000000-45".
		deviceId = meid + "-" + imei;
		LOG.i(TAG, "[deviceId:" + deviceId + "] get deviceId done ...");
		return deviceId;
	}
	
	/**
	 * Picks the second reported volume unless its path contains "udisk", in which case it picks
	 * the first; the pick is used only when isSDMounted returns 1, otherwise the method falls back
	 * to primary external storage and then the files directory.
	 */
	public static String getExternalCacheDir(Context context){
		String zalrelorDir = System.getProperty("file.separator") + "UAC" + System.getProperty("file.separator");
		String externalCacheDir = null;
		
		String[] paths = getVolumePaths(context);
		if (null != paths && paths.length >= 2) {
			if (paths[1].contains("udisk")) {
				if(1 == isSDMounted(paths[0], context)){
					externalCacheDir = paths[0] + zalrelorDir;
				}
			} else {
				if(1 == isSDMounted(paths[1], context)){
					externalCacheDir = paths[1] + zalrelorDir;
				}
			}
		}
		
		if(externalCacheDir == null){
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
			    externalCacheDir = Environment.getExternalStorageDirectory().getPath() + zalrelorDir; 
			}else{
				File file = context.getFilesDir();
				String filesDirPath = file.getAbsolutePath();
				// On API levels above 8 the files directory must exist and report free space; on
				// older levels it only has to be a directory.
				if (Build.VERSION.SDK_INT > 8) {
					if (file != null && file.exists() && file.getFreeSpace() > 0){
						externalCacheDir = filesDirPath + zalrelorDir;
					}
				} else {
					if(file != null && file.isDirectory()) {
						externalCacheDir = filesDirPath + zalrelorDir;
					}
				}
			}
		}
		
		// 创建目录
		if(externalCacheDir != null){
			// The result of mkdirs is not checked, so the path is returned even if creation fails;
			// an empty string means that no candidate qualified.
			File fileDir = new File(externalCacheDir);
			fileDir.mkdirs();
		}else{
			externalCacheDir = "";
		}
		
		return externalCacheDir;
	}
	
	/**
	 * Uses the same selection as getExternalCacheDir, except that the files-directory fallback
	 * needs more than 52,428,800 bytes (50 × 1024 × 1024) of free space.
	 */
	public static String getExternalCacheDir2(Context context){
		String zalrelorDir = System.getProperty("file.separator") + "UAC" + System.getProperty("file.separator");
		String externalCacheDir = null;
		
		String[] paths = getVolumePaths(context);
		if (null != paths && paths.length >= 2) {
			if (paths[1].contains("udisk")) {
				if(1 == isSDMounted(paths[0], context)){
					externalCacheDir = paths[0] + zalrelorDir;
				}
			} else {
				if(1 == isSDMounted(paths[1], context)){
					externalCacheDir = paths[1] + zalrelorDir;
				}
			}
		}
		
		if(externalCacheDir == null){
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
			    externalCacheDir = Environment.getExternalStorageDirectory().getPath() + zalrelorDir; 
			}else{
				File file = context.getFilesDir();
				String filesDirPath = file.getAbsolutePath();
				StatFs statFs = new StatFs(file.getPath());
				// The cast to long comes before the multiplication, so large volumes do not
				// overflow int; e.g. 20,000 free blocks of 4,096 bytes gives 81,920,000, which
				// passes the check.
				long freeSpaceSize = (long) statFs.getFreeBlocks() * statFs.getBlockSize();
				if(freeSpaceSize > (1024 * 1024 * 50)){
					// free space > 50M
					externalCacheDir = filesDirPath + zalrelorDir;
				}
			}
		}
		
		// 创建目录
		if(externalCacheDir != null){
			File fileDir = new File(externalCacheDir);
			fileDir.mkdirs();
		}else{
			externalCacheDir = "";
		}
		
		return externalCacheDir;
	}
	
	/**
	 * Calls getVolumePaths on StorageManager by reflection; returns null when the manager is
	 * missing or one of the four caught exceptions occurs.
	 */
	private static String[] getVolumePaths(Context context) {
		String[] volumes = null;
		StorageManager managerStorage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if(null != managerStorage){
			try {
				Method method = managerStorage.getClass().getMethod("getVolumePaths");
				volumes = (String[]) method.invoke(managerStorage);
			} catch (NoSuchMethodException e) {
				LOG.e("CDataDefine", "getVolumePaths, NoSuchMethodException");
			} catch (IllegalArgumentException e) {
				LOG.e("CDataDefine", "getVolumePaths, IllegalArgumentException");
			} catch (IllegalAccessException e) {
				LOG.e("CDataDefine", "getVolumePaths, IllegalAccessException");
			} catch (InvocationTargetException e) {
				LOG.e("CDataDefine", "getVolumePaths, InvocationTargetException");
			}
		}
		return volumes;
	}
	
	/**
	 * Returns three states: 1 when the state equals "mounted" ignoring case, 0 for any other state
	 * including null, and -1 when the manager is missing or the reflective call fails; callers
	 * treat only 1 as usable.
	 */
	private static int isSDMounted(String path, Context context) {
		int ret = -1;
		StorageManager managerStorage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if(null != managerStorage){
			try {
				// getDeclaredMethod looks only at methods declared on the runtime class, and
				// setAccessible lets a non-public method be invoked.
				Method method = managerStorage.getClass().getDeclaredMethod("getVolumeState",String.class);
				method.setAccessible(true);
				String rets=(String)method.invoke(managerStorage,path);
				if("mounted".equalsIgnoreCase(rets)){
					ret = 1;
				}else{
					ret = 0;
				}
			} catch (NoSuchMethodException e) {
				LOG.e("CDataDefine", "isSdcardMounted, NoSuchMethodException");
			} catch (IllegalArgumentException e) {
				LOG.e("CDataDefine", "isSdcardMounted, IllegalArgumentException");
			} catch (IllegalAccessException e) {
				LOG.e("CDataDefine", "isSdcardMounted, IllegalAccessException");
			} catch (InvocationTargetException e) {
				LOG.e("CDataDefine", "isSdcardMounted, InvocationTargetException");
			}
		}
		return ret;
	}
}
