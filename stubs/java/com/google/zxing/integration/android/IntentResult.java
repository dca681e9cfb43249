// Stand-in for the ZXing Android scanner's IntentResult: the text a scan read, or null.
package com.google.zxing.integration.android;

public class IntentResult {
    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    public String getContents() {
        return contents;
    }
}
