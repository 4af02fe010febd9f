/*
 * Stand-in for the outside 360 account SDK (com.qihoo360.accounts.*), which the host app ships:
 * only the classes and members the SDK calls. QucRpc sends the call to the 360 account server,
 * which stubs/hosts points at the stand-in server (stubs/java, QihooRpc).
 */
package com.qihoo360.accounts.api.auth.p.model;

/** The answer of an RPC: the field that was asked for, as text. */
public class RpcResponseInfo {

	private final String string;

	public RpcResponseInfo(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}

	@Override
	public String toString() {
		return "RpcResponseInfo{" + string + "}";
	}
}
