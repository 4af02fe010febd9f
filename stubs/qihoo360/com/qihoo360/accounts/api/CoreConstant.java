/*
 * Stand-in for the outside 360 account SDK (com.qihoo360.accounts.*), which the host app ships:
 * only the classes and members the SDK calls. QucRpc sends the call to the 360 account server,
 * which stubs/hosts points at the stand-in server (stubs/java, QihooRpc).
 */
package com.qihoo360.accounts.api;

public class CoreConstant {

	/** How the answer of an RPC is handed back: RESPONSE_STRING gives one field of it as text. */
	public enum ResponseDataType {
		RESPONSE_STRING
	}
}
