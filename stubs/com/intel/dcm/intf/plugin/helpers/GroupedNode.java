package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host plug-in API's discovery result. Fields only.
 */
public class GroupedNode {

    public EnclosureBladeInfo enclosureBladeInfo;
}
