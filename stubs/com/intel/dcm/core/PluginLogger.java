package com.intel.dcm.core;

/**
 * Stand-in for the host's plug-in log: it writes to standard error.
 */
public class PluginLogger {

    public static void error(String message) {
        System.err.println(message);
    }
}
