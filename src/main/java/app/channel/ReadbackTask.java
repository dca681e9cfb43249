/*
 * Runs a readback exchange between a remote service and the secure element. It posts an Open
 * request, gets back a JSON batch of hex APDUs, and runs each batch through a reader session on
 * the Seos applet. It then sends the responses back to the same URL with PUT, repeating until the
 * service returns an empty batch. The reader session is opened only when the first batch is
 * non-empty and is closed in the finally block however the run ends.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.internal.readback.Apdus;
import com.assaabloy.mobilekeys.api.internal.readback.Open;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.util.SeosConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ReadbackTask {

    private final SecureElementService sessionFactory;
    private final Long deviceId;
    private final String applicationId;
    private final String appSecret;
    /**
     * Defaults to HttpJsonClient; setHttpClient replaces it and must be called before
     * runReadbackSession to take effect.
     */
    private HttpClient httpClient = new HttpJsonClient();

    public ReadbackTask(SecureElementService sessionFactory, Long deviceId, String applicationId, String appSecret) {
        this.sessionFactory = sessionFactory;
        this.deviceId = deviceId;
        this.applicationId = applicationId;
        this.appSecret = appSecret;
    }

    /**
     * Each APDU's response is added, then follow-up response commands are sent while the status
     * says more data is waiting, so the result can hold more entries than the input. After the
     * first APDU whose final status is not valid, the loop stops and the collected responses are
     * returned, with the refused response last.
     */
    private List<String> processApdus(ReaderSession session, List<String> apdus) {
        List<String> response = new ArrayList<>(apdus.size());
        for (String apdu : apdus) {
            ApduResult result = session.process(ApduCommand.parseHexString(apdu));
            response.add(result.toHexString());
            while (result.isMoreDataStatus()) {
                result = session.process(SeosApduFactory.getResponseCommand(result.status()));
                response.add(result.toHexString());
            }
            if (!result.isValidStatus()) {
                break; // return response, card refused or processing failed
            }
        }
        return response;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public void runReadbackSession(String baseUrl) {

        ReaderSession session = null;

        try {

            // open session
            String openRequestBody = new Gson().toJson(new Open(deviceId, applicationId, appSecret));
            HttpResponse resp = httpClient.requestWithBody(baseUrl, openRequestBody, HttpClient.HttpMethod.POST);

            // A failed open request throws HttpException before any reader session exists.
            if (!resp.isSuccessful()) {
                throw new HttpException("HTTP request error: " + resp.getErrorMessage());
            }

            Apdus apdus = new Gson().fromJson(resp.getBody(), Apdus.class);
            // An empty first batch ends the run without opening a reader session.
            if (apdus.getReadbackApdus().isEmpty()) {
                return;
            }

            session = sessionFactory.openReaderSession(SeosConstants.getSeosAppletAid(), false);

            // process APDUs
            while (!apdus.getReadbackApdus().isEmpty()) {

                List<String> response = processApdus(session, apdus.getReadbackApdus());
                // The session id comes from the latest reply, so each PUT answers the batch just
                // processed.
                String requestBody = new Gson().toJson(new Apdus(apdus.getSessionId(), response));

                // send chunk of apdus to service and get another portion from service
                resp = httpClient.requestWithBody(baseUrl, requestBody, HttpClient.HttpMethod.PUT);

                if (!resp.isSuccessful()) {
                    throw new HttpException("HTTP request error: " + resp.getErrorMessage());
                }

                apdus = new Gson().fromJson(resp.getBody(), Apdus.class);
            }

        } finally {
            // The session is null when the run failed or ended before it was opened.
            if (session != null) {
                session.close();
            }
        }

    }

}
