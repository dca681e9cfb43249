/*
 * Plain holder of an int status, an api string and one string-to-string map.
 */
package jp.co.bribenia.mobeee.gson.model;

import java.util.HashMap;

public class DATA_setDeviceId {
	public int status;
	public String api;
	public HashMap<String, String> data;
}
