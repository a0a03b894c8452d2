/*
 * Public fields named after one photo entry's JSON keys.
 */
package com.sy.dronesdcard;

//照片json格式
class MyBeanPhoto {
	// 每张照片的名字
	public String name;
	public String path;
	// 照片的拍摄时间
	public String start_time;
	public String end_time;

}
