package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host plug-in API's blade record, which the host hands in. Fields only.
 */
public class BladeInfo {

    public String IPAddress;
    public String distinguishedName;
    public String slotName;
    public String MACAddress;
    public String serviceTag;
    public String serialNumber;
    public String dnsName;
    public String model;
    public int masterSlotNumber;
    public Integer[] slotNumber;
}
