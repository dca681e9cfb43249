/*
 * Opens the site selection from the top menu and expects each site button to start the in-app
 * browser. It then inspects the first site's page and the result set by its home button.
 */
package jp.co.bribenia.mobeee.reservationsite;

import static jp.co.bribenia.mobeee.Screens.next;
import static jp.co.bribenia.mobeee.Screens.start;
import static jp.co.bribenia.mobeee.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.bribenia.mobeee.R;
import jp.co.bribenia.mobeee.TopMenuActivity;

/** Reservation sites: every site button opens the reservation page in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class ReservationSiteTest {

    @Test
    public void siteButtonsOpenTheReservationPage() throws Exception {
        TopMenuActivity top = start(TopMenuActivity.class);
        top.findViewById(R.id.reservation).performClick();
        ReservationSiteSelectActivity sites = next(top, ReservationSiteSelectActivity.class);
        int[] buttons = {R.id.site1, R.id.site2, R.id.site3, R.id.site4, R.id.site5, R.id.site6};
        // The loop runs from index 1, covering site2 to site6, so site1 is tapped last and its
        // page can be inspected.
        for (int i = 1; i < buttons.length; i++) {
            sites.findViewById(buttons[i]).performClick();
            next(sites, WebReservationActivity.class);
        }
        sites.findViewById(R.id.site1).performClick();
        WebReservationActivity page = next(sites, WebReservationActivity.class);
        assertEquals("予約サイト", ((TextView) page.findViewById(R.id.headerText)).getText().toString());
        WebView web = page.findViewById(R.id.reservationSite);
        // The page loads after the screen starts, so the last loaded URL is polled.
        waitFor(() -> "https://203.0.113.10/ci/user/plan_search/".equals(shadowOf(web).getLastLoadedUrl()));

        page.findViewById(R.id.homeButton).performClick();
        // The home button finishes with RESULT_CANCELED while still putting ResultValue 1 in the
        // result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertEquals(1, shadowOf(page).getResultIntent().getIntExtra("ResultValue", 0));
    }
}
