package app.channel;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Lists the keys held on the secure element (a JSON list the server stored there).
 */
public class MobileKeyLister {

    private final Session session;

    public MobileKeyLister(Session session) {
        this.session = session;
    }

    /** The keys on the secure element; with onlyActive, those whose end date has not passed. */
    public List<MobileKey> listKeys(boolean onlyActive) {
        CommandResult<Object> result = session.execute(Commands.getSeosObject(SeosObjects.KEY_LIST));
        if (result.status() == StatusWord.FILE_NOT_FOUND || !result.hasResponseData()) {
            return Collections.emptyList();
        }
        ResponseChecker.checkResponse(result, "Failed to list keys");
        String json = new String((byte[]) result.responseData(), StandardCharsets.UTF_8);
        List<MobileKey> keys = new ArrayList<>(Arrays.asList(new Gson().fromJson(json, MobileKey[].class)));
        if (onlyActive) {
            Date now = new Date();
            keys.removeIf(key -> key.getEndDate() != null && key.getEndDate().before(now));
        }
        return keys;
    }
}
