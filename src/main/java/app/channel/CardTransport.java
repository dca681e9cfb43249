package app.channel;

/**
 * Where the emulated secure element's files are kept between sessions.
 */
public interface CardTransport {

    /** The stored files and key, to start a session with. */
    AuthData load();

    /** Stores the files if they differ from the stored ones; true if they did. */
    boolean updateIfChanged(byte[][] files);

    /** Removes the stored files. */
    void clear();
}
