/*
 * Immutable pair of uid and rtkt, set only through the constructor.
 */
package com.zalrelor.uac.android.common.provider;

import com.zalrelor.uac.android.common.util.TextUtils;

/**
 * The device's login ticket and the user it belongs to.
 */
public class RTKTEntity {

	private String uid = null;
	private String rtkt = null;

	public RTKTEntity(String uid, String rtkt) {
		this.uid = uid;
		this.rtkt = rtkt;
	}

	public String getUID() {
		return uid;
	}

	public String getRTKT() {
		return rtkt;
	}

	/**
	 * True only for a non-null entity whose uid and rtkt both count as non-empty by
	 * TextUtils.isEmpty.
	 */
	public static boolean valid(RTKTEntity entity) {
		return null != entity && !TextUtils.isEmpty(entity.uid) && !TextUtils.isEmpty(entity.rtkt);
	}
}
