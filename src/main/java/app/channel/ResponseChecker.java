/*
 * Throws ProcessingException with the result's status word whenever a Seos command result is
 * anything other than NO_ERROR.
 */
package app.channel;

import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.CommandResult;

/**
 * Turns a refused Seos command into a ProcessingException.
 */
public final class ResponseChecker {

    private ResponseChecker() {
    }

    public static void checkResponse(CommandResult<?> result, String message) {
        // The check is a plain equality test, so any other status, including warnings, throws.
        if (result.status() != StatusWord.NO_ERROR) {
            throw new ProcessingException(message + " (status " + result.status() + ")", result.status());
        }
    }
}
