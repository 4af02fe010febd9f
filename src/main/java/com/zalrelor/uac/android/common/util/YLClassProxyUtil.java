/*
 * Reaches vendor telephony and feature-configuration classes only through reflection, so the class
 * still loads on devices that lack them. A static initializer resolves each class by name once and
 * keeps it in a package-private static field, which stays null when the lookup fails. The
 * SystemManager_, PhoneModeManager_, CPTelephonyManager_ and FeatureConfig_ wrappers read those
 * fields. Each one looks up a target method, makes it accessible, and invokes it on either a fresh
 * instance or the singleton from getDefault. Any failure is logged or printed and turned into a
 * default of 0, false or null. isExteriorCooperationTextProduct checks isYulongPhone first and
 * then reads a feature flag through its own class lookup.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class YLClassProxyUtil {
	public static final String TAG = "YLClassProxyUtil";
	public static final int EF_ADN = 0x6f3a;

	private static final String TAG_YULONG = "yulong";
	private static final String TAG_COOLPAD = "coolpad";

	/**
	 * Resolved once in the static block below and shared by every wrapper. When the class is
	 * absent the field stays null, so the wrapper's first reflective call throws
	 * NullPointerException; the wrapper's catch (Exception) then turns that into its default
	 * result.
	 */
	static Class FeatureConfig;
	static Class SystemManager;
	static Class PhoneModeManager;
	static Class CPTelephonyManager;
	static Class AdnRecord;
	static Class IIccPhoneBook;
	static Class IccConstants;

	static {
		// Each lookup has its own try, so one missing class does not stop the later ones from
		// being resolved; the matching field is simply left null.
		try {
			FeatureConfig = Class
					.forName("com.yulong.android.feature.FeatureConfig");

		} catch (ClassNotFoundException cNotFoundException) {

			LOG.e(TAG,"ClassNotFoundException" + cNotFoundException);
		}
		try {
			SystemManager = Class
					.forName("com.yulong.android.server.systeminterface.SystemManager");

		} catch (Exception cNotFoundException) {

			LOG.e(TAG,"ClassNotFoundException" + cNotFoundException);
		}
		try {
			PhoneModeManager = Class
					.forName("com.yulong.android.internal.telephony.PhoneModeManager");

		} catch (Exception cNotFoundException) {

			LOG.e(TAG,"ClassNotFoundException" + cNotFoundException);
		}

		try {
			CPTelephonyManager = Class
					.forName("com.yulong.android.telephony.CPTelephonyManager");

		} catch (Exception cNotFoundException) {

			LOG.e(TAG,"ClassNotFoundException" + cNotFoundException);
		}
		try {
			AdnRecord = Class.forName("com.android.internal.telephony.AdnRecord");

		} catch (Exception cNotFoundException) {

			LOG.e(TAG,"ClassNotFoundException" + cNotFoundException);
		}
		try {
			IIccPhoneBook = Class
					.forName("com.android.internal.telephony.IIccPhoneBook");

		} catch (Exception cNotFoundException) {

			LOG.e(TAG,"ClassNotFoundException" + cNotFoundException);
		}
		try {
			IccConstants = Class
					.forName("com.android.internal.telephony.IccConstants");

		} catch (Exception cNotFoundException) {

			LOG.e(TAG,"ClassNotFoundException" + cNotFoundException);
		}
	}

	// SystemManager

	public static boolean SystemManager_isPrivateMode(Context context) {

		// .getDeclaredConstructor(Context.class).newInstance(context)

		try {
			// getDeclaredConstructor finds a constructor of any visibility, but it is not made
			// accessible. Calling a non-public one raises IllegalAccessException, and the method
			// then returns false. A new instance is built on every call.
			Constructor c = SystemManager.getDeclaredConstructor(Context.class);

			Method openmethod = SystemManager.getDeclaredMethod("isPrivateMode");
			openmethod.setAccessible(true);
			// invoke boxes the boolean result. If the method returns null, unboxing throws
			// NullPointerException, which the generic catch turns into false.
			return (Boolean) openmethod.invoke(c.newInstance(context));

		} catch (NoSuchMethodException e) {
			LOG.e(TAG, "SystemManager_isPrivateMode exception" + e);

		} catch (IllegalArgumentException e) {
			LOG.e(TAG, "SystemManager_isPrivateMode exception" + e);

		} catch (IllegalAccessException e) {
			LOG.e(TAG, "SystemManager_isPrivateMode exception" + e);

		} catch (InvocationTargetException e) {
			LOG.e(TAG, "SystemManager_isPrivateMode exception" + e);

		} catch (Exception e) {
			LOG.e(TAG, "SystemManager_isPrivateMode exception" + e);

		}
		// Reached only after a logged failure, so false can mean either not private or unknown.
		return false;
	}

	// PhoneModeManager
	public static int PhoneModeManager_getValidCardNum(Context context) {

		// .getDefault().getValidCardNum()

		try {
			// getDefault is invoked with a null receiver, which works only for a static method.
			// For an instance method invoke throws NullPointerException and the method returns 0.
			// The singleton is fetched again on every call rather than cached.
			Method md = PhoneModeManager.getDeclaredMethod("getDefault");
			md.setAccessible(true);
			Object value = md.invoke(null);

			Method openmethod = PhoneModeManager.getDeclaredMethod("getValidCardNum");
			openmethod.setAccessible(true);
			return (Integer) openmethod.invoke(value);

		} catch (NoSuchMethodException e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		} catch (IllegalArgumentException e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		} catch (IllegalAccessException e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		} catch (InvocationTargetException e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		} catch (Exception e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);
		}
		// A failure returns 0, the same value as a real count of zero, so callers cannot tell the
		// two apart.
		return 0;
	}

	/**
	 * Same pattern as above. invoke unboxes slotId to match the int parameter, so a null slotId
	 * raises IllegalArgumentException and the method returns 0.
	 */
	public static int PhoneModeManager_getCardTypeBySlotId(Context context, Integer slotId) {

		// .getDefault().getCardTypeBySlotId(slotId)

		try {
			Method md = PhoneModeManager.getDeclaredMethod("getDefault");
			md.setAccessible(true);
			Object value = md.invoke(null);

			// The lookup must use int.class to match the declared primitive parameter; a lookup
			// with Integer.class would not find the method.
			Method openmethod = PhoneModeManager.getDeclaredMethod("getCardTypeBySlotId", int.class);
			openmethod.setAccessible(true);
			return (Integer) openmethod.invoke(value, slotId);

		} catch (NoSuchMethodException e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		} catch (IllegalArgumentException e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		} catch (IllegalAccessException e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		} catch (InvocationTargetException e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		} catch (Exception e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);
		}
		return 0;
	}

	/**
	 * Same getDefault-then-invoke sequence as the other PhoneModeManager wrappers. A failure
	 * returns 0, which is indistinguishable from a real result of 0.
	 */
	public static int PhoneModeManager_convertPhoneIdToSlotId(Context context, Integer phoneId) {

		// .getDefault().convertPhoneIdToSlotId(phoneId)

		try {
			Method md = PhoneModeManager.getDeclaredMethod("getDefault");
			md.setAccessible(true);
			Object value = md.invoke(null);

			Method openmethod = PhoneModeManager.getDeclaredMethod("convertPhoneIdToSlotId", int.class);
			openmethod.setAccessible(true);
			return (Integer) openmethod.invoke(value,phoneId);

		} catch (NoSuchMethodException e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		} catch (IllegalArgumentException e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		} catch (IllegalAccessException e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		} catch (InvocationTargetException e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		} catch (Exception e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);
		}
		return 0;
	}

	public static int PhoneModeManager_isActivePhoneByPhoneId(Context context, Integer phoneId) {

		// .getDefault().isActivePhoneByPhoneId(phoneId)

		try {
			Method md = PhoneModeManager.getDeclaredMethod("getDefault");
			md.setAccessible(true);
			Object value = md.invoke(null);

			Method openmethod = PhoneModeManager.getDeclaredMethod("isActivePhoneByPhoneId", int.class);
			openmethod.setAccessible(true);
			// The result is cast to Integer. If isActivePhoneByPhoneId returns another type, such
			// as a boxed Boolean, the cast throws ClassCastException, and the generic catch
			// reports 0.
			return (Integer) openmethod.invoke(value, phoneId);

		} catch (NoSuchMethodException e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		} catch (IllegalArgumentException e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		} catch (IllegalAccessException e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		} catch (InvocationTargetException e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		} catch (Exception e) {
			LOG.e(TAG, "PhoneModeManager_getValidCardNum exception" + e);

		}
		return 0;
	}


	// CPTelephonyManager

	public static int CPTelephonyManager_getPreferredPhoneId(Context context) {

		// .getDeclaredConstructor(Context.class).newInstance(context)

		try {
			// Builds a fresh CPTelephonyManager with the given context on every call, then calls
			// getPreferredPhoneId. Returns 0 when any step fails, including a missing class or a
			// null result.
			Object cPTelephonyManager = null;

			Constructor c = CPTelephonyManager.getDeclaredConstructor(Context.class);
			cPTelephonyManager = c.newInstance(context);

			Method openmethod = CPTelephonyManager.getDeclaredMethod("getPreferredPhoneId");
			openmethod.setAccessible(true);
			return (Integer) openmethod.invoke(cPTelephonyManager);

		} catch (NoSuchMethodException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (IllegalArgumentException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (IllegalAccessException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (InvocationTargetException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (InstantiationException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			// InstantiationException is thrown when the class is abstract or an interface. Only
			// this case also prints a stack trace; the other failures are just logged.
			e.printStackTrace();
		} catch (Exception e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
		}
		return 0;
	}

	/**
	 * Returns null rather than 0 on failure, so callers must check for null. A null slodId also
	 * ends here, because unboxing it for the int parameter raises IllegalArgumentException.
	 */
	public static String CPTelephonyManager_getDualDeviceId(Context context, Integer slodId) {

		// .getDeclaredConstructor(Context.class).newInstance(context)

		try {
			Object cPTelephonyManager = null;

			Constructor c = CPTelephonyManager.getDeclaredConstructor(Context.class);
			cPTelephonyManager = c.newInstance(context);

			Method openmethod = CPTelephonyManager.getDeclaredMethod("getDualDeviceId", int.class);
			openmethod.setAccessible(true);
			// If the vendor method returns a non-String, the cast throws ClassCastException, and
			// the generic catch turns it into null.
			return (String) openmethod.invoke(cPTelephonyManager, slodId);

		} catch (NoSuchMethodException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (IllegalArgumentException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (IllegalAccessException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (InvocationTargetException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (InstantiationException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			e.printStackTrace();
		} catch (Exception e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
		}
		return null;
	}



	/**
	 * Same construct-then-invoke steps as CPTelephonyManager_getDualDeviceId; only the invoked
	 * method name differs. Null means failure or a null result.
	 */
	public static String CPTelephonyManager_getDualSimSerialNumber (Context context,Integer slodId) {

		// .getDeclaredConstructor(Context.class).newInstance(context)

		try {
			Object cPTelephonyManager = null;

			Constructor c = CPTelephonyManager.getDeclaredConstructor(Context.class);
			cPTelephonyManager = c.newInstance(context);

			Method openmethod = CPTelephonyManager.getDeclaredMethod("getDualSimSerialNumber", int.class);
			openmethod.setAccessible(true);
			return (String) openmethod.invoke(cPTelephonyManager, slodId);

		} catch (NoSuchMethodException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (IllegalArgumentException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (IllegalAccessException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (InvocationTargetException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (InstantiationException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			e.printStackTrace();
		} catch (Exception e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
		}
		return null;
	}


	/**
	 * Builds a fresh instance per call like the other CPTelephonyManager wrappers, then returns
	 * the String from getDualNetworkOperatorName for the slot, or null on failure.
	 */
	public static String CPTelephonyManager_getDualNetworkOperatorName(Context context, Integer slodId) {

		// .getDeclaredConstructor(Context.class).newInstance(context)

		try {
			Object cPTelephonyManager = null;

			Constructor c = CPTelephonyManager.getDeclaredConstructor(Context.class);
			cPTelephonyManager = c.newInstance(context);

			Method openmethod = CPTelephonyManager.getDeclaredMethod("getDualNetworkOperatorName", int.class);
			openmethod.setAccessible(true);
			return (String) openmethod.invoke(cPTelephonyManager, slodId);

		} catch (NoSuchMethodException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (IllegalArgumentException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (IllegalAccessException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (InvocationTargetException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (InstantiationException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			e.printStackTrace();
		} catch (Exception e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
		}
		return null;
	}





	/**
	 * Same steps again, invoking getDualNetworkOperator. Null covers both a failure and a null
	 * result from the vendor method.
	 */
	public static String CPTelephonyManager_getDualNetworkOperator (Context context,Integer slodId) {

		// .getDeclaredConstructor(Context.class).newInstance(context)

		try {
			Object cPTelephonyManager = null;

			Constructor c = CPTelephonyManager.getDeclaredConstructor(Context.class);
			cPTelephonyManager = c.newInstance(context);

			Method openmethod = CPTelephonyManager.getDeclaredMethod("getDualNetworkOperator", int.class);
			openmethod.setAccessible(true);
			return (String) openmethod.invoke(cPTelephonyManager, slodId);

		} catch (NoSuchMethodException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (IllegalArgumentException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (IllegalAccessException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (InvocationTargetException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (InstantiationException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			e.printStackTrace();
		} catch (Exception e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
		}
		return null;
	}






	/**
	 * Unlike the String-returning wrappers beside it, this one returns 0 on failure. A null return
	 * from the vendor method also becomes 0 through the unboxing NullPointerException.
	 */
	public static int CPTelephonyManager_getDualNetworkType (Context context,Integer slodId) {

		// .getDeclaredConstructor(Context.class).newInstance(context)

		try {
			Object cPTelephonyManager = null;

			Constructor c = CPTelephonyManager.getDeclaredConstructor(Context.class);
			cPTelephonyManager = c.newInstance(context);

			Method openmethod = CPTelephonyManager.getDeclaredMethod("getDualNetworkType", int.class);
			openmethod.setAccessible(true);
			return (Integer) openmethod.invoke(cPTelephonyManager, slodId);

		} catch (NoSuchMethodException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (IllegalArgumentException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (IllegalAccessException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (InvocationTargetException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);

		} catch (InstantiationException e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
			e.printStackTrace();
		} catch (Exception e) {
			LOG.e(TAG, "CPTelephonyManager_getDualDeviceId exception" + e);
		}
		return 0;
	}


	// FeatureConfig

	public static Object FeatureConfig_getValue (String key) {
		// .newInstance().getValue(key)

		try {
			Object config = null;
			// Class.newInstance needs an accessible no-argument constructor. Exceptions thrown by
			// that constructor propagate unchecked, but catch (Exception) below still catches
			// them, and the method returns null.
			config = FeatureConfig.newInstance();

			Method m = FeatureConfig.getDeclaredMethod("getValue", String.class);
			m.setAccessible(true);
			// Returns whatever getValue yields, boxed if it is primitive, so callers must cast it.
			// Null means either no value or a failure.
			return m.invoke(config, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * On success this returns the boxed result of getBooleanValue as an Object; null means the
	 * lookup, construction or call failed.
	 */
	public static Object FeatureConfig_getBooleanValue (String key) {
		// .newInstance().getBooleanValue(key)

		try {
			Object config = null;
			config = FeatureConfig.newInstance();

			Method m = FeatureConfig.getDeclaredMethod("getBooleanValue", String.class);
			m.setAccessible(true);
			return m.invoke(config, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 判断制造商与品牌是否匹配
	 *
	 */
	public static boolean isYulongPhone() {
		// Both parts must hold. Example: manufacturer equal to TAG_YULONG in any letter case, with
		// brand equal to TAG_COOLPAD, gives true. The same manufacturer with any other brand gives
		// false.
		return (Build.MANUFACTURER.equalsIgnoreCase(TAG_YULONG) || Build.MANUFACTURER.equalsIgnoreCase(TAG_COOLPAD)) && Build.BRAND.equalsIgnoreCase(TAG_COOLPAD);
	}

	/**
	 * 判断是否是外部合作产品
	 *
	 */
	public static boolean isExteriorCooperationTextProduct() {
		// Stays false unless the device passes isYulongPhone and the flag reads as a non-null
		// true.
		Boolean ret = false;
		if (isYulongPhone()) {
			Class FeatureConfigClass = null;
			Object result = null;
			boolean flag = true;
			try {
				// Looks the class up again instead of using the cached FeatureConfig field.
				// getMethod finds only public methods, including inherited ones, unlike the
				// getDeclaredMethod calls above.
				FeatureConfigClass = Class.forName("com.yulong.android.feature.FeatureConfig");
				Method getValueMethod = FeatureConfigClass
						.getMethod("getBooleanValue",
								String.class);
				// The Class object is passed as the receiver, and invoke ignores the receiver for
				// a static method. For an instance method this raises IllegalArgumentException,
				// flag becomes false, and the result stays false.
				result = getValueMethod.invoke(FeatureConfigClass, new String(
						"ex_coop_product"));
			} catch (LinkageError e) {
				flag = false;
			} catch (ClassNotFoundException e) {
				flag = false;
			} catch (NoSuchMethodException e) {
				flag = false;
			} catch (IllegalArgumentException e) {
				flag = false;
			} catch (IllegalAccessException e) {
				flag = false;
			} catch (InvocationTargetException e) {
				flag = false;
			}
			// flag keeps a failed lookup from reaching the cast, and the null check covers invoke
			// returning null; either case leaves ret false.
			if (flag && result != null)
				ret = (Boolean) result;
		}
		return ret;
	}
}
