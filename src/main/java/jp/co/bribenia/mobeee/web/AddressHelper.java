/*
 * Moves user profile data between stored preferences and a WebView page. resolveInput validates
 * the name and then the phone through NameBridge and PhoneBridge, and it stores country and area
 * only when both checks pass. sendUserInfo reads the stored profile and splits the name into
 * parts. It then serializes the result to JSON with Gson and hands it to the page's notifyUser
 * function through a javascript: URL, escaping the JSON first.
 */
package jp.co.bribenia.mobeee.web;

import android.webkit.WebView;

import jp.co.bribenia.mobeee.gson.model.UserData;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

public class AddressHelper extends WebBridgeBase{
	public AddressHelper(WebView webView,MobileKeyPreferences session){
		this.webView = webView;
		this.session = session;
	}
	/**
	 * Returns the error from the first check that fails. Country and city are saved only when both
	 * checks leave the error empty.
	 */
	public String resolveInput(String firstname, String lastname, String contact, String country,String city, String middlename){
		String error = new NameBridge(webView, session).validateName(firstname, middlename, lastname);
		// the phone is only checked once the name is valid
		if(error == ""){
			error = new PhoneBridge(webView, session).validatePhone(contact);
		}
		if(error == ""){
			this.session.setUserCountry(country);
			this.session.setUserArea(city);
		}
		return error;
	}
	public void notifyUserInfo(){
		this.sendUserInfo(true);
	}
	/**
	 * When fullUserFlag is false, the three name fields are blanked, so the page receives only
	 * phone, country and area.
	 */
	public void sendUserInfo(Boolean fullUserFlag){
		String firstname = null;
		String middlename = null;
		String lastname = null;
		// the stored name is "first last" or "first middle last"
		try{
			// A limit of -1 keeps trailing empty parts. "Ann Lee" gives first Ann and last Lee,
			// and "Ann B Lee" also gives middle B. Four or more parts set only the first name, and
			// a failure here, such as a null name, blanks all three parts.
			String[] nameArr = (session.getUserName()).split(" ", -1);
			firstname = nameArr[0];
			lastname = "";
			middlename = "";
			if(nameArr.length == 2){
				lastname = nameArr[1];
			}else if(nameArr.length == 3){
				middlename = nameArr[1];
				lastname = nameArr[2];
			}
		}catch(Exception e){
			firstname = "";
			lastname = "";
			middlename = "";
		}
		session.getUserPhoneNumber();
		session.getUserCountry();
		session.getUserArea();
		UserData userData = new UserData();
		userData.firstName = firstname;
		userData.middleName = middlename;
		userData.lastName = lastname;
		userData.phone = session.getUserPhoneNumber();
		userData.country = session.getUserCountry();
		userData.area = session.getUserArea();
		if(fullUserFlag == false){
			userData.firstName = "";
			userData.middleName = "";
			userData.lastName = "";
		}
		com.google.gson.Gson serializer = new com.google.gson.Gson();
		String userJson = serializer.toJson(userData);
		// The escaped JSON sits inside single quotes as the argument to notifyUser.
		String script = "javascript:" + "notifyUser('" + escapeScriptString(userJson) + "')";
		this.webView.loadUrl(script);
	}
	static String escapeScriptString(String value){
		if(value == null){
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for(int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			if(c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>' || c == '&'
					|| c < 0x20 || c == '\u2028' || c == '\u2029'){
				sb.append(String.format("\\u%04x", (int) c));
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
