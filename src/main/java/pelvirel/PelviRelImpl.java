package pelvirel;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

/**
 * The plug-in the host creates for one chassis. It reaches the CMC over SSH.
 */
public class PelviRelImpl {

    DellCMCSshCommand dellCMCSshCommand;

    public PelviRelImpl(String host, int port, String user, String password) {
        dellCMCSshCommand = new DellCMCSshCommand(host, port, user, password);
    }

    /**
     * Discovers the chassis's blades. The handler gets a GroupedNode or an exception.
     */
    public void getBladesInGroup(NodeCommEventHandler nceh) {
        new DellBladesInGroupListener(this, nceh).start();
    }
}
