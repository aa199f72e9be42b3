package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host plug-in API's health states.
 */
public class ComponentFaultHelper {

    public enum HEALTHSTATUS {
        NORMAL,
        ERROR
    }
}
