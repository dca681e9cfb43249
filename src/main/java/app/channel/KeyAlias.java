package app.channel;

/**
 * The names of the keys KeyStorage keeps in the Android keystore.
 */
public enum KeyAlias {
    DEFAULT;

    /** The alias of that name, or the fallback when there is none. */
    public static KeyAlias of(String name, KeyAlias fallback) {
        for (KeyAlias alias : values()) {
            if (alias.name().equals(name)) {
                return alias;
            }
        }
        return fallback;
    }
}
