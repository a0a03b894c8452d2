package com.sy.drone;

/**
 * The camera's get_properties reply, as Gson reads it.
 */
public class jsonBean {
	/**
	 * Gson fills this by field name, so the name must match the reply's key.
	 */
	private String result;

	public String getResult() {
		return result;
	}
}
