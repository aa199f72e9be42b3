package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host plug-in API's chassis record. Fields only.
 */
public class EnclosureBladeInfo {

    public int slotNumberinChassis;
    public BladeInfo[] blades;
}
