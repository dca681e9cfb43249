// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// ScanConfiguration, what the reader scan looks for (lock service codes) and the opening triggers it
// runs. It holds the settings; there is no radio here, so no service UUID is derived from a code.
package com.assaabloy.mobilekeys.api.ble;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ScanConfiguration {

    private final RootOpeningTrigger rootOpeningTrigger;
    private final ScanMode scanMode;
    private final Map<Integer, UUID> lockServiceCodeUuids = new LinkedHashMap<>();
    private final ReaderConnectionParams readerConnectionParams = new ReaderConnectionParams();
    private final ReaderScanningParams readerScanningParams = new ReaderScanningParams();

    private ScanConfiguration(Builder builder) {
        rootOpeningTrigger = new RootOpeningTrigger(builder.openingTriggers);
        scanMode = builder.scanMode;
        setLockServiceCodes(builder.lockServiceCode);
    }

    public RootOpeningTrigger getRootOpeningTrigger() {
        return rootOpeningTrigger;
    }

    /** Replaces the lock service codes the scan looks for. */
    public void setLockServiceCodes(int... lockServiceCodes) {
        lockServiceCodeUuids.clear();
        for (int code : lockServiceCodes) {
            lockServiceCodeUuids.put(code, null);
        }
    }

    public Map<Integer, UUID> lockServiceCodeUuids() {
        return new LinkedHashMap<>(lockServiceCodeUuids);
    }

    /** No vendor data is configured. */
    public List<byte[]> getDefaultAdvertisementVendorData() {
        return new ArrayList<>();
    }

    public ReaderConnectionParams getReaderConnectionParams() {
        return readerConnectionParams;
    }

    public ReaderScanningParams getReaderScanningParams() {
        return readerScanningParams;
    }

    public RssiSensitivity rssiSensitivity() {
        return RssiSensitivity.NORMAL;
    }

    public ScanMode scanMode() {
        return scanMode;
    }

    public static class Builder {
        private final OpeningTrigger[] openingTriggers;
        private final int lockServiceCode;
        private ScanMode scanMode;

        public Builder(OpeningTrigger[] openingTriggers, int lockServiceCode) {
            this.openingTriggers = openingTriggers;
            this.lockServiceCode = lockServiceCode;
        }

        public Builder setScanMode(ScanMode scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public ScanConfiguration build() {
            return new ScanConfiguration(this);
        }
    }
}
