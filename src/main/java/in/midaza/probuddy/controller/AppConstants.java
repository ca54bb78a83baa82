package in.midaza.probuddy.controller;

public class AppConstants {
    /** Time (ms) since the app was last opened after which screens restart from the splash screen. */
    public static final long SESSION_TIMEOUT = 2 * 60 * 60 * 1000L;
    /** PayU test placeholders, not real credentials. */
    public static final String MERCHANT_KEY = "TESTKEY";
    public static final String SALT = "TESTSALT";
    public static final String MERCHANT_ID = "TESTMID";
}
