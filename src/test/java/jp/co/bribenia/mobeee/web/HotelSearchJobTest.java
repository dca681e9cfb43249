/*
 * Drives the hotel search commands against the local HotelServer, using WebJobBase's send and
 * await: each command leaves hotel_1.html as an "app:" URL, and the reply is read from the
 * recorded "javascript:" call. The tests cover searches by region, sub-region, name and position,
 * and the offline error. They also check that location permission is asked once and the listener
 * is released with the screen. Last, they show how the WebViewClient keeps or sends out
 * reservation-site links.
 */
package jp.co.bribenia.mobeee.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebViewClient;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Hotel search by region, sub-region, name and position, and the reservation sites' links. */
public class HotelSearchJobTest extends WebJobBase {

    /**
     * Sends a search command from hotel_1.html and returns the argument text of the
     * notifyHotelList call it causes.
     */
    private String hotels(String command) throws Exception {
        send("jp/hotel_1.html", command);
        return await("notifyHotelList");
    }

    @Test
    public void searchesHotelsByRegionNameAndPosition() throws Exception {
        // The search screen opens on a default list holding hotels 1001 and 1002 but not 1003.
        String kansai = hotels("requestSearchHotelScreen");
        assertTrue(kansai.contains("\"id\":\"1001\"") && kansai.contains("\"id\":\"1002\"") && !kansai.contains("\"id\":\"1003\""));
        // The same command also sends the region list, here checked for region 03 with both of its
        // names.
        assertTrue(await("notifyRegion").contains("{\"id\":\"03\",\"name\":\"関東\",\"name_en\":\"Kanto\"}"));
        send("jp/hotel_1.html", "requestRegion");
        assertTrue(await("notifyRegion").contains("\"id\":\"04\""));
        // Sub-regions are filtered by the region id: 04's two entries appear and 03101, from
        // another region, does not.
        send("jp/hotel_1.html", "requestRegionSub/04");
        String subs = await("notifyRegionSub");
        assertTrue(subs, subs.contains("\"id\":\"04101\"") && subs.contains("\"id\":\"04102\"") && !subs.contains("03101"));

        // The path carries the region id, then the sub-region id.
        String kyoto = hotels("requestHotelList/04/04102");
        assertTrue(kyoto, kyoto.contains("\"id\":\"1003\"") && !kyoto.contains("\"id\":\"1001\""));
        // The name is URL-encoded because it travels inside the "app:" URL.
        String byName = hotels("requestHotelListName/" + enc("銀座"));
        assertTrue(byName, byName.contains("\"id\":\"1004\"") && !byName.contains("\"id\":\"1001\""));

        // With no position known yet, a GPS search returns status 0 with an empty data list.
        assertEquals("'{\"status\":0,\"api\":\"get_hotel_list_gio\",\"data\":[]}'", hotels("requestHotelListGPS/5"));
        Location here = new Location("gps");
        here.setLatitude(34.6660);
        here.setLongitude(135.5010);
        // The activity is itself the location listener, so this hands it a position directly.
        activity.onLocationChanged(here);
        // With radius 1 around that point, only 1001 is returned and 1002 falls outside.
        String near = hotels("requestHotelListGPS/1");
        assertTrue(near, near.contains("\"id\":\"1001\"") && !near.contains("\"id\":\"1002\""));

        String sapporo = hotels("requestHotelList/01/01101");
        // This hotel's English name holds an apostrophe, which the loop below checks.
        assertTrue(sapporo, sapporo.contains("\"name_en\":\"Sapporo Traveller's Inn\""));
        // substring(28, length - 2) strips "javascript:notifyHotelList('" (11 + 15 + 2 = 28
        // characters) and the closing "')", so any quote left inside would end the script's string
        // early.
        for (String u : WebJobBase.Recorder.urls) {
            if (u.startsWith("javascript:notifyHotelList('")) assertFalse(u, u.substring(28, u.length() - 2).contains("'"));
        }

        // Offline, the region request ends in notifyNetworkError with an empty argument.
        offline();
        send("jp/hotel_1.html", "requestRegion");
        assertEquals("", await("notifyNetworkError"));
    }

    /** The position is watched while the screen lives; the permission is asked once, not every second. */
    @Test
    public void locationIsAskedOnceAndReleasedWithTheScreen() {
        // idleFor advances the main looper's clock, so work the activity repeats every second gets
        // to run.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        main.idleFor(Duration.ofSeconds(2));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The first request uses request code 1000.
        assertEquals(1000, asked.requestCode);
        main.idleFor(Duration.ofSeconds(3));
        // Three more seconds pass and the last request is still the same object, so the permission
        // was not asked again.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.idleFor(Duration.ofSeconds(2));
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Once permission is granted, the activity registers itself for location updates.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(activity));
        // Destroying the screen must remove the listener, leaving the list empty.
        controller.pause().stop().destroy();
        main.idleFor(Duration.ofSeconds(2));
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Asks the activity's WebViewClient as a clicked link would; true means the WebView does not
     * load the URL itself.
     */
    private boolean follow(String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, url);
    }

    /**
     * A link of a known site that contains a match pattern stays in the WebView unless it also contains
     * an unmatch pattern; an empty pattern rules nothing in or out. Other links go to the browser.
     */
    @Test
    public void siteLinksStayInsideByTheSitesRules() throws Exception {
        send("jp/hotel_1.html", "requestReservationSite/1001");
        // Site 1001's rules include the unmatch pattern reserve.example/pay.
        assertTrue(await("notifyReservationSite").contains("\"transition_pattern_unmatch\":\"reserve.example/pay\""));
        // A host of no known site goes out.
        assertTrue(follow("https://elsewhere.example/news"));
        // A match without the unmatch pattern stays in the WebView.
        assertFalse(follow("https://reserve.example/plan?site_id=21"));
        // The unmatch pattern inside the query is enough to send this link out, and a confirmation
        // dialog is shown first.
        assertTrue(follow("https://reserve.example/plan?next=reserve.example/pay&site_id=21"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming, then idling the looper, lets the app start the browser intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(browser.getAction())) browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://reserve.example/plan?next=reserve.example/pay&site_id=21", browser.getDataString());

        send("jp/hotel_1.html", "requestReservationSite/1003");
        // Site 1003 has an empty unmatch pattern, which excludes nothing.
        assertTrue(await("notifyReservationSite").contains("\"transition_pattern_unmatch\":\"\""));
        // Clearing the last dialog makes the null check below prove that no dialog appeared.
        ShadowAlertDialog.reset();
        assertFalse(follow("https://reserve.example/search?site_id=23"));
        // A link kept inside opens no dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(follow("https://elsewhere.example/?site_id=23"));
        // A link sent out shows the dialog whose message mentions an external site.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("外部サイト"));
    }
}
