/*
 * Runs a readback session for each mobile key that has a readback URL. syncReadbacks opens an
 * admin session on the secure element service, reads the endpoint id and key list, closes the
 * session, then passes both to processReadbacks. Any failure while reading ends the sync with only
 * a debug log, while a failure for one key is logged and the loop moves on.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.seos.access.Session;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadbackProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(ReadbackProcessor.class);

    private final SecureElementService store;
    private final ApiConfiguration configuration;
    private final EndpointSettings endpointSettings;

    public ReadbackProcessor(SecureElementService store, ApiConfiguration configuration, EndpointSettings endpointSettings) {
        this.store = store;
        this.configuration = configuration;
        this.endpointSettings = endpointSettings;
    }

    private void processReadbacks(String eid, List<MobileKey> keys) {
        for (MobileKey key : keys) {
            try {
                String uri = key.getReadbackURL();
                if (uri != null && uri.length() > 0) {
                    // A non-numeric eid makes Long.parseLong throw here, so every key with a URL
                    // fails and is logged.
                    ReadbackTask readbackTask = new ReadbackTask(
                            store, Long.parseLong(eid), key.getExternalId(),
                            key.getIdentifier().value());

                    readbackTask.runReadbackSession(uri);
                }
            }
            catch (Exception e) {
                LOG.debug("Readback failed for OID: " +
                        key.getIdentifier().value(), e);
            }
        }
    }

    /**
     * Synchronized, so concurrent callers on one instance run one sync at a time.
     */
    public synchronized void syncReadbacks() {
        String eid;
        Session s = null;
        List<MobileKey> keys = Collections.emptyList();

        try {
            s = store.openSession(
                    MobileKeys.ADMIN_SESSION_PARAMS);

            EndpointInfoReader eir = new EndpointInfoReader(s,
                    configuration.applicationDescription(), endpointSettings);
            eid = eir.readEndpointInfo().getEndpointId();
            MobileKeyLister mkl = new MobileKeyLister(s);
            keys = mkl.listKeys(true);
        }
        catch (Exception e) {
            LOG.debug("Readback failed", e);
            return;
        }
        finally {
            // The session is closed before any readback runs; each ReadbackTask gets the store,
            // not this session.
            if (s != null) {
                s.close();
            }
        }
        processReadbacks(eid, keys);
    }
}
