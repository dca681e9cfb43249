/*
 * Plain holder of a user's name parts, phone, country and area, each starting as an empty string
 * rather than null.
 */
package jp.co.bribenia.mobeee.gson.model;

public class UserData {
	public String firstName;
	public String middleName;
	public String lastName;

	public String phone;

	public String country;
	public String area;

	public UserData() {
		firstName = "";
		middleName = "";
		lastName = "";
		phone = "";
		country = "";
		area = "";
	}
}
