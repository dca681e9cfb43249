/*
 * Telemetry event for a failed personalization that records the exception's stack trace as details
 * and its error code name as status, and reports a failure count of one.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;

public class PersonalizationFailedEvent extends TelemetryEvent {

    private static final String PERSONALIZATION_FAILED_COUNT_KEY = "Personalization failed count";
    private static final String STATUS_KEY = "Status";
    private static final String DETAILS_KEY = "Details";

    public PersonalizationFailedEvent(ApiException apiException) {
        // A null exception gives empty strings for both details and status instead of failing.
        super(
            Event.EventType.PERSONALIZATION_FAILED,
            new AbstractMap.SimpleEntry<>(DETAILS_KEY, stackTraceOf(apiException)),
            new AbstractMap.SimpleEntry<>(STATUS_KEY, apiException != null ? apiException.getErrorCode().name() : ""));
    }

    private static String stackTraceOf(Exception e) {
        if (e == null) {
            return "";
        }

        StringWriter sw = new StringWriter();
        // Prints the full trace, including any causes, into the in-memory writer.
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    @Override
    public Map<String, ? extends Number> getNumericValues() {
        // Always one, so each event instance stands for a single failure.
        return Collections.singletonMap(PERSONALIZATION_FAILED_COUNT_KEY, 1);
    }
}
