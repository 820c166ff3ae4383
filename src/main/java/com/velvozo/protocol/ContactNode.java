/*
 * Forms a contact tree where type 0 nodes are groups holding an ordered children list, and type 1
 * nodes are leaf contacts with no list. Dot-separated names serve both for lookup and to derive
 * the parent path. A leaf's title and subtitle come from the contact found by its name.
 */
package com.velvozo.protocol;

import com.mellefen.ui.AppState;
import com.velvozo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class ContactNode {
	private byte type;
	public List children;
	private String name;
	private String displayName;
	private int level;

	public ContactNode(byte typ) {
		type = typ;

		// Only group nodes get a list, so addChild or findNode's child loop must only run on type
		// 0 nodes.
		if (type == 0) {
			children = new ArrayList();
		} else {
			children = null;
		}
	}

	public final byte getType() {
		return type;
	}

	// 只在分组节点（type为0）中按名称查找，叶子节点返回null
	public final ContactNode findNode(String str) {
		ContactNode ret;
		if (type == 1) {
			ret = null;
		} else {
			// Searches depth-first: this group is checked first, then each child subtree in list
			// order. Leaves never match, even with an equal name.
			if (!str.equals(name)) {
				for (int i = 0; i < children.size(); i++) {
					ret = ((ContactNode) children.get(i)).findNode(str);
					if (ret != null)
						return ret;
				}
				return null;
			}
			ret = this;
		}
		return ret;
	}

	public final void addChild(ContactNode cn) {
		int i;
		// Keeps groups before leaves and each type sorted by ascending level, with an equal level
		// going after existing ones. Adding a level-2 group to [G1, G3, L2] stops at G3 and gives
		// [G1, G2, G3, L2].
		for (i = 0; i < children.size(); i++) {
			if (((ContactNode) children.get(i)).type == cn.type) {
				if (((ContactNode) children.get(i)).level > cn.level) {
					break;
				}
			} else if (cn.type == 0) {
				break;
			}
		}
		if (i < children.size()) {
			children.add(i, cn);
		} else {
			children.add(cn);
		}
	}

	public final void setNameAndLevel(String nm, int lv) {
		name = nm.trim();
		level = lv;
	}

	public final void setNameAndAlias(String nm, String alias, int lv) {
		name = nm.trim();
		displayName = alias.trim();
		level = lv;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String str) {
		name = str;
	}

	public final String getParentPath() {
		String retStr = "";
		String temp;
		// "a.b.c" gives "a.b", and a single segment gives "".
		Vector vc = StringUtils.splitNonBlank(name, ".");
		if (vc != null) {
			retStr = "";
			for (int i = 0; i < vc.size() - 1; i++) {
				if (i == 0) {
					temp = (String) vc.get(i);
					retStr = temp.trim();
				} else {
					temp = (String) vc.get(i);
					retStr = retStr + "." + temp.trim();
				}
			}
			vc.clear();
			return retStr;
		}
		return retStr;
	}

	public final String getTitle() {
		if (type == 0) {
			return displayName;
		} else {
			UserInfo userInfo = AppState.findContact(name);
			return userInfo.getDisplayName();
		}
	}

	public final String getSubtitle() {
		if (type == 0) {
			return displayName;
		} else {
			UserInfo userInfo = AppState.findContact(name);
			return userInfo.signature;
		}
	}
}
