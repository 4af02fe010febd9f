/*
 * Holds one login's eight values, set only by the constructor and read through getters; there are
 * no setters, so an entity keeps the values it was built with, and valid is the check callers
 * apply before using one.
 */
package com.zalrelor.uac.android.common.provider;

import com.zalrelor.uac.android.common.util.TextUtils;

/**
 * A login as an app sees it: the user, the ticket, the account and how it was logged in
 * (loginsource "qiku" or "360"; a 360 login also carries the Q and T cookies and its qid).
 */
public class TKTEntity {

	private String uid = null;
	private String tkt = null;
	private String account = null;
	private String loginsource = null;
	private String inputaccount = null;
	private String Q = null;
	private String T = null;
	private String qid = null;

	public TKTEntity(String uid, String tkt, String account, String loginsource,
			String inputaccount, String Q, String T, String qid) {
		this.uid = uid;
		this.tkt = tkt;
		this.account = account;
		this.loginsource = loginsource;
		this.inputaccount = inputaccount;
		this.Q = Q;
		this.T = T;
		this.qid = qid;
	}

	public String getUID() {
		return uid;
	}

	public String getTKT() {
		return tkt;
	}

	public String getLoginSource() {
		return loginsource;
	}

	public String getInputAccount() {
		return inputaccount;
	}

	public String getQ() {
		return Q;
	}

	public String getT() {
		return T;
	}

	public String getqid() {
		return qid;
	}

	/**
	 * Usable only when the entity exists and both uid and ticket are non-empty; account, source,
	 * Q, T and qid may be null, so uid "1" and ticket "t" with everything else null still pass.
	 */
	public static boolean valid(TKTEntity entity) {
		return null != entity && !TextUtils.isEmpty(entity.uid) && !TextUtils.isEmpty(entity.tkt);
	}
}
