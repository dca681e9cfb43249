package app.channel;

/**
 * The settings a readback reads the endpoint with.
 */
public interface SyncStatus extends EndpointSettings {
}
