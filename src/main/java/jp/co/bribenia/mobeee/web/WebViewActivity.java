package jp.co.bribenia.mobeee.web;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.google.gson.Gson;
import com.google.zxing.WriterException;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import jp.co.bribenia.mobeee.MobileKeySetActivity;
import jp.co.bribenia.mobeee.QRCodeReaderActivity;
import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.adapter.BookingItem;
import jp.co.bribenia.mobeee.base.BaseActivity;
import jp.co.bribenia.mobeee.ble.MobileKeysProvider;
import jp.co.bribenia.mobeee.gson.model.DATA_reservation;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener itself, so this one instance is registered with both the GPS and
 * network providers and removed in onDestroy. LANG_JA, LANG_ZH and LANG_EN are not declared here;
 * they resolve through BaseActivity and are compared with prefs.getLanguageCode() in every
 * language switch below.
 */
public class WebViewActivity extends BaseActivity implements LocationListener {

    private WebView webView;
    /**
     * Spinner shown while a page or a refresh is loading; showReceivingDialog always replaces this
     * reference, and dismissProgressDialog clears it, so only the most recently created dialog can
     * be closed through it.
     */
    private ProgressDialog webProgressDialog;
    private MobileKeyPreferences prefs;
    /**
     * Application object cast to MobileKeysProvider; it supplies the MobileKeys instance and the
     * analytics client used in onPageFinished, so the manifest's application class must implement
     * that type or the cast in initViews fails.
     */
    private MobileKeysProvider app;
    private MobileKeys mobileKeys;
    /**
     * The popup and its inflated content are always replaced together by rebuildPopupMenu; the
     * menu button decides between show and dismiss by asking menuView.isShown().
     */
    private PopupWindow menuPopup;
    private View menuView;
    /**
     * Latest HotelApiTask response, written in a callback and read by the Runnable that callback
     * posts; the Runnable reads the field when it runs, so it sees whatever value the most recent
     * callback stored at that moment.
     */
    private String lastResult;
    /**
     * Kept in a field because the dialog's "yes" handler runs after shouldOverrideUrlLoading has
     * returned and needs the URL that raised the dialog.
     */
    private String externalUrl;

    private LocationManager locationManager;

    /**
     * Set from param[3] by registReserveNumber and handed to saveReservation in that command's
     * callback; requestSearchHotelScreen also overwrites it with the hotel list response, and the
     * callback reads whichever value is current.
     */
    private String hotelInfo;
    /**
     * Response of getReservationSite (command 29); shouldOverrideUrlLoading parses its "data"
     * array to decide whether an http link stays inside the WebView or goes to the browser.
     */
    private String reservationSiteJson;
    /**
     * Created on the main thread in initViews, so Runnables posted through it from request
     * callbacks run on the UI thread where webView may be touched.
     */
    private Handler handler;
    /**
     * Number of getReservationInfo requests still outstanding; the refresh and home buttons set it
     * to the list size and each callback decrements it, and only the refresh callback acts when it
     * reaches zero.
     */
    private int pendingRequests;

    //checkIn用変数
    private String resvNo; //予約No
    /**
     * Default room used in the QR text until a successful check-in response or a checkout command
     * sets it; it is padded to six characters there.
     */
    private String roomNumber = "000"; //部屋番号
    /**
     * Third argument of the checkout command, stored for the setCheckInStatus request.
     */
    private String checkoutHotelId;

    /**
     * Last fix reported by onLocationChanged; both stay 0.0 until the first fix arrives, and
     * requestHotelListGPS sends whatever values are present at that moment.
     */
    private double latitude; //緯度
    private double longitude; //経度
    /**
     * Drives the once-per-second call to startLocationUpdates; its callbacks are removed only in
     * onDestroy.
     */
    private Handler locationHandler; //ロケーション更新用ハンドラ
    /**
     * startLocationUpdates asks for fine location only while this is false, so the repeating poll
     * does not raise a permission prompt every second; requestHotelListGPS resets it to allow one
     * more prompt.
     */
    private Boolean locationPermissionAsked = false; //位置情報の許可は一度だけ要求
    /**
     * Three-slot ring of return-bar labels written by setReturnLabel, with returnLabelIndex
     * selecting the slot.
     */
    private String[] returnLabels = {"","","",}; //戻りボタンラベル
    private int returnLabelIndex; //戻りボタンラベルインデックス

    /**
     * Looked up in initViews after the WebViewClient is installed but before home.callOnClick
     * starts the first load, so onPageFinished always finds it assigned.
     */
    private Button refreshButton;
    private String pageTitle = "";
    /**
     * Written on the UI thread in onPageStarted and read by AppJsInterface methods, which WebView
     * calls on a separate background thread; volatile makes the latest URL visible to that thread.
     */
    private volatile String startedUrl; //開始したページ(JS Interfaceはアプリ内のページにのみ応答)
    /**
     * Lets anonymous WebViewClient code build AlertDialogs with the activity as context, since
     * inside those classes this refers to the client.
     */
    private WebViewActivity activityContext;

    /**
     * Set by the home button so onPageFinished clears history once the new page has loaded,
     * leaving that page as the first history entry.
     */
    private Boolean clearHistoryOnLoad = false;
    /**
     * Guards showReceivingDialog so a page start during a refresh, or the reverse, does not stack
     * a second spinner.
     */
    private Boolean loading = false;
    /**
     * Distinguishes a real return from the background from the first onResume after creation.
     */
    private Boolean wasPaused = false;

    public List<BookingItem> bookings = null;
    public List<BookingItem> reservationList = null;

    /**
     * Created on the first showRoomCard with Bluetooth on; afterwards the same instance is
     * rescanned, paused in onPause and refreshed in onResume.
     */
    private MobileKeySetActivity mobileKeySet = null;

    /**
     * Comma-separated substrings taken from the matching reservation-site entry; they keep their
     * previous values when a later link finds no matching entry.
     */
    private String transitionPatternMatch = "";
    private String transitionPatternUnmatch = "";

    //言語切り替え用
    private int savedLanguage = 0;
    /**
     * False while input.html has switched the language without the user saving; each navigation
     * path checks it and writes savedLanguage back before loading a page.
     */
    private Boolean prefSaved = true;

    private Handler delayHandler = new Handler();

    //国リスト取得
    private String buildCountryListJson() {
        // Builds a fixed {"data":[{code,name,id}]} document that requestUser sends to notifyAddr
        // without escaping; names therefore use the typographic ’ rather than an ASCII apostrophe,
        // because an ASCII ' would end the single-quoted JavaScript string the JSON is placed in.
        String json = "";
        json += "{\"data\":[";
        json += "{\"code\":\"AFG\",\"name\":\"Afghanistan\",\"id\":1},";
        json += "{\"code\":\"ALB\",\"name\":\"Albania\",\"id\":2},";
        json += "{\"code\":\"DZA\",\"name\":\"Algeria\",\"id\":3},";
        json += "{\"code\":\"AND\",\"name\":\"Andorra\",\"id\":4},";
        json += "{\"code\":\"AGO\",\"name\":\"Angola\",\"id\":5},";
        json += "{\"code\":\"ATG\",\"name\":\"Antigua and Barbuda\",\"id\":6},";
        json += "{\"code\":\"ARG\",\"name\":\"Argentina\",\"id\":7},";
        json += "{\"code\":\"ARM\",\"name\":\"Armenia\",\"id\":8},";
        json += "{\"code\":\"AUS\",\"name\":\"Australia\",\"id\":9},";
        json += "{\"code\":\"AUT\",\"name\":\"Austria\",\"id\":10},";
        json += "{\"code\":\"AZE\",\"name\":\"Azerbaijan\",\"id\":11},";
        json += "{\"code\":\"BHS\",\"name\":\"Bahamas\",\"id\":12},";
        json += "{\"code\":\"BHR\",\"name\":\"Bahrain\",\"id\":13},";
        json += "{\"code\":\"BGD\",\"name\":\"Bangladesh\",\"id\":14},";
        json += "{\"code\":\"BRB\",\"name\":\"Barbados\",\"id\":15},";
        json += "{\"code\":\"BLR\",\"name\":\"Belarus\",\"id\":16},";
        json += "{\"code\":\"BEL\",\"name\":\"Belgium\",\"id\":17},";
        json += "{\"code\":\"BLZ\",\"name\":\"Belize\",\"id\":18},";
        json += "{\"code\":\"BEN\",\"name\":\"Benin\",\"id\":19},";
        json += "{\"code\":\"BTN\",\"name\":\"Bhutan\",\"id\":20},";
        json += "{\"code\":\"BOL\",\"name\":\"Bolivia\",\"id\":21},";
        json += "{\"code\":\"BIH\",\"name\":\"Bosnia and Herzegovina\",\"id\":22},";
        json += "{\"code\":\"BWA\",\"name\":\"Botswana\",\"id\":23},";
        json += "{\"code\":\"BRA\",\"name\":\"Brazil\",\"id\":24},";
        json += "{\"code\":\"BRN\",\"name\":\"Brunei Darussalam\",\"id\":25},";
        json += "{\"code\":\"BGR\",\"name\":\"Bulgaria\",\"id\":26},";
        json += "{\"code\":\"BFA\",\"name\":\"Burkina Faso\",\"id\":27},";
        json += "{\"code\":\"BDI\",\"name\":\"Burundi\",\"id\":28},";
        json += "{\"code\":\"KHM\",\"name\":\"Cambodia\",\"id\":29},";
        json += "{\"code\":\"CMR\",\"name\":\"Cameroon\",\"id\":30},";
        json += "{\"code\":\"CAN\",\"name\":\"Canada\",\"id\":31},";
        json += "{\"code\":\"CPV\",\"name\":\"Cape Verde\",\"id\":32},";
        json += "{\"code\":\"CAF\",\"name\":\"Central African Republic\",\"id\":33},";
        json += "{\"code\":\"TCD\",\"name\":\"Chad\",\"id\":34},";
        json += "{\"code\":\"CHL\",\"name\":\"Chile\",\"id\":35},";
        json += "{\"code\":\"COL\",\"name\":\"Colombia\",\"id\":37},";
        json += "{\"code\":\"COM\",\"name\":\"Comoros\",\"id\":38},";
        json += "{\"code\":\"COG\",\"name\":\"Congo (Republic of the)\",\"id\":39},";
        json += "{\"code\":\"CRI\",\"name\":\"Costa Rica\",\"id\":40},";
        json += "{\"code\":\"CIV\",\"name\":\"Cote d’Ivoire\",\"id\":41},";
        json += "{\"code\":\"HRV\",\"name\":\"Croatia\",\"id\":42},";
        json += "{\"code\":\"CUB\",\"name\":\"Cuba\",\"id\":43},";
        json += "{\"code\":\"CYP\",\"name\":\"Cyprus\",\"id\":44},";
        json += "{\"code\":\"CZE\",\"name\":\"Czech Republic\",\"id\":45},";
        json += "{\"code\":\"PRK\",\"name\":\"Democratic People’s Republic of Korea\",\"id\":46},";
        json += "{\"code\":\"COD\",\"name\":\"Democratic Republic of the Congo\",\"id\":47},";
        json += "{\"code\":\"DNK\",\"name\":\"Denmark\",\"id\":48},";
        json += "{\"code\":\"DJI\",\"name\":\"Djibouti\",\"id\":49},";
        json += "{\"code\":\"DMA\",\"name\":\"Dominica\",\"id\":50},";
        json += "{\"code\":\"DOM\",\"name\":\"Dominican Republic\",\"id\":51},";
        json += "{\"code\":\"ECU\",\"name\":\"Ecuador\",\"id\":52},";
        json += "{\"code\":\"EGY\",\"name\":\"Egypt\",\"id\":53},";
        json += "{\"code\":\"SLV\",\"name\":\"El Salvador\",\"id\":54},";
        json += "{\"code\":\"GNQ\",\"name\":\"Equatorial Guinea\",\"id\":55},";
        json += "{\"code\":\"ERI\",\"name\":\"Eritrea\",\"id\":56},";
        json += "{\"code\":\"EST\",\"name\":\"Estonia\",\"id\":57},";
        json += "{\"code\":\"ETH\",\"name\":\"Ethiopia\",\"id\":58},";
        json += "{\"code\":\"FJI\",\"name\":\"Fiji\",\"id\":59},";
        json += "{\"code\":\"FIN\",\"name\":\"Finland\",\"id\":60},";
        json += "{\"code\":\"FRA\",\"name\":\"France\",\"id\":61},";
        json += "{\"code\":\"GAB\",\"name\":\"Gabon\",\"id\":62},";
        json += "{\"code\":\"GMB\",\"name\":\"Gambia\",\"id\":63},";
        json += "{\"code\":\"GEO\",\"name\":\"Georgia\",\"id\":64},";
        json += "{\"code\":\"DEU\",\"name\":\"Germany\",\"id\":65},";
        json += "{\"code\":\"GHA\",\"name\":\"Ghana\",\"id\":66},";
        json += "{\"code\":\"GRC\",\"name\":\"Greece\",\"id\":67},";
        json += "{\"code\":\"GRD\",\"name\":\"Grenada\",\"id\":68},";
        json += "{\"code\":\"GTM\",\"name\":\"Guatemala\",\"id\":69},";
        json += "{\"code\":\"GIN\",\"name\":\"Guinea\",\"id\":70},";
        json += "{\"code\":\"GNB\",\"name\":\"Guinea-Bissau\",\"id\":71},";
        json += "{\"code\":\"GUY\",\"name\":\"Guyana\",\"id\":72},";
        json += "{\"code\":\"HTI\",\"name\":\"Haiti\",\"id\":73},";
        json += "{\"code\":\"HND\",\"name\":\"Honduras\",\"id\":74},";
        json += "{\"code\":\"HUN\",\"name\":\"Hungary\",\"id\":75},";
        json += "{\"code\":\"ISL\",\"name\":\"Iceland\",\"id\":76},";
        json += "{\"code\":\"IND\",\"name\":\"India\",\"id\":77},";
        json += "{\"code\":\"IDN\",\"name\":\"Indonesia\",\"id\":78},";
        json += "{\"code\":\"IRN\",\"name\":\"Iran\",\"id\":79},";
        json += "{\"code\":\"IRQ\",\"name\":\"Iraq\",\"id\":80},";
        json += "{\"code\":\"IRL\",\"name\":\"Ireland\",\"id\":81},";
        json += "{\"code\":\"ISR\",\"name\":\"Israel\",\"id\":82},";
        json += "{\"code\":\"ITA\",\"name\":\"Italy\",\"id\":83},";
        json += "{\"code\":\"JAM\",\"name\":\"Jamaica\",\"id\":84},";
        json += "{\"code\":\"JOR\",\"name\":\"Jordan\",\"id\":86},";
        json += "{\"code\":\"KAZ\",\"name\":\"Kazakhstan\",\"id\":87},";
        json += "{\"code\":\"KEN\",\"name\":\"Kenya\",\"id\":88},";
        json += "{\"code\":\"KIR\",\"name\":\"Kiribati\",\"id\":89},";
        json += "{\"code\":\"KWT\",\"name\":\"Kuwait\",\"id\":90},";
        json += "{\"code\":\"KGZ\",\"name\":\"Kyrgyzstan\",\"id\":91},";
        json += "{\"code\":\"LAO\",\"name\":\"Lao People’s Democratic Republic\",\"id\":92},";
        json += "{\"code\":\"LVA\",\"name\":\"Latvia\",\"id\":93},";
        json += "{\"code\":\"LBN\",\"name\":\"Lebanon\",\"id\":94},";
        json += "{\"code\":\"LSO\",\"name\":\"Lesotho\",\"id\":95},";
        json += "{\"code\":\"LBR\",\"name\":\"Liberia\",\"id\":96},";
        json += "{\"code\":\"LBY\",\"name\":\"Libya\",\"id\":97},";
        json += "{\"code\":\"LIE\",\"name\":\"Liechtenstein\",\"id\":98},";
        json += "{\"code\":\"LTU\",\"name\":\"Lithuania\",\"id\":99},";
        json += "{\"code\":\"LUX\",\"name\":\"Luxembourg\",\"id\":100},";
        json += "{\"code\":\"MDG\",\"name\":\"Madagascar\",\"id\":101},";
        json += "{\"code\":\"MWI\",\"name\":\"Malawi\",\"id\":102},";
        json += "{\"code\":\"MYS\",\"name\":\"Malaysia\",\"id\":103},";
        json += "{\"code\":\"MDV\",\"name\":\"Maldives\",\"id\":104},";
        json += "{\"code\":\"MLI\",\"name\":\"Mali\",\"id\":105},";
        json += "{\"code\":\"MLT\",\"name\":\"Malta\",\"id\":106},";
        json += "{\"code\":\"MHL\",\"name\":\"Marshall Islands\",\"id\":107},";
        json += "{\"code\":\"MRT\",\"name\":\"Mauritania\",\"id\":108},";
        json += "{\"code\":\"MUS\",\"name\":\"Mauritius\",\"id\":109},";
        json += "{\"code\":\"MEX\",\"name\":\"Mexico\",\"id\":110},";
        json += "{\"code\":\"FSM\",\"name\":\"Micronesia (Federated States of)\",\"id\":111},";
        json += "{\"code\":\"MCO\",\"name\":\"Monaco\",\"id\":112},";
        json += "{\"code\":\"MNG\",\"name\":\"Mongolia\",\"id\":113},";
        json += "{\"code\":\"MNE\",\"name\":\"Montenegro\",\"id\":114},";
        json += "{\"code\":\"MAR\",\"name\":\"Morocco\",\"id\":115},";
        json += "{\"code\":\"MOZ\",\"name\":\"Mozambique\",\"id\":116},";
        json += "{\"code\":\"MMR\",\"name\":\"Myanmar\",\"id\":117},";
        json += "{\"code\":\"NAM\",\"name\":\"Namibia\",\"id\":118},";
        json += "{\"code\":\"NRU\",\"name\":\"Nauru\",\"id\":119},";
        json += "{\"code\":\"NPL\",\"name\":\"Nepal\",\"id\":120},";
        json += "{\"code\":\"NLD\",\"name\":\"Netherlands\",\"id\":121},";
        json += "{\"code\":\"NZL\",\"name\":\"New Zealand\",\"id\":122},";
        json += "{\"code\":\"NIC\",\"name\":\"Nicaragua\",\"id\":123},";
        json += "{\"code\":\"NER\",\"name\":\"Niger\",\"id\":124},";
        json += "{\"code\":\"NGA\",\"name\":\"Nigeria\",\"id\":125},";
        json += "{\"code\":\"NOR\",\"name\":\"Norway\",\"id\":126},";
        json += "{\"code\":\"OMN\",\"name\":\"Oman\",\"id\":127},";
        json += "{\"code\":\"PAK\",\"name\":\"Pakistan\",\"id\":128},";
        json += "{\"code\":\"PLW\",\"name\":\"Palau\",\"id\":129},";
        json += "{\"code\":\"PAN\",\"name\":\"Panama\",\"id\":130},";
        json += "{\"code\":\"PNG\",\"name\":\"Papua New Guinea\",\"id\":131},";
        json += "{\"code\":\"PRY\",\"name\":\"Paraguay\",\"id\":132},";
        json += "{\"code\":\"PER\",\"name\":\"Peru\",\"id\":133},";
        json += "{\"code\":\"PHL\",\"name\":\"Philippines\",\"id\":134},";
        json += "{\"code\":\"POL\",\"name\":\"Poland\",\"id\":135},";
        json += "{\"code\":\"PRT\",\"name\":\"Portugal\",\"id\":136},";
        json += "{\"code\":\"QAT\",\"name\":\"Qatar\",\"id\":137},";
        json += "{\"code\":\"KOR\",\"name\":\"Republic of Korea\",\"id\":138},";
        json += "{\"code\":\"MDA\",\"name\":\"Republic of Moldova\",\"id\":139},";
        json += "{\"code\":\"ROU\",\"name\":\"Romania\",\"id\":140},";
        json += "{\"code\":\"RUS\",\"name\":\"Russian Federation\",\"id\":141},";
        json += "{\"code\":\"RWA\",\"name\":\"Rwanda\",\"id\":142},";
        json += "{\"code\":\"KNA\",\"name\":\"Saint Kitts and Nevis\",\"id\":143},";
        json += "{\"code\":\"LCA\",\"name\":\"Saint Lucia\",\"id\":144},";
        json += "{\"code\":\"VCT\",\"name\":\"Saint Vincent and the Grenadines\",\"id\":145},";
        json += "{\"code\":\"WSM\",\"name\":\"Samoa\",\"id\":146},";
        json += "{\"code\":\"SMR\",\"name\":\"San Marino\",\"id\":147},";
        json += "{\"code\":\"STP\",\"name\":\"Sao Tome and Principe\",\"id\":148},";
        json += "{\"code\":\"SAU\",\"name\":\"Saudi Arabia\",\"id\":149},";
        json += "{\"code\":\"SEN\",\"name\":\"Senegal\",\"id\":150},";
        json += "{\"code\":\"SRB\",\"name\":\"Serbia\",\"id\":151},";
        json += "{\"code\":\"SYC\",\"name\":\"Seychelles\",\"id\":152},";
        json += "{\"code\":\"SLE\",\"name\":\"Sierra Leone\",\"id\":153},";
        json += "{\"code\":\"SGP\",\"name\":\"Singapore\",\"id\":154},";
        json += "{\"code\":\"SVK\",\"name\":\"Slovakia\",\"id\":155},";
        json += "{\"code\":\"SVN\",\"name\":\"Slovenia\",\"id\":156},";
        json += "{\"code\":\"SLB\",\"name\":\"Solomon Islands\",\"id\":157},";
        json += "{\"code\":\"SOM\",\"name\":\"Somalia\",\"id\":158},";
        json += "{\"code\":\"ZAF\",\"name\":\"South Africa\",\"id\":159},";
        json += "{\"code\":\"SSD\",\"name\":\"South Sudan\",\"id\":160},";
        json += "{\"code\":\"ESP\",\"name\":\"Spain\",\"id\":161},";
        json += "{\"code\":\"LKA\",\"name\":\"Sri Lanka\",\"id\":162},";
        json += "{\"code\":\"SDN\",\"name\":\"Sudan\",\"id\":163},";
        json += "{\"code\":\"SUR\",\"name\":\"Suriname\",\"id\":164},";
        json += "{\"code\":\"SWZ\",\"name\":\"Swaziland\",\"id\":165},";
        json += "{\"code\":\"SWE\",\"name\":\"Sweden\",\"id\":166},";
        json += "{\"code\":\"CHE\",\"name\":\"Switzerland\",\"id\":167},";
        json += "{\"code\":\"SYR\",\"name\":\"Syria\",\"id\":168},";
        json += "{\"code\":\"TJK\",\"name\":\"Tajikistan\",\"id\":169},";
        json += "{\"code\":\"THA\",\"name\":\"Thailand\",\"id\":170},";
        json += "{\"code\":\"MKD\",\"name\":\"The formar Yugoslav Republic of Macedonia\",\"id\":171},";
        json += "{\"code\":\"TLS\",\"name\":\"Timor Leste\",\"id\":172},";
        json += "{\"code\":\"TGO\",\"name\":\"Togo\",\"id\":173},";
        json += "{\"code\":\"TON\",\"name\":\"Tonga\",\"id\":174},";
        json += "{\"code\":\"TTO\",\"name\":\"Trinidad and Tobago\",\"id\":175},";
        json += "{\"code\":\"TUN\",\"name\":\"Tunisia\",\"id\":176},";
        json += "{\"code\":\"TUR\",\"name\":\"Turkey\",\"id\":177},";
        json += "{\"code\":\"TKM\",\"name\":\"Turkmenistan\",\"id\":178},";
        json += "{\"code\":\"TUV\",\"name\":\"Tuvalu\",\"id\":179},";
        json += "{\"code\":\"UGA\",\"name\":\"Uganda\",\"id\":180},";
        json += "{\"code\":\"UKR\",\"name\":\"Ukraine\",\"id\":181},";
        json += "{\"code\":\"ARE\",\"name\":\"United Arab Emirates\",\"id\":182},";
        json += "{\"code\":\"GBR\",\"name\":\"United Kingdom\",\"id\":183},";
        json += "{\"code\":\"TZA\",\"name\":\"United of Republic of Tanzania\",\"id\":184},";
        json += "{\"code\":\"USA\",\"name\":\"United States\",\"id\":185},";
        json += "{\"code\":\"URY\",\"name\":\"Uruguay\",\"id\":186},";
        json += "{\"code\":\"UZB\",\"name\":\"Uzbekistan\",\"id\":187},";
        json += "{\"code\":\"VUT\",\"name\":\"Vanuatu\",\"id\":188},";
        json += "{\"code\":\"VEN\",\"name\":\"Venezuela\",\"id\":189},";
        json += "{\"code\":\"VNM\",\"name\":\"Viet Nam\",\"id\":190},";
        json += "{\"code\":\"YEM\",\"name\":\"Yemen\",\"id\":191},";
        json += "{\"code\":\"ZMB\",\"name\":\"Zambia\",\"id\":192},";
        json += "{\"code\":\"ZWE\",\"name\":\"Zimbabwe\",\"id\":193},";
        // Ids 36 and 85 are appended after the alphabetical run with native-script names, so ids
        // are not in list order; requestAddrSub compares the chosen id with the string "85" to
        // decide whether to send the prefecture list.
        json += "{\"code\":\"CHN\",\"name\":\"中華人民共和国\",\"id\":36},";
        // The last entry has no trailing comma, so the closing "]}" below leaves valid JSON.
        json += "{\"code\":\"JPN\",\"name\":\"日本\",\"id\":85}";
        json += "]}";

        return json;
    }

    //都道府県リスト取得
    private String buildPrefectureListJson() {
        // Forty-seven prefectures with ids 1 to 47 in list order, returned only by requestAddrSub
        // when the chosen country id is "85"; like the country list it is sent to the page without
        // escaping.
        String json = "";
        json += "{\"data\":[";
        json += "{\"name\":\"北海道\",\"id\":1},";
        json += "{\"name\":\"青森県\",\"id\":2},";
        json += "{\"name\":\"岩手県\",\"id\":3},";
        json += "{\"name\":\"宮城県\",\"id\":4},";
        json += "{\"name\":\"秋田県\",\"id\":5},";
        json += "{\"name\":\"山形県\",\"id\":6},";
        json += "{\"name\":\"福島県\",\"id\":7},";
        json += "{\"name\":\"茨城県\",\"id\":8},";
        json += "{\"name\":\"栃木県\",\"id\":9},";
        json += "{\"name\":\"群馬県\",\"id\":10},";
        json += "{\"name\":\"埼玉県\",\"id\":11},";
        json += "{\"name\":\"千葉県\",\"id\":12},";
        json += "{\"name\":\"東京都\",\"id\":13},";
        json += "{\"name\":\"神奈川県\",\"id\":14},";
        json += "{\"name\":\"新潟県\",\"id\":15},";
        json += "{\"name\":\"富山県\",\"id\":16},";
        json += "{\"name\":\"石川県\",\"id\":17},";
        json += "{\"name\":\"福井県\",\"id\":18},";
        json += "{\"name\":\"山梨県\",\"id\":19},";
        json += "{\"name\":\"長野県\",\"id\":20},";
        json += "{\"name\":\"岐阜県\",\"id\":21},";
        json += "{\"name\":\"静岡県\",\"id\":22},";
        json += "{\"name\":\"愛知県\",\"id\":23},";
        json += "{\"name\":\"三重県\",\"id\":24},";
        json += "{\"name\":\"滋賀県\",\"id\":25},";
        json += "{\"name\":\"京都府\",\"id\":26},";
        json += "{\"name\":\"大阪府\",\"id\":27},";
        json += "{\"name\":\"兵庫県\",\"id\":28},";
        json += "{\"name\":\"奈良県\",\"id\":29},";
        json += "{\"name\":\"和歌山県\",\"id\":30},";
        json += "{\"name\":\"鳥取県\",\"id\":31},";
        json += "{\"name\":\"島根県\",\"id\":32},";
        json += "{\"name\":\"岡山県\",\"id\":33},";
        json += "{\"name\":\"広島県\",\"id\":34},";
        json += "{\"name\":\"山口県\",\"id\":35},";
        json += "{\"name\":\"徳島県\",\"id\":36},";
        json += "{\"name\":\"香川県\",\"id\":37},";
        json += "{\"name\":\"愛媛県\",\"id\":38},";
        json += "{\"name\":\"高知県\",\"id\":39},";
        json += "{\"name\":\"福岡県\",\"id\":40},";
        json += "{\"name\":\"佐賀県\",\"id\":41},";
        json += "{\"name\":\"長崎県\",\"id\":42},";
        json += "{\"name\":\"熊本県\",\"id\":43},";
        json += "{\"name\":\"大分県\",\"id\":44},";
        json += "{\"name\":\"宮崎県\",\"id\":45},";
        json += "{\"name\":\"鹿児島県\",\"id\":46},";
        json += "{\"name\":\"沖縄県\",\"id\":47}";
        json += "]}";

        return json;
    }

    //QRコードを読み取りライブラリで読み取れるようにBitmapを生成する
    //text:生成する文字列、size:生成するQRコードのサイズ(width,height)
    public static Bitmap createQrBitmap(String text, int size) throws WriterException {
        //QRコード生成
        com.google.zxing.qrcode.encoder.ByteMatrix qrCode = com.google.zxing.qrcode.encoder.Encoder.encode(text, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.H).getMatrix();
        //ビットマップの生成、色の設定、QRコードの描画
        Bitmap bmp = Bitmap.createBitmap(qrCode.getWidth(), qrCode.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap is created at the encoder matrix's own size, one pixel per module, before
        // scaling.
        for (int y = 0; y < qrCode.getHeight(); y++) {
            for (int x = 0; x < qrCode.getWidth(); x++) {
                // A matrix cell of 1 is a dark module and any other value is drawn white.
                bmp.setPixel(x, y, qrCode.get(x, y) == 1 ? Color.BLACK : Color.WHITE);
            }
        }
        // Scaling with filtering off stretches each module into a solid block; for example a 25×25
        // matrix scaled to 200 gives 8 px per module, while sizes that do not divide 200 evenly
        // give modules that differ by a pixel.
        bmp = Bitmap.createScaledBitmap(bmp, size, size, false);
        return bmp;
    }

    /**
     * Registered as window.appJsInterface in initViews; each exposed method first checks
     * fromAppPage and returns a neutral value (0 or "") when the WebView did not start on a
     * bundled asset page.
     */
    class AppJsInterface {

        //JS Interfaceはアプリ内のページにのみ応答
        private boolean fromAppPage() {
            // Uses the URL recorded at page start, so the check applies to the page being loaded;
            // before any page has started the field is null and every call is refused.
            return startedUrl != null && startedUrl.startsWith("file:///android_asset/");
        }

        @JavascriptInterface
        public int checkNetwork() {
            // Returns 1 whenever an active network object exists, without the isConnected() test
            // that isNetworkConnected adds, and 0 when no active network is reported.
            if (!fromAppPage()) return 0;
            //端末ネットワーク接続判定
            ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if(info == null) {
                return 0;
            } else {
                return 1;
            }
        }

        @JavascriptInterface
        public String createQRCode() {

            // Stays empty for non-asset pages and for any exception during encoding, which the
            // empty catch below swallows.
            String qr = "";
            if (!fromAppPage()) return qr;

            try {

                //QRコード作成
                TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
                // With "Z" the offset is written without a colon, so the formatted stamp is 24
                // characters (10 date, "T", 8 time, 5 offset).
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                Date date = new Date(System.currentTimeMillis());

                //QRコード用テキスト作成
                String text = "";
                // Fixed-width record of 50 + 6 + 25 = 81 characters: reservation number
                // left-aligned in 50, room in 6, timestamp in 25. "%-Ns" pads but never truncates,
                // so a longer value shifts later fields, and a null resvNo is written as "null".
                text += String.format ("%-50s", resvNo);
                text += String.format ("%-6s", roomNumber);
                text += String.format ("%-25s", simpleDateFormat.format(date));

                //Bitmapの生成
                Bitmap src = createQrBitmap(text, 200);

                // Image to QR-Base64変換
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                src.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] input = baos.toByteArray();
                // NO_WRAP keeps the Base64 text on one line so the page receives it as a single
                // string.
                qr = Base64.encodeToString(input, Base64.NO_WRAP);

            } catch(Exception e) {
            }

            return qr;
        }
    }

    private void initViews() {
        // Order matters here: prefs must exist before checkBluetoothPermission, rebuildPopupMenu
        // and the home click read the language, and home.callOnClick at the end is what loads the
        // first page after every listener is installed.
        setContentView(R.layout.activity_webview);

        // Starts the return-label ring at slot 0, so the first setReturnLabel writes slot 1.
        returnLabelIndex = 0; //ページ戻りボタンラベルインデックス初期化

        prefs = new MobileKeyPreferences(getApplicationContext());

        // Bluetooth有効実装
        checkBluetoothPermission();

        handler = new Handler();

        app = (MobileKeysProvider) getApplication();
        // Cached here for registerDeviceIfNeeded; command 20 and startEndpointSetup fetch it again
        // from app.
        mobileKeys = app.getMobileKeys();

        //WebView Setting
        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is required for both the app: URL commands and the notify callbacks; file-URL
        // cross access stays off, so asset pages cannot read other file: URLs through script.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content is blocked on Lollipop and later, where this setting exists.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Exposes AppJsInterface under the name pages use, appJsInterface.
        webView.addJavascriptInterface(new AppJsInterface(), "appJsInterface");
        // Routes page console output to logcat; returning true marks each message as handled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("MyWebview", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                return true;
            }
        });

        //ロケーション監視開始
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationHandler = new Handler();
        // The Runnable re-posts itself every 1000 ms and calls startLocationUpdates each time, so
        // a permission granted later starts updates within a second; it stops only when onDestroy
        // removes the handler's callbacks.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startLocationUpdates();
                locationHandler.postDelayed(this, 1000); //ms
            }
        };
        locationHandler.postDelayed(runnable, 1000);

        activityContext = this;

        //アプリ内ページ遷移用
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded before anything else so AppJsInterface calls made while this page loads
                // are judged against it.
                startedUrl = url;
                // Offline, showOfflineDialog decides whether the page is usable; otherwise a
                // single spinner is shown until onPageFinished or the refresh timer dismisses it.
                if(isNetworkConnected() == false) {
                    showOfflineDialog(url);
                }
                else {
                    if (loading == false) {
                        showReceivingDialog();
                        loading = true;
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Every finished load closes the spinner and resets loading, whichever call opened
                // it.
                dismissProgressDialog();
                loading = false;

                // Reports each finished URL to the analytics client as a screen view.
                app.getGmsClient().setScreenName(url);
                app.getGmsClient().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
                // Clearing only after the page finishes makes that page the oldest history entry,
                // so back from it reaches onKeyDown's default and leaves the activity.
                if (clearHistoryOnLoad) {
                    webView.clearHistory();
                    clearHistoryOnLoad = false;
                }
                // Titles over 14 characters are cut to 13 plus "...", for example a 20-character
                // title becomes 16 characters; pages not loaded from file: keep the previous
                // title.
                if(url.contains("file://")) {
                    pageTitle = webView.getTitle();
                    if (pageTitle.length() > 14) {
                        pageTitle = pageTitle.substring(0, 13) + "...";
                    }
                }
                ConstraintLayout returnBar = (ConstraintLayout) findViewById(R.id.commandReturn);
                // Plain substring tests, so any URL containing one of these names hides the bar;
                // "input.html", for instance, also matches "reservation_input.html".
                if (url.indexOf("home.html") >= 0 || url.indexOf("checkin_complete.html") >= 0 || url.indexOf("welcome.html") >= 0 || url.indexOf("checkInList.html") >= 0
                        || url.indexOf("home_checkin.html") >= 0 || url.indexOf("hotel_1.html") >= 0 || url.indexOf("hotel_3.html") >= 0 || url.indexOf("input.html") >= 0
                        || url.indexOf("lodging_history.html") >= 0 || url.indexOf("privacy.html") >= 0 || url.indexOf("policy.html") >= 0
                        || url.indexOf("reservation_error.html") >= 0 || url.indexOf("reservation_input.html") >= 0 || url.indexOf("reservation_input_complete_3.html") >= 0
                        || url.indexOf("reservation_list.html") >= 0 || url.indexOf("reservation_not_found.html") >= 0 || url.indexOf("reservation_today.html") >= 0
                        || url.indexOf("settlement.html") >= 0 || url.indexOf("settlement_complete.html") >= 0 || url.indexOf("unlock.html") >= 0
                        || url.indexOf("guide.html") >= 0 || url.indexOf("license_android.html") >= 0 || url.indexOf("checkout.html") >= 0
                        || url.indexOf("checkout_complete_front.html") >= 0 || url.indexOf("checkout_complete_card.html") >= 0 || url.indexOf("checkout_complete_go.html") >= 0
                        || url.indexOf("sign.html") >= 0) {
                    // The bar is collapsed to zero height rather than removed, so the layout
                    // around it reclaims the space; visible it is 110 px high.
                    returnBar.setVisibility(View.INVISIBLE);
                    returnBar.setMinHeight(0);
                    returnBar.setMaxHeight(0);
                } else {
                    returnBar.setVisibility(View.VISIBLE);
                    returnBar.setMinHeight(110);
                    returnBar.setMaxHeight(110);
                }
                // Refresh is offered only on the two list pages whose data it reloads.
                if(url.indexOf("reservation_list.html") >= 0 || url.indexOf("checkInList.html") >= 0) {
                    refreshButton.setVisibility(View.VISIBLE);
                } else {
                    refreshButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Boolean ret = false;

                //App JS Interface使用時プロトコルはappとする
                String prefix = "app:" ;
                // The app: scheme carries commands; they are handled only when the page currently
                // shown is a bundled asset, and are always swallowed so they never load.
                if(url.startsWith(prefix)){
                    String pageUrl = view.getUrl();
                    if (pageUrl != null && pageUrl.startsWith("file:///android_asset/")) {
                        // Text after the first "app:" is split on "/"; for example
                        // "app:registReserveNumber/AB12/3/..." gives
                        // ["registReserveNumber","AB12","3",...]. String.split drops trailing
                        // empty pieces, so commands must cope with missing arguments.
                        String[] param = url.split(prefix)[1].split("/");
                        handleAppCommand(param);
                    }
                    return true;
                }
                // Only URLs whose first four characters include "http" (http and https) go through
                // the external-link check; anything else returns false and loads in the WebView.
                if( url.substring(0,4).indexOf("http") >= 0) {
                    //外部リンクの場合
                    Boolean navOutside = true;
                    try {
                        if (reservationSiteJson != null && reservationSiteJson != "") {
                            JSONObject json = new JSONObject(reservationSiteJson);
                            int size = json.getJSONArray("data").length();
                            // Everything after the first "_id=" must equal an entry's id as a
                            // whole string; ".../book?hotel_id=12" matches id 12, but
                            // "..._id=12&x=1" yields "12&x=1" and matches nothing, leaving the
                            // previous patterns in place.
                            String[] param = url.split("_id=");
                            if (param.length >= 2) {
                                for (int i = 0; i < json.getJSONArray("data").length(); i++) {
                                    JSONObject data = json.getJSONArray("data").getJSONObject(i);

                                    if(data.get("id").toString().equals(param[1])) {
                                        transitionPatternMatch = data.get("transition_pattern_match").toString();
                                        // The unmatch list is replaced only when the entry has
                                        // that key, so an entry without it keeps the list from an
                                        // earlier link.
                                        if (data.has("transition_pattern_unmatch") == true) {
                                            transitionPatternUnmatch = data.get("transition_pattern_unmatch").toString();
                                        }
                                    }

                                }
                            }
                            // Any non-empty match pattern contained in the URL keeps it in the
                            // WebView; the unmatch pass that follows can send it out again, so
                            // unmatch wins. With match "book,pay" and unmatch "pay/card", a URL
                            // containing "pay/card" still goes outside.
                            String[] paramMatch = transitionPatternMatch.split(",");
                            for(int i = 0; i < paramMatch.length; i++) {
                                String pattern = paramMatch[i];
                                if (!pattern.equals("") && url.contains(pattern) == true) {
                                    navOutside = false;
                                    break;
                                }
                            }
                            String[] paramUnmatch = transitionPatternUnmatch.split(",");
                            for(int i = 0; i < paramUnmatch.length; i++) {
                                String pattern = paramUnmatch[i];
                                if (!pattern.equals("") && url.contains(pattern) == true) {
                                    navOutside = true;
                                    break;
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                    // When leaving, the WebView does not load the link and nothing happens unless
                    // the user taps the dialog's "yes" button, which hands the stored URL to an
                    // ACTION_VIEW intent.
                    ret = navOutside;
                    if (ret == true) {
                        externalUrl = url;
                        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
                        builder.setTitle("info");
                        builder.setMessage("外部サイトに移動します。標準ブラウザで表示します。");
                        builder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse(externalUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);

                            }
                        });
                        builder.show();
                    }
                }
                return ret;
            }
        });

        //戻るボタン
        ConstraintLayout returnBar = (ConstraintLayout) findViewById(R.id.commandReturn);
        // The return bar only steps WebView history back; it is hidden on the pages listed in
        // onPageFinished.
        returnBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.goBack();
            }
        });

        //メニューポップアップ
        rebuildPopupMenu();

        Button menu = (Button) findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView title = (TextView) findViewById(R.id.textView);
                // The icon swaps between menu and close states to match whether the popup is about
                // to be shown or dismissed.
                if(menuView.isShown()){
                    Button btn = (Button) findViewById(R.id.buttonMenu);
                    btn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_menu_w));
                    menuPopup.dismiss();
                }else{
                    Button btn = (Button) findViewById(R.id.buttonMenu);
                    btn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_clear_w));
                    menuPopup.showAsDropDown(view);
                }
            }
        });

        //Refreshボタン
        refreshButton = (Button) findViewById(R.id.buttonRefresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkConnected() == false) {
                    // An empty URL contains none of the page names showOfflineDialog excludes, so
                    // the offline dialog always appears and home.html is loaded.
                    showOfflineDialog("");
                } else {
                    // One getReservationInfo request per stored summary; when the list is empty no
                    // request runs, the final notifyBookingList never fires, and only the 500 ms
                    // timer closes the spinner.
                    List<HashMap<String, String>> list = prefs.getReservationSummaries();
                    pendingRequests = list.size();
                    if (loading == false) {
                        showReceivingDialog();
                        loading = true;
                    }
                    for(int i = 0; i < list.size(); i++) {
                        String reservationNo = list.get(i).get("ResvNo");
                        String hotelId = list.get(i).get("hotel_id");
                        Log.d("saito", reservationNo);

                        HotelApiTask task = new HotelApiTask(getApplicationContext(), webView);
                        task.setCallback(new HotelApiTask.ResultCallback() {
                            @Override
                            public void onResult(String action, String data) {
                                super.onResult(action, data);

                                // Each non-empty response is merged into stored reservations
                                // before the counter drops, so the last callback sends a list
                                // containing every update received.
                                if (data != "" && data != null) {
                                    prefs.updateReservation(data);
                                }

                                pendingRequests--;
                                // Uses <= 0 so the notify still fires if the counter has been
                                // lowered past zero, for example by a home-button request
                                // finishing in the same period.
                                if (pendingRequests <= 0) {
                                    // Posted through handler so loadUrl runs on the UI thread; the
                                    // list is read from prefs at run time, not captured here.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String ret = prefs.getAllReservationsJson();
                                            String script = "javascript:notifyBookingList('" + AddressHelper.escapeScriptString(ret) + "')";
                                            webView.loadUrl(script);
                                        }
                                    });
                                }

                            }
                        });
                        // Hyphens are removed from the stored number before it is sent as the
                        // request argument.
                        reservationNo = reservationNo.replace("-", "");
                        reservationNo.substring(reservationNo.length() - 4);
                        task.execute("getReservationInfo", reservationNo, hotelId);
                    }

                    Handler loadWait = new Handler();
                    // The spinner is closed after 500 ms whether or not the requests have
                    // finished; the list update arrives later through notifyBookingList.
                    loadWait.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            loading = false;
                        }
                    }, 500);
                }
            }
        });

        //Homeボタン
        Button home = (Button) findViewById(R.id.buttonHome);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaving through Home ends any unsaved language trial from input.html by
                // restoring savedLanguage and rebuilding the menu in that language.
                if (prefSaved == false) {
                    prefSaved = true;
                    prefs.setLanguageCode(savedLanguage);
                    rebuildPopupMenu();
                }

                // Users on the first run or without a stored name get the welcome page, everyone
                // else the home page, both in the current language folder.
                if (prefs.isFirstFlag() || prefs.getUserName() == null) {
                    switch (prefs.getLanguageCode()) {
                        case LANG_JA:
                            //日本語
                            webView.loadUrl("file:///android_asset/html/jp/welcome.html");
                            break;
                        case LANG_ZH:
                            //中国語
                            webView.loadUrl("file:///android_asset/html/cn/welcome.html");
                            break;
                        case LANG_EN:
                            //英語
                            webView.loadUrl("file:///android_asset/html/en/welcome.html");
                            break;
                    }
                } else {
                    switch (prefs.getLanguageCode()) {
                        case LANG_JA:
                            //日本語
                            webView.loadUrl("file:///android_asset/html/jp/home.html");
                            break;
                        case LANG_ZH:
                            //中国語
                            webView.loadUrl("file:///android_asset/html/cn/home.html");
                            break;
                        case LANG_EN:
                            //英語
                            webView.loadUrl("file:///android_asset/html/en/home.html");
                            break;
                    }
                }
                // Set after loadUrl, which only starts loading, so onPageFinished for the new page
                // still sees true and clears the history.
                clearHistoryOnLoad = true;
                List<HashMap<String, String>> list = prefs.getReservationSummaries();
                pendingRequests = list.size();
                // Reservations are refreshed in the background here too, but these callbacks only
                // update prefs and decrement the counter; they never push a list to the page.
                for(int i = 0; i < list.size(); i++) {
                    String reservationNo = list.get(i).get("ResvNo");
                    String hotelId = list.get(i).get("hotel_id");
                    Log.d("saito", reservationNo);

                    HotelApiTask task = new HotelApiTask(getApplicationContext(), webView);
                    task.setCallback(new HotelApiTask.ResultCallback() {
                        @Override
                        public void onResult(String action, String data) {
                            super.onResult(action, data);

                            if (data != "" && data != null) {
                                prefs.updateReservation(data);
                            }
                            pendingRequests--;

                        }
                    });
                    reservationNo = reservationNo.replace("-","");
                    reservationNo.substring(reservationNo.length() - 4);
                    task.execute("getReservationInfo", reservationNo, hotelId);
                }
            }
        });
        // Simulated click that loads the first page and starts the background refresh once
        // initViews has wired everything.
        home.callOnClick();
    }

    /**
     * Rebuilds the popup for the current language code; each item restores an unsaved language
     * first so the page it loads and the rebuilt menu both use savedLanguage.
     */
    private void rebuildPopupMenu() {

        // Only drops the old references; callers dismiss the visible popup themselves before
        // rebuilding.
        if (menuPopup != null) {
            menuView = null;
            menuPopup = null;
        }

        switch (prefs.getLanguageCode()) {
            case LANG_JA:
                //日本語
                menuView = getLayoutInflater().inflate(R.layout.popup_menu, null);
                break;
            case LANG_ZH:
                //中国語
                menuView = getLayoutInflater().inflate(R.layout.popup_menu_cn, null);
                break;
            case LANG_EN:
                //英語
                menuView = getLayoutInflater().inflate(R.layout.popup_menu_en, null);
                break;
        }


        menuPopup = new PopupWindow(webView);
        // Both dimensions wrap the inflated menu content.
        menuPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setContentView(menuView);

        //個人情報
        ConstraintLayout btn_profile = (ConstraintLayout) menuView.findViewById(R.id.menu_profile);
        btn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Restoring before getAssetBaseUrl makes the target page open in the saved
                // language, not the one being tried on input.html.
                if (prefSaved == false) {
                    prefs.setLanguageCode(savedLanguage);
                }
                webView.loadUrl(getAssetBaseUrl() + "input.html");
                Button btn = (Button) findViewById(R.id.buttonMenu);
                btn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_menu_w));
                menuPopup.dismiss();

                // Rebuild comes after dismiss so the old popup is closed before its references are
                // replaced.
                if (prefSaved == false) {
                    prefSaved = true;
                    rebuildPopupMenu();
                }
            }
        });

        //宿泊履歴
        ConstraintLayout btn_history = (ConstraintLayout) menuView.findViewById(R.id.menu_history);
        btn_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (prefSaved == false) {
                    prefs.setLanguageCode(savedLanguage);
                }
                webView.loadUrl(getAssetBaseUrl() + "lodging_history.html");
                Button btn = (Button) findViewById(R.id.buttonMenu);
                btn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_menu_w));
                menuPopup.dismiss();

                if (prefSaved == false) {
                    prefSaved = true;
                    rebuildPopupMenu();
                }
            }
        });

        //ご利用ガイド
        ConstraintLayout btn_guide = (ConstraintLayout) menuView.findViewById(R.id.menu_guide);
        btn_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (prefSaved == false) {
                    prefs.setLanguageCode(savedLanguage);
                }
                webView.loadUrl(getAssetBaseUrl() + "guide.html");
                Button btn = (Button) findViewById(R.id.buttonMenu);
                btn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_menu_w));
                menuPopup.dismiss();

                if (prefSaved == false) {
                    prefSaved = true;
                    rebuildPopupMenu();
                }
            }
        });

        //オープンソースライセンス
        ConstraintLayout btn_qa = (ConstraintLayout) menuView.findViewById(R.id.menu_qa);
        btn_qa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (prefSaved == false) {
                    prefs.setLanguageCode(savedLanguage);
                }
                webView.loadUrl(getAssetBaseUrl() + "license_android.html");
                Button btn = (Button) findViewById(R.id.buttonMenu);
                btn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_menu_w));
                menuPopup.dismiss();

                if (prefSaved == false) {
                    prefSaved = true;
                    rebuildPopupMenu();
                }
            }
        });

        //ご利用条件
        ConstraintLayout btn_termsofpolicy = (ConstraintLayout) menuView.findViewById(R.id.menu_termsofpolicy);
        btn_termsofpolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (prefSaved == false) {
                    prefs.setLanguageCode(savedLanguage);
                }
                webView.loadUrl(getAssetBaseUrl() + "policy.html");
                Button btn = (Button) findViewById(R.id.buttonMenu);
                btn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_menu_w));
                menuPopup.dismiss();

                if (prefSaved == false) {
                    prefSaved = true;
                    rebuildPopupMenu();
                }
            }
        });

        //プライバシーポリシー
        ConstraintLayout btn_privacy = (ConstraintLayout) menuView.findViewById(R.id.menu_privacypolicy);
        btn_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (prefSaved == false) {
                    prefs.setLanguageCode(savedLanguage);
                }
                webView.loadUrl(getAssetBaseUrl() + "privacy.html");
                Button btn = (Button) findViewById(R.id.buttonMenu);
                btn.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.icon_menu_w));
                menuPopup.dismiss();

                if (prefSaved == false) {
                    prefSaved = true;
                    rebuildPopupMenu();
                }
            }
        });
    }

    /**
     * Three cases: no adapter means nothing to do; a disabled adapter triggers the system enable
     * prompt with request code 2, which onActivityResult does not handle; an enabled adapter leads
     * to a coarse-location request, which Android requires for Bluetooth LE scanning from version
     * 6.
     */
    private void checkBluetoothPermission(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        } else if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 2);
        } else {
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
                        1
                );
            }
        }
    }

    /**
     * Called every second by the location poll and by requestHotelListGPS; without fine location
     * it prompts at most once per reset of locationPermissionAsked and returns, otherwise it
     * registers this activity for both providers at 1000 ms and 50 m minimums.
     */
    private void startLocationUpdates() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (locationPermissionAsked == false) {
                locationPermissionAsked = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
            }
            return;
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 50, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 50, this);

    }

    /**
     * Stops the one-second poll and unregisters the listener; the poll would otherwise keep
     * re-registering after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //ロケーション監視終了
        locationHandler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(this);
    }

    /**
     * Flags the pause for onResume and stops any mobile-key scan while the activity is not in
     * front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
        if (mobileKeySet != null) {
            mobileKeySet.stopScanning();
        }
    }

    /**
     * Network is re-checked only on a real return from the background, using the page currently
     * shown, and the key helper is refreshed if it was created.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (wasPaused) {
            if(isNetworkConnected() == false) {
                showOfflineDialog(webView.getUrl());
            }
            if (mobileKeySet != null) {
                mobileKeySet.refreshOpeningTrigger();
            }
        }
        wasPaused = false;
    }

    /**
     * Connected only when an active network exists and reports isConnected(); no active network
     * counts as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null) ? activeNetwork.isConnected() : false;
    }

    /**
     * Pages named in the condition are usable offline and get no dialog; any other URL, for
     * example one containing "hotel_1.html", shows the localized dialog and loads home.html.
     * Because home.html is in the list, the onPageStarted check for that load does not show the
     * dialog again.
     */
    private void showOfflineDialog(String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        String posBtn = "";
        if(url.indexOf("home.html") < 0 && url.indexOf("welcome.html") < 0 && url.indexOf("input.html") < 0
                && url.indexOf("guide.html") < 0 && url.indexOf("license_android.html") < 0 && url.indexOf("policy.html") < 0
                && url.indexOf("privacy.html") < 0 && url.indexOf("reservation_list.html") < 0 && url.indexOf("reservation_input_complete_3.html") < 0
                && url.indexOf("unlock.html") < 0) {
            switch (prefs.getLanguageCode()) {
                case LANG_JA:
                    //日本語
                    builder.setTitle("インターネット接続なし");
                    builder.setMessage("オフラインではご使用になれません。\nオンライン状態にしてからご使用ください。");
                    posBtn = "ホームに戻る";
                    break;
                case LANG_ZH:
                    //中国語
                    builder.setTitle("未连接互联网");
                    builder.setMessage("该应用程序无法离线使用。\n使用前请确保手机链接到互联网。");
                    posBtn = "返回首页";
                    break;
                case LANG_EN:
                    //英語
                    builder.setTitle("No Internet connection");
                    builder.setMessage("This application cannot be used offline.\nPlease make sure your phone is connected to the Internet before use");
                    posBtn = "Return to home";
                    break;
            }
            // The button only logs; tapping it dismisses the dialog by default.
            builder.setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("AlertDialog", "Positive which :" + which);
                }
            });

            // ダイアログの作成と表示
            builder.show();
            // Home is loaded immediately, not when the user taps the button.
            webView.loadUrl(getAssetBaseUrl() + "home.html");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the coordinates are kept; accuracy and provider are dropped, and a later fix from
        // either provider overwrites the earlier one.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Online only: when the endpoint is not set up or the device token or UDID is missing, and no
     * endpoint id is stored, it asks the hotel API for setDeviceID and, once that returns, starts
     * endpoint setup if it is still incomplete; with a stored endpoint id it does nothing.
     */
    private void registerDeviceIfNeeded() {
        if (isNetworkConnected() == true) {
            try {
                if (!mobileKeys.isEndpointSetupComplete()
                        || prefs.getDeviceToken() == ""
                        || prefs.getDeviceToken() == null
                        || prefs.getUdid() == null
                        || prefs.getUdid() == "") {
                    Log.d("maita1", "pref.getBackendEndpoitId():" + prefs.getStoredEndpointId());
                    if (prefs.getStoredEndpointId() == null) {
                        HotelApiTask task = new HotelApiTask(getApplicationContext(), null);
                        task.setCallback(new HotelApiTask.ResultCallback() {
                            @Override
                            public void onResult(String action, String data) {
                                super.onResult(action, data);
                                try {
                                    if (!mobileKeys.isEndpointSetupComplete()) {
                                        startEndpointSetup(null);
                                    }
                                } catch (MobileKeysException e) {
                                    Log.d("maita1", "error:" + e.getCauseMessage());
                                }

                            }
                        });
                        task.execute("setDeviceID");
                    }

                }
            } catch (MobileKeysException e) {
                Log.d("maita1", "error:" + e.getCauseMessage());
            }
        }
    }

    /**
     * Chains two SDK calls: applicationStartup must complete before endpointSetup is attempted
     * with the stored invitation code; failures are only logged, and callers here always pass
     * null, so the guard always passes.
     */
    private void startEndpointSetup(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            MobileKeys mobileKeys = app.getMobileKeys();
            // Logs only whether an invitation code is present, never its value.
            Log.d("maita1", "invitationCode:" + (prefs.getInvCode() != null ? "set" : "null"));
            mobileKeys.applicationStartup(new MobileKeysCallback() {
                @Override
                public void handleMobileKeysTransactionCompleted() {
                    // The application start up is now complete and endpoint setup attempt is started
                    MobileKeys mobileKeys = app.getMobileKeys();
                    mobileKeys.endpointSetup(new MobileKeysCallback() {
                        @Override
                        public void handleMobileKeysTransactionCompleted() {
                            Log.d("maita1", "Endpoint設定完了");
                        }

                        @Override
                        public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                        }
                    }, prefs.getInvCode());
                }

                @Override
                public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                    // Application start up was not successful
                    Log.d("maita1", "Endpoint設定失敗");
                    Log.d("maita1", e.getCauseMessage());
                }
            });
        }
    }

    @Override
    public void showReceivingDialog() {
        // A new dialog is built on every call, replacing the field, so callers rely on the loading
        // flag to avoid leaving an earlier one on screen.
        webProgressDialog = new ProgressDialog(this);
        webProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // prefs is recreated so the message follows the language code currently stored.
        prefs = new MobileKeyPreferences(getApplicationContext()); //言語設定
        switch (prefs.getLanguageCode()) {
            case LANG_JA:
                //日本語
                webProgressDialog.setMessage("          　処理中…");
                break;
            case LANG_ZH:
                //中国語
                webProgressDialog.setMessage("       　正在处理中…");
                break;
            case LANG_EN:
                //英語
                webProgressDialog.setMessage("       　processing...");
                break;
        }

        // Not cancelable, so only dismissProgressDialog closes it, from onPageFinished or the
        // refresh timer.
        webProgressDialog.setCancelable(false);
        webProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // ProgressDialogが存在すれば解除
        if (webProgressDialog != null) {
            webProgressDialog.dismiss();
            webProgressDialog = null;
        }
    }

    /**
     * Base folder for asset pages in the current language; any unknown code falls back to the jp
     * folder set first.
     */
    private String getAssetBaseUrl() {
        String url = "file:///android_asset/html/jp/";
        switch (prefs.getLanguageCode()) {
            case LANG_JA:
                //日本語
                url = "file:///android_asset/html/jp/";
                break;
            case LANG_ZH:
                //中国語
                url = "file:///android_asset/html/cn/";
                break;
            case LANG_EN:
                //英語
                url = "file:///android_asset/html/en/";
                break;
        }
        return url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks WebView history first; with no history left, for example after the home page
        // cleared it, the default handling applies.
        if(keyCode == event.KEYCODE_BACK&&webView.canGoBack()){
            webView.goBack();
            return true;}
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 and 200 are the request codes of activities started for a result; code 200 is the
        // QRCodeReaderActivity launched after check-in, and code 2 from checkBluetoothPermission
        // falls through unhandled.
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    // This URL has no language folder, unlike the other home loads.
                    webView.loadUrl("file:///android_asset/html/home.html");
                }
                if (resultCode == RESULT_CANCELED) {
                    webView.loadUrl("javascript:closeDialog()");
                }
                break;
            case 200:
                if (resultCode == RESULT_OK) {

                    // On success the returned number is wrapped in the same minimal status-0
                    // envelope used elsewhere and merged with checkout set to "false"; the number
                    // is inserted as-is into the JSON text.
                    String resvNo = data.getStringExtra("ResvNo");
                    String json = "{\"data\": {\"ResvNo\": \"" + resvNo + "\"," + "\"checkout\": \"false\"},\"status\": \"0\",\"api\": \"\"}";
                    prefs.updateReservation(json);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    String posBtn = "";
                    // prefs is recreated before reading the language, as in showReceivingDialog.
                    prefs = new MobileKeyPreferences(getApplicationContext()); //言語設定
                    switch (prefs.getLanguageCode()) {
                        case LANG_JA:
                            //日本語
                            builder.setTitle("QRコードの照合に失敗");
                            builder.setMessage("QRコードの照合に失敗しました。");
                            posBtn = "戻る";
                            break;
                        case LANG_ZH:
                            //中国語
                            builder.setTitle("Invalid QRCode");
                            builder.setMessage("Invalid QRCode.");
                            posBtn = "Return";
                            break;
                        case LANG_EN:
                            //英語
                            builder.setTitle("Invalid QRCode");
                            builder.setMessage("Invalid QRCode.");
                            posBtn = "Return";
                            break;
                    }
                    builder.setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("AlertDialog", "Positive which :" + which);
                        }
                    });

                    // ダイアログの作成と表示
                    builder.show();
                }
                break;
        }
    }

    /**
     * Works in two steps: the command name is mapped to an index, then the index selects the
     * handler; an unknown name leaves -1, matches no case, and only notifyResult runs. Apart from
     * skip and a rejected reservation number, which return early, every path ends with
     * notifyResult(command, ret), and ret is set only by commands 1, 6 and 8.
     */
    private void handleAppCommand(String[] param) {

        String command = param[0];
        int idxCommand = -1;
        switch (command) {
            case "skip":
                idxCommand = 0;
                break;
            case "registUser":
                idxCommand = 1;
                break;
            case "requestUser":
                idxCommand = 2;
                break;
            case "requestAddrSub":
                idxCommand = 3;
                break;
            case "requestAddr":
                // Indexes are not in declaration order (requestAddr is 23, requestReserveInfo is
                // 11), so keep this map and the second switch in step when adding a command.
                idxCommand = 23;
                break;
            case "requestRegion":
                idxCommand = 4;
                break;
            case "requestRegionSub":
                idxCommand = 5;
                break;
            case "registUserName":
                idxCommand = 6;
                break;
            case "requestUserName":
                idxCommand = 7;
                break;
            case "registUserPhone":
                idxCommand = 8;
                break;
            case "requestUserPhone":
                idxCommand = 9;
                break;
            case "requestBookingCount":
                idxCommand = 10;
                break;
            case "requestBookingList":
                idxCommand = 12;
                break;
            case "getLodgingHistory":
                idxCommand = 13;
                break;
            case "registReserveNumber":
                idxCommand = 14;
                break;
            case "requestCheckInCount":
                idxCommand = 15;
                break;
            case "requestCheckInList":
                idxCommand = 16;
                break;
            case "initReservationInput":
                idxCommand = 24;
                break;
            case "registCheckIn":
                idxCommand = 17;
                break;
            case "signCheckIn":
                idxCommand = 18;
                break;
            case "checkout":
                idxCommand = 19;
                break;
            case "requestMobileKeyList":
                idxCommand = 20;
                break;
            case "setReturnLabel":
                idxCommand = 21;
                break;
            case "showRoomCard":
                idxCommand = 22;
                break;
            case "requestHotelList":
                idxCommand = 26;
                break;
            case "requestSearchHotelScreen":
                idxCommand = 25;
                break;
            case "requestHotelListGPS":
                idxCommand = 27;
                break;
            case "requestHotelListName":
                idxCommand = 28;
                break;
            case "requestReservationSite":
                idxCommand = 29;
                break;
            case "requestReserveInfo":
                idxCommand = 11;
                break;
            case "setLanguege":
                idxCommand = 30;
                break;
        }

        String ret = "";

        switch (idxCommand) {
            //初回ログイン/SKIP
            case 0:
                // Skip ends any unsaved language trial first, so home opens in the restored
                // language; the early return means no notifyResult is sent.
                if (prefSaved == false) {
                    prefSaved = true;
                    prefs.setLanguageCode(savedLanguage);
                    rebuildPopupMenu();
                }


                switch (prefs.getLanguageCode()) {
                    case LANG_JA:
                        //日本語
                        webView.loadUrl("file:///android_asset/html/jp/home.html");
                        break;
                    case LANG_ZH:
                        //中国語
                        webView.loadUrl("file:///android_asset/html/cn/home.html");
                        break;
                    case LANG_EN:
                        //英語
                        webView.loadUrl("file:///android_asset/html/en/home.html");
                        break;
                }
                return;
            //ユーザー情報登録
            case 1:
                AddressHelper helper_1 = new AddressHelper(webView, prefs);
                String firstName = "";
                String lastName = "";
                String phone = "";
                String country = "";
                String city = "";
                String middleName = "";
                try {
                    // Names and the optional middle name are URL-decoded, while phone, country and
                    // city are passed undecoded; a literal "null" middle name becomes empty. Any
                    // missing argument or bad encoding leaves every field empty, because
                    // middleName is assigned last and keeps "" if anything before it fails.
                    firstName = URLDecoder.decode(param[1], "UTF8").toString();
                    lastName = URLDecoder.decode(param[2], "UTF8").toString();
                    phone = param[3];
                    country = param[4];
                    city = param[5];
                    middleName = param[6].equals("null") ? "" : URLDecoder.decode(param[6], "UTF8").toString();
                } catch (Exception e) {
                    firstName = "";
                    lastName = "";
                    phone = "";
                    country = "";
                    city = "";
                }
                ret = helper_1.resolveInput(firstName, lastName, phone, country, city, middleName);

                // An empty result is taken as a successful save, so the language chosen on
                // input.html is kept instead of being restored on navigation.
                if (ret == "") prefSaved = true;

                break;
            //ユーザー住所情報取得
            case 2:
                AddressHelper helper_2 = new AddressHelper(webView, prefs);
                // With an unsaved language trial pending, the user info is sent through
                // sendUserInfo with the current flag; otherwise notifyUserInfo is used. The
                // country list then follows through notifyAddr.
                if (prefSaved == false) {
                    helper_2.sendUserInfo(prefSaved);
                } else {
                    helper_2.notifyUserInfo();
                }
                //国リスト取得
                String json_2 = buildCountryListJson();
                String script = "javascript:notifyAddr('" + json_2 + "')";
                webView.loadUrl(script);
                break;
            //ユーザー住所情報取得(サブ)
            case 3:
                String countryId = "";
                try {
                    countryId = URLDecoder.decode(param[1], "UTF8").toString();
                } catch (Exception e) {
                }
                // Countries other than id "85" get an empty "data" object instead of a list.
                String json_3 = "{\"data\":{}}";
                if (countryId.equals("85")) {
                    //日本の場合
                    json_3 = buildPrefectureListJson();
                }
                String script_3 = "javascript:notifyAddrSub('" + json_3 + "')";
                webView.loadUrl(script_3);
                break;
            //地域情報取得
            case 4:
                HotelApiTask task_1 = new HotelApiTask(getApplicationContext(), webView);
                task_1.setCallback(new HotelApiTask.ResultCallback() {
                    @Override
                    public void onResult(String action, String data) {
                        super.onResult(action, data);
                        lastResult = data;
                        // UIスレッドで直接webViewに触れるように
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String javascript = "";
                                // The response is forwarded only when the action is getRegion;
                                // otherwise an empty javascript URL is loaded.
                                if (action.equals("getRegion")) {
                                    javascript = "javascript:notifyRegion('" + AddressHelper.escapeScriptString(lastResult) + "')";
                                }

                                webView.loadUrl(javascript);
                            }
                        });
                    }
                });
                task_1.execute("getRegion");
                break;
            //地域情報取得(サブ)
            case 5:
                String regionId = "";
                try {
                    regionId = URLDecoder.decode(param[1], "UTF8").toString();
                } catch (Exception e) {
                }
                HotelApiTask task_2 = new HotelApiTask(getApplicationContext(), webView);
                task_2.setCallback(new HotelApiTask.ResultCallback() {
                    @Override
                    public void onResult(String action, String data) {
                        super.onResult(action, data);
                        lastResult = data;
                        // UIスレッドで直接webViewに触れるように
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String javascript = "javascript:notifyRegionSub('" + AddressHelper.escapeScriptString(lastResult) + "')";
                                webView.loadUrl(javascript);
                            }
                        });
                    }
                });
                task_2.execute("getRegionSub", regionId);
                break;
            //お名前登録
            case 6:
                NameBridge bridge_1 = new NameBridge(webView, prefs);
                // Only last is reset when decoding fails, so a failure on the second argument
                // still passes the decoded surname with an empty first name; the middle name is
                // always empty here.
                String last = "";
                String first = "";
                try {
                    last = URLDecoder.decode(param[1], "UTF8").toString();
                    first = URLDecoder.decode(param[2], "UTF8").toString();
                } catch (Exception e) {
                    last = "";
                }
                ret = bridge_1.validateName(last, "", first);
                break;
            //ユーザー名取得
            case 7:
                NameBridge bridge_2 = new NameBridge(webView, prefs);
                bridge_2.showUserName();
                break;
            //お電話番号登録
            case 8:
                PhoneBridge bridge_3 = new PhoneBridge(webView, prefs);
                ret = bridge_3.validatePhone(param[1]);
                break;
            //お電話番号取得
            case 9:
                PhoneBridge bridge_4 = new PhoneBridge(webView, prefs);
                bridge_4.showUserPhone();
                break;
            //予約数
            case 10:
                String script_10;
                // -1 tells the page no user is registered, 0 means no reservations or a list that
                // could not be read, otherwise the count, for example 3 reservations send
                // notifyBookingCount(3).
                if (prefs.getUserName() == null) {
                    script_10 = "javascript:notifyBookingCount(-1)";
                } else {
                    List<HashMap<String, Object>> list = prefs.getReservationList();
                    script_10 = "javascript:notifyBookingCount(0)";
                    try {
                        if (list.size() != 0) {
                            script_10 = "javascript:notifyBookingCount(" + list.size() + ")";
                        }
                    } catch (Exception e) {
                    }
                }
                webView.loadUrl(script_10);
                break;
            //予約情報
            case 11:
                String reservationNo = "";
                try {
                    reservationNo = URLDecoder.decode(param[1], "UTF8").toString();
                } catch (Exception e) {
                }

                // "[]" is sent when no stored reservation has this ResvNo; the first match is
                // serialized with Gson and the loop stops.
                String json_11 = "[]";
                List<HashMap<String, Object>> list_3 = prefs.getReservations(true);
                for (int i = 0; list_3 != null && i < list_3.size(); i++) {
                    if (!list_3.get(i).get("ResvNo").equals(reservationNo)) continue;
                    json_11 = new Gson().toJson(list_3.get(i));
                    // Offline, remote image URLs are replaced with a bundled placeholder path
                    // relative to the page's folder so the card still renders.
                    if (isNetworkConnected() == false) {
                        //画像URLを直接指定
                        try {
                            JSONObject json_11_1 = null;
                            json_11_1 = new JSONObject(json_11);
                            json_11_1.put("image_url", "img/noimage.png");
                            json_11_1.put("mark_image_url", "img/noimage.png");
                            json_11 = json_11_1.toString();
                        } catch (JSONException e) {
                        }
                    }
                    break;
                }
                String script_11 = "javascript:notifyReserveInfo('" + AddressHelper.escapeScriptString(json_11) + "')";
                webView.loadUrl(script_11);
                break;
            //予約一覧情報
            case 12:
                // Same offline placeholder substitution as requestReserveInfo, applied to every
                // entry in "data"; a parse error leaves the unmodified JSON.
                String json_12 = prefs.getAllReservationsJson();
                if (isNetworkConnected() == false) {
                    //画像URLを直接指定
                    try {
                        JSONObject json_12_1 = null;
                        json_12_1 = new JSONObject(json_12);
                        for (int i = 0; i < json_12_1.getJSONArray("data").length(); i++) {
                            JSONObject json_12_2 = json_12_1.getJSONArray("data").getJSONObject(i);
                            json_12_2.put("image_url", "img/noimage.png");
                            json_12_2.put("mark_image_url", "img/noimage.png");
                        }
                        json_12 = json_12_1.toString();
                    } catch (JSONException e) {
                    }
                }
                String script_12 = "javascript:notifyBookingList('" + AddressHelper.escapeScriptString(json_12) + "')";
                webView.loadUrl(script_12);
                break;
            //予約履歴
            case 13:
                // Lodging history sends the active-reservation JSON, with the same offline image
                // substitution.
                String json_13 = prefs.getActiveReservationsJson();
                if (isNetworkConnected() == false) {
                    //画像URLを直接指定
                    try {
                        JSONObject json_13_1 = null;
                        json_13_1 = new JSONObject(json_13);
                        for (int i = 0; i < json_13_1.getJSONArray("data").length(); i++) {
                            JSONObject json_13_2 = json_13_1.getJSONArray("data").getJSONObject(i);
                            json_13_2.put("image_url", "img/noimage.png");
                            json_13_2.put("mark_image_url", "img/noimage.png");
                        }
                        json_13 = json_13_1.toString();
                    } catch (JSONException e) {
                    }
                }
                String script_13 = "javascript:notifyLodgingHistoryList('" + AddressHelper.escapeScriptString(json_13) + "')";
                webView.loadUrl(script_13);
                break;
            //予約番号登録
            case 14:
                String resvNumber = "";
                String hotelId = "";
                try {
                    resvNumber = URLDecoder.decode(param[1], "UTF8").toString();
                    hotelId = URLDecoder.decode(param[2], "UTF8").toString();
                    hotelInfo = URLDecoder.decode(param[3], "UTF8").toString();
                } catch (Exception e) {
                }
                // The number must be exactly four ASCII letters or digits. Length is checked first
                // to pick the message: "AB-1" has length 4 and fails the pattern, so it gets the
                // alphanumeric message, while "ABC12" gets the four-character message. Either way
                // the command returns without notifyResult.
                boolean valid = resvNumber.matches("^[a-zA-Z0-9]+$");

                if ((valid == false) || (resvNumber.length() != 4)) {
                    String posBtn2 = "";
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    if (resvNumber.length() == 4) {
                        switch (prefs.getLanguageCode()) {
                            case LANG_JA:
                                //日本語
                                builder.setTitle("入力エラー");
                                builder.setMessage("予約番号は半角英数で入力して下さい");
                                posBtn2 = "はい";
                                break;
                            case LANG_ZH:
                                //中国語
                                builder.setTitle("错误");
                                builder.setMessage("请输入正确的预订号码");
                                posBtn2 = "yes";
                                break;
                            case LANG_EN:
                                //英語
                                builder.setTitle("Error");
                                builder.setMessage("Please enter your Reservation No. correctly");
                                posBtn2 = "yes";
                                break;
                        }
                    } else {
                        switch (prefs.getLanguageCode()) {
                            case LANG_JA:
                                //日本語
                                builder.setTitle("入力エラー");
                                builder.setMessage("予約番号は4桁の半角英数字（ハイフンを除く）で入力して下さい");
                                posBtn2 = "はい";
                                break;
                            case LANG_ZH:
                                //中国語
                                builder.setTitle("错误");
                                builder.setMessage("请输入4位预订号码(仅限字母和数字)");
                                posBtn2 = "yes";
                                break;
                            case LANG_EN:
                                //英語
                                builder.setTitle("Error");
                                builder.setMessage("Please enter the reservation number with 4 digits alphanumeric characters(without hyphens)");
                                posBtn2 = "yes";
                                break;
                        }
                    }
                    builder.setPositiveButton(posBtn2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("AlertDialog", "Positive which :" + which);
                        }
                    });

                    // ダイアログの作成と表示
                    builder.show();
                    return;
                }
                try {
                    String bookingPhone = "";
                    bookingPhone = URLDecoder.decode(param[4], "UTF8").toString();
                    final String savePhone = URLDecoder.decode(param[5], "UTF8").toString();

                    // The booking phone is stored before the request and, when param[5] is
                    // "false", the earlier phone is written back in the callback; any other value
                    // keeps the booking phone.
                    String savedPhone = prefs.getUserPhoneNumber();
                    prefs.setUserPhoneNumber(bookingPhone);

                    HotelApiTask task_14 = new HotelApiTask(getApplicationContext(), webView);
                    task_14.setCallback(new HotelApiTask.ResultCallback() {
                        @Override
                        public void onResult(String action, String data) {
                            super.onResult(action, data);

                            if (savePhone.equals("false")) prefs.setUserPhoneNumber(savedPhone);

                            // A response containing "{}" anywhere counts as not found. A found
                            // reservation is saved with the hotelInfo current at callback time,
                            // then patched with checkout "true" through the minimal envelope.
                            if (data != "" && data != null && data.contains("{}") == false) {
                                prefs.saveReservation(data, hotelInfo);
                                lastResult = data;
                                DATA_reservation res = new Gson().fromJson(data, DATA_reservation.class);
                                String resvNoTemp = res.data.get("ResvNo").toString();
                                String forUpdate = "{\"data\": {\"ResvNo\": \"" + resvNoTemp + "\"," + "\"checkout\": \"true\"},\"status\": \"0\",\"api\": \"\"}";
                                prefs.updateReservation(forUpdate);
                            } else {
                                lastResult = "not_found";
                            }

                            // UIスレッドで直接webViewに触れるように
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    String javascript = "javascript:notifyReserveNumber('" + AddressHelper.escapeScriptString(lastResult) + "')";
                                    webView.loadUrl(javascript);
                                }
                            });
                        }
                    });
                    task_14.execute("getReservationInfo", resvNumber, hotelId);
                } catch (Exception e) {
                }
                break;
            //チェックイン件数
            case 15:
                // CheckInBridge does its own loading and notifying; this case only hands it the
                // activity, WebView and prefs.
                CheckInBridge checkinBridge_1 = new CheckInBridge(this, webView, prefs);
                checkinBridge_1.loadCheckInCount(getApplicationContext());
                break;
            //チェックイン一覧
            case 16:
                // Starts the asynchronous refresh, which later pushes notifyBookingList, while the
                // list below is built at once from what prefs already hold.
                refreshButton.performClick();

                String ret2 = prefs.getReservationsJson(true);

                String script_16 = "javascript:notifyCheckInList('" + AddressHelper.escapeScriptString(ret2) + "')";
                // An empty result or an empty "data" array sends the user to the not-found page in
                // the current language instead of notifying the list.
                if (ret2 != "" && !ret2.equals("{\"data\":[]}")) {
                    webView.loadUrl(script_16);
                } else {
                    switch (prefs.getLanguageCode()) {
                        case LANG_JA:
                            //日本語
                            webView.loadUrl("file:///android_asset/html/jp/reservation_not_found.html");
                            break;
                        case LANG_ZH:
                            //中国語
                            webView.loadUrl("file:///android_asset/html/cn/reservation_not_found.html");
                            break;
                        case LANG_EN:
                            //英語
                            webView.loadUrl("file:///android_asset/html/en/reservation_not_found.html");
                            break;
                    }
                }
                break;
            //チェックイン
            case 17:
                try {
                    String resvNo_17 = URLDecoder.decode(param[1], "UTF8").toString();

                    List<HashMap<String, Object>> reservationList_17 = prefs.getReservations(true);
                    // If no stored reservation matches, "[]" makes the JSONObject constructor
                    // throw, the outer catch swallows it, and only notifyResult reaches the page.
                    String targetJson_17 = "[]";
                    for (int i = 0; i < reservationList_17.size(); i++) {
                        String rNo = reservationList_17.get(i).get("ResvNo").toString();

                        if (rNo.equals(resvNo_17)) {
                            targetJson_17 = new Gson().toJson(reservationList_17.get(i));
                            break;
                        }

                    }
                    JSONObject checkInObj = new JSONObject(targetJson_17);

                    // Dispatches on the stored check-in state, accepting both the "0" and "0.0"
                    // text forms: state 0 asks the server for current status; state 1 asks again
                    // and may open the QR reader; state 2 reports completion; an unpaid state 1 or
                    // 2 sends '99'.
                    if (checkInObj.get("ChkInResp").equals("0.0") || checkInObj.get("ChkInResp").equals("0")) {
                        HotelApiTask taskChk = new HotelApiTask(getApplicationContext(), webView);
                        taskChk.setCallback(new HotelApiTask.ResultCallback() {
                            @Override
                            public void onResult(String action, String data) {
                                super.onResult(action, data);
                                String ret3 = "";
                                // A status-0 response updates roomNumber and resvNo, which
                                // createQRCode uses, and is merged into prefs; a non-zero status
                                // sends "0" and an empty response "not_found".
                                if (data != "" && data != null) {
                                    DATA_reservation res = new Gson().fromJson(data, DATA_reservation.class);
                                    int stat = res.status;
                                    if (stat == 0) {
                                        ret3 = res.data.get("ChkInResp").toString();
                                        roomNumber = res.data.get("Room").toString();
                                        resvNo = res.data.get("ResvNo").toString();
                                        prefs.updateReservation(data);
                                    } else {
                                        Log.d("saito", "registCheckIn : ng - status:" + stat);
                                        ret3 = "0";
                                    }
                                } else {
                                    ret3 = "not_found";
                                }

                                lastResult = ret3;
                                // UIスレッドで直接webViewに触れるように
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String javascript = "javascript:notifyRegistCheckIn('" + AddressHelper.escapeScriptString(lastResult) + "')";
                                        webView.loadUrl(javascript);
                                    }
                                });
                            }
                        });
                        taskChk.execute("getCheckinStatus", resvNo_17, "");

                    } else if (checkInObj.get("ChkInResp").equals("1.0") || checkInObj.get("ChkInResp").equals("1")) {
                        if (!checkInObj.get("PayStatus").equals("0.0") && !checkInObj.get("PayStatus").toString().equals("0.0")) {
                            HotelApiTask taskChk = new HotelApiTask(getApplicationContext(), webView);
                            taskChk.setCallback(new HotelApiTask.ResultCallback() {
                                @Override
                                public void onResult(String action, String data) {
                                    super.onResult(action, data);
                                    String ret3 = "";
                                    if (data != "" && data != null) {

                                        DATA_reservation res = new Gson().fromJson(data, DATA_reservation.class);
                                        int stat = res.status;
                                        if (stat == 0) {
                                            ret3 = res.data.get("ChkInResp").toString();
                                            roomNumber = res.data.get("Room").toString();
                                            resvNo = res.data.get("ResvNo").toString();
                                            prefs.updateReservation(data);
                                        } else {
                                            Log.d("saito", "registCheckIn : ng - status:" + stat);
                                            ret3 = "0";
                                        }
                                    } else {
                                        // With an empty response, data becomes "", Gson returns
                                        // null for it, and the key lookup below fails inside the
                                        // catch, so no reader opens.
                                        data = "";
                                        ret3 = "not_found";
                                    }

                                    lastResult = ret3;
                                    // UIスレッドで直接webViewに触れるように
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String javascript = "javascript:notifyRegistCheckIn('" + AddressHelper.escapeScriptString(lastResult) + "')";
                                            webView.loadUrl(javascript);
                                        }
                                    });
                                    MobileKeys mobileKeys = app.getMobileKeys();
                                    try {
                                        DATA_reservation res = new Gson().fromJson(data, DATA_reservation.class);

                                        List<HashMap<String, String>> summaries = prefs.getReservationSummaries();
                                        List<MobileKey> issuedKeys = mobileKeys.listMobileKeys();
                                        // The first issued key whose card number starts with this
                                        // ResvNo (before the first comma) opens
                                        // QRCodeReaderActivity with request code 200; hotel_id
                                        // comes from the last summary with the same number,
                                        // because the inner loop does not stop at a match.
                                        for(MobileKey mKey:issuedKeys) {
                                            String cardNum = mKey.getCardNumber();
                                            String[] params = cardNum.split(",");
                                            if(params[0].equals(res.data.get("ResvNo")) == false) continue;

                                            Intent intent = new Intent(getApplicationContext(), QRCodeReaderActivity.class);
                                            intent.putExtra("ResvNo", params[0]);

                                            String id2 = "";
                                            for(int i = 0; i < summaries.size(); i++) {
                                                String resvNo2 = summaries.get(i).get("ResvNo");
                                                Log.d("saito", resvNo2);
                                                if (resvNo2.equals(params[0])) {
                                                    id2 = summaries.get(i).get("hotel_id");
                                                }

                                            }
                                            intent.putExtra("hotel_id", id2);
                                            Log.d("QRCodeReaderActivity", "QRCodeReaderActivity:startActivityForResult");
                                            startActivityForResult(intent, 200);

                                            break;
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                            taskChk.execute("getCheckinStatus", resvNo_17, "");


                        } else {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:notifyRegistCheckIn('99')");
                                }
                            });
                        }
                    } else if (checkInObj.get("ChkInResp").equals("2.0") || checkInObj.get("ChkInResp").equals("2")) {
                        if (!checkInObj.get("PayStatus").equals("0.0") && !checkInObj.get("PayStatus").toString().equals("0.0")) {
                            //チェックイン完了
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Completion is sent as a JavaScript object literal, not a
                                    // quoted string, with movelocation "100" for the page to act
                                    // on.
                                    String javascript = "javascript:notifyRegistCheckIn({\"data\":{\"ResvNo\": \"" + resvNo_17 + "\",\"movelocation\": \"100\"},\"status\": \"0\",\"api\": \"\"})";
                                    webView.loadUrl(javascript);
                                }
                            });
                        } else {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl("javascript:notifyRegistCheckIn('99')");
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
                break;
            //アプリからのサイン
            case 18:
                String resvNo_18 = "";
                String sign = "";
                try {
                    // Like the paid check-in path, but the signature from the page is sent as the
                    // third argument and no stored check-in state is consulted first.
                    resvNo_18 = URLDecoder.decode(param[1], "UTF8").toString();
                    sign = URLDecoder.decode(param[2], "UTF8").toString();

                } catch (Exception e) {
                }
                HotelApiTask task_18 = new HotelApiTask(getApplicationContext(), webView);
                task_18.setCallback(new HotelApiTask.ResultCallback() {
                    @Override
                    public void onResult(String action, String data) {
                        super.onResult(action, data);
                        String ret2 = "";
                        if (data != "" && data != null) {
                            DATA_reservation res = new Gson().fromJson(data, DATA_reservation.class);
                            int stat = res.status;
                            if (stat == 0) {
                                ret2 = res.data.get("ChkInResp").toString();
                                roomNumber = res.data.get("Room").toString();
                                resvNo = res.data.get("ResvNo").toString();
                                prefs.updateReservation(data);
                            } else {
                                Log.d("saito", "registCheckIn : ng - status:" + stat);
                                ret2 = "0";
                            }
                        } else {
                            // Emptying data makes the later Gson parse return null, so the key
                            // search below ends in the catch, which logs the message.
                            data = "";
                            ret2 = "not_found";
                        }
                        lastResult = ret2;
                        // UIスレッドで直接webViewに触れるように
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String javascript = "javascript:notifyRegistCheckIn('" + AddressHelper.escapeScriptString(lastResult) + "')";
                                webView.loadUrl(javascript);
                            }
                        });

                        MobileKeys mobileKeys = app.getMobileKeys();
                        try {
                            DATA_reservation res = new Gson().fromJson(data, DATA_reservation.class);

                            List<HashMap<String, String>> summaries = prefs.getReservationSummaries();
                            List<MobileKey> issuedKeys = mobileKeys.listMobileKeys();
                            for(MobileKey mKey:issuedKeys) {
                                String cardNum = mKey.getCardNumber();
                                String[] params = cardNum.split(",");
                                if(params[0].equals(res.data.get("ResvNo")) == false) continue;

                                Intent intent = new Intent(getApplicationContext(), QRCodeReaderActivity.class);
                                intent.putExtra("ResvNo", params[0]);

                                String id2 = "";
                                for(int i = 0; i < summaries.size(); i++) {
                                    String resvNo2 = summaries.get(i).get("ResvNo");
                                    Log.d("saito", resvNo2);
                                    if (resvNo2.equals(params[0])) {
                                        id2 = summaries.get(i).get("hotel_id");
                                    }

                                }
                                intent.putExtra("hotel_id", id2);
                                startActivityForResult(intent, 200);

                                break;
                            }
                        } catch (Exception e) {
                            Log.d("QRCodeReaderActivity", e.getMessage());
                        }
                    }
                });
                task_18.execute("getCheckinStatus", resvNo_18, sign);
                break;
            //チェックアウト
            case 19:
                // Arguments are used without URL decoding and stored in fields, so the callback's
                // checkout patch uses resvNo as it stands when the response arrives.
                resvNo = param[1];
                roomNumber = param[2];
                checkoutHotelId = param[3];
                HotelApiTask task_19 = new HotelApiTask(getApplicationContext(), webView);
                task_19.setCallback(new HotelApiTask.ResultCallback() {
                    @Override
                    public void onResult(String action, String data) {
                        super.onResult(action, data);

                        DATA_reservation res = new Gson().fromJson(data, DATA_reservation.class);
                        // ChkOutResp "0.0" leads to the front-desk page, "1.0" to the card page,
                        // and any other value to checkout_complete_go.html, all in the current
                        // language folder.
                        String code = res.data.get("ChkOutResp").toString();
                        if (code.equals("0.0")) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(getAssetBaseUrl() + "checkout_complete_front.html");
                                }
                            });
                        } else if (code.equals("1.0")) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(getAssetBaseUrl() + "checkout_complete_card.html");
                                }
                            });
                        } else {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(getAssetBaseUrl() + "checkout_complete_go.html");
                                }
                            });
                        }

                        // The stored reservation is marked checkout "true" whichever completion
                        // page was chosen.
                        String forUpdate = "{\"data\": {\"ResvNo\": \"" + resvNo + "\"," + "\"checkout\": \"true\"},\"status\": \"0\",\"api\": \"\"}";
                        prefs.updateReservation(forUpdate);
                    }
                });
                task_19.execute("setCheckInStatus", resvNo, roomNumber, checkoutHotelId);
                break;
            //マイキーリスト
            case 20:
                // Device registration runs asynchronously, so the key list built next reflects
                // keys already issued, not those from a setup started here.
                registerDeviceIfNeeded();
                mobileKeys = app.getMobileKeys();
                String json_20 = prefs.listActiveReservationsJson(mobileKeys);

                if (isNetworkConnected() == false) {
                    //画像URLを直接指定
                    try {
                        JSONObject json_20_1 = null;
                        json_20_1 = new JSONObject(json_20);
                        for (int i = 0; i < json_20_1.getJSONArray("data").length(); i++) {
                            JSONObject json_20_2 = json_20_1.getJSONArray("data").getJSONObject(i);
                            json_20_2.put("image_url", "img/noimage.png");
                            json_20_2.put("mark_image_url", "img/noimage.png");
                        }
                        json_20 = json_20_1.toString();
                    } catch (JSONException e) {
                    }
                }
                //有効期限の日時表記を整形
                try {
                    // Expiry stamps drop the literal "+09:00" and turn every "T" into a space, so
                    // "yyyy-MM-ddTHH:mm:ss+09:00" becomes "yyyy-MM-dd HH:mm:ss"; other offsets
                    // stay. A missing ExpDateFrom or ExpDateTo aborts the loop and discards every
                    // edit, since json_20 is reassigned only at the end.
                    JSONObject json_20_1 = null;
                    json_20_1 = new JSONObject(json_20);
                    for (int i = 0; i < json_20_1.getJSONArray("data").length(); i++) {
                        JSONObject json_20_2 = json_20_1.getJSONArray("data").getJSONObject(i);
                        String fromDate = json_20_2.getString("ExpDateFrom");
                        String toDate = json_20_2.getString("ExpDateTo");
                        fromDate = fromDate.replace("+09:00", "");
                        fromDate = fromDate.replace("T", " ");
                        toDate = toDate.replace("+09:00", "");
                        toDate = toDate.replace("T", " ");
                        json_20_2.put("ExpDateFrom", fromDate);
                        json_20_2.put("ExpDateTo", toDate);
                    }
                    json_20 = json_20_1.toString();
                } catch (JSONException e) {
                }
                String script_20 = "javascript:notifyMobileKeyList('" + AddressHelper.escapeScriptString(json_20) + "')";
                webView.loadUrl(script_20);
                break;
            //戻りボタンラベル変更
            case 21:
                try {
                    String returnLabel = URLDecoder.decode(param[1], "UTF8").toString();
                    //ラベルの最大表示領域を13文字に制限
                    if (returnLabel.length() > 14) {
                        returnLabel = returnLabel.substring(0, 13) + "...";
                    }

                    TextView returnLabelView = (TextView) findViewById(R.id.returnLabel);
                    returnLabelView.setGravity(Gravity.CENTER);
                    returnLabelView.setText(returnLabel);
                    // Index advances before the store, so starting from 0 the labels land in slots
                    // 1, 2, 0, 1 and so on.
                    returnLabelIndex++;
                    if (returnLabelIndex > 2) returnLabelIndex = 0;
                    returnLabels[returnLabelIndex] = returnLabel;
                } catch (Exception e) {

                }
                break;
            //MobileKey画面
            case 22:
                // Devices without Bluetooth get no message; with Bluetooth off a localized dialog
                // asks the user to turn it on.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    // Bluetoothサポートしている場合の処理
                    //Bluetoothが有効かどうか確認
                    if (bluetoothAdapter.isEnabled()) {
                        // The first call creates the key helper with the application context;
                        // later calls restart its scan.
                        if (mobileKeySet == null) {
                            mobileKeySet = new MobileKeySetActivity(getApplication());
                        } else {
                            mobileKeySet.startScanning();
                        }
                    } else {
                        //BluetoothがOFFの場合の処理
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        String posBtn = "";
                        prefs = new MobileKeyPreferences(getApplicationContext()); //言語設定
                        switch (prefs.getLanguageCode()) {
                            case LANG_JA:
                                //日本語
                                builder.setTitle("Bluetooth");
                                builder.setMessage("Bluetoothがoffのため、使用できません。Bluetoothをonにしてください。");
                                posBtn = "はい";
                                break;
                            case LANG_ZH:
                                //中国語
                                builder.setTitle("Bluetooth");
                                builder.setMessage("由于蓝牙未启动，您无法执行开锁操作。请打开蓝牙功能。");
                                posBtn = "yes";
                                break;
                            case LANG_EN:
                                //英語
                                builder.setTitle("Bluetooth");
                                builder.setMessage("You can't open the door because Bluetooth is off. please turn on the Bluetooth.");
                                posBtn = "yes";
                                break;
                        }
                        builder.setPositiveButton(posBtn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("AlertDialog", "Positive which :" + which);
                            }
                        });

                        // ダイアログの作成と表示
                        builder.show();
                    }
                }


                break;
            //住所取得
            case 23:
                HotelApiTask task_23 = new HotelApiTask(getApplicationContext(), webView);
                task_23.setCallback(new HotelApiTask.ResultCallback() {
                    @Override
                    public void onResult(String action, String data) {
                        lastResult = data;
                        // The address response is pushed to notifyAddr on the UI thread through a
                        // lambda; unlike the other callbacks this one does not call
                        // super.onResult.
                        webView.post(() -> webView.loadUrl("javascript:notifyAddr('" + AddressHelper.escapeScriptString(lastResult) + "')"));
                    }
                });
                task_23.execute("getAddr");
                break;
            //予約入力画面
            case 24:
                String userPhone_24 = prefs.getUserPhoneNumber();
                // The stored phone is inserted into the script without escaping, inside single
                // quotes.
                String script_24 = "javascript:initReservationInput('" + userPhone_24 + "')";
                webView.loadUrl(script_24);
                break;
            //ホテル検索画面
            case 25:
                HotelApiTask task_25_1 = new HotelApiTask(getApplicationContext(), webView);
                task_25_1.setCallback(new HotelApiTask.ResultCallback() {
                    @Override
                    public void onResult(String action, String data) {
                        super.onResult(action, data);
                        hotelInfo = data;

                        // UIスレッドで直接webViewに触れるように
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String javascript = "javascript:notifyHotelList('" + AddressHelper.escapeScriptString(hotelInfo) + "')";
                                webView.loadUrl(javascript);
                            }
                        });
                    }
                });
                // The search screen starts with the hotel list for the fixed region pair "04" and
                // "04101" and, in parallel, the region list; the two answers can arrive in either
                // order.
                task_25_1.execute("getHotelList", "04", "04101");

                //地域情報取得
                HotelApiTask task_25_2 = new HotelApiTask(getApplicationContext(), webView);
                task_25_2.setCallback(new HotelApiTask.ResultCallback() {
                    @Override
                    public void onResult(String action, String data) {
                        super.onResult(action, data);
                        lastResult = data;
                        // UIスレッドで直接webViewに触れるように
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String javascript = "";
                                javascript = "javascript:notifyRegion('" + AddressHelper.escapeScriptString(lastResult) + "')";
                                webView.loadUrl(javascript);
                            }
                        });
                    }
                });
                task_25_2.execute("getRegion");
                break;
            //ホテルリスト
            case 26:
                // The same pair is the fallback when an argument is missing or cannot be decoded;
                // if only the second fails, the decoded region is kept with the default
                // sub-region.
                String region = "04";
                String regionSub = "04101";
                try {
                    region = URLDecoder.decode(param[1], "UTF8").toString();
                    regionSub = URLDecoder.decode(param[2], "UTF8").toString();
                } catch (Exception e) {
                }
                HotelApiTask task_26 = new HotelApiTask(getApplicationContext(), webView);
                task_26.setCallback(new HotelApiTask.ResultCallback() {
                    @Override
                    public void onResult(String action, String data) {
                        super.onResult(action, data);
                        lastResult = data;
                        // UIスレッドで直接webViewに触れるように
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String javascript = "";
                                javascript = "javascript:notifyHotelList('" + AddressHelper.escapeScriptString(lastResult) + "')";
                                webView.loadUrl(javascript);
                            }
                        });
                    }
                });
                task_26.execute("getHotelList", region, regionSub);
                break;
            //現在地情報取得
            case 27:
                // Resetting the flag allows one new permission prompt; registration done here
                // delivers no fix in time for this request, which uses the coordinates already
                // held.
                locationPermissionAsked = false;
                startLocationUpdates();

                // Search radius defaults to "1" when the argument is absent or undecodable, and is
                // passed as text with the coordinates converted by string concatenation.
                String distance = "1";
                try {
                    distance = URLDecoder.decode(param[1], "UTF8").toString();
                } catch (Exception e) {
                }
                HotelApiTask task_27 = new HotelApiTask(getApplicationContext(), webView);
                task_27.setCallback(new HotelApiTask.ResultCallback() {
                    @Override
                    public void onResult(String action, String data) {
                        super.onResult(action, data);
                        lastResult = data;
                        // UIスレッドで直接webViewに触れるように
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String javascript = "";
                                javascript = "javascript:notifyHotelList('" + AddressHelper.escapeScriptString(lastResult) + "')";
                                webView.loadUrl(javascript);
                            }
                        });
                    }
                });
                task_27.execute("getHotelListGPS", distance, "" + latitude, "" + longitude);
                break;
            //ホテル名検索結果
            case 28:
                String hotelName_28 = "";
                try {
                    hotelName_28 = URLDecoder.decode(param[1], "UTF8").toString();
                } catch (Exception e) {
                }
                HotelApiTask task_28 = new HotelApiTask(getApplicationContext(), webView);
                task_28.setCallback(new HotelApiTask.ResultCallback() {
                    @Override
                    public void onResult(String action, String data) {
                        super.onResult(action, data);
                        lastResult = data;
                        // UIスレッドで直接webViewに触れるように
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String javascript = "";
                                javascript = "javascript:notifyHotelList('" + AddressHelper.escapeScriptString(lastResult) + "')";
                                webView.loadUrl(javascript);
                            }
                        });
                    }
                });
                task_28.execute("getHotelListName", hotelName_28);
                break;
            //予約サイト取得
            case 29:
                String siteHotelId = "";
                try {
                    siteHotelId = URLDecoder.decode(param[1], "UTF8").toString();
                } catch (Exception e) {
                }
                HotelApiTask task_29 = new HotelApiTask(getApplicationContext(), webView);
                task_29.setCallback(new HotelApiTask.ResultCallback() {
                    @Override
                    public void onResult(String action, String data) {
                        super.onResult(action, data);
                        lastResult = data;
                        // Saved for shouldOverrideUrlLoading, which consults it for every later
                        // http link until another site list replaces it.
                        reservationSiteJson = data;
                        // UIスレッドで直接webViewに触れるように
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                String javascript = "";
                                javascript = "javascript:notifyReservationSite('" + AddressHelper.escapeScriptString(lastResult) + "')";
                                webView.loadUrl(javascript);
                            }
                        });
                    }
                });
                task_29.execute("getReservationSite", siteHotelId);
                break;

            //言語設定
            case 30:
                try {
                    // The first language change made on input.html remembers the language in force
                    // and marks the change unsaved; further changes leave savedLanguage alone. A
                    // non-numeric argument fails in parseInt and leaves the stored language
                    // unchanged.
                    if (webView.getUrl().indexOf("input.html") >= 0 && prefSaved) {
                        prefSaved = false;
                        savedLanguage = prefs.getLanguageCode();
                    }
                    String strLang = URLDecoder.decode(param[1], "UTF8").toString();
                    int idxLang = Integer.parseInt(strLang);
                    prefs.setLanguageCode(idxLang);
                    rebuildPopupMenu();
                } catch (Exception e) {
                }
                break;
        }

        // Sent after every command that did not return early; the command name is inserted
        // unescaped and ret is empty unless commands 1, 6 or 8 set it.
        String script_all = "javascript:notifyResult('" + param[0] + "','" + ret + "')";
        webView.loadUrl(script_all);
    }
}
