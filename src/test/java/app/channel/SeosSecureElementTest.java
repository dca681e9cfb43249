package app.channel;

import static app.channel.ChannelFixtures.hexOf;
import static app.channel.ChannelFixtures.putData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;

import java.util.Arrays;

import org.junit.Test;

public class SeosSecureElementTest {

    private final ChannelFixtures.MemoryTransport transport = new ChannelFixtures.MemoryTransport();
    private final SeosSecureElement store = ChannelFixtures.newSecureElement(transport);

    @Test
    public void scriptRunsOnTheAppletAndLeavesTheConnectionClosed() {
        ApduSequenceResult result = store.executeScript(ApduList.fromHexStrings(Arrays.asList(
                putData(0x0101, "42"), "00CA010100")));

        assertFalse(result.toString(), result.hasError());
        assertEquals(Arrays.asList("9000", hexOf("42") + "9000"), result.getApduHexStrings());
        assertNotNull("files stored on close", transport.files);
        // the next session can open: the script left the connection closed
        store.openSession(MobileKeys.ADMIN_SESSION_PARAMS).close();
    }

    @Test
    public void scriptWhoseFirstSelectionFailsSucceedsOnRetry() {
        SecureElementSession flaky = new SecureElementSession(null) {
            private int selections;

            @Override
            public ApduResult getSelectResult() {
                return selections++ == 0 ? new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes()) : super.getSelectResult();
            }
        };
        SeosSecureElement retried = new SeosSecureElement(new SeosSecureElementConnection(flaky, transport));
        retried.setRetryPolicy(1, 20);

        ApduSequenceResult result = retried.executeScript(ApduList.fromHexStrings(Arrays.asList(
                putData(0x0101, "42"), "00CA010100")));

        assertFalse(result.toString(), result.hasError());
        assertEquals(Arrays.asList("9000", hexOf("42") + "9000"), result.getApduHexStrings());
    }

    @Test
    public void refusedSessionSetUpLeavesTheConnectionClosed() {
        SecureElementSession refusing = new SecureElementSession(null) {
            @Override
            public ApduResult process(ApduCommand apdu) {
                return apdu.getIns() == (byte) 0xA5 ? new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes()) : super.process(apdu);
            }
        };
        SeosSecureElement refused = new SeosSecureElement(new SeosSecureElementConnection(refusing, transport));
        refused.setRetryPolicy(1, 20);
        try {
            refused.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
            fail("session set up on a refused selection");
        } catch (ConnectionException expected) {
        }
        refused.openReaderSession(refused.getAppletAid(), false).close();
    }

    @Test
    public void refusedApduStopsTheScriptWithItsStatusWord() {
        ApduSequenceResult result = store.executeScript(ApduList.fromHexStrings(Arrays.asList(
                "00CA0F0F00", putData(0x0101, "never"))));

        assertTrue(result.hasError());
        assertEquals(StatusWord.FILE_NOT_FOUND, result.getFailureWord());
        assertEquals(1, result.getApduResults().size());
    }

    @Test
    public void sessionReadsObjectsAndRefusesCommandsOnceClosed() {
        store.executeScript(ApduList.fromHexStrings(Arrays.asList(putData(0x0101, "\u0000\u0007"))));
        Session session = store.openSession(new com.assaabloy.seos.access.SessionParameters.Builder()
                .setSelection(com.assaabloy.seos.access.Select.extendedSelectAdf(new byte[] {1, 2})).build());

        CommandResult<Object> result = session.execute(Commands.getSeosObject(SeosObjects.OTP_COUNTER_VALUE));
        assertEquals(7L, ((com.assaabloy.seos.access.domain.OtpCounter) result.responseData()).counter());

        session.close();
        try {
            session.execute(Commands.getSeosObject(SeosObjects.OTP_COUNTER_VALUE));
            fail("closed session executed a command");
        } catch (ApiException e) {
            assertEquals(InternalErrorCode.API_SESSION_CLOSED, e.getErrorCode());
        }
    }

    @Test
    public void secondSessionWhileOneIsOpenFailsBusy() {
        Session first = store.openSession(MobileKeys.ADMIN_SESSION_PARAMS);
        try {
            store.openReaderSession(store.getAppletAid(), false);
            fail("opened a second session");
        } catch (ApiException e) {
            assertEquals(InternalErrorCode.SDK_BUSY, e.getErrorCode());
        }
        first.close();
        store.openReaderSession(store.getAppletAid(), false).close();
    }

    @Test
    public void uninstallRemovesTheDataAndTheStoredFiles() {
        store.executeScript(ApduList.fromHexStrings(Arrays.asList(putData(0x0101, "42"))));

        assertEquals(SecureElementConnection.UninstallResult.OK, store.uninstall(null));

        assertEquals(1, transport.clears);
        assertNull(transport.files);
        ApduSequenceResult read = store.executeScript(ApduList.fromHexStrings(Arrays.asList("00CA010100")));
        assertEquals(StatusWord.FILE_NOT_FOUND, read.getFailureWord());
    }
}
