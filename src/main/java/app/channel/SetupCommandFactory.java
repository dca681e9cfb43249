/*
 * Parses a setup command body as JSON and binds it to the concrete class that its commandType
 * names.
 */
package app.channel;

import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads a setup command (JSON) as the type its commandType names.
 */
public class SetupCommandFactory {

    public SetupCommand parse(String body) {
        // getAsJsonObject throws IllegalStateException when the body is a JSON array or primitive.
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        JsonElement type = json.get("commandType");
        if (type == null) {
            throw new IllegalArgumentException("Setup command without commandType: " + body);
        }
        // valueOf throws IllegalArgumentException for a name that is not a CommandType constant,
        // so unknown names fail here before the default branch.
        switch (SetupCommand.CommandType.valueOf(type.getAsString())) {
            case AKE:
                // The whole object, commandType included, is bound to the concrete class.
                return new Gson().fromJson(json, AkeCommand.class);
            case POLL:
                return new Gson().fromJson(json, PollForMoreData.class);
            default:
                throw new IllegalArgumentException("Unknown setup command type: " + type);
        }
    }
}
