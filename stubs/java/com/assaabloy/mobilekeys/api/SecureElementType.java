// Stand-in for the Mobile Keys SDK's com.assaabloy.mobilekeys.api.SecureElementType: which kind of secure element holds the keys.
package com.assaabloy.mobilekeys.api;

public enum SecureElementType {
    EMULATED
}
