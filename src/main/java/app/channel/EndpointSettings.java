package app.channel;

/**
 * The settings an EndpointInfoReader is given with its session.
 */
public interface EndpointSettings {
}
