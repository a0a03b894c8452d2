/*
 * Callback that receives an array of LogicWiFi.lgRecvInFo records.
 */
package com.zenvevan.lginterface;

import com.zenvevan.lgwifilib.LogicWiFi;

public interface LgCallbackParametersListener {
	
	public void CallbackParameters(LogicWiFi.lgRecvInFo[] mRecvBuf);

}
