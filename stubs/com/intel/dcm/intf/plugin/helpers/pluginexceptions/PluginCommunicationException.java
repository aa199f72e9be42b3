package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * Stand-in for the host plug-in API's failure to talk to a managed node.
 */
public class PluginCommunicationException extends Exception {

    public PluginCommunicationException(String message) {
        super(message);
    }
}
