/*
 * Holds one SIM slot's phone, card, network and operator details in public mutable fields, with no
 * behavior of its own; callers fill and read the fields directly. Network types are plain int
 * codes defined as constants here.
 */
package com.zalrelor.uac.android.common.util;

public class CardBean {
    
    // network type
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    /**
     * The codes are not numbered in declaration order: CDMA and the EVDO types take 4 to 7, while
     * the HSPA family takes 8 to 10.
     */
    public static final int NETWORK_TYPE_GPRS = 1;
    public static final int NETWORK_TYPE_EDGE = 2;
    public static final int NETWORK_TYPE_UMTS = 3;
    public static final int NETWORK_TYPE_HSDPA = 8;
    public static final int NETWORK_TYPE_HSUPA = 9;
    public static final int NETWORK_TYPE_HSPA = 10;
    public static final int NETWORK_TYPE_CDMA = 4;
    public static final int NETWORK_TYPE_EVDO_0 = 5;
    public static final int NETWORK_TYPE_EVDO_A = 6;
    public static final int NETWORK_TYPE_EVDO_1XRTT = 7;
    
    // Phone Service Slot
    public int mPhoneId = 0;
    
    // SIM Card Slot
    public int mSlotId = 0;
    
    // SIM Card State
    public int mCardType = 0;
    
    // Network Type
    public int mNetworkType = NETWORK_TYPE_UNKNOWN;
    
    // is this Slot preferred for network setting
    public int mIsPreferred = 0;
    
    // SIM operator : e.g. 46000
    public String mOperatorId = null;
    
    // SIM operator name
    public String mOperatorName = null;
    
    // SIM ICCID
    public String mICCID = null;

}
