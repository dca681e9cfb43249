/*
 * Builds the property map reported during endpoint setup. The secure element's type, issuer id and
 * SSD diversification data go in first, then each application property in argument order.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

import java.util.EnumMap;
import java.util.Map;

/**
 * The properties endpoint setup reports: the secure element's, then the application's.
 */
public final class ApiPropertyBuilder {

    private ApiPropertyBuilder() {
    }

    public static Map<EndpointApiProperty, String> build(SecureElementProvider provider,
                                                         ApplicationProperty... appProperties) {
        // An EnumMap iterates in the order the keys are declared in EndpointApiProperty, not in
        // the order they were put.
        Map<EndpointApiProperty, String> properties = new EnumMap<>(EndpointApiProperty.class);
        SecureElementService store = provider.getSecureElementService();
        // The type is the only entry added without a null check.
        properties.put(EndpointApiProperty.SECURE_ELEMENT_TYPE, store.getSecureElementType().name());
        putIfPresent(properties, EndpointApiProperty.SECURE_ELEMENT_ISSUER_ID, store.getIssuerId());
        putIfPresent(properties, EndpointApiProperty.SSD_DIVERSIFICATION_DATA, store.getSsdDiversificationData());
        // A null varargs array adds nothing; application properties are put last, so one whose key
        // repeats a secure element key overwrites that value.
        if (appProperties != null) {
            for (ApplicationProperty property : appProperties) {
                putIfPresent(properties, property.getProperty(), property.getValue());
            }
        }
        return properties;
    }

    private static void putIfPresent(Map<EndpointApiProperty, String> properties, EndpointApiProperty key, String value) {
        // A null value leaves the key absent instead of mapping it to null.
        if (value != null) {
            properties.put(key, value);
        }
    }
}
