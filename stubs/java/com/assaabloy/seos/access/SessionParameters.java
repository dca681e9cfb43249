// Stand-in for the Seos card library's com.assaabloy.seos.access.SessionParameters: what a session selects and with which keyset.
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;

public class SessionParameters {

    private final Select selection;
    private final DisabledPrivacyKeyset privacyKeyset;

    private SessionParameters(Builder builder) {
        this.selection = builder.selection;
        this.privacyKeyset = builder.privacyKeyset;
    }

    public Select getSelection() {
        return selection;
    }

    public DisabledPrivacyKeyset getPrivacyKeyset() {
        return privacyKeyset;
    }

    public static class Builder {
        private Select selection;
        private DisabledPrivacyKeyset privacyKeyset;

        public Builder setSelection(Select selection) {
            this.selection = selection;
            return this;
        }

        public Builder setPrivacyKeyset(DisabledPrivacyKeyset privacyKeyset) {
            this.privacyKeyset = privacyKeyset;
            return this;
        }

        public SessionParameters build() {
            return new SessionParameters(this);
        }
    }
}
