/*
 * Reads the endpoint info object from the secure element over a Seos session and parses its UTF-8
 * JSON into an EndpointInfo with Gson. Failures surface as ProcessingException.
 */
package app.channel;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * Reads the endpoint info (JSON) the server stored on the secure element.
 */
public class EndpointInfoReader {

    private final Session session;

    public EndpointInfoReader(Session session, String applicationDescription, EndpointSettings settings) {
        this.session = session;
    }

    public EndpointInfo readEndpointInfo() {
        CommandResult<Object> result = session.execute(Commands.getSeosObject(SeosObjects.ENDPOINT_INFO));
        // A refused read throws here with the card's status word.
        ResponseChecker.checkResponse(result, "Failed to read endpoint info");
        // A success with no data also throws, but that exception carries StatusWord.UNKNOWN.
        if (!result.hasResponseData()) {
            throw new ProcessingException("No endpoint info on the secure element");
        }
        String json = new String((byte[]) result.responseData(), StandardCharsets.UTF_8);
        return new Gson().fromJson(json, EndpointInfo.class);
    }
}
