/*
 * Stores the app's user settings and cached reservation records in a Tray preference module, and
 * filters those reservations for display. Scalar settings use one key each. All reservations share
 * one JSON string under backend_reserve_datas, holding a DATA_pref whose data list has one map per
 * reservation. saveReservation and updateReservation rewrite that whole string, and each reader
 * parses it again with Gson, so readers always see the last write. Gson reads JSON numbers in
 * these maps as Double, so status fields go through Double parsing.
 */
package jp.co.bribenia.mobeee.storage;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import jp.co.bribenia.mobeee.gson.model.DATA_hoteProperties;
import jp.co.bribenia.mobeee.gson.model.DATA_pref;
import jp.co.bribenia.mobeee.gson.model.DATA_reservation;

import net.grandcentrix.tray.TrayPreferences;

public class MobileKeyPreferences extends TrayPreferences implements MobileKeysCallback {
    /**
     * Passed to Tray as the module version, together with the module name below.
     */
    private static int prefsVersion = 1;
    private static String prefName = "pref_mobile_key";
    /**
     * These strings are storage keys, not values; renaming one leaves the data stored under the
     * old key unreachable.
     */
    private static String endpointId = "endpoint_id";
    private static String invCode = "inv_code";
    private static String firstFlag = "first_flg";
    private static String userPhoneNumber = "user_phone_number";
    private static String userName = "user_name";
    private static String userCountry = "user_country";
    private static String userArea = "user_area";
    private static String languageCode = "language_code";
    private static String udid = "udid";
    private static String deviceToken = "device_token";
    private static String tokenFlag = "get_token_flg";
    private static String tokenApiFlag = "set_token_api_flg";
    private static String backendUuid = "backend_uuid";
    private static String backendUdid = "backend_udid";
    private static String backendEndpointId = "backend_endpoint_id";
    private static String backendInvitationCd = "backend_invitation_cd";
    private static String backendReserveDatas = "backend_reserve_datas";
    private static String versionName = "version";
    /**
     * When true, listActiveReservationsJson skips both the mobile-key match and the
     * validity-window check.
     */
    private static Boolean showAll = false;

    private Context context;

    public MobileKeyPreferences(Context context) {
        super(context, prefName, prefsVersion);
        this.context = context;
    }


    /**
     * Reads the same key as getStoredEndpointId and returns null until setEndpointId has been
     * called.
     */
    public String getEndpointId() {
        return getString(endpointId, null);
    }

    /**
     * Both callbacks are empty, so the outcome of the endpointUpdate started in
     * listActiveReservationsJson is ignored.
     */
    @Override
    public void handleMobileKeysTransactionCompleted() {
    }

    @Override
    public void handleMobileKeysTransactionFailed(MobileKeysException exception) {
    }

    /**
     * Returns stored reservations that are backed by a mobile key in the SDK and are valid now.
     * Any early exit returns the fallback {"data":{}}.
     */
    public String listActiveReservationsJson(MobileKeys mMobilekeys) {
        // The update only starts here; the key list below is read at once, without waiting for
        // this object's callbacks.
        mMobilekeys.endpointUpdate(this);
        String jsonData = "{\"data\":{}}";
        List<MobileKey> activeKeys;
        try {
            activeKeys = mMobilekeys.listMobileKeys();
            // With no keys in the SDK, no reservation can match, so the stored data is not parsed.
            if (activeKeys.size() <= 0) {
                return jsonData;
            }
        } catch (MobileKeysException e) {
            Log.d("devtag1", "error:" + e.getCauseMessage());
            return jsonData;
        }

        Gson gson = new Gson();
        // With nothing stored, the default "" makes Gson return null, which gives the fallback.
        DATA_pref inData = gson.fromJson(getString(backendReserveDatas, ""), DATA_pref.class);
        if (inData == null) {
            return jsonData;
        } else {
            DATA_pref outData = new DATA_pref();
            outData.data = new ArrayList<>();
            Date now = new Date(System.currentTimeMillis());
            for (int i = 0; i < inData.data.size(); i++) {
                // Entries without RoomStatus are left out entirely.
                if (inData.data.get(i).containsKey("RoomStatus")) {
                    // Gson holds 1 as the Double 1.0, whose text is "1.0", so it is parsed as a
                    // double and then truncated to int.
                    int status = (int) Double.parseDouble(inData.data.get(i).get("RoomStatus").toString());
                    if (inData.data.get(i).containsKey("checkout")) {
                        // The check works for both the boolean true and the string "true", since
                        // both print as "true". An entry checked out with status 1 is still shown.
                        if (inData.data.get(i).get("checkout").toString().equals("true") && status != 1) {
                            //アプリでチェックアウトしているので連携ライブラリにデータがあっても表示しない
                            continue;
                        }
                    }
                    String rsvNo = inData.data.get(i).get("ResvNo").toString();
                    boolean isHit = false;
                    // A reservation counts as held when its ResvNo text equals the card number of
                    // any listed key.
                    for (MobileKey key : activeKeys) {
                        if (rsvNo.equals(key.getCardNumber().toString())) {
                            isHit = true;
                            break;
                        }
                    }
                    if (isHit == true || showAll) {
                        try {
                            String expFrom = inData.data.get(i).get("ExpDateFrom").toString();
                            String expTo = inData.data.get(i).get("ExpDateTo").toString();
                            SimpleDateFormat dformat = new SimpleDateFormat(
                                    "yyyy-MM-dd'T'HH:mm:ssZ");
                            Date dtFrom = dformat.parse(expFrom);
                            Date dtTo = dformat.parse(expTo);
                            //NowがdtFrom以降かつdtTo以前か
                            int ret1 = now.compareTo(dtFrom); // now -- from
                            int ret2 = now.compareTo(dtTo); // now -- to
                            // Both ends are inclusive: an entry is kept at exactly ExpDateFrom or
                            // exactly ExpDateTo.
                            if ((ret1 >= 0 && ret2 <= 0) || showAll) {
                                outData.data.add(inData.data.get(i));
                            }
                        } catch (Exception e) {
                            //形式が不正な予約は無視
                        }
                    }
                }
            }
            jsonData = gson.toJson(outData);
            if (jsonData == "") {
                jsonData = "{\"data\":{}}";
            }
            return jsonData;
        }
    }

    /**
     * Returns "" when nothing is stored; otherwise returns JSON of the entries that pass the two
     * optional filters.
     */
    public String buildReservationsJson(Boolean filterExpired, Boolean includeAll) {
        String jsonData = "";

        Gson gson = new Gson();
        DATA_pref inData = gson.fromJson(getString(backendReserveDatas, ""), DATA_pref.class);
        if (inData == null) {
            return jsonData;
        } else {
            DATA_pref outData = new DATA_pref();
            outData.data = new ArrayList<>();
            Date now = new Date(System.currentTimeMillis());

            for (int i = 0; i < inData.data.size(); i++) {
                // The status filter keeps only entries whose RoomStatus and ResvStatus are both 0.
                // If either field is missing or unparsable, the exception is swallowed and the
                // entry goes on to the date step.
                if (includeAll == false) {
                    try {
                        int roomStatus = Double.valueOf(inData.data.get(i).get("RoomStatus").toString()).intValue();
                        int resv_status = Double.valueOf(inData.data.get(i).get("ResvStatus").toString()).intValue();
                        if(roomStatus != 0 || resv_status != 0 ){
                            continue;
                        }
                    } catch (Exception e) {
                        //形式が不正な予約は無視
                    }
                }

                if (filterExpired == false) {
                    //パラメータfalseの場合、予約日フィルタリングをオフ
                    outData.data.add(inData.data.get(i));
                }else{
                    //それ以外の場合
                    try {
                        // This sets the process-wide default time zone, so the parses below read
                        // noon as Tokyo time. The change stays in effect after this method
                        // returns.
                        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
                        String roomNo = inData.data.get(i).get("Room").toString();
                        String ExpDateFrom = inData.data.get(i).get("ExpDateFrom").toString();
                        // Only the date part of ExpDateFrom is used. For example "Y-M-05T..."
                        // gives a window from "Y/M/05 12:00:00" to "Y/M/6 12:00:00".
                        String st[] = ExpDateFrom.split("T");
                        String from = st[0];
                        String ymD[] = from.split("-");
                        from = ymD[0] + "/" + ymD[1] + "/" + ymD[2] + " 12:00:00";
                        Date dFrom = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(from);
                        // On day 31 this produces day 32. SimpleDateFormat is lenient by default,
                        // so that day rolls over into the next month.
                        int to = Integer.parseInt(ymD[2]);
                        to = to + 1;
                        String to2 = ymD[0] + "/" + ymD[1] + "/" + String.valueOf(to) + " 12:00:00";
                        Date dTo = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(to2);
                        Date today = new Date();

                        // Date.compareTo returns -1, 0 or 1, so "now" must fall strictly between
                        // the two noons, and the entry must have a non-empty Room.
                        if (!roomNo.isEmpty() && today.compareTo(dFrom) == 1 && today.compareTo(dTo) == -1) {
                            outData.data.add(inData.data.get(i));
                        }
                    } catch (Exception e) {
                        //実装上、予約日の範囲が誤った形式でも常に無視
                    }
                }
            }
            jsonData = gson.toJson(outData);
            return jsonData;
        }
    }

    /**
     * Applies no date filter. It returns null when nothing is stored, and the data list otherwise.
     */
    public List<HashMap<String, Object>> getReservations(Boolean includeAll) {
        List<HashMap<String, Object>> dat = null;
        Gson gson = new Gson();
        String jsonData = buildReservationsJson(false, includeAll);
        DATA_pref inData = gson.fromJson(jsonData, DATA_pref.class);
        if (inData == null) {
            return dat;
        } else {
            dat = inData.data;
        }
        return dat;
    }

    @Override
    protected void onCreate(int key) {
        super.onCreate(key);
    }

    @Override
    protected void onUpgrade(int key, int defaultValue) {
        super.onUpgrade(key, defaultValue);
    }


    public void setUserPhoneNumber(String userPhoneNumber) {
        put(this.userPhoneNumber, userPhoneNumber);
    }


    /**
     * Inserts or replaces one reservation: hotel fields are copied into it, and any stored entry
     * with the same ResvNo is removed first.
     */
    public void saveReservation(String jsonData, String shortHotelJson) {
        Gson gson = new Gson();

        DATA_pref inData = gson.fromJson(getString(backendReserveDatas, ""), DATA_pref.class);
        DATA_reservation reservation = gson.fromJson(jsonData, DATA_reservation.class);
        DATA_hoteProperties properties = gson.fromJson(shortHotelJson, DATA_hoteProperties.class);

        if (inData == null) {
            inData = new DATA_pref();
            inData.data = new ArrayList<>();
        }
        String rsvNo;
        Log.d("HTTP_POST", "******************" + reservation.data);

        // The hotel's id is stored under hotel_id, which getReservationSummaries later reads. A
        // missing property is stored as null.
        reservation.data.put("hotel_id", properties.data.get("id"));
        reservation.data.put("addr1", properties.data.get("addr1"));
        reservation.data.put("addr2", properties.data.get("addr2"));
        reservation.data.put("name", properties.data.get("name"));
        reservation.data.put("mark_image_url", properties.data.get("mark_image_url"));
        reservation.data.put("image_url", properties.data.get("image_url"));

        // ResvNo must be a JSON string in both the new and the stored data, because the casts here
        // and below do not accept Gson's Double.
        rsvNo = (String) reservation.data.get("ResvNo");

        DATA_pref outData = new DATA_pref();
        outData.data = new ArrayList<>();
        // Keeps all other entries in their order, so a re-saved reservation moves to the end of
        // the list.
        for (int i = 0; i < inData.data.size(); i++) {
            if (!rsvNo.equals((String) inData.data.get(i).get("ResvNo"))) {
                outData.data.add(inData.data.get(i));
            }
        }

        outData.data.add(reservation.data);

        String save = gson.toJson(outData);
        put(backendReserveDatas, save);
    }

    public void setFirstFlag(boolean firstFlg) {
        put(firstFlag, firstFlg);
    }

    public String getInvCode() {
        return getString(invCode, null);
    }

    /**
     * The argument becomes filterExpired, and the status filter is always on.
     */
    public String getReservationsJson(Boolean includeAll) {
        return buildReservationsJson(includeAll, false);
    }

    @Override
    protected void onDowngrade(int key, int defaultValue) {
        super.onDowngrade(key, defaultValue);
    }

    /**
     * The parameter shadows the static key field, so this.userName names the key. The other
     * setters use the same pattern.
     */
    public void setUserName(String userName) {
        put(this.userName, userName);
    }

    public void setTokenFlag(boolean tokenFlg) {
        put(tokenFlag, tokenFlg);
    }

    public void setLanguageCode(int languageCode) {
        put(this.languageCode, languageCode);
    }

    /**
     * Returns true until setFirstFlag has stored a value.
     */
    public Boolean isFirstFlag() {
        return getBoolean(firstFlag, true);
    }

    public void setUserCountry(String userCountry) {
        put(this.userCountry, userCountry);
    }

    public void setTokenApiFlag(boolean tokenApiFlg) {
        put(tokenApiFlag, tokenApiFlg);
    }

    public String getUserPhoneNumber() {
        return getString(userPhoneNumber, null);
    }

    public void setUserArea(String userArea) {
        put(this.userArea, userArea);
    }

    public String getUserName() {
        return getString(userName, null);
    }

    public void setDeviceToken(String deviceToken) {
        put(this.deviceToken, deviceToken);
    }

    public String getUserCountry() {
        return getString(userCountry, null);
    }

    public void setBackendUuid(String backendUuid) {
        put(this.backendUuid, backendUuid);
    }

    public String getUserArea() {
        return getString(userArea, null);
    }

    public void setUdid(String udid) {
        put(this.udid, udid);
    }

    /**
     * Returns 1 until setLanguageCode has stored a value.
     */
    public int getLanguageCode() {
        return getInt(languageCode, 1);
    }

    public void setEndpointId(String endpointId) {
        put(this.endpointId, endpointId);
    }

    public String getUdid() {
        return getString(udid, null);
    }

    public void setInvCode(String invCode) {
        put(this.invCode, invCode);
    }

    public String getDeviceToken() {
        return getString(this.deviceToken, null);
    }

    public void setVersion(String version) {
        put(versionName, version);
    }

    /**
     * Merges the incoming fields into every stored entry with the same ResvNo. No entry is added
     * when none matches, and nothing is written when the input lacks ResvNo.
     */
    public void updateReservation(String jsonData) {
        Gson gson = new Gson();

        DATA_pref inData = gson.fromJson(getString(backendReserveDatas, ""), DATA_pref.class);
        DATA_reservation reservation = gson.fromJson(jsonData, DATA_reservation.class);

        if (reservation.data.containsKey("ResvNo")) {
            String rsvNo = reservation.data.get("ResvNo").toString();
            if (inData == null) {
                inData = new DATA_pref();
                inData.data = new ArrayList<>();
            }
            DATA_pref outData = new DATA_pref();
            outData.data = new ArrayList<>();
            for (int i = 0; i < inData.data.size(); i++) {
                if (rsvNo.equals(inData.data.get(i).get("ResvNo").toString())) {
                    for (String key : reservation.data.keySet()) {
                        // Every merged value is stored as text: the number 2 becomes "2.0". The
                        // Double parsing in the readers still accepts that.
                        String value = reservation.data.get(key).toString();
                        inData.data.get(i).put(key, value);
                    }
                }
                // Every entry, changed or not, is written back in its original order.
                outData.data.add(inData.data.get(i));
            }
            String save = gson.toJson(outData);
            put(backendReserveDatas, save);
        }
    }

    public boolean getTokenFlag() {
        return getBoolean(tokenFlag, false);
    }

    public boolean getTokenApiFlag() {
        return getBoolean(tokenApiFlag, false);
    }

    public String getBackendUuid() {
        return getString(backendUuid, null);
    }

    /**
     * Reads the same key as getUdid.
     */
    public String getStoredUdid() {
        return getString(udid, null);
    }

    public String getStoredEndpointId() {
        return getString(endpointId, null);
    }

    public String getVersion() {
        return getString(versionName, null);
    }

    /**
     * Applies the status filter but no date filter.
     */
    public List<HashMap<String, Object>> getReservationList() {
        return getReservations(false);
    }

    /**
     * Despite its name, this applies the status filter: only entries with both statuses 0, or with
     * unparsable statuses, are returned.
     */
    public String getAllReservationsJson() {
        return buildReservationsJson(false,false);
    }

    /**
     * Keeps entries with RoomStatus 1 or 2, or with ResvStatus 1. Returns "" when nothing is
     * stored.
     */
    public String getActiveReservationsJson() {
        String jsonData = "";
        Gson gson = new Gson();
        DATA_pref inData = gson.fromJson(getString(backendReserveDatas, ""), DATA_pref.class);
        if (inData == null) {
            return jsonData;
        } else {
            DATA_pref outData = new DATA_pref();
            outData.data = new ArrayList<>();
            Date now = new Date(System.currentTimeMillis());

            for (int i = 0; i < inData.data.size(); i++) {
                try {
                    // Unlike buildReservationsJson, a missing or unparsable status field drops the
                    // entry here.
                    int status = Double.valueOf(inData.data.get(i).get("RoomStatus").toString()).intValue();
                    int rsv_status = Double.valueOf(inData.data.get(i).get("ResvStatus").toString()).intValue();
                    if (status == 1 || status == 2 || rsv_status == 1) {
                        outData.data.add(inData.data.get(i));
                    }
                } catch (Exception e) {
                    //形式が不正な予約は無視
                }
            }
            jsonData = gson.toJson(outData);
            return jsonData;
        }
    }

    /**
     * Returns an empty list, not null, when nothing is stored. Entries without ResvNo are skipped.
     */
    public List<HashMap<String, String>> getReservationSummaries() {
        List<HashMap<String, String>> dat = new ArrayList<>();
        Gson gson = new Gson();
        DATA_pref inData = gson.fromJson(getString(backendReserveDatas, ""), DATA_pref.class);
        if (inData != null) {
            for (int i = 0; i < inData.data.size(); i++) {
                if (inData.data.get(i).containsKey("ResvNo")) {
                    String rsvNo = inData.data.get(i).get("ResvNo").toString();
                    // Each entry with a ResvNo must also have hotel_id, which saveReservation
                    // sets. Without it, toString is called on null.
                    String hotelId = inData.data.get(i).get("hotel_id").toString();
                    HashMap<String, String> reservation = new HashMap<String, String>();
                    reservation.put("ResvNo", rsvNo);
                    reservation.put("hotel_id", hotelId);
                    dat.add(reservation);
                }
            }
        }
        return dat;
    }
}
