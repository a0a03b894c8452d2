/*
 * Receives an int status; NewlibVjActivity acts only on values 1 and 2.
 */
package com.zenvevan.lginterface;

public interface ConnectStatusListener {

	public void connectStatus(int status);
	
}
