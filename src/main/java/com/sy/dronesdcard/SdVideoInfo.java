package com.sy.dronesdcard;

import java.util.List;

/**
 * The camera's search_record reply: the recording count (-1 or less without a card) and the list.
 */
public class SdVideoInfo {
	/**
	 * Gson fills these by name. When result is negative there is no card, and record is not to be
	 * relied on.
	 */
	public int result;
	public List<MyBeanVideo> record;
}
