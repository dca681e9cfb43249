/*
 * Gives Seos sessions, raw reader sessions and APDU script runs over one shared
 * SecureElementConnection. Each open path first calls openConnectionWithRetry, which treats an
 * already-open connection as busy and waits in retryDelayMs steps until retryTimeoutMs before
 * failing with SDK_BUSY. executeScript sends the script through a fresh reader session, and a
 * connection error or an unknown status without an acknowledge code starts retryScript. The retry
 * settings are instance fields shared by all of these calls and can be changed through
 * setRetryPolicy.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.SecureElementType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.SeosConnection;
import com.assaabloy.seos.access.SeosOfflineScriptExecutor;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosSecureElement implements SecureElementService {

    private static final Logger log = LoggerFactory.getLogger(SeosSecureElement.class);

    private static final int DEFAULT_RETRY_DELAY_MS = 20;
    private static final int DEFAULT_TIMEOUT_MS = 2000;

    private final SecureElementConnection connection;
    private SeosConnection seosConnection;

    private int retryDelayMs = DEFAULT_RETRY_DELAY_MS;
    private int retryTimeoutMs = DEFAULT_TIMEOUT_MS;

    /**
     * The SeosConnection is built over the same connection object, so Seos sessions and raw APDU
     * exchange use one channel.
     */
    public SeosSecureElement(SecureElementConnection connection) {
        this.connection = connection;
        seosConnection = new SeosConnection(connection);
    }

    /**
     * These values drive both the connection wait and the script retry loop.
     */
    public void setRetryPolicy(int delayMs, int timeoutMs) {
        this.retryDelayMs = delayMs;
        this.retryTimeoutMs = timeoutMs;
    }

    @Override
    public Session openSession(SessionParameters parameters) {
        openConnectionWithRetry(connection, retryTimeoutMs, retryDelayMs);

        try {
            connection.select(SeosConstants.getSeosAppletAid(), false);
            // On success the connection is handed to the GuardedSession. Only the IOException path
            // closes it here.
            return new GuardedSession(connection, seosConnection.establishSession(parameters));
        } catch (IOException e) {
            connection.close();
            throw new ConnectionException("Failed to open seos session", e);
        }
    }

    @Override
    public ReaderSession openReaderSession(byte[] appletAid, boolean useExtendedLength) {
        openConnectionWithRetry(connection, retryTimeoutMs, retryDelayMs);

        try {
            return new ReaderSessionImpl(connection, appletAid, useExtendedLength);
        } catch (IOException e) {
            throw new ConnectionException("Failed to open reader session", e);
        }
    }

    @Override
    public ApduSequenceResult executeScript(ApduList apduList) {
            ApduSequenceResult result = runScript(apduList);
            // The first retry can be triggered by an unknown status, but retryScript keeps looping
            // only while the result is a connection error.
            if (result.isConnectionError() || isRetryable(result)) {
                result = retryScript(apduList, result);
            }
            return result;
    }

    @Override
    public ApduSequenceResult executeServerScript(ApduList apduList) {
        openConnectionWithRetry(connection, retryTimeoutMs, retryDelayMs);

        List<ApduResult> results;
        try {
            // The Seos applet is selected before the offline executor runs. The finally block
            // closes the connection on both success and IOException.
            connection.select(getAppletAid(), false);
            SeosOfflineScriptExecutor executor = new SeosOfflineScriptExecutor(connection);
            results = executor.execute(apduList.getApdus());

        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR, e, "Failed to execute server script");
        } finally {
            connection.close();
        }
        return new ApduSequenceResult(results);
    }

    @Override
    public byte[] getAppletAid() {
        return SeosConstants.getSeosAppletAid();
    }

    @Override
    public SecureElementConnection.UninstallResult uninstall(AsynchronousUninstallParameters parameters) {
        try {
            return connection.uninstall(parameters);
        } catch (Exception e) {
            log.info("Uninstall failed", e);
            return SecureElementConnection.UninstallResult.FAILED;
        }
    }

    @Override
    public String getIssuerId() {
        return connection.getIssuerId();
    }

    @Override
    public String getSsdDiversificationData() {
        return connection.getSsdDiversificationData();
    }

    @Override
    public SecureElementType getSecureElementType() {
        return connection.getSecureElementType();
    }

    /**
     * Retryable means the card gave no known status word and no acknowledge code came back.
     */
    private boolean isRetryable(ApduSequenceResult result) {
        return result.getFailureWord() == StatusWord.UNKNOWN && result.getAcknowledgeCode() == null;
    }


    /**
     * Each pass sleeps, reruns the script and adds only the sleep time to the elapsed count. With
     * 20 ms and 2000 ms the check 20k <= 2000 still holds after the 100th rerun, so up to 101
     * reruns happen. The result is null only if the first sleep is interrupted, and then the
     * earlier result is returned. A retry that still fails is merged with the first result.
     */
    private ApduSequenceResult retryScript(ApduList apduList, ApduSequenceResult previousResult) {
        long elapsedRetryTimeMillis = 0;
        ApduSequenceResult retryResult = null;

        do {
            try {
                log.debug("Retry apdu sequence, sleeping...");
                Thread.sleep(retryDelayMs);

                log.debug("Re-sending apdus");
                retryResult = runScript(apduList);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            elapsedRetryTimeMillis += retryDelayMs;
        } while (elapsedRetryTimeMillis <= retryTimeoutMs && (retryResult == null || (retryResult.hasError() && retryResult.isConnectionError())));

        if (retryResult == null) {
            return previousResult;
        }
        log.debug("Re-sending finished, result OK? " + !retryResult.hasError());
        return retryResult.hasError() ? ApduSequenceResult.merge(previousResult, retryResult) : retryResult;
    }

    /**
     * A connection failure and a processing failure both become an error result with no APDU
     * results, tagged CONNECTION_ERROR or SECURE_ELEMENT_ERROR. The reader session is closed in
     * every case.
     */
    private ApduSequenceResult runScript(ApduList apduList) {
        ReaderSession readerSession = null;
        try {
            readerSession = openReaderSession(getAppletAid(), false);
            return ApduExchanger.processSnmp(readerSession, apduList);
        } catch (ConnectionException e) {
            return new ApduSequenceResult(
                    Collections.emptyList(),
                    null,
                    e.getErrorStatus(),
                    ApduSequenceResult.ErrorType.CONNECTION_ERROR);
        } catch (ProcessingException e) {
            return new ApduSequenceResult(
                    Collections.emptyList(),
                    null,
                    e.getErrorStatus(),
                    ApduSequenceResult.ErrorType.SECURE_ELEMENT_ERROR);
        } finally {
            if (readerSession != null) {
                readerSession.close();
            }
        }
    }

    /**
     * The loop exits only when this call finds the connection closed and opens it itself. With a
     * 20 ms delay and a 2000 ms timeout it checks up to 100 times before throwing. The check and
     * the open share one synchronized block on the connection, so two callers cannot both open it.
     */
    public void openConnectionWithRetry(SecureElementConnection connection, int timeoutMillis, int retryDelayMillis) {
        int waitedTimeMillis = 0;
        do {
            boolean connectionOpen;
            synchronized (connection) {
                connectionOpen = connection.isConnectionOpen();
                if (!connectionOpen) {
                    connection.open();
                }
            }

            if (connectionOpen) {
                try {
                    log.debug("openConnection failed, sleeping...");
                    Thread.sleep(retryDelayMillis);
                } catch (InterruptedException e) {
                    log.debug("Unable to sleep", e);
                }
                waitedTimeMillis += retryDelayMillis;
            } else {
                return;
            }
        } while (waitedTimeMillis < timeoutMillis);
        throw new ApiException(InternalErrorCode.SDK_BUSY, "Failed to open secure element connection");
    }
}
