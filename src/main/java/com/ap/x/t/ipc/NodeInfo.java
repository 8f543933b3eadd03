package com.ap.x.t.ipc;

import java.util.ArrayList;
import java.util.List;

/**
 * One dislike reason ("filter word"), possibly with sub-reasons.
 */
public final class NodeInfo {
    public String value;
    public List<NodeInfo> children = new ArrayList<>();

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }
}
