/*
 * Extends NodeInfo with two view-state fields, so one object holds both the SDK's data and how the
 * list draws it. The copy constructor turns SDK nodes into these objects.
 */
package com.as.outsource.cosco.remotemonitor;

import com.elraro.sdk.NodeInfo;

/**
 * A node of the camera tree as the list shows it: the SDK's node plus its depth in the tree and
 * whether its children are shown.
 */
public class CameraNodeinfo extends NodeInfo {

    private int nLevel;
    private boolean bExpanded;

    /**
     * A copy of the SDK's node, at level 0 and collapsed.
     */
    public CameraNodeinfo(NodeInfo info) {
        // The id, name, parent id and alive flag go through NodeInfo's constructor, and every
        // other field is copied by its setter. A field added to NodeInfo therefore needs its own
        // line here.
        super(info.getsNodeId(), info.getsNodeName(), info.getsParentId(), info.isbAlive());
        setbCloudDev(info.isbCloudDev());
        setnSxtCount(info.getnSxtCount());
        setnJieDianCount(info.getnJieDianCount());
        setbAtTerm(info.isbAtTerm());
        setbAlarmSatas(info.isbAlarmSatas());
        setnClaritylist(info.getnClaritylist());
        setnSupportclaritylist(info.getnSupportclaritylist());
        setbSxtNode(info.isbSxtNode());
        // A source that is already a CameraNodeinfo keeps its level and expansion; a plain
        // NodeInfo leaves them at 0 and false.
        if (info instanceof CameraNodeinfo) {
            nLevel = ((CameraNodeinfo) info).nLevel;
            bExpanded = ((CameraNodeinfo) info).bExpanded;
        }
    }

    public CameraNodeinfo(String sNodeId, String sNodeName, boolean bSxtNode, String sParentId, int nLevel, boolean bExpanded, boolean bAlive) {
        super(sNodeId, sNodeName, sParentId, bAlive);
        setbSxtNode(bSxtNode);
        this.nLevel = nLevel;
        this.bExpanded = bExpanded;
    }

    public int getnLevel() {
        return nLevel;
    }

    public void setnLevel(int nLevel) {
        this.nLevel = nLevel;
    }

    public boolean isbExpanded() {
        return bExpanded;
    }

    public void setbExpanded(boolean bExpanded) {
        this.bExpanded = bExpanded;
    }
}
