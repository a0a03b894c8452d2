/*
 * Frame callbacks set through LogicWiFi.setLgPlayListener; NewlibVjActivity draws frames only in
 * the lgFrameInFo variant.
 */
package com.zenvevan.lginterface;

import com.zenvevan.lgwifilib.lgFrameInFo;

public interface LgPlayListener {
	
	public void playYua(lgFrameInFo info, byte[] frameBuf);
	
	public void playYua(byte[] frameBuf, int w, int h);
	
	public void playEnd();

}
