package app.channel;

/**
 * What endpoint setup needs of the library: the secure element and the access token.
 */
public interface SecureElementProvider {

    SecureElementService getSecureElementService();

    TokenStore getTokenStore();

    interface TokenStore {

        String getAccessToken();

        void requestAccessToken();
    }
}
