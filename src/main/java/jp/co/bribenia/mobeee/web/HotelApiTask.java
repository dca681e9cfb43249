/*
 * Runs the hotel service's JSON-over-HTTPS POST calls on an AsyncTask worker thread.
 * doInBackground reads an action name from params[0] and that action's arguments from the
 * following slots. It calls the matching request method and hands the raw response string to the
 * registered ResultCallback under an API name. Each request method builds a small JSON body, some
 * from values stored in MobileKeyPreferences, and sends it through postRequest. postRequest
 * returns "" for a non-200 status and throws when no network is active; an exception in the
 * dispatch makes the page run notifyNetworkError on the WebView's thread.
 */
package jp.co.bribenia.mobeee.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.JsonObject;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import jp.co.bribenia.mobeee.gson.model.DATA_getAddr;
import jp.co.bribenia.mobeee.gson.model.DATA_hotelinfo;
import jp.co.bribenia.mobeee.gson.model.DATA_reservation;
import jp.co.bribenia.mobeee.gson.model.DATA_setDeviceId;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

/**
 * APIリクエストを非同期で行うタスク。
 */
public class HotelApiTask extends AsyncTask {
    /**
     * Receives the notifyNetworkError call. It may be null, and it is checked before posting and
     * again inside the posted task.
     */
    private WebView webView;
    /**
     * Used for connectivity checks, for ProviderInstaller, and to create MobileKeyPreferences.
     */
    private Context context;
    /**
     * Must be set through setCallback before the task runs, because doInBackground calls it
     * without a null check.
     */
    private ResultCallback callback = null;
    /**
     * Recreated from the context by each method that reads or writes stored values.
     */
    private MobileKeyPreferences session;
    /**
     * Set to the action name at the start of each doInBackground run.
     */
    private String lastAction = "";

    public HotelApiTask(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;

        //Android 5.0 (API 21) 以降
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later this asks Google Play services to update the security provider.
            // Its failures are only printed, so construction continues with the existing provider.
            try {
                ProviderInstaller.installIfNeeded(context);
            } catch (GooglePlayServicesRepairableException e) {
                // Indicates that Google Play services is out of date,
                // disabled, etc.
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                // Indicates a non-recoverable error; the ProviderInstaller is not able to install an up-to-date Provider.
                e.printStackTrace();
            }
        }
    }

    /**
     * APIを呼び出し、結果を返す。
     * ステータスコードが200以外の場合や通信エラーの場合は空文字を返却。
     *
     * @param UrlString リクエストするAPIのURL
     * @param postData  POSTデータの文字列(JSON形式での文字列)
     * @return APIの戻り値(JSON形式の文字列)
     */
    private String postRequest(String UrlString, String postData) throws Exception {
        //ネットワークが利用可能かチェック
        if (!isNetworkAvailable()) {
            // Thrown rather than returning "", so that doInBackground's catch reports a network
            // error to the page.
            throw new Exception("network error");
        }

        HttpsURLConnection con = null;
        String result = "";

        try {
            con = (HttpsURLConnection) new URL(UrlString).openConnection();
            con.setUseCaches(false);
            // Redirects are not followed, so a 3xx reply fails the 200 check below and yields "".
            con.setInstanceFollowRedirects(false);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            // The fixed length is the UTF-8 byte count, not the character count. The write below
            // encodes the same string the same way, so exactly that many bytes are sent.
            con.setFixedLengthStreamingMode(postData.getBytes("UTF-8").length);
            // Both timeouts are 10 seconds (10 * 1000 ms). A timeout surfaces as an IOException,
            // which is caught by the outer catch.
            con.setReadTimeout(10 * 1000);
            con.setConnectTimeout(10 * 1000);

            //TLSのSSLContextを設定
            SSLContext context = SSLContext.getInstance("TLS");
            // Null arguments make the TLS context use the default key managers, trust managers and
            // random source.
            context.init(null, null, null);
            con.setSSLSocketFactory(context.getSocketFactory());

            con.connect();

            OutputStream out = null;
            try {
                out = con.getOutputStream();
                out.write(postData.getBytes("UTF-8"));
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // The finally still closes the stream, and the outer finally disconnects.
                return "";
            } finally {
                if (out != null) {
                    out.close();
                }
            }

            // ステータスコード — 200や404など
            int res = con.getResponseCode();
            Log.d("HTTP_POST", "ResponseCode" + res);

            // 200以外の場合
            if (res != HttpsURLConnection.HTTP_OK) {
                return "";
            }

            InputStream in = null;
            try {
                in = con.getInputStream();
                // readLine drops line breaks and the lines are joined with nothing between them,
                // so "{\n}" arrives as "{}".
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    result = result + line;
                }
            } catch (IOException e) {
                // A read error drops the lines already appended, so a partial body is never
                // returned: "" as for the other communication errors.
                e.printStackTrace();
                result = "";
            } finally {
                if (in != null) {
                    in.close();
                }

            }
        } catch (IOException e) {
            // IOExceptions from connecting, reading the status or closing land here, and whatever
            // is in result is returned. Other exceptions, such as those from SSLContext, propagate
            // to the caller.
            e.printStackTrace();
        } finally {
            if (con != null) {
                // Runs on every path, including the early returns of "".
                con.disconnect();
            }
        }
        return result;
    }

    /**
     * ネットワークが有効か判定
     *
     * @return ネットワークが有効な場合はTrue、そうでない場合はFalse
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = conMgr.getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as unavailable.
        return activeInfo != null ? activeInfo.isConnected() : false;
    }

    /**
     * 国類似検索APIを実行
     *
     * @param addrId 国番号
     * @return 取得結果のJSON文字列
     * @throws Exception リクエスト時にエラーがあった場合
     */
    public String getAddrSub(String addrId) throws Exception {
        //json 文字列を作成
        JsonObject json = new JsonObject();
        // For example, addrId "13" gives the body {"addr_id":"13"}.
        json.addProperty("addr_id", addrId);

        //リクエスト発行
        String result = this.postRequest("https://86wy16uqxc.api.hotel-service.example/seosapi/get_addr_sub", json.toString());
        return result;
    }

    /**
     * ホテル一覧取得APIを実行
     *
     * @param regionId          地域ID
     * @param subRegionId       地域類似サブID
     * @return 取得結果のJSON文字列
     * @throws Exception リクエスト時にエラーがあった場合
     */
    public String getHotelList(String regionId, String subRegionId) throws Exception {
        //json 文字列を作成
        JsonObject json = new JsonObject();
        json.addProperty("region_id", regionId);
        json.addProperty("sub_region_id", subRegionId);

        //リクエスト発行
        String result = this.postRequest("https://q5vonoqcj7.api.hotel-service.example/seosapi/get_hotel_list", json.toString());
        return result;
    }

    /**
     * ホテル一覧取得(gps)APIを実行
     *
     * @param distance          距離
     * @param latitude          緯度
     * @param longitude         経度
     * @return 取得結果のJSON文字列
     * @throws Exception リクエスト時にエラーがあった場合
     */
    public String getHotelListGps(String distance, String latitude, String longitude) throws Exception {
        //json 文字列を作成
        JsonObject json = new JsonObject();
        // The values are sent as JSON strings in the order latitude, longitude, distance.
        // doInBackground passes them in as distance, latitude, longitude.
        json.addProperty("latitude", latitude);
        json.addProperty("longitude", longitude);
        json.addProperty("distance", distance);

        //リクエスト発行
        String result = this.postRequest("https://03vwucmnol.api.hotel-service.example/seosapi/get_hotel_list_gio", json.toString());
        return result;
    }

    /**
     * デバイスID更新用APIを実行
     */
    public void setDeviceId() throws Exception {
        //ネットワークが有効な場合のみ実行
        if (this.isNetworkAvailable()) {
            //uuidを取得(未設定の場合は新規に発行したものを使用)
            session = new MobileKeyPreferences(context);
            String endpointId = session.getEndpointId();

            String default_uuid = UUID.randomUUID().toString();
            // The random UUID is used only when no stored backend UUID exists (null or empty). It
            // is stored only if the server returns it in data.uuid.
            String uuid = (session.getBackendUuid() != null && !session.getBackendUuid().equals("")) ? session.getBackendUuid() : default_uuid;

            //デバイストークンを取得
            String device_token = MyFire.getToken();

            //json 文字列を作成
            JsonObject json = new JsonObject();
            json.addProperty("uuid", uuid);
            json.addProperty("endpoint_id", endpointId);
            json.addProperty("device_token", device_token);
            json.addProperty("device_os", "1");

            //リクエスト発行
            String result = this.postRequest("https://18ky65hu5e.api.hotel-service.example/seosapi/set_device_id", json.toString());
            // Only a reply other than postRequest's "" failure value is parsed. The four data
            // entries then overwrite the stored backend UUID, UDID, endpoint id and invitation
            // code.
            if (result != "") {
                DATA_setDeviceId res = new Gson().fromJson(result, DATA_setDeviceId.class);
                if (res != null) {
                    session.setBackendUuid(res.data.get("uuid"));
                    session.setUdid(res.data.get("udid"));
                    session.setEndpointId(res.data.get("endpoint_id"));
                    session.setInvCode(res.data.get("invitation_cd"));
                }
            }
        }
    }

    /**
     * 結果を返す処理を登録
     *
     * @param callback 取得後に実行されるコールバック
     */
    public void setCallback(ResultCallback callback) {
        // Call this before executing the task.
        this.callback = callback;
    }

    /**
     * onResult is empty, so subclasses override only what they need. It is called on the worker
     * thread, so any UI work must be posted to the UI thread.
     */
    public static class ResultCallback {
        public void onResult(String apiName, String result) {}
    }

    /**
     * エリア取得APIを実行
     *
     * @return 取得結果のJSON文字列
     * @throws Exception リクエスト時にエラーがあった場合
     */
    public String getAddr() throws Exception {
        //json 文字列を作成
        String json = "[]";

        //リクエスト発行
        String result = this.postRequest("https://9ct92w2zxk.api.hotel-service.example/seosapi/get_addr", json.toString());
        // The parsed object is not kept, but a malformed reply throws JsonSyntaxException here,
        // which doInBackground turns into notifyNetworkError.
        if (result != "") {
            DATA_getAddr res = new Gson().fromJson(result, DATA_getAddr.class);
        }
        return result;
    }

    /**
     * params[0] is the action name and the later slots are that action's arguments. Returning null
     * gives onPostExecute nothing to act on.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        try {
            String actionName = (String) params[0];
            lastAction = actionName;

            // A null action throws NullPointerException, which the catch below handles. An unknown
            // name matches no case, so no callback is made.
            switch (actionName) {
                //国類似検索APIを実行
                case "getAddrSub":
                    // The actions that check the network first skip the callback silently when
                    // offline. The others let postRequest throw, which ends in notifyNetworkError.
                    if (this.isNetworkAvailable()) {
                        String result = getAddrSub((String) params[1]);
                        this.callback.onResult(actionName, result);
                    }
                    break;
                //デバイストークン登録APIを実行
                case "setDeviceID":
                    this.setDeviceId();
                    // Reports "" whether or not the device id was registered.
                    this.callback.onResult(actionName, "");
                    break;
                //エリア取得APIを実行
                case "getAddr":
                    if (this.isNetworkAvailable()) {
                        String result = getAddr();
                        this.callback.onResult(actionName, result);
                    }
                    break;
                //ホテル一覧取得APIを実行
                case "getHotelList":
                    String result = getHotelList((String) params[1], (String) params[2]);
                    this.callback.onResult("getHotelList", result);
                    break;
                //ホテル名一覧取得APIを実行
                case "getHotelListName":
                    String result_name = getHotelListByName((String) params[1]);
                    // A name search reports under "getHotelList", the same key as a region search,
                    // so the receiver cannot tell the two apart.
                    this.callback.onResult("getHotelList", result_name);
                    break;
                //ホテル一覧取得(gps)APIを実行
                case "getHotelListGPS":
                    String result_gps = getHotelListGps((String) params[1], (String) params[2], (String) params[3]);
                    this.callback.onResult("getHotelListGPS", result_gps);
                    break;
                //予約情報取得APIを実行
                case "getReservationInfo":
                    if (this.isNetworkAvailable()) {
                        String result2 = getReservationInfo((String) params[1], (String) params[2]);
                        this.callback.onResult("getReservationInfo", result2);
                    }
                    break;
                //予約サイト情報取得APIを実行
                case "getReservationSite":
                    String sites = getReservationSite((String) params[1]);
                    this.callback.onResult("getReservationSite", sites);
                    break;
                //部屋番号指定で予約情報取得APIを実行
                case "setCheckInStatus":
                    if (this.isNetworkAvailable()) {
                        // This action performs the room-number reservation lookup and reports
                        // under "setCheckInStatus".
                        String result3 = getReservationByRoom((String) params[1], (String) params[2], (String) params[3]);
                        this.callback.onResult("setCheckInStatus", result3);
                    }
                    break;
                //地域取得APIを実行
                case "getRegion":
                    String region = getRegion();
                    this.callback.onResult("getRegion", region);
                    break;
                //地域詳細取得API実行
                case "getRegionSub":
                    String regionSub = getRegionSub((String) params[1]);
                    this.callback.onResult("getRegionSub", regionSub);
                    break;
                //チェックイン情報取得APIを実行
                case "getCheckinStatus":
                    if (this.isNetworkAvailable()) {
                        String result4 = getCheckinStatus((String) params[1], (String) params[2]);
                        this.callback.onResult("getCheckinStatus", result4);
                    }
                    break;
            }
        } catch (Exception e) {
            // loadUrl is posted to the WebView's thread because WebView methods must run on the UI
            // thread.
            if (webView != null) webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:notifyNetworkError()");
                    }
                }
            });
        }

        return null;
    }

    /**
     * ホテル名でホテル一覧取得APIを実行
     *
     * @param hotelName ホテル名
     * @return 取得結果のJSON文字列
     * @throws Exception リクエスト時にエラーがあった場合
     */
    public String getHotelListByName(String hotelName) throws Exception {
        //json 文字列を作成
        JsonObject json = new JsonObject();
        json.addProperty("hotel_name", hotelName);

        //リクエスト発行
        String result = this.postRequest("https://q5vonoqcj7.api.hotel-service.example/seosapi/get_hotel_list", json.toString());
        return result;
    }

    /**
     * 予約情報取得APIを実行
     *
     * @param billNo  予約番号
     * @param hotelId ホテルID
     * @return 取得結果のJSON文字列
     * @throws Exception リクエスト時にエラーがあった場合
     */
    public String getReservationInfo(String billNo, String hotelId) throws Exception {
        session = new MobileKeyPreferences(context);
        String fullName = session.getUserName();
        // The limit of -1 keeps empty parts. For example, "YAMADA TARO" gives two parts, and a
        // name of four or more parts sends only name1.
        String[] stringArray = fullName.split(" ", -1);

        //json 文字列を作成
        JsonObject json = new JsonObject();
        // ResvNo is added only for numbers longer than four characters; reserve_pin_code is always
        // the full value. For example, "1234" sends only the pin, while "ABC12345" sends both.
        if (billNo.length() > 4) {
            json.addProperty("ResvNo", billNo);
        }
        json.addProperty("udid", session.getStoredUdid());
        json.addProperty("reserve_pin_code", billNo);
        json.addProperty("name1", stringArray[0]);

        switch (stringArray.length) {
            case 3:
                json.addProperty("name2", stringArray[1]);
                json.addProperty("name3", stringArray[2]);
                break;
            case 2:
                json.addProperty("name2", stringArray[1]);
                break;
        }
        json.addProperty("tel", session.getUserPhoneNumber());
        json.addProperty("hotel_id", hotelId);
        json.addProperty("version", session.getVersion());

        //リクエスト発行
        String result = this.postRequest("https://oknw4ir5zf.api.hotel-service.example/seosapi/get_reservation_info", json.toString());

        // An empty reply parses to null, and the lookup's exception is swallowed below. A
        // malformed reply makes fromJson throw out of this method.
        DATA_reservation d = new Gson().fromJson(result, DATA_reservation.class);
        //予約番号の取得を試みる(結果は使用しない)
        try {
            d.data.get("ResvNo").toString();
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 部屋番号を指定して予約情報取得APIを実行
     *
     * @param resv_no 予約番号　ResvNoと同義
     * @param room    ルーム番号
     * @param hotelId ホテルID
     * @return 取得結果のJSON文字列
     * @throws Exception リクエスト時にエラーがあった場合
     */
    public String getReservationByRoom(String resv_no, String room, String hotelId) throws Exception {
        session = new MobileKeyPreferences(context);

        //json 文字列を作成
        JsonObject json = new JsonObject();
        // This uses the same endpoint as getReservationInfo, but identifies the booking by hotel,
        // number and room instead of by name and phone.
        json.addProperty("hotel_id", hotelId);
        json.addProperty("ResvNo", resv_no);
        json.addProperty("Room", room);
        json.addProperty("RoomStatus", "0");

        //リクエスト発行
        String result = this.postRequest("https://oknw4ir5zf.api.hotel-service.example/seosapi/get_reservation_info", json.toString());

        DATA_reservation d = new Gson().fromJson(result, DATA_reservation.class);
        //予約番号の取得を試みる(結果は使用しない)
        try {
            d.data.get("ResvNo").toString();
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 予約サイト情報取得APIを実行
     *
     * @param hotelId ホテルID
     * @return 取得結果のJSON文字列
     * @throws Exception リクエスト時にエラーがあった場合
     */
    public String getReservationSite(String hotelId) throws Exception {
        //json 文字列を作成
        JsonObject json = new JsonObject();
        json.addProperty("hotel_id", hotelId);

        //リクエスト発行
        String result = this.postRequest("https://mecegty301.api.hotel-service.example/seosapi/get_reservation_site", json.toString());
        return result;
    }

    /**
     * チェックイン情報取得APIを実行
     *
     * @param resvNo 予約番号
     * @param sign   署名
     * @return 取得結果のJSON文字列
     * @throws Exception リクエスト時にエラーがあった場合
     */
    public String getCheckinStatus(String resvNo, String sign) throws Exception {

        //json 文字列を作成
        JsonObject json = new JsonObject();

        session = new MobileKeyPreferences(context);

        //hotelinfoを取得(json)
        String json_str = session.getAllReservationsJson();

            // If no stored reservation matches resvNo, the body stays empty and "{}" is posted.
            DATA_hotelinfo data_hotelinfo = new Gson().fromJson(json_str, DATA_hotelinfo.class);

            //予約番号が一致する予約の情報を設定
            for(int loop = 0; loop < data_hotelinfo.data.length; ++loop){
                // Only the first matching entry is used, because of the break.
                if(data_hotelinfo.data[loop].get("ResvNo").toString().equals(resvNo)){
                    json.addProperty("ResvNo", resvNo);
                    json.addProperty("udid", session.getStoredUdid());
                    // The pin is the last four characters, e.g. "ABC12345" gives "2345". A number
                    // shorter than four characters throws StringIndexOutOfBoundsException.
                    json.addProperty("reserve_pin_code", resvNo.substring(resvNo.length() - 4));
                    // Unlike getReservationInfo, this split drops trailing empty parts. A name of
                    // four or more parts sends only name1.
                    String nameParts[] =  session.getUserName().split(" ");
                    json.addProperty("name1", nameParts[0]);
                    if (nameParts.length == 2) {
                        json.addProperty("name2", nameParts[1]);
                    } else if (nameParts.length == 3) {
                        json.addProperty("name2", nameParts[1]);
                        json.addProperty("name3", nameParts[2]);
                    }
                    json.addProperty("tel", session.getUserPhoneNumber());
                    json.addProperty("hotel_id",data_hotelinfo.data[loop].get("hotel_id").toString());
                    json.addProperty("RoomStatus", data_hotelinfo.data[loop].get("RoomStatus").toString());
                    json.addProperty("ResvStatus", data_hotelinfo.data[loop].get("ResvStatus").toString());
                    json.addProperty("Room", data_hotelinfo.data[loop].get("Room").toString());
                    json.addProperty("PayStatus", data_hotelinfo.data[loop].get("PayStatus").toString());
                    json.addProperty("sign", sign);
                    break;
                }
            }

        //リクエスト発行
        String result = this.postRequest("https://d2ybl8hxsi.api.hotel-service.example/seosapi/get_checkin_status", json.toString());
        return result;
    }

    /**
     * 地域情報取得APIを実行
     *
     * @return 取得結果のJSON文字列
     * @throws Exception リクエスト時にエラーがあった場合
     */
    public String getRegion() throws Exception {
        //json 文字列を作成
        String json = "[]";

        //リクエスト発行
        String result = this.postRequest("https://2g3wu9ijlk.api.hotel-service.example/seosapi/get_region", json.toString());
        // As in getAddr, the parse is only a format check: a malformed reply throws to the caller.
        if (result != "") {
            DATA_getAddr res = new Gson().fromJson(result, DATA_getAddr.class);
        }
        return result;
    }

    /**
     * 地域詳細情報取得API実行
     *
     * @param regionId 地域ID
     * @return 取得結果のJSON文字列
     * @throws Exception リクエスト時にエラーがあった場合
     */
    public String getRegionSub(String regionId) throws Exception {
        //json 文字列を作成
        JsonObject json = new JsonObject();
        // For example, regionId "5" gives {"region_id":"5"}.
        json.addProperty("region_id", regionId);

        //リクエスト発行
        String result = this.postRequest("https://fj6o7cn0v3.api.hotel-service.example/seosapi/get_region_sub", json.toString());
        return result;
    }
}
