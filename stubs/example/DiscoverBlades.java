package example;

import com.intel.dcm.intf.plugin.helpers.BladeInfo;
import com.intel.dcm.intf.plugin.helpers.EnclosureBladeInfo;
import com.intel.dcm.intf.plugin.helpers.GroupedNode;

import java.util.Arrays;

import pelvirel.PelviRelImpl;

/**
 * Example that does the host's part: it discovers the blades of the CMC named on the command
 * line and prints them. Arguments: host port user password.
 */
public class DiscoverBlades {

    public static void main(String[] args) {
        PelviRelImpl plugin = new PelviRelImpl(args[0], Integer.parseInt(args[1]), args[2], args[3]);
        plugin.getBladesInGroup((result, exception) -> {
            if (exception != null) {
                System.out.println("Discovery failed: " + exception.getMessage());
                System.exit(1);
            }
            EnclosureBladeInfo enclosure = ((GroupedNode) result).enclosureBladeInfo;
            System.out.println("Slots in chassis: " + enclosure.slotNumberinChassis);
            // a chassis with no blades is reported with null blades
            for (BladeInfo blade : enclosure.blades != null ? enclosure.blades : new BladeInfo[0]) {
                System.out.println("Slots " + Arrays.toString(blade.slotNumber) + ": model " + blade.model
                        + ", name " + blade.slotName + ", IP " + blade.IPAddress + ", MAC " + blade.MACAddress
                        + ", service tag " + blade.serviceTag + ", serial " + blade.serialNumber
                        + ", DNS " + blade.dnsName);
            }
        });
    }
}
