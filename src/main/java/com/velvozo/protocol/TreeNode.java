/*
 * Builds a tree where only type-0 nodes own a child list and type-1 nodes are leaves. removeNode
 * drops every type-1 node with the id at any depth, then removes nested nodes left with no
 * children; addChild ignores a node matching an existing child's type and id; setActive pushes the
 * flag down to all descendants.
 */
package com.velvozo.protocol;

import java.util.ArrayList;
import java.util.List;

public final class TreeNode {
	public long id;
	public int type;
	public List children;
	public boolean active;

	public TreeNode(int t, long i) {
		type = t;
		id = i;
		active = false;
		if (type == 0) {
			children = new ArrayList();
		}
	}

	public final void removeNode(long nodeId) {
		// i advances only when nothing was removed, because removal shifts the next child into
		// slot i.
		for (int i = 0; i < children.size();) {
			TreeNode node = (TreeNode) children.get(i);
			if (node.type == 1) {
				if (node.id == nodeId) {
					children.remove(i);
				} else {
					i++;
				}
				continue;
			}
			node.removeNode(nodeId);
			if (node.children.size() == 0) {
				children.remove(i);
			} else {
				i++;
			}
		}
	}

	public final void addChild(TreeNode node) {
		for (int i = 0; i < children.size(); i++) {
			TreeNode _node = (TreeNode) children.get(i);
			if (_node.type == node.type && _node.id == node.id) {
				return;
			}
		}
		children.add(node);
	}

	public final void setActive(boolean _active) {
		active = _active;
		if (type == 0) {
			for (int i = 0; i < children.size(); i++) {
				((TreeNode) children.get(i)).setActive(active);
			}
		}
	}
}
