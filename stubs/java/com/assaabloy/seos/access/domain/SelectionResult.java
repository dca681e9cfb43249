// Stand-in for the Seos card library's com.assaabloy.seos.access.domain.SelectionResult: the card's answer to selecting an ADF.
package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.apdu.ApduResult;

public class SelectionResult {

    private final ApduResult result;

    public SelectionResult(ApduResult result) {
        this.result = result;
    }

    public byte[] data() {
        return result.data();
    }
}
