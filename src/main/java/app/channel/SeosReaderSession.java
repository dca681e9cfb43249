package app.channel;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosReaderSession {
    private final MobileKeys mobileKeys;
    private ReaderSession readerSession;

    public static class ApduResponse {
        private byte[] responseBytes;
        private StatusWord status;

        public ApduResponse(byte[] responseBytes, StatusWord status) {
            this.responseBytes = responseBytes;
            this.status = status;
        }

        public void setResponseBytes(byte[] responseBytes) {
            this.responseBytes = responseBytes;
        }

        public byte[] getResponseBytes() {
            return this.responseBytes;
        }

        public StatusWord getStatus() {
            return this.status;
        }

        public void setStatus(StatusWord status) {
            this.status = status;
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(SeosReaderSession.class);

    public SeosReaderSession(MobileKeys mobileKeys) {
        this.mobileKeys = mobileKeys;
    }

    private ApduResult transmit(ApduCommand apduCommand) {
        return this.readerSession.process(apduCommand);
    }

    public void openSession() throws SeosSessionException {
        try {
            if (this.readerSession == null) {
                logger.debug("openSeosSession()");
                this.readerSession = this.mobileKeys.openReaderSession();
            }
        } catch (MobileKeysException e) {
            throw new SeosSessionException("Failed to open reader APDU session", e, StatusWord.UNKNOWN);
        } catch (RuntimeException e) {
            throw new SeosSessionException("Runtime exception, failed to open reader APDU session", e, StatusWord.UNKNOWN);
        }
    }

    @SneakyThrows
    public ApduResponse processApdu(byte[] command) {
        logger.debug("Received apdu: " + HexUtils.toHex(command));
        if (this.readerSession == null) {
            throw new SeosSessionException("No valid Seos session", StatusWord.FILE_NOT_FOUND);
        }
        try {
            ApduCommand cmd = ApduCommand.parse(command);
            ApduResult result;
            if (cmd.isSelectAid()) {
                byte[] aid = cmd.getData();
                if (!AidRouter.isSeosAid(aid)) {
                    logger.info("Select with invalid AID: {}, not in the Seos HCE AID range", HexUtils.toHex(aid));
                    // Respond FILE_NOT_FOUND if AID is not of Seos type
                    return new ApduResponse(StatusWord.FILE_NOT_FOUND.toBytes(), StatusWord.FILE_NOT_FOUND);
                }
                result = transmit(SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid()));
                if (result.status() == StatusWord.NO_ERROR) {
                    result = AidRouter.selectResponse(aid);
                }
            } else {
                result = transmit(cmd);
            }
            String resActual = result.toHexString();
            logger.trace("Response: {}", resActual);
            return new ApduResponse(HexUtils.toBytes(resActual), result.status());
        } catch (RuntimeException e) {
            logger.warn("Failed to process command: {}", HexUtils.toHex(command), e);
            return new ApduResponse(StatusWord.WRONG_LENGTH.toBytes(), StatusWord.WRONG_LENGTH);
        }
    }

    public void closeSession() {
        if (this.readerSession != null) {
            logger.debug("closeSeosSession()");
            this.readerSession.close();
            this.readerSession = null;
        }
    }

    public void requestReadback() {
        this.mobileKeys.scheduleReadback();
    }

    public boolean isSessionOpen() {
        return this.readerSession != null && this.readerSession.isSessionOpen();
    }
}
