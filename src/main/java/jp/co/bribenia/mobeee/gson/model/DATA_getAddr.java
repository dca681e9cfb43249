/*
 * Plain holder of an int status, an api string and a list of string maps.
 */
package jp.co.bribenia.mobeee.gson.model;

import java.util.HashMap;
import java.util.List;

public class DATA_getAddr {
	public int status;
	public String api;
	public List<HashMap<String, String>> data;
}
