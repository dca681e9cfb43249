/*
 * Keeps at most one pending HTTP request in a private SharedPreferences file and exposes it
 * through the standard Queue methods. offer stores the request only when the slot is empty, peek
 * rebuilds it from the stored strings, and poll returns it and removes its command and URL
 * entries. size and emptiness depend only on whether the command string is present, so every Queue
 * operation is answered by reading preferences, not memory.
 */
package app.channel;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.AbstractQueue;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Queue;

/**
 * Simple persistent queue - stores only one request.
 */
public class PendingCommandQueue extends AbstractQueue<HttpRequest> implements Queue<HttpRequest> {
    public static final String EMPTY_PREFS_NAME = "";
    public static final String OUTGOING_COMMAND_KEY = "outgoing.command";
    public static final String OUTGOING_URL_KEY = "outgoing.url";
    public static final String OUTGOING_HTTP_METHOD_KEY = "outgoing.httpMethod";

    private Context context;

    public PendingCommandQueue(Context context) {
        this.context = context;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(EMPTY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public HttpRequest loadCommand() {
        // Three separate reads; a request is built only when the command string exists, with url
        // and method passed on even if they are null.
        String command = getPreferences().getString(OUTGOING_COMMAND_KEY, null);
        String url = getPreferences().getString(OUTGOING_URL_KEY, null);
        String httpMethod = getPreferences().getString(OUTGOING_HTTP_METHOD_KEY, null);

        return (command != null) ? new HttpRequest(url, command, HttpClient.HttpMethod.parse(httpMethod)) : null;
    }

    public HttpRequest removeCommand() {
        HttpRequest command = loadCommand();
        if (command != null) {
            getPreferences().edit().remove(OUTGOING_COMMAND_KEY).remove(OUTGOING_URL_KEY).commit();
        }
        return command;
    }

    public boolean saveCommand(HttpRequest command) {
        if (command == null) {
            throw new IllegalArgumentException("Command sequence can not be null");
        }
        boolean added = false;
        // A second offer while a request is stored is refused and returns false, as the Queue
        // contract allows, instead of overwriting the stored request.
        if(isEmpty()) {
            getPreferences().edit().putString(OUTGOING_COMMAND_KEY, command.getPayload()).putString(OUTGOING_URL_KEY, command.getEndpoint())
                    .putString(OUTGOING_HTTP_METHOD_KEY, command.getMethod().toString()).commit();
            added = true;
        }
        return added;
    }

    @Override
    public void clear() {
        // Clears every key in this preferences file, not only the three outgoing entries.
        getPreferences().edit().clear().commit();
    }

    @Override
    public Iterator<HttpRequest> iterator() {
        // The queue holds at most the one stored request
        return isEmpty() ? Collections.<HttpRequest> emptyList().iterator() : Arrays.asList(loadCommand()).iterator();
    }

    @Override
    public int size() {
        // Only the command key decides occupancy, so a file holding just a URL or method still
        // counts as empty.
        return (getPreferences().getString(OUTGOING_COMMAND_KEY, null) != null) ? 1 : 0;
    }

    @Override
    public boolean offer(HttpRequest commandSequence) {
        return saveCommand(commandSequence);
    }

    @Override
    public HttpRequest poll() {
        return removeCommand();
    }

    @Override
    public HttpRequest peek() {
        return loadCommand();
    }
}
