/*
 * Immutable, ordered script of command APDUs, built either from a list of commands or from hex
 * strings. ApduExchanger sends the commands in the order getApdus returns them.
 */
package app.channel;

import com.assaabloy.seos.access.apdu.ApduCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A script of command APDUs, in the order they are to be sent.
 */
public class ApduList {

    private final List<ApduCommand> apdus;

    public ApduList(List<ApduCommand> apdus) {
        // The list is copied before it is wrapped, so later changes to the caller's list don't
        // reach the script, and callers of getApdus can't change it.
        this.apdus = Collections.unmodifiableList(new ArrayList<>(apdus));
    }

    public static ApduList fromHexStrings(List<String> hexStrings) {
        List<ApduCommand> apdus = new ArrayList<>();
        // A null list gives an empty script rather than an exception.
        if (hexStrings != null) {
            for (String hex : hexStrings) {
                apdus.add(ApduCommand.parseHexString(hex));
            }
        }
        return new ApduList(apdus);
    }

    public List<ApduCommand> getApdus() {
        return apdus;
    }
}
