// Stand-in for the Seos card library's com.assaabloy.seos.access.commands.Commands: builds the card commands the library sends.
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

public final class Commands {

    private Commands() {
    }

    /** GET DATA (00 CA tag 00) of a data object, read as the object's type (raw bytes where it has none). */
    public static Command<Object> getSeosObject(final SeosObjects object) {
        return new Command<Object>() {
            @Override
            public ApduCommand toApdu() {
                return new ApduCommand(0x00, 0xCA, object.tag() >> 8, object.tag(), null, 0);
            }

            @Override
            protected Object parse(byte[] data) {
                switch (object) {
                    case OTP_COUNTER_VALUE:
                        return new OtpCounter(data);
                    case OTP_VALUE:
                        return new OtpValue(data);
                    default:
                        return data;
                }
            }
        };
    }
}
