package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host plug-in API's component kinds.
 */
public enum Component {

    BLADE,
    FAN,
    IO_MODULE,
    MANAGEMENT_MODULE,
    POWER_SUPPLY,
    SYSTEM
}
