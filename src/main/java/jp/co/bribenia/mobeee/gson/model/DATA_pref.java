/*
 * Plain holder of a list of string-to-object maps in its only field, data.
 */
package jp.co.bribenia.mobeee.gson.model;

import java.util.HashMap;
import java.util.List;

public class DATA_pref {
	public List<HashMap<String, Object>> data;
}
