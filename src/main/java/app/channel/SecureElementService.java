/*
 * Declares the secure element operations that server exchanges use: opening Seos and APDU reader
 * sessions, running APDU scripts, uninstalling, and reading identifying values such as the applet
 * AID, issuer id and element type.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.SecureElementType;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;

/**
 * The secure element as the server conversations use it: Seos sessions, APDU sessions, scripts and
 * uninstall.
 */
public interface SecureElementService {

    Session openSession(SessionParameters parameters);

    ReaderSession openReaderSession(byte[] appletAid, boolean useExtendedLength);

    ApduSequenceResult executeScript(ApduList apduList);

    ApduSequenceResult executeServerScript(ApduList apduList);

    byte[] getAppletAid();

    /**
     * Returns the library's own UninstallResult type, so callers handle it the way they handle a
     * library uninstall.
     */
    SecureElementConnection.UninstallResult uninstall(AsynchronousUninstallParameters parameters);

    String getIssuerId();

    String getSsdDiversificationData();

    SecureElementType getSecureElementType();
}
