package pelvirel;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

/**
 * Travels with a chain of CMC commands, so each response reaches the plug-in and the host's
 * handler.
 */
class DellCMCCallbackCtx {

    PelviRelImpl node;
    NodeCommEventHandler callerCallback;
}
