/*
 * Maps invitation-code environment names and server identifiers to credential service entries and
 * their base URLs. Both lookups scan the constants and throw IllegalArgumentException when nothing
 * matches, so they never return null.
 */
package app.channel;

import com.assaabloy.mobilekeys.common.invitation.InvitationCode;

/**
 * The credential service environments and their base URLs (each ends with '/').
 */
public enum EnvironmentResolver {
    PRODUCTION(InvitationCode.PRODUCTION, "https://credentials.example/");

    private final String environment;
    private final String baseUrl;

    EnvironmentResolver(String environment, String baseUrl) {
        this.environment = environment;
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public static EnvironmentResolver fromEnvironment(String environment) {
        for (EnvironmentResolver resolver : values()) {
            // The match is exact and case-sensitive.
            if (resolver.environment.equals(environment)) {
                return resolver;
            }
        }
        throw new IllegalArgumentException("Unknown environment: " + environment);
    }

    /** The environment a server (its base URL or its name) belongs to. */
    public static EnvironmentResolver fromServer(String server) {
        for (EnvironmentResolver resolver : values()) {
            // A server matches by its exact base URL or by the constant's name. A base URL without
            // its trailing '/' matches neither, so it throws.
            if (resolver.baseUrl.equals(server) || resolver.name().equals(server)) {
                return resolver;
            }
        }
        throw new IllegalArgumentException("Unknown server: " + server);
    }
}
