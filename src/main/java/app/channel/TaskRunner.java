package app.channel;

/**
 * Runs work off the caller's thread.
 */
public interface TaskRunner {

    void execute(Runnable task);
}
