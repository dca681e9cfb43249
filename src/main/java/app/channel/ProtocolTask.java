package app.channel;

/**
 * One conversation with the credential server, run to its end.
 */
public interface ProtocolTask {

    SetupResult execute();
}
