package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the host plug-in API's health entry of one component.
 */
public class EntityHealthData {

    private String componentname;
    private String status;
    private String desc;

    public EntityHealthData(String componentname, String status, String desc) {
        this.componentname = componentname;
        this.status = status;
        this.desc = desc;
    }

    public String getComponentname() {
        return componentname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
