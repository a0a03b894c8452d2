/*
 * LookSdStatus calls this with the photo and video result numbers.
 */
package com.sy.dronenetwork;

public interface IfileSizeCallback {
	
	public void getsizenum(int picnumber,int videonumber); 
	
}
