/*
 * Card issuers, with a lookup that maps an exact, case-sensitive name to one.
 */
package com.payUMoney.sdk.entity;

public enum Issuer {

    VISA, MASTERCARD, MAESTRO, DISCOVER, AMEX, DINER, UNKNOWN, JCB, LASER;

    public static Issuer getIssuer(String issuer) {
        for (Issuer item : Issuer.values()) {
            if (item.name().equals(issuer))
                return item;
        }
        // Null, unmatched or differently cased input returns UNKNOWN.
        return UNKNOWN;
    }

}
