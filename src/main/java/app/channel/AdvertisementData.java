/*
 * Immutable holder for the three values read from one advertisement: the service UUID, the reader
 * configuration and the name. The constructor sets them once, and the getters only read them back.
 */
package app.channel;

import java.util.UUID;

/**
 * What AdvertisementParser read from one advertisement.
 */
public class AdvertisementData {

    private final UUID serviceUuid;
    private final ReaderConfig readerConfig;
    private final String name;

    public AdvertisementData(UUID serviceUuid, ReaderConfig readerConfig, String name) {
        this.serviceUuid = serviceUuid;
        this.readerConfig = readerConfig;
        this.name = name;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public ReaderConfig getReaderConfig() {
        return readerConfig;
    }

    public String getName() {
        return name;
    }
}
