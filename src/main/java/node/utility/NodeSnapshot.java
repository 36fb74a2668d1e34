/*
 * Extends the SDK's NodeInfo with a string tag and an int count, each held in a private field
 * behind a getter and setter, and snapshot builds a separate NodeInfo carrying only the inherited
 * fields.
 */
package node.utility;

import com.elraro.sdk.NodeInfo;

public final class NodeSnapshot extends NodeInfo {
    /**
     * Starts as the empty string; setTag stores whatever it is passed, null included.
     */
    private String tag = "";
    /**
     * Starts at zero; setCount accepts any int, negatives included.
     */
    private int count = 0;

    public final String getTag() {
        return tag;
    }

    public final int getCount() {
        return count;
    }

    // Copies the base node fields into a plain NodeInfo, without tag and count.
    public final NodeInfo snapshot() {
        // Each call creates a new instance, filled field by field from this node's inherited
        // getters.
        NodeInfo info = new NodeInfo();
        info.setbAlarmSatas(this.isbAlarmSatas());
        info.setbAlive(this.isbAlive());
        info.setbAtTerm(this.isbAtTerm());
        info.setbCloudDev(this.isbCloudDev());
        info.setbSxtNode(this.isbSxtNode());
        info.setnClaritylist(this.getnClaritylist());
        info.setnJieDianCount(this.getnJieDianCount());
        info.setnSupportclaritylist(this.getnSupportclaritylist());
        info.setnSxtCount(this.getnSxtCount());
        info.setsNodeId(this.getsNodeId());
        info.setsNodeName(this.getsNodeName());
        info.setsParentId(this.getsParentId());
        return info;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final void setCount(int count) {
        this.count = count;
    }
}
