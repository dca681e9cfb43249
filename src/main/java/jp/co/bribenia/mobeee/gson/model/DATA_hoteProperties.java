/*
 * Plain holder of one string-to-string map in its only field, data.
 */
package jp.co.bribenia.mobeee.gson.model;

import java.util.HashMap;

public class DATA_hoteProperties {
	public HashMap<String, String> data;
}
