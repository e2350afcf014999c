package com.nhncorp.nelo2.android;

/**
 * Stand-in for the NELO log library's send mode (outside code that no registry serves): only the
 * mode SplashActivity sets.
 */
public enum NeloSendMode {
    /** Send over Wi-Fi only; logs made off Wi-Fi are kept in a file until then. */
    ONLY_WIFI_WITH_FILE_SAVE
}
