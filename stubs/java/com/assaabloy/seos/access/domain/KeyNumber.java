// Stand-in for the Seos card library's com.assaabloy.seos.access.domain.KeyNumber: a key slot of an ADF.
package com.assaabloy.seos.access.domain;

public enum KeyNumber {
    KEY_0
}
