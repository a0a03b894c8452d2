/*
 * Public fields named after one recording entry's JSON keys.
 */
package com.sy.dronesdcard;

//录像json格式
class MyBeanVideo {

	public String path;
	public String preview_path;
	public long size;
	public String name;
	public String end_time;
	public String start_time;
	public int flag;

}
