/*
 * Parses plain-text replies from the chassis controller into strings, numbers, BladeInfo fields
 * and EntityHealthData records. Most methods either find a label and cut the text that follows it
 * up to a delimiter, or split the reply into lines with END and the lines into columns on runs of
 * spaces. Several methods treat the lines after a "<Slot#>" header as table rows whose first
 * column is the slot. The class keeps no state between calls: results are returned, or written
 * into BladeInfo objects the caller passes in. A missing label or header usually gives an empty
 * string or zero, but parsing a number or reading a column by its index can still throw.
 */
package pelvirel;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.BladeInfo;
import com.intel.dcm.intf.plugin.helpers.Component;
import com.intel.dcm.intf.plugin.helpers.ComponentFaultHelper;
import com.intel.dcm.intf.plugin.helpers.EntityHealthData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DellCMCResult {

    /**
     * Most methods split lines on END ("\n"); only the two NewLine readers and getHealth use
     * NEWLINE ("\r\n").
     */
    public static final String END = "\n";
    public static final String SPACE = " ";
    public static final String TAB = "\t";
    public static final String DOT = ".";
    public static final String NEWLINE = "\r\n";
    public static final String EQUALITYOPERATOR = "=";
    public static final String NOT_APPLICABLE = "N/A";
    public static final String SYSTEM_MODEL = "System Model";
    public static final String SYSTEM_ASSETTAG = "System AssetTag";
    public static final String SERVICE_TAG = "Service Tag";
    public static final String SYSTEM_INPUT_POWER = "System Input Power";
    public static final String IP_ADDRESS = "IP Address";
    /**
     * Prefix of blade rows; removing its length leaves the slot, so "Server-5" yields "5".
     */
    public static final String SERVER = "Server-";
    public static final String EXTENSION = "Extension";
    public static final String SERVER_TEMP_INFO = "Temperature Information";
    public static final String SERVER_TEMP_AMBIENT = "Ambient Zone";
    public static final String ENCLOSURE_THERMAL_SENSOR = "Ambient";

    /**
     * Returns the text after the first occurrence of compare, up to the next "\n", trimmed; for
     * "Service Tag  ABC\n" and "Service Tag" the result is "ABC".
     */
    public String getSimpleStringResult(String base, String compare) {
        String result = "";
        if (base.contains(compare)) {
            int index = base.indexOf(compare);
            String temp = base.substring(index);
            index = temp.indexOf(END);
            // Unless a newline follows and at least one character lies between label and newline,
            // the result is "".
            if (index > compare.length()) {
                result = temp.substring(compare.length(), index);
            }
        }
        return result.trim();
    }

    /**
     * Skips the whitespace after the label and returns the text up to the next space; "Power 120
     * W" with "Power" gives "120", but a value at the very end with no space after it gives "".
     */
    public String getSimpleStringResultEndbySpace(String base, String compare) {
        String result = "";
        if (base.contains(compare)) {
            int index = base.indexOf(compare) + compare.length();
            String temp = base.substring(index);
            temp = temp.trim();
            index = temp.indexOf(SPACE);
            if (index > 0) {
                result = temp.substring(0, index);
            }
        }
        return result.trim();
    }

    /**
     * Same as the space version but stops at the first dot; "Temp 25.5" with "Temp" gives "25".
     */
    public String getSimpleStringResultEndbyDot(String base, String compare) {
        String result = "";
        if (base.contains(compare)) {
            int index = base.indexOf(compare) + compare.length();
            String temp = base.substring(index);
            temp = temp.trim();
            index = temp.indexOf(DOT);
            if (index > 0) {
                result = temp.substring(0, index);
            }
        }
        return result.trim();
    }

    /**
     * The value must be followed by "\r\n"; a bare "\n" is not a terminator here, so text up to a
     * later "\r\n", or "", comes back.
     */
    public String getSimpleStringResultEndbyNewLine(String base, String compare) {
        String result = "";
        if (base.contains(compare)) {
            int index = base.indexOf(compare) + compare.length();
            String temp = base.substring(index);
            temp = temp.stripLeading();
            index = temp.indexOf(NEWLINE);
            if (index > 0) {
                result = temp.substring(0, index);
            }

        }
        return result.trim();
    }

    /**
     * Within the rest of the label's line, returns what follows the first "="; "cfgX = 5\r\n" with
     * "cfgX" gives "5". With no "=" the offset becomes 0 and the whole remaining line is returned.
     */
    public String getSimpleStringResultWithEqualityoperatorEndbyNewLine(String base, String compare) {
        String result = "";
        if (base.contains(compare)) {
            int index = base.indexOf(compare) + compare.length();
            String temp = base.substring(index).stripLeading();
            index = temp.indexOf(NEWLINE);
            if (index > 0) {
                temp = temp.substring(0, index);
                index = temp.indexOf(EQUALITYOPERATOR) + EQUALITYOPERATOR.length();
                result = temp.substring(index);
            }

        }
        return result.trim();
    }

    /**
     * Narrows the text label by label, each search starting at the previous match, then returns
     * what follows the last label up to "\n". If any label is missing, or the array is empty, the
     * result is "".
     */
    public String getSubStringResult(String base, String[] compare) {
        String result = "";
        int index = 0;
        String temp = base;
        int nCount = compare.length;
        for (int i = 0; i < nCount; i++) {
            if (temp.contains(compare[i])) {
                index = temp.indexOf(compare[i]);
                temp = temp.substring(index);
            } else {
                index = 0;
                break;
            }
        }
        if (index != 0) {
            index = temp.indexOf(END);
            if (index > compare[nCount - 1].length()) {
                result = temp.substring(compare[nCount - 1].length(), index);
            }
        }
        return result.trim();
    }

    /**
     * Returns the integer on the line that follows the echoed power-consumption command, or 0 if
     * that command line is absent; if the following line is not a number, parseInt throws.
     */
    public Integer getPower(String base) {
        String[] sResults = base.split(END);
        Boolean bfound = false;
        for (int i = 0; i < sResults.length; i++) {
            if (bfound) {
                return Integer.parseInt(sResults[i].trim());
            } else {
                if (sResults[i].contains("getconfig -g cfgServerInfo -o cfgServerPowerConsumption")) {
                    bfound = true;
                }
            }
        }
        return 0;
    }

    /**
     * Reverse lookup: finds a row whose second column equals compare and returns its first column
     * without the "Server-" prefix, so "Server-3  web01" with "web01" gives "3". Rows too short to
     * index are skipped by the empty catch.
     */
    public String getSlot(String base, String compare) {
        String[] sResults = base.split(END);
        for (String s : sResults) {
            s = s.trim();
            String[] sServer = s.split(" +");
            try {
                if (sServer[1].equals(compare)) {
                    return sServer[0].substring(SERVER.length());
                }
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Accepts either spelling of the slot header; the header line itself is row 0 and is not
     * counted.
     */
    public int getSlotCount(String base) {
        int nCount = 0;
        int index = base.indexOf("<Slot#>");
        if (index < 0) {
            index = base.indexOf("<Slot #>");
        }
        if (index > 0) {
            String sTemp = base.substring(index);
            String[] sResults = sTemp.split(END);
            for (int i = 1; i < sResults.length; i++) {
                String s = sResults[i];
                s = s.trim();
                String[] sServer = s.split(" +");
                // Wide rows count only when their third column is neither N/A nor an extension of
                // another slot.
                if (sServer.length > 5) {
                    if (!sServer[2].equals(NOT_APPLICABLE) && !sServer[2].contains(EXTENSION)) {
                        nCount++;
                    }
                } else if (sServer.length > 1) {
                    try {
                        // only lines starting with a slot number count
                        Integer.parseInt(sServer[0]);
                        nCount++;
                    } catch (Exception e) {
                    }
                }
            }
        }
        return nCount;
    }

    /**
     * Uses only the first line that contains "IP Address"; if that line has no "=", info is left
     * unchanged.
     */
    public void getBladeIpaddress(String base, BladeInfo info) {
        String[] sResults = base.split(END);
        for (String s : sResults) {
            if (s.contains(IP_ADDRESS)) {
                String[] ip = s.split(EQUALITYOPERATOR);
                if (ip.length >= 2) {
                    info.IPAddress = ip[1].trim();
                }
                break;
            }
        }
    }

    /**
     * Reads "key = value" lines into info; a key not found leaves its field as it was, except
     * distinguishedName, which is always left null.
     */
    public void getBladeInfo(String base, BladeInfo info, int slotNumber) {
        info.distinguishedName = null;
        String[] sResults = base.split(END);
        for (String s : sResults) {
            if (s.contains("cfgServerName")) {
                String[] tinfo = s.split(EQUALITYOPERATOR);
                if (tinfo.length >= 2) {
                    info.slotName = tinfo[1].trim();
                }
            } else if (s.contains("cfgServerBmcMacAddress")) {
                String[] tinfo = s.split(EQUALITYOPERATOR);
                if (tinfo.length >= 2) {
                    info.MACAddress = tinfo[1].trim();
                }
            } else if (s.contains("cfgServerServiceTag")) {
                String[] tinfo = s.split(EQUALITYOPERATOR);
                if (tinfo.length >= 2) {
                    info.serviceTag = tinfo[1].trim();
                    // The service tag is also stored as the serial number.
                    info.serialNumber = info.serviceTag;
                }
            } else if (s.contains("cfgServerDNSIMCName")) {
                String[] tinfo = s.split(EQUALITYOPERATOR);
                if (tinfo.length >= 2) {
                    info.dnsName = tinfo[1].trim();
                }
            }
        }
    }

    /**
     * For each occupied "Server-N" row, sets slotName to "Server-N" on the blade whose
     * distinguishedName is N; every blade checked must have a non-null distinguishedName.
     */
    public void getModelValue(String base, BladeInfo[] bladeList) {
        String[] sResults = base.split(END);
        for (String s : sResults) {
            if (s.contains(SERVER)) {
                String[] sServer = s.split(" +");
                if (sServer.length > 1 && !sServer[1].contains(NOT_APPLICABLE) && !sServer[1].contains(EXTENSION)) {
                    for (int i = 0; i < bladeList.length; i++) {
                        BladeInfo info = bladeList[i];
                        if (info.distinguishedName.equals(sServer[0].substring(SERVER.length()))) {
                            info.slotName = sServer[0];
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the blade list in two passes: first one blade for each occupied "Server-N" row, then
     * extension rows attached to their master blade, so the order of rows in the reply does not
     * matter.
     */
    ArrayList<BladeInfo> getModelValue(String base) {
        ArrayList<BladeInfo> bladeList = new ArrayList<>();
        String[] sResults = base.split(END);
        for (String s : sResults) {
            if (s.contains(SERVER)) {
                String[] sServer = s.split(" +");
                if (sServer.length > 1 && !sServer[1].contains(NOT_APPLICABLE) && !sServer[1].contains(EXTENSION)) {
                    BladeInfo info = new BladeInfo();
                    info.slotName = sServer[0];
                    info.distinguishedName = sServer[0].substring(SERVER.length());
                    // The slot number is the leading digits after "Server-", and it starts the
                    // slotNumber array as the master slot.
                    info.masterSlotNumber = getSlotNumber(sServer[0].substring(SERVER.length()));
                    info.slotNumber = new Integer[1];
                    info.slotNumber[0] = info.masterSlotNumber;
                    bladeList.add(info);
                }
            }
        }
        for (String s : sResults) {
            if (s.contains(SERVER)) {
                String[] sServer = s.split(" +");
                if (sServer.length > 1) {
                    if (sServer[1].contains(EXTENSION)) {
                        // Skips "Extension" and the one character after it, then reads the master
                        // slot's leading digits.
                        int mastSlot = getSlotNumber(sServer[1].substring(EXTENSION.length() + 1));

                        for (BladeInfo info : bladeList) {
                            if (mastSlot == info.masterSlotNumber) {
                                // Grows the array by copying, so slots are kept in listing order;
                                // a master slot 3 with an extension row "Server-4" ends up as [3,
                                // 4].
                                Integer[] slots = new Integer[info.slotNumber.length + 1];
                                for (int j = 0; j < info.slotNumber.length; j++) {
                                    slots[j] = info.slotNumber[j];
                                }
                                slots[info.slotNumber.length] = getSlotNumber(sServer[0].substring(SERVER.length()));
                                info.slotNumber = slots;
                            }
                        }
                    }
                }
            }
        }
        return bladeList;
    }

    /**
     * Finds the table row whose first column matches serveridx, ignoring case, and returns from
     * the first occurrence of that row's last column to the end of the line; "" if no row matches.
     */
    public String getModelValue(String base, String serveridx) {
        int index = base.indexOf("<Slot#>");
        if (index > 0) {
            String sTemp = base.substring(index);
            String[] sResults = sTemp.split(END);
            for (int idx = 1; idx < sResults.length; idx++) {
                String s = sResults[idx];
                s = s.trim();
                String[] sServer = s.split(" +");
                if (sServer.length > 4) {
                    if (serveridx.equalsIgnoreCase(sServer[0])) {
                        int nstart = s.indexOf(sServer[sServer.length - 1]);
                        return s.substring(nstart).trim();
                    }

                }
            }
        }
        return "";
    }

    /**
     * Rows wider than six columns keep the power state in the third column; rows of exactly six
     * are checked in the second column, then the third, for ON, OFF or N/A.
     */
    public String getPowerOnOffValue(String base, String serveridx) {
        int index = base.indexOf("<Slot#>");
        if (index > 0) {
            String sTemp = base.substring(index);
            String[] sResults = sTemp.split(END);
            for (int idx = 1; idx < sResults.length; idx++) {
                String s = sResults[idx];
                s = s.trim();
                String[] sServer = s.split(" +");
                if (sServer.length > 6) {
                    if (serveridx.equalsIgnoreCase(sServer[0])) {
                        return sServer[2].trim();
                    }

                } else if (sServer.length == 6) {
                    if (serveridx.equalsIgnoreCase(sServer[0])) {
                        if (sServer[1].contains("ON") || sServer[1].contains("OFF") || sServer[1].contains(NOT_APPLICABLE)) {
                            return sServer[1].trim();
                        }
                        if (sServer[2].contains("ON") || sServer[2].contains("OFF") || sServer[2].contains(NOT_APPLICABLE)) {
                            return sServer[2].trim();
                        }
                    }

                }
            }
        }
        return "";
    }

    /**
     * Fills bladeList from the slot table and returns the number of the last row with more than
     * four columns, which serves as the chassis slot count.
     */
    public int getBladeList(String base, ArrayList<BladeInfo> bladeList) {
        int nCount = 0;
        int index = base.indexOf("<Slot#>");
        if (index > 0) {
            String sTemp = base.substring(index);
            // Offset of the model column in the header; each row's model is cut from the same
            // character offset, so this relies on the columns being aligned.
            int modIdx = sTemp.indexOf("<Blade Type>");
            String[] sResults = sTemp.split(END);
            for (int idx = 1; idx < sResults.length; idx++) {
                String s = sResults[idx];
                s = s.trim();
                String[] sServer = s.split(" +");
                if (sServer.length > 4) {
                    // An extension row adds its slot to a master blade already in the list; if the
                    // master is listed later, the extension slot is not recorded.
                    if (sServer[2].contains(EXTENSION)) {
                        int slotnumber = getExtensionNumber(sServer[2]);
                        for (int i = 0; i < bladeList.size(); i++) {
                            BladeInfo info = bladeList.get(i);
                            if (info.masterSlotNumber == slotnumber) {
                                Integer[] slots = new Integer[info.slotNumber.length + 1];
                                for (int j = 0; j < info.slotNumber.length; j++) {
                                    slots[j] = info.slotNumber[j];
                                }
                                slots[info.slotNumber.length] = getSlotNumber(sServer[0]);
                                info.slotNumber = slots;
                                break;
                            }
                        }
                    } else if (!sServer[2].equals(NOT_APPLICABLE)) {
                        BladeInfo info = new BladeInfo();
                        info.distinguishedName = sServer[0];
                        if (s.length() > modIdx) {
                            info.model = s.substring(modIdx).trim();
                        }
                        info.masterSlotNumber = getSlotNumber(sServer[0]);
                        info.slotNumber = new Integer[1];
                        info.slotNumber[0] = info.masterSlotNumber;
                        bladeList.add(info);
                    }
                    //the last listed slot gives the total slot number
                    nCount = getSlotNumber(sServer[0]);
                }
            }
        }
        return nCount;

    }

    /**
     * Returns the leading digits of slot; the first character is always taken, so "12a" gives 12
     * and a slot starting with a non-digit makes parseInt throw.
     */
    private int getSlotNumber(String slot) {
        int index = 1;
        int length = slot.length();
        char temp;

        while (index < length) {
            temp = slot.charAt(index);
            if (temp < '0' || temp > '9') {
                break;
            }
            index++;
        }
        return Integer.parseInt(slot.substring(0, index));
    }

    /**
     * Same digit reading as getSlotNumber, applied after skipping "Extension" and one more
     * character.
     */
    private int getExtensionNumber(String slot) {
        String s = slot.substring(EXTENSION.length() + 1);
        int index = 1;
        int length = s.length();
        char temp;

        while (index < length) {
            temp = s.charAt(index);
            if (temp < '0' || temp > '9') {
                break;
            }
            index++;
        }
        return Integer.parseInt(s.substring(0, index));
    }

    /**
     * Looks only at the first line that mentions "Ambient"; the value is the column right after
     * the first column that contains "OK", or "" if the line has four or fewer columns.
     */
    public String getEnclosureTemp(String base) {   // get the Enclosure sensor temperature
        String result = "";
        String[] sResults = base.split(END);
        boolean status = false;
        for (String s : sResults) {
            if (s.contains(ENCLOSURE_THERMAL_SENSOR)) {
                String[] sTemp = s.split(" +");
                if (sTemp.length > 4) {
                    for (String t : sTemp) {
                        if (status) {
                            result = t;
                            break;
                        }
                        status = t.contains("OK");
                    }
                }
                break;
            }
        }
        return result.trim();
    }

    /**
     * Returns the first column of the first line that contains " W", so "2500 W" gives "2500"; a
     * line that starts with spaces gives "".
     */
    public String getMaxDrawrange(String base) {
        String result = "";
        String[] sResults = base.split(END);
        for (String s : sResults) {
            if (s.contains(" W")) {
                String[] sTemp = s.split(" +");
                if (sTemp.length > 1) {
                    result = sTemp[0];
                }
                break;
            }
        }
        return result.trim();
    }

    /**
     * Only the exact strings "OK" and "Not OK" map to a status; anything else returns null, so
     * getHealth ignores that row.
     */
    private static String getHealthStatusString(String healthStatus) {
        switch (healthStatus) {
            case "OK":
                return ComponentFaultHelper.HEALTHSTATUS.NORMAL.name();
            case "Not OK":
                return ComponentFaultHelper.HEALTHSTATUS.ERROR.name();
            default:
                return null;
        }

    }

    /**
     * Matches the module name's lowercase prefix in this order, so "Server-1" becomes BLADE and
     * "PS-2" becomes POWER_SUPPLY; a name with no matching prefix gives null.
     */
    private static Component getComponentName(String moduleName) {
        final String[] modules = {"server", "fan", "switch", "cmc", "ps", "chassis"};
        int type = 0;
        //find the type
        while (type < modules.length && !moduleName.toLowerCase().startsWith(modules[type])) {
            type++;
        }

        //command result has <module#><name>,the slot numbers are not important, so we don't return them
        switch (type) {
            case 0:
                return Component.BLADE;
            case 1:
                return Component.FAN;
            case 2:
                return Component.IO_MODULE;
            case 3:
                return Component.MANAGEMENT_MODULE;
            case 4:
                return Component.POWER_SUPPLY;
            case 5:
                return Component.SYSTEM;
            default:
                break;
        }
        return null;
    }

    public static EntityHealthData[] getHealth(String response) {
        HashMap<Component, EntityHealthData> healthMap = new HashMap<Component, EntityHealthData>();
        ArrayList<EntityHealthData> ret = new ArrayList<EntityHealthData>();
        String[] result = response.split(NEWLINE);

        // Column bounds come from the header text; if the header begins "<module#>", "module" is
        // at 1, so the column starts at 0 and ends at the next "<".
        String titleLine = result[1];
        //Tab don't work because the 1st column is too wide
        //result by command shows <module#> <name> <health>
        //the space between <module#> and <name> is more than 5, so one space can't be used as delimitation
        int moduleStrStartPos = titleLine.indexOf("module") - 1;
        //"<" is used because the title shows like "<module#> <name> <health> <txt>", and "<" is more reliable than space in the splitting
        int moduleStrEndPos = titleLine.indexOf("<", moduleStrStartPos + 1);

        int healthStrStartPos = titleLine.indexOf("health") - 1;
        int healthStrEndPos = titleLine.indexOf("<", healthStrStartPos + 1);

        if ((moduleStrStartPos < 0) || (moduleStrEndPos < 0) || (healthStrStartPos < 0) || (healthStrEndPos < 0)) {
            PluginLogger.error("Parse CMC result format failed: ( " + moduleStrStartPos + ", " + moduleStrEndPos + ", "
                    + healthStrStartPos + ", " + healthStrEndPos + ")");
            return ret.toArray(new EntityHealthData[0]);
        }

        String healthStatus, modName, healthStr;

        //start from the 3rd line
        for (int i = 2; i < result.length; i++) {
            String line = result[i];
            // Rows whose trimmed length is shorter than the end of the health column are skipped
            // before substring is called.
            if (line.trim().length() >= healthStrEndPos) {
                //module column
                modName = line.substring(moduleStrStartPos, moduleStrEndPos).trim();
                //health column, only regarded as normal or abnormal
                healthStr = line.substring(healthStrStartPos, healthStrEndPos).trim();

                Component compName = getComponentName(modName);
                healthStatus = getHealthStatusString(healthStr);
                if (null != compName && null != healthStatus) {
                    EntityHealthData data;
                    // The first row of a component type sets the entry's starting status; after
                    // that, only ERROR rows change it, so a later OK never clears an error.
                    if (!healthMap.containsKey(compName)) {
                        data = new EntityHealthData(compName.name(), healthStatus, "");
                        healthMap.put(compName, data);
                    } else {
                        data = healthMap.get(compName);
                    }
                    //only when the status is error, then update the results
                    if (healthStatus.equalsIgnoreCase(ComponentFaultHelper.HEALTHSTATUS.ERROR.name())) {
                        data.setStatus(healthStatus);
                        data.setDesc(data.getDesc() + modName + " :Not OK; ");
                    }
                }
            }
        }
        //update the healthDesc message
        for (Map.Entry<Component, EntityHealthData> entry : healthMap.entrySet()) {
            EntityHealthData data = entry.getValue();
            // Normal entries lose any description except SYSTEM, which gets a fixed one; an
            // erroneous SYSTEM entry's module list is replaced by a fixed text. The output order
            // follows HashMap iteration.
            if (data.getStatus().equals(ComponentFaultHelper.HEALTHSTATUS.NORMAL.name())) {
                data.setDesc("");
                if (data.getComponentname().equals(Component.SYSTEM.name())) {
                    data.setDesc("DESC: OK, SOURCE: SSH");
                }
            } else {
                if (data.getComponentname().equals(Component.SYSTEM.name())) {
                    data.setDesc("DESC: Not OK, SOURCE: SSH");
                }
            }
            ret.add(data);
        }
        return ret.toArray(new EntityHealthData[0]);
    }
}
