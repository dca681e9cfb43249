// Stand-in for the Mobile Keys SDK (lock readers over BLE, secure element, credential service):
// MobileKey, a room key the hotel issued to this endpoint. Plain fields, so it round-trips through
// Gson as the app does with it.
package com.assaabloy.mobilekeys.api;

import java.util.Date;

public class MobileKey {

    private String cardNumber;
    private String label;
    private Date beginDate;
    private Date endDate;
    // The stand-in has no credential service, so nothing fills these; they stay null.
    private String configurationURL;
    private String externalId;
    private String issuer;
    private String readbackURL;
    private String type;
    private MobileKeyIdentifier identifier;

    /**
     * The stand-in's own, not the SDK's: makes a key that stands for one the hotel issued, for
     * MobileKeys.addIssuedKey. The card number is the reservation number; the third space-separated
     * token of the label, if any, is the lock service code.
     */
    public MobileKey(String cardNumber, String label, Date beginDate, Date endDate) {
        this.cardNumber = cardNumber;
        this.label = label;
        this.beginDate = beginDate;
        this.endDate = endDate;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getLabel() {
        return label;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getConfigurationURL() {
        return configurationURL;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getReadbackURL() {
        return readbackURL;
    }

    public String getType() {
        return type;
    }

    public MobileKeyIdentifier getIdentifier() {
        return identifier;
    }
}
