/*
 * Shared string prefixes for the login, ready, result, error and empty messages; the class only
 * holds constants and cannot be instantiated.
 */
package com.lanveto.ks_engine.bridge.util;

public final class KSEngineConstants {

    public static final String PREFIX_KS_LOGIN = "#?! ready kslogin";
    public static final String PREFIX_KS_READY = "#?! ready ksquery";
    public static final String PREFIX_KS_RESULT = "#?! result";
    public static final String PREFIX_KS_ERROR = "#?! error";
    public static final String PREFIX_KS_EMPTY = "#?! empty";

    private KSEngineConstants() {
        throw new IllegalStateException("Static utility class");
    }
}
