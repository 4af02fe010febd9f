/*
 * Stand-in for the outside 360 account SDK (com.qihoo360.accounts.*), which the host app ships:
 * only the classes and members the SDK calls. QucRpc sends the call to the 360 account server,
 * which stubs/hosts points at the stand-in server (stubs/java, QihooRpc).
 */
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

public interface IQucRpcListener {

	void onRpcSuccess(RpcResponseInfo info);

	void onRpcError(int errorCode, int subErrorCode, String errorMessage, RpcResponseInfo info);
}
