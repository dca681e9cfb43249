// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty: the properties sent at endpoint setup.
package com.assaabloy.mobilekeys.endpointApi.dto;

public enum EndpointApiProperty {
    SECURE_ELEMENT_TYPE,
    SECURE_ELEMENT_ISSUER_ID,
    SSD_DIVERSIFICATION_DATA,
    APPLICATION_NAME,
    APPLICATION_VERSION
}
