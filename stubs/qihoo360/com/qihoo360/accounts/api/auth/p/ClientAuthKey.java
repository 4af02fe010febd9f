/*
 * Stand-in for the outside 360 account SDK (com.qihoo360.accounts.*), which the host app ships:
 * only the classes and members the SDK calls. QucRpc sends the call to the 360 account server,
 * which stubs/hosts points at the stand-in server (stubs/java, QihooRpc).
 */
package com.qihoo360.accounts.api.auth.p;

/** The app's key for the 360 account server: its "from" name, signing key and crypt key. */
public class ClientAuthKey {

	private final String from;

	/** The stand-in server checks no signature, so only "from" is kept. */
	public ClientAuthKey(String from, String signKey, String cryptKey) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}
}
