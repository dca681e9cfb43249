/*
 * Plain holder of an array of string-to-object maps in its only field, data.
 */
package jp.co.bribenia.mobeee.gson.model;

import java.util.HashMap;

public class DATA_hotelinfo {
	public HashMap<String,  Object>[] data;
}
