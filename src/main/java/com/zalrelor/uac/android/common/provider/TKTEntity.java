package com.zalrelor.uac.android.common.provider;

/**
 * One logged-in user's ticket for an app, with where the login came from.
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

	public TKTEntity(String uid, String tkt, String account, String loginsource, String inputaccount,
			String Q, String T, String qid) {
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

	public String getInputAccount() {
		return inputaccount;
	}

	public String getLoginSource() {
		return loginsource;
	}
}
