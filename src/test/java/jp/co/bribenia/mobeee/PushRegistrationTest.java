/*
 * Registers the device with the hotel server the way start-up does, and stores its udid, its
 * endpoint and a stale token. It then fires the Firebase token refresh service. The test runs the
 * looper until the token API flag is set, then checks that the server's first device record and
 * the preferences both carry the fresh token.
 */
package jp.co.bribenia.mobeee;

import static jp.co.bribenia.mobeee.Screens.guest;
import static jp.co.bribenia.mobeee.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import example.hotelservice.HotelServer;
import jp.co.bribenia.mobeee.storage.MobileKeyPreferences;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Push: a refreshed token is registered for the device with the account service. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    /** The device as the start-up registers it with the hotel (set_device_id); returns its udid. */
    private static String device(String endpoint) throws Exception {
        // Posts the uuid and endpoint id as JSON; the reply's data.udid identifies the registered
        // device.
        Request request = new Request.Builder().url("https://18ky65hu5e.api.hotel-service.example/seosapi/set_device_id")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"uuid\":\"u-1\",\"endpoint_id\":\"" + endpoint + "\"}")).build();
        // try-with-resources closes the response, and with it its body.
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("data").get("udid").getAsString();
        }
    }

    /**
     * Creates the listener service and delivers one instance-id event, then gives the main looper
     * three seconds of time for the posted work.
     */
    private static void refresh() {
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void refreshedTokenIsRegisteredWithTheEndpoint() throws Exception {
        MobileKeyPreferences prefs = guest("YAMADA TARO", "09012345678");
        prefs.setUdid(device("EP-7"));
        prefs.setEndpointId("EP-7");
        // The stored token differs from the one Firebase reports, so the final assertion shows
        // that it was replaced.
        prefs.setDeviceToken("token-before-refresh");
        prefs.setTokenFlag(true);
        refresh();
        waitFor(prefs::getTokenApiFlag);
        String fresh = FirebaseInstanceId.getInstance().getToken();
        // guest() reset the server, so index 0 is the device this test registered.
        Map<String, String> device = HotelServer.devices().get(0);
        assertEquals(fresh, device.get("device_token"));
        assertEquals("EP-7", device.get("endpointid"));
        assertEquals(fresh, prefs.getDeviceToken());
    }
}
