/*
 * Telemetry event contract: a type code, general values and numeric counts. EventType converts to
 * and from its constant name.
 */
package app.channel;

import java.util.Map;

/**
 * A telemetry event: its type, its values and the counts it adds.
 */
public interface Event {

    Map<String, ? extends Number> getNumericValues();

    Map<String, Object> getValues();

    EventType getCode();

    enum EventType {
        KEY_REVOKED,
        KEY_UPDATED,
        PERSONALIZATION_FAILED,
        SETUP_AKE_OVERFLOW,
        SETUP_AKE_1,
        SETUP_AKE_2,
        SETUP_CDM,
        SETUP_INIT,
        STARTED,
        UNLOCK,
        UNLOCK_FAILED;

        public String getName() {
            return name();
        }

        /**
         * The name must match a constant exactly, so fromName(getName()) round-trips. An unknown
         * name throws IllegalArgumentException, and a null name throws NullPointerException.
         */
        public static EventType fromName(String name) {
            return Enum.valueOf(EventType.class, name);
        }
    }
}
