package app.channel;

/**
 * Where endpoint setup finds the application's description and saves the endpoint id it got.
 */
public interface EndpointRegistry extends EndpointSettings {

    String getConfiguration();

    void saveEndpointId(String endpointId, long timeMillis);
}
