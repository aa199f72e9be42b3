package pelvirel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cmc.CmcStandIn;
import com.intel.dcm.intf.plugin.helpers.BladeInfo;
import com.intel.dcm.intf.plugin.helpers.EnclosureBladeInfo;
import com.intel.dcm.intf.plugin.helpers.GroupedNode;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Blade discovery as the host runs it, against the CMC stand-in on a free loopback port.
 */
class BladeDiscoveryTest {

    /**
     * A chassis whose getpbinfo lists no blades, so discovery asks for the slot names.
     */
    static final String SLOT_NAME_CHASSIS = String.join("\n",
            "$ getpbinfo",
            "<Slot#> <Server Name> <Power State> <Priority> <Allocation> <Blade Type>",
            "$ getslotname",
            "<Slot #>  <Slot Name>",
            "1         web01",
            "2         SLOT-02",
            "3         SLOT-03",
            "$ getsvctag",
            "Server-1        ABC1234",
            "Server-2        Extension(1)",
            "Server-3        N/A",
            "$ getniccfg -m Server-1",
            "IP Address      = 192.0.2.21",
            "$ getconfig -g cfgServerInfo -i 1",
            "cfgServerServiceTag=ABC1234",
            "cfgServerName=web01",
            "cfgServerBmcMacAddress=00:1E:C9:00:00:21",
            "cfgServerDNSIMCName=idrac-abc1234");

    /**
     * Returns the result and the exception the handler got.
     */
    static Object[] discover(Path transcript, String password) throws Exception {
        SshServer cmc = CmcStandIn.start(0, transcript, "admin", "secret");
        // A lambda may not assign local variables, so the handler writes its two arguments here:
        // slot 0 gets the result, slot 1 the exception.
        Object[] event = new Object[2];
        try {
            // The array is read as soon as getBladesInGroup returns, so the test counts on the
            // handler having run by then.
            new PelviRelImpl("localhost", cmc.getPort(), "admin", password).getBladesInGroup((result, exception) -> {
                event[0] = result;
                event[1] = exception;
            });
        } finally {
            // Stopping in finally frees the port even when discovery throws.
            cmc.stop();
        }
        return event;
    }

    /**
     * Fields are compared as lists in this order: model, slot name, IP, MAC, service tag, serial,
     * DNS name; list equality lets null stand for a field left unset.
     */
    static void assertBlade(BladeInfo blade, Integer[] slots, String... fields) {
        assertArrayEquals(slots, blade.slotNumber);
        assertEquals(Arrays.asList(fields), Arrays.asList(blade.model, blade.slotName, blade.IPAddress,
                blade.MACAddress, blade.serviceTag, blade.serialNumber, blade.dnsName));
    }

    @Test
    void sampleChassisGivesItsBlades() throws Exception {
        // A relative path, resolved against the working directory, so the test must run from the
        // project root, where stubs/cmc lives.
        Object[] event = discover(Paths.get("stubs/cmc/sample-chassis.txt"), "secret");
        assertNull(event[1]);
        EnclosureBladeInfo enclosure = ((GroupedNode) event[0]).enclosureBladeInfo;
        assertEquals(4, enclosure.slotNumberinChassis);
        assertEquals(2, enclosure.blades.length);
        assertBlade(enclosure.blades[0], new Integer[] {1}, "PowerEdge M610", "web01", "192.0.2.11",
                "00:1E:C9:00:00:01", "ABC1234", "ABC1234", "idrac-abc1234");
        assertBlade(enclosure.blades[1], new Integer[] {2, 4}, "PowerEdge M910", "db01", "192.0.2.12",
                "00:1E:C9:00:00:02", "DEF5678", "DEF5678", "idrac-def5678");
    }

    @Test
    void chassisWithoutPowerTableBladesTakesSlotNames(@TempDir Path dir) throws Exception {
        Path transcript = Files.writeString(dir.resolve("chassis.txt"), SLOT_NAME_CHASSIS);
        Object[] event = discover(transcript, "secret");
        assertNull(event[1]);
        EnclosureBladeInfo enclosure = ((GroupedNode) event[0]).enclosureBladeInfo;
        assertEquals(3, enclosure.slotNumberinChassis);
        // Three slot names but one expected blade, spanning slots 1 and 2; its model is expected
        // null, and getpbinfo here has no rows.
        assertEquals(1, enclosure.blades.length);
        assertBlade(enclosure.blades[0], new Integer[] {1, 2}, null, "web01", "192.0.2.21",
                "00:1E:C9:00:00:21", "ABC1234", "ABC1234", "idrac-abc1234");
    }

    @Test
    void chassisWithNoBladesStillReports(@TempDir Path dir) throws Exception {
        Path transcript = Files.writeString(dir.resolve("chassis.txt"), String.join("\n",
                "$ getpbinfo",
                "<Slot#> <Server Name> <Power State> <Priority> <Allocation> <Blade Type>",
                "$ getslotname",
                "<Slot #>  <Slot Name>"));
        Object[] event = discover(transcript, "secret");
        assertNull(event[1]);
        // With no rows in either table, the blades array is expected to be null rather than empty,
        // and there is still no exception.
        assertNull(((GroupedNode) event[0]).enclosureBladeInfo.blades);
    }

    @Test
    void wrongPasswordGivesTheHandlerAnException() throws Exception {
        Object[] event = discover(Paths.get("stubs/cmc/sample-chassis.txt"), "wrong");
        assertNull(event[0]);
        // The refused login must reach the handler as a PluginCommunicationException, with no
        // result.
        assertTrue(event[1] instanceof PluginCommunicationException);
    }
}
