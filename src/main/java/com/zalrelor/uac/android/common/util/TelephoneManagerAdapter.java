/*
 * Answers SIM and network questions for up to two cards, choosing at each call between a vendor
 * path and the stock Android TelephonyManager. Every instance method first calls
 * isNativePlatformPhone(). That check passes only when the manufacturer matches, both vendor
 * classes load by reflection and YLClassProxyUtil.isExteriorCooperationTextProduct() is false.
 * When it passes, work goes to YLClassProxyUtil; otherwise the stock service or a fixed default is
 * used. getAllCards() drives the rest: it counts cards, then gathers phone id, slot, card type,
 * network and operator data for the preferred card and, on the vendor path only, for the other
 * card. The only shared state is the lazily created singleton.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TelephoneManagerAdapter {

	/**
	 * Phone ids used on the vendor path; getSecondPhoneId flips between these two values.
	 */
	public final static int PHONEID_ONE = 1;
	public final static int PHONEID_TWO = 2;

	public static final int CARDSLOT_ONE = 1;
	public static final int CARDSLOT_TWO = 2;
	private static TelephoneManagerAdapter mTelephoneManager = null;

	/**
	 * Id reported for every card when the vendor path is unavailable, so all lookups then collapse
	 * onto one card.
	 */
	private static final int UNP_PHONEID = 1;
	private static final String TAG_YULONG = "yulong";
	
	private static final String TAG_COOLPAD = "coolpad";

	private static final String CP_PHONE_MODE_MANAGER = "com.yulong.android.internal.telephony.PhoneModeManager";
	private static final String CP_TELEPHONY_MANAGER = "com.yulong.android.telephony.CPTelephonyManager";
	
	private static final String TAG = "TelephoneManagerAdapter";

	/**
	 * Creates the instance on the first call and returns that same object afterwards; the class
	 * keeps no per-instance fields.
	 */
	public static TelephoneManagerAdapter getInstance() {
		if (null == mTelephoneManager) {
			mTelephoneManager = new TelephoneManagerAdapter();
		}
		return mTelephoneManager;
	}

	/**
	 * True only when the manufacturer matches either tag, the brand matches TAG_COOLPAD, and the
	 * model contains none of the three excluded substrings. Manufacturer and brand comparisons
	 * ignore case, but the model checks are case-sensitive contains calls.
	 */
	public static boolean isYulongPhone() {		
		
		if ((Build.MANUFACTURER.equalsIgnoreCase(TAG_YULONG)
				|| Build.MANUFACTURER.equalsIgnoreCase(TAG_COOLPAD))
				&& Build.BRAND.equalsIgnoreCase(TAG_COOLPAD)
				&& !Build.MODEL.contains("8295")
				&& !Build.MODEL.contains("7295")
				&& !Build.MODEL.contains("9150W")) {			
			return true;
		}
		return false;	
	}
	
	/**
	 * Checks brand and two of the model substrings that isYulongPhone excludes; manufacturer is
	 * not examined here.
	 */
	public static boolean isSpecialYulongPhone() {
		boolean flag = false;
		if (Build.BRAND.equalsIgnoreCase(TAG_COOLPAD) 
				&& (Build.MODEL.contains("8295") || Build.MODEL.contains("7295"))) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Both probes always run, and a LinkageError counts the same as a missing class. Nothing is
	 * cached, so every caller repeats this reflection work.
	 */
	public static boolean isNativePlatformPhone() {
		Class phoneModeManagerClazz = null;
		Class telephonyManagerClazz = null;
		try {
            phoneModeManagerClazz = Class.forName(CP_PHONE_MODE_MANAGER);
        } catch (LinkageError e) {
        	phoneModeManagerClazz =null;
        } catch (ClassNotFoundException e) {
        	phoneModeManagerClazz = null;
        }
		try {
			telephonyManagerClazz = Class
					.forName(CP_TELEPHONY_MANAGER);
		} catch (LinkageError e) {
			telephonyManagerClazz =null;
		} catch (ClassNotFoundException e) {
			telephonyManagerClazz = null;
		}
		return ((Build.MANUFACTURER.equalsIgnoreCase(TAG_YULONG) || Build.MANUFACTURER
				.equalsIgnoreCase(TAG_COOLPAD))
				&& (null != phoneModeManagerClazz && null != telephonyManagerClazz)
				&& !YLClassProxyUtil.isExteriorCooperationTextProduct());
	}

	/**
	 * Unlike the other lookups, this calls YLClassProxyUtil without first checking
	 * isNativePlatformPhone; off the vendor path the phone id passed is 1.
	 */
	public String gSimCard1Info(Context context) {
		int phoneId = getInstance().getPreferredPhoneId(context);
		String iccid = YLClassProxyUtil.CPTelephonyManager_getDualSimSerialNumber(context, phoneId);
		return iccid;
	}

	/**
	 * Off the vendor path both ids resolve to 1, so this asks for the same card as gSimCard1Info.
	 */
	public String gSimCard2Info(Context context) {
		int phoneId = getInstance().getPreferredPhoneId(context);
		int phoneId2 = getInstance().getSecondPhoneId(phoneId);
		String iccid = YLClassProxyUtil.CPTelephonyManager_getDualSimSerialNumber(context, phoneId2);
		return iccid;
	}

	/**
	 * The stock fallback can only report 0 or 1 card, via hasIccCard; a missing telephony service
	 * also yields 0.
	 */
	public int getCurrentCardNum(Context context) {
		if (isNativePlatformPhone()) {
			return YLClassProxyUtil.PhoneModeManager_getValidCardNum(context);
		} else {
			Log.i(TAG, "getCurrentCardNum(): it is not native platform phone");
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (null != tm) {
				return tm.hasIccCard() ? 1 : 0;
			} else {
				Log.e(TAG, "getCurrentCardNum(): tm is null");
			}
		}
		return 0;
	}

	public int getPreferredPhoneId(Context context) {
		if (isNativePlatformPhone()) {
			return YLClassProxyUtil.CPTelephonyManager_getPreferredPhoneId(context);
		} else {
			return UNP_PHONEID;
		}
	}

	/**
	 * Example: phoneId 1 gives 2, while 2 or any other value, such as 0, gives 1. The input is
	 * ignored off the vendor path.
	 */
	public int getSecondPhoneId(int phoneId) {
		if (isNativePlatformPhone()) {
			return (PHONEID_ONE == phoneId) ? PHONEID_TWO : PHONEID_ONE;
		} else {
			return UNP_PHONEID;
		}
	}

	/**
	 * Off the vendor path there is no card-type source, so 0 is returned.
	 */
	public int getCardType(Context context, int slotId) {
		if (isNativePlatformPhone()) {
			return YLClassProxyUtil.PhoneModeManager_getCardTypeBySlotId(context, slotId);
		} else {
			Log.i(TAG, "getCardType(): it is not native platform phone");
		}
		return 0;
	}

	/**
	 * Returns null only when the stock service is missing; otherwise it returns whatever
	 * getNetworkOperator gives.
	 */
	public String getOperatorId(int phoneId, Context context) {
		if (isNativePlatformPhone()) {
			return YLClassProxyUtil.CPTelephonyManager_getDualNetworkOperator(context, phoneId);
		} else {
			Log.i(TAG, "getOperatorId(): it is not native platform phone");
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (null!=tm) {
				return tm.getNetworkOperator();
			}else {
				Log.e(TAG,"getOperatorId(): tm is null");
			}
		}
		return null;
	}

	/**
	 * Slot ids come only from the vendor path; the fallback is 0, which getAllCards then passes to
	 * getCardType.
	 */
	public int getSlotId(Context context, int phoneId) {
		if (isNativePlatformPhone()) {
			return YLClassProxyUtil.PhoneModeManager_convertPhoneIdToSlotId(context, phoneId);
		} else {
			Log.i(TAG, "getSlotId(): it is not native platform phone");
		}
		return 0;
	}

	public int getNetworkType(int phoneId, Context context) {
		if (isNativePlatformPhone()) {
			return YLClassProxyUtil.CPTelephonyManager_getDualNetworkType(context, phoneId);
		} else {
			Log.i(TAG, "getNetworkType(): it is not native platform phone");
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (null != tm) {
				return tm.getNetworkType();
			} else {
				Log.e(TAG, "getNetworkType(): tm is null");
			}
			
		}
		return 0;
	}
	
	// Maps a TelephonyManager network type to a display category (0 = unknown).
	public int getDisplayNetType(int netType) {
		int displayNetType = 0;
		// GPRS/EDGE and the UMTS/HSPA family both give 2, and the CDMA/EVDO/1xRTT family gives 1.
		// Any other type, for example NETWORK_TYPE_LTE, falls through to 0.
		if (TelephonyManager.NETWORK_TYPE_GPRS == netType || TelephonyManager.NETWORK_TYPE_EDGE == netType) {
			displayNetType = 2;
		} else if (TelephonyManager.NETWORK_TYPE_CDMA == netType 
				|| TelephonyManager.NETWORK_TYPE_EVDO_0 == netType
				|| TelephonyManager.NETWORK_TYPE_EVDO_A == netType
				|| TelephonyManager.NETWORK_TYPE_1xRTT == netType) {
			displayNetType = 1;
		} else if (TelephonyManager.NETWORK_TYPE_UMTS == netType 
				|| TelephonyManager.NETWORK_TYPE_HSDPA == netType
				|| TelephonyManager.NETWORK_TYPE_HSUPA == netType
				|| TelephonyManager.NETWORK_TYPE_HSPA == netType) {
			displayNetType = 2;
		} else {
			displayNetType = 0;
		}
		return displayNetType;
	}

	/**
	 * Off the vendor path a constant 2 is returned without consulting any service.
	 */
	public int getActivityStateByPhoneId(Context context, int phoneId) {
		if (isNativePlatformPhone()) {
			return YLClassProxyUtil.PhoneModeManager_isActivePhoneByPhoneId(context, phoneId);
		} else {
			return 2;
		}
	}

	private String getOperatorName(int phoneId, Context context) {
		if (isNativePlatformPhone()) {
			return YLClassProxyUtil.CPTelephonyManager_getDualNetworkOperatorName(context, phoneId);
		} else {
			Log.i(TAG, "getOperatorName():it is not native platform phone");
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (null != tm) {
				return tm.getNetworkOperatorName();
			} else {
				Log.e(TAG, "getOperatorName(): tm is null");
			}
		}
		return null;
	}

	/**
	 * Falls back to getSimSerialNumber; null is returned when the service is missing, and
	 * getAllCards turns that into an empty string.
	 */
	private String getICCID(int phoneId, Context context) {
		if (isNativePlatformPhone()) {
			return YLClassProxyUtil.CPTelephonyManager_getDualSimSerialNumber(context, phoneId);
		} else {
			Log.i(TAG, "getOperatorName():it is not native platform phone");
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (null != tm) {
				return tm.getSimSerialNumber();
			} else {
				Log.e(TAG, "getOperatorName(): tm is null");
			}
		}
		return null;
	}

	/**
	 * Returns an empty list, never null, when the card count is 0 or less. At most two entries are
	 * built, and the preferred card is always first.
	 */
	public List<CardBean> getAllCards(Context context) {
		List<CardBean> cards = new ArrayList<CardBean>();
		int cardNum = this.getCurrentCardNum(context);
		Log.i(TAG, "getAllCards(): the current number of card: " + cardNum);
		if (cardNum <= 0) {
			return cards;
		}
		CardBean cardBean = new CardBean();
		int preferredPhoneId = this.getPreferredPhoneId(context);
		int preferredNetworkType = this.getNetworkType(preferredPhoneId, context);
		// The slot id must be resolved before the card type, because getCardType is keyed by slot
		// rather than by phone id.
		int preferredSlotId = this.getSlotId(context, preferredPhoneId);
		int preferredCardType = this.getCardType(context, preferredSlotId);
		String preferredOperatorId = this.getOperatorId(preferredPhoneId, context);
		String preferredOperatorName = this.getOperatorName(preferredPhoneId, context);
		String preferrediccid = this.NullToEmpty(this.getICCID(preferredPhoneId, context));
		
		cardBean.mPhoneId = preferredPhoneId;
		cardBean.mSlotId = preferredSlotId;
		cardBean.mCardType = preferredCardType;
		// Marks the entry built from getPreferredPhoneId; the second entry gets 0.
		cardBean.mIsPreferred = 1;
		cardBean.mNetworkType = preferredNetworkType;
		cardBean.mOperatorId = preferredOperatorId;
		cardBean.mOperatorName = preferredOperatorName;
		cardBean.mICCID = preferrediccid;
		cards.add(cardBean);
		// The second card is read only on the vendor path. Off it, getSecondPhoneId would return
		// the same id 1 and simply duplicate the first entry.
		if (cardNum > 1 && isNativePlatformPhone()) {
			cardBean = new CardBean();
			int another = this.getSecondPhoneId(preferredPhoneId);
			int anotherNetworkType = this.getNetworkType(another, context);
			int anotherSlotId = this.getSlotId(context, another);
			int anotherCardType = this.getCardType(context, anotherSlotId);
			String anotherOperatorId = this.getOperatorId(another, context);
			String anotherOperatorName = this.getOperatorName(another, context);
			String anothericcid = this.NullToEmpty(this.getICCID(another, context));
			

			cardBean.mPhoneId = another;
			cardBean.mSlotId = anotherSlotId;
			cardBean.mCardType = anotherCardType;
			cardBean.mIsPreferred = 0;
			cardBean.mNetworkType = anotherNetworkType;
			cardBean.mOperatorId = anotherOperatorId;
			cardBean.mOperatorName = anotherOperatorName;
			cardBean.mICCID = anothericcid;
			cards.add(cardBean);
		}
		return cards;
	}

	/**
	 * Keeps mICCID non-null in every CardBean, while the operator id and name may still be null.
	 */
	private String NullToEmpty(String param) {
		if (param == null) {
			return "";
		}
		return param;
	}
}
