package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host's callback, which the host hands in: it gets a result or an exception.
 */
public interface NodeCommEventHandler {

    void handleEvent(Object result, Exception exception);
}
