/*
 * Discovers the blades in a chassis by sending a chain of SSH commands to its management
 * controller, one command per response. The chain is getpbinfo, then getslotname only as a
 * fallback, then getsvctag, then getniccfg for each blade and finally getconfig for each blade.
 * onResponse handles every reply: the phase field selects how the reply is parsed and which
 * command is sent next, while index and nCount carry the position from one call to the next. All
 * results build up in ret, which goes to the caller's handler after the last blade, or sooner if
 * no blades are found. start must be called first, and errors reach the same handler with a null
 * result.
 */
package pelvirel;

import com.intel.dcm.intf.plugin.helpers.BladeInfo;
import com.intel.dcm.intf.plugin.helpers.EnclosureBladeInfo;
import com.intel.dcm.intf.plugin.helpers.GroupedNode;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import java.util.ArrayList;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class DellBladesInGroupListener implements SSH2ResponseListener {

    /**
     * Supplies dellCMCSshCommand, through which every command in the chain is sent.
     */
    private PelviRelImpl node;
    /**
     * Used directly by start and by the catch in onResponse; normal results go through
     * context.callerCallback, which start sets to this same handler.
     */
    private NodeCommEventHandler nceh;
    protected int currentBay;
    /**
     * Starts at GET_SLOT_NUMBER so that the first reply, the one to getpbinfo, is read as the slot
     * table.
     */
    protected GetBladeGroupPhase phase = GetBladeGroupPhase.GET_SLOT_NUMBER;
    /**
     * Position of the blade whose getniccfg or getconfig reply is awaited; it is reset to 0 before
     * each per-blade phase.
     */
    int index = 0;
    /**
     * Number of blades to walk through; it comes from getSlotCount and is replaced by the real
     * list size when the list is built from getsvctag.
     */
    int nCount = 0;

    /**
     * Result shared across all callbacks; only its enclosureBladeInfo is filled here.
     */
    GroupedNode ret = new GroupedNode();

    /**
     * Only stores the collaborators; nothing is sent until start is called.
     */
    public DellBladesInGroupListener(PelviRelImpl node,
            NodeCommEventHandler nceh) {
        this.node = node;
        this.nceh = nceh;
    }

    /**
     * Sends getpbinfo with a context that holds the node and the caller's handler; that context
     * comes back in ctx.userObj with each reply and is passed on to every later command.
     */
    void start() {

        DellCMCCallbackCtx context = new DellCMCCallbackCtx();
        context.node = node;
        context.callerCallback = nceh;
        try {
            node.dellCMCSshCommand.executeCommand("getpbinfo", this, context);
        } catch (Exception e) {
            // If sending fails, no reply will arrive, so the handler is told here with a null
            // result.
            nceh.handleEvent(null, e);
        }

    }

    @Override
    public void onResponse(String response, SSH2TransmitCtx ctx) {
        DellCMCCallbackCtx context = (DellCMCCallbackCtx) ctx.userObj;
        NodeCommEventHandler callerCallback = context.callerCallback;
        PelviRelImpl node = context.node;
        // DellCMCResult has no instance state, so a fresh parser for each reply carries nothing
        // over.
        DellCMCResult result = new DellCMCResult();

        // A transport error ends the chain; phase is left where it was and no further command is
        // sent.
        if (ctx.error != null) {
            callerCallback.handleEvent(null, new PluginCommunicationException(ctx.error.getMessage()));
            return;
        }

        try {
            switch (phase) {
                case GET_SLOT_NUMBER: // count the blades; if none are listed, ask for the slot names instead
                    nCount = result.getSlotCount(response);
                    ret.enclosureBladeInfo = new EnclosureBladeInfo();
                    if (nCount > 0) {
                        ArrayList<BladeInfo> bladeList = new ArrayList<>(nCount);
                        //Export to caller, it need this parameter.
                        ret.enclosureBladeInfo.slotNumberinChassis = result.getBladeList(response, bladeList);
                        ret.enclosureBladeInfo.blades = bladeList.toArray(new BladeInfo[0]);

                        phase = GetBladeGroupPhase.GET_MODEL_VALUE;
                        node.dellCMCSshCommand.executeCommand("getsvctag ", this, context);
                    } else {
                        // getpbinfo listed no countable rows, so the slot names are tried and the
                        // blade list is built later from the getsvctag reply.
                        phase = GetBladeGroupPhase.GET_BLADE_LIST;
                        node.dellCMCSshCommand.executeCommand("getslotname", this, context);
                    }
                    break;
                case GET_BLADE_LIST: // count the blades from the slot name list
                    nCount = result.getSlotCount(response);
                    // blades stays null here, which makes GET_MODEL_VALUE take the branch that
                    // builds the list from the reply.
                    ret.enclosureBladeInfo = new EnclosureBladeInfo();
                    if (nCount > 0) {
                        phase = GetBladeGroupPhase.GET_MODEL_VALUE;
                        node.dellCMCSshCommand.executeCommand("getsvctag ", this, context);
                    } else {
                        // With no blades the caller gets ret holding an empty EnclosureBladeInfo
                        // and no error.
                        callerCallback.handleEvent(ret, null);
                    }
                    break;
                case GET_MODEL_VALUE: {
                    if (nCount > 0) {
                        // the blade list is already known from getpbinfo
                        if (ret.enclosureBladeInfo.blades != null) {
                            // Only sets slotName ("Server-N") on blades already created from
                            // getpbinfo, matching each blade's distinguishedName against N.
                            result.getModelValue(response, ret.enclosureBladeInfo.blades);
                        } else { // otherwise build the blade list from this response
                            ArrayList<BladeInfo> bladeList = result.getModelValue(response);
                            // In this path the chassis slot count is the row count from
                            // getslotname, not a last slot number.
                            ret.enclosureBladeInfo.slotNumberinChassis = nCount;
                            ret.enclosureBladeInfo.blades = bladeList.toArray(new BladeInfo[0]);
                            // Rows marked N/A or Extension are dropped while building the list, so
                            // the size can be smaller than the earlier count.
                            nCount = bladeList.size(); // nCount now counts the real blades
                        }
                    }

                    if (nCount > 0) {
                        index = 0;
                        phase = GetBladeGroupPhase.GET_IP_ADDRESS;
                        // getniccfg addresses a blade by slotName, which both branches above set
                        // to the "Server-N" form.
                        node.dellCMCSshCommand.executeCommand("getniccfg -m " + ret.enclosureBladeInfo.blades[index].slotName, this, context);
                    } else {
                        callerCallback.handleEvent(ret, null);
                    }
                    break;
                }

                case GET_IP_ADDRESS: {
                    // nIdx is the blade this reply belongs to, and index moves on to the next one;
                    // with nCount 3, the replies for blades 0 and 1 each send the next command,
                    // and the reply for blade 2 makes index 3, which ends the phase.
                    int nIdx = index++;
                    if (index < nCount) { // continue to get the IP address of each blade.
                        result.getBladeIpaddress(response, ret.enclosureBladeInfo.blades[nIdx]);
                        node.dellCMCSshCommand.executeCommand("getniccfg -m " + ret.enclosureBladeInfo.blades[index].slotName, this, context);
                    } else {
                        result.getBladeIpaddress(response, ret.enclosureBladeInfo.blades[nIdx]);
                        // Blade 0 is requested again, this time for its server configuration,
                        // addressed by distinguishedName.
                        index = 0; // reset it.
                        phase = GetBladeGroupPhase.GET_BLADE_INFO;
                        node.dellCMCSshCommand.executeCommand("getconfig -g cfgServerInfo -i " + ret.enclosureBladeInfo.blades[index].distinguishedName, this, context);

                    }
                    break;
                }
                case GET_BLADE_INFO: {
                    int nIdx = index++;
                    if (index < nCount) { // continue to get the server info of each blade.
                        // getBladeInfo clears this blade's distinguishedName and may replace
                        // slotName; this is harmless because the next command reads only the
                        // following blade's name, which has not been touched yet.
                        result.getBladeInfo(response, ret.enclosureBladeInfo.blades[nIdx], ret.enclosureBladeInfo.slotNumberinChassis);

                        node.dellCMCSshCommand.executeCommand("getconfig -g cfgServerInfo -i " + ret.enclosureBladeInfo.blades[index].distinguishedName, this, context);
                    } else {
                        result.getBladeInfo(response, ret.enclosureBladeInfo.blades[nIdx], ret.enclosureBladeInfo.slotNumberinChassis);
                        // The last blade is parsed, so the completed ret is handed to the caller.
                        callerCallback.handleEvent(ret, null);
                    }
                    break;
                }

            }
        } catch (Exception e) {
            // Exceptions raised while parsing or sending are reported with their message only, and
            // the chain stops.
            nceh.handleEvent(null, new PluginCommunicationException(e.getMessage()));
        }

    }
}
