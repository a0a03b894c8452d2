package com.sy.dronesdcard;

import java.util.List;

/**
 * The camera's search_snapshot reply: the photo count (-1 or less without a card) and the list.
 */
public class SdPhotoInfo {
	/**
	 * Gson fills these by name. When result is negative there is no card, and snapshot is not to
	 * be relied on.
	 */
	public int result;
	public List<MyBeanPhoto> snapshot;
}
