// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.ApplicationProperty: a property the application reports at endpoint setup.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

public class ApplicationProperty {

    private final EndpointApiProperty property;
    private final String value;

    public ApplicationProperty(EndpointApiProperty property, String value) {
        this.property = property;
        this.value = value;
    }

    public EndpointApiProperty getProperty() {
        return property;
    }

    public String getValue() {
        return value;
    }
}
