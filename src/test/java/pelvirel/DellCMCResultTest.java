/*
 * Checks DellCMCResult's parsers on fixed strings shaped like DellCMCSshCommand's output. The
 * expectations also fix the misses: a lookup that finds nothing gives "" and getPower gives 0,
 * rather than null or an exception.
 */
package pelvirel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.intel.dcm.intf.plugin.helpers.BladeInfo;
import com.intel.dcm.intf.plugin.helpers.EntityHealthData;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The public parsers on CMC-like text: the echoed command line first, then "\r\n" lines.
 */
class DellCMCResultTest {

    /**
     * Rows differ in width: slot 2 has a short state and model, slot 3 is all N/A, and slot 4
     * shows Extension(2) in the state column.
     */
    static final String POWER_TABLE = "getpbinfo\r\n"
            + "<Slot#> <Server Name> <Power State> <Priority> <Allocation> <Blade Type>\r\n"
            + "1       web01         ON            1          150          PowerEdge M610\r\n"
            + "2       db01          OFF           1          0            M910\r\n"
            + "3       N/A           N/A           N/A        0            N/A\r\n"
            + "4       SLOT-04       Extension(2)  N/A        0            N/A\r\n";

    DellCMCResult result = new DellCMCResult();

    static String row(String... columns) {
        // Pads each of the first four columns to 16 characters, so "Fan-1" gets 11 trailing
        // spaces; the cast passes the array as the format's arguments, one per %s.
        return String.format("%-16s%-16s%-16s%-16s%s\r\n", (Object[]) columns);
    }

    @Test
    void healthGivesOneEntryPerComponent() {
        String response = "getmodinfo\r\n"
                + row("<module>", "<presence>", "<pwrState>", "<health>", "<svcTag>")
                + row("Chassis", "Present", "ON", "OK", "ABC0001")
                + row("Fan-1", "Present", "ON", "OK", "N/A")
                + row("Fan-2", "Present", "ON", "Not OK", "N/A")
                + row("PS-1", "Present", "Online", "OK", "N/A")
                + row("Switch-1", "Not Present", "N/A", "N/A", "N/A")
                + row("Server-1", "Present", "ON", "Not OK", "ABC1234")
                + row("Server-2", "Present", "ON", "OK", "DEF5678");
        // Keyed by component name, so a component reported twice would collapse; the map must hold
        // exactly these four keys.
        Map<String, String> health = new HashMap<>();
        for (EntityHealthData data : DellCMCResult.getHealth(response)) {
            health.put(data.getComponentname(), data.getStatus() + " " + data.getDesc());
        }
        // Only the failing Fan-2 and Server-1 are named in descriptions, the power supply's
        // description is empty, and the absent Switch-1 gives no entry.
        assertEquals(Map.of("SYSTEM", "NORMAL DESC: OK, SOURCE: SSH", "FAN", "ERROR Fan-2 :Not OK; ",
                "POWER_SUPPLY", "NORMAL ", "BLADE", "ERROR Server-1 :Not OK; "), health);

        String noColumns = "getmodinfo\r\n<name>   <status>\r\nFan-1    OK\r\n";
        // A header without the expected columns yields no entries.
        assertEquals(0, DellCMCResult.getHealth(noColumns).length);
    }

    @Test
    void powerFigures() {
        String command = "getconfig -g cfgServerInfo -o cfgServerPowerConsumption -i 1";
        assertEquals(350, result.getPower(command + "\r\n350\r\n"));
        // The same body after another command's echo is expected to give 0, so the echoed line
        // matters and not just the body.
        assertEquals(0, result.getPower("getpbinfo\r\n350\r\n"));
        // Only the number before the first space on the line after "Max Power" is expected.
        assertEquals("3200", result.getMaxDrawrange("getpbinfo\r\nMax Power\r\n3200 W    10918 BTU/hr\r\n"));
    }

    @Test
    void powerStateOnBothRowWidths() {
        assertEquals("ON", result.getPowerOnOffValue(POWER_TABLE, "1"));
        assertEquals("OFF", result.getPowerOnOffValue(POWER_TABLE, "2"));
        assertEquals("N/A", result.getPowerOnOffValue(POWER_TABLE, "3"));
        assertEquals("", result.getPowerOnOffValue(POWER_TABLE, "9"));
    }

    @Test
    void enclosureTemperature() {
        String response = "getsensorinfo\r\n"
                + "<senType>  <Num>  <sensorName>  <status>  <reading>  <units>\r\n"
                + "FanSpeed   1      Fan-1         OK        4200       rpm\r\n"
                + "Temp       1      Ambient_Temp  OK        22         celsius\r\n";
        // The ambient row's reading, 22, is expected, not the fan's 4200 in the same column.
        assertEquals("22", result.getEnclosureTemp(response));
    }

    @Test
    void slotLookups() {
        String names = "getslotname\r\n<Slot #>  <Slot Name>\r\nServer-1  web01\r\nServer-3  db01\r\n";
        // The slot number comes from the Server-3 label in the first column, not from the row's
        // position.
        assertEquals("3", result.getSlot(names, "db01"));
        assertEquals("", result.getSlot(names, "mail01"));
        assertEquals("M910", result.getModelValue(POWER_TABLE, "2"));
        assertEquals("", result.getModelValue(POWER_TABLE, "9"));
        // The power table has four rows but a count of 2 is expected; the slot-name list below has
        // three slots plus a CMC row and counts 3.
        assertEquals(2, result.getSlotCount(POWER_TABLE));
        assertEquals(3, result.getSlotCount("getslotname\r\n<Slot #>  <Slot Name>\r\n1  web01\r\n2  db01\r\n"
                + "3  SLOT-03\r\nCMC  cmc-1\r\n"));
        BladeInfo blade = new BladeInfo();
        blade.distinguishedName = "2";
        result.getModelValue("getsvctag\r\nServer-1\r\nServer-2        DEF5678\r\n", new BladeInfo[] {blade});
        // The blade whose distinguishedName is 2 gets the first column of the Server-2 line as its
        // slotName, not the tag after it.
        assertEquals("Server-2", blade.slotName);
    }

    @Test
    void keyValueFields() {
        String response = "getsysinfo\r\n"
                + "Service Tag          ABC0001\r\n"
                + "System Input Power   350 W\r\n"
                + "Ambient Temp         25.5 C\r\n"
                + "[Server-2]\r\n"
                + "Service Tag          DEF5678\r\n"
                + "IP Address           192.0.2.12\r\n";
        // Service Tag appears twice; the first occurrence, ABC0001, is expected.
        assertEquals("ABC0001", result.getSimpleStringResult(response, "Service Tag"));
        // The variants differ in where the value stops: at a space, which drops " W"; at a dot,
        // which turns 25.5 into 25; or at the line end, which keeps the rest of the line.
        assertEquals("350", result.getSimpleStringResultEndbySpace(response, "System Input Power"));
        assertEquals("25", result.getSimpleStringResultEndbyDot(response, "Ambient Temp"));
        assertEquals("192.0.2.12", result.getSimpleStringResultEndbyNewLine(response, "IP Address"));
        // Keys are found in order, so Service Tag is read after the [Server-2] line, giving
        // DEF5678.
        assertEquals("DEF5678", result.getSubStringResult(response, new String[] {"[Server-2]", "Service Tag"}));
        // Spaces around the equals sign are dropped.
        assertEquals("5", result.getSimpleStringResultWithEqualityoperatorEndbyNewLine("cfgX = 5\r\n", "cfgX"));

        assertEquals("", result.getSimpleStringResult(response, "System Model"));
        assertEquals("", result.getSubStringResult(response, new String[] {"[Server-9]", "Service Tag"}));
    }
}
