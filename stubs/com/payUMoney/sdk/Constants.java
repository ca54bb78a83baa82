// Stand-in for the PayUMoney SDK constants (not served by any registry): only what the code reads.
package com.payUMoney.sdk;

public class Constants {
    public static final boolean DEBUG = false;
}
