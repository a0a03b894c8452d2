/*
 * Callback interface that receives a battery number as an int.
 */
package com.zenvevan.lginterface;

public interface BattryListener {
	
	public void battryNum(int num);

}
