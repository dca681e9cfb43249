/*
 * Pins down what each telemetry event class carries by comparing getCode, getValues and
 * getNumericValues with maps built from alternating key and value arguments. It covers key revoke
 * and update, start, the setup steps with and without an error code, personalization failure with
 * and without an exception, and successful and failed unlocks.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TelemetryEventTest {

    /**
     * Even indexes are keys and odd indexes are values; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException, and a repeated key keeps the later value.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        final Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * The maps are compared with equals, so a missing or extra key fails, and so does a boxed type
     * mismatch: Integer 3 is not equal to Long 3L.
     */
    private static void check(Event event, Event.EventType code, Map<String, ?> values, Map<String, ?> numbers) {
        assertEquals(code, event.getCode());
        assertEquals(values, event.getValues());
        assertEquals(numbers, event.getNumericValues());
    }

    @Test
    public void eachEventCarriesItsTypeValuesAndCounts() {
        // A revoke counts -1 under "Key count" in the numeric values, while StartedEvent puts its
        // key count into the plain values.
        check(new KeyRevokedEvent(), Event.EventType.KEY_REVOKED, map(), map("Key count", -1));
        check(new KeyUpdatedEvent(), Event.EventType.KEY_UPDATED, map(), map());
        check(new StartedEvent(3), Event.EventType.STARTED, map("Key count", 3), map());
        // Without an error code, "Status" is the integer 0; with one, as in the next check, it is
        // the code's name.
        check(new SetupInitEvent(200), Event.EventType.SETUP_INIT, map("HTTP status", 200, "Status", 0), map());
        check(new SetupInitEvent(500, InternalErrorCode.SERVER_ERROR), Event.EventType.SETUP_INIT,
                map("HTTP status", 500, "Status", "SERVER_ERROR"), map());
        check(new SetupCdmEvent(201), Event.EventType.SETUP_CDM, map("HTTP status", 201, "Status", 0), map());
        check(new SetupCdmEvent(404, InternalErrorCode.SERVER_NOT_FOUND), Event.EventType.SETUP_CDM,
                map("HTTP status", 404, "Status", "SERVER_NOT_FOUND"), map());
        // The step number chooses the type: 1 gives SETUP_AKE_1, 2 gives SETUP_AKE_2, and 3 gives
        // SETUP_AKE_OVERFLOW.
        check(new SetupAkeEvent(400, 1), Event.EventType.SETUP_AKE_1, map("HTTP status", 400, "Status", 0), map());
        check(new SetupAkeEvent(401, 2, InternalErrorCode.SERVER_UNAUTHORIZED), Event.EventType.SETUP_AKE_2,
                map("HTTP status", 401, "Status", "SERVER_UNAUTHORIZED"), map());
        assertEquals(Event.EventType.SETUP_AKE_OVERFLOW, new SetupAkeEvent(500, 3).getCode());

        final PersonalizationFailedEvent failed =
                new PersonalizationFailedEvent(new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR));
        assertEquals(Event.EventType.PERSONALIZATION_FAILED, failed.getCode());
        assertEquals("SECURE_ELEMENT_ERROR", failed.getValues().get("Status"));
        // "Details" holds text that names the exception's class; with a null exception, both
        // "Status" and "Details" are empty strings and the failure count is still 1.
        assertTrue(((String) failed.getValues().get("Details")).contains("ApiException"));
        assertEquals(map("Personalization failed count", 1), failed.getNumericValues());
        check(new PersonalizationFailedEvent(null), Event.EventType.PERSONALIZATION_FAILED,
                map("Status", "", "Details", ""), map("Personalization failed count", 1));

        // Values keep their argument types: RSSI stays an Integer, while the seconds and rate
        // figures stay Long.
        check(new UnlockEvent(OpeningType.TAP, -60, 4L, "ok", 100L, 10L, 300L), Event.EventType.UNLOCK,
                map("Opening type", "TAP", "RSSI", -60, "Seconds scanning", 4L, "Details", "ok",
                        "RSSI rate average", 100L, "RSSI rate standard deviation", 10L, "RSSI rate max delay", 300L),
                map("Successful unlock count", 1));
        // Enums are stored by name, and the tenth argument, 3600L, goes under "Time since last
        // successful opening".
        check(new UnlockFailedEvent(OpeningType.MOTION, -80, UnlockFailedEvent.UnlockError.TIMED_OUT,
                        ErrorPhases.Phase.APDU_EXCHANGE, 9L, "late", 120L, 20L, 400L, 3600L),
                Event.EventType.UNLOCK_FAILED,
                map("Opening type", "MOTION", "RSSI", -80, "Error", "TIMED_OUT", "Seconds scanning", 9L,
                        "Error phase", "APDU_EXCHANGE", "Details", "late", "Time since last successful opening", 3600L,
                        "RSSI rate average", 120L, "RSSI rate standard deviation", 20L, "RSSI rate max delay", 400L),
                map("Failed unlock count", 1));
    }
}
