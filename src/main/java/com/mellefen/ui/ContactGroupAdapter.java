/*
 * Supplies list rows for a contact group screen, reading the current group, its row count and the
 * parent name from ContactGroupListActivity fields and user details from AppState. The row count
 * comes from the activity's itemCount, not from the children list, so the activity must keep the
 * two in step. When the shown group is not the contact tree root, position 0 is a back row and
 * each later position maps to child position-1. Rows reuse a holder stored in the view tag, and a
 * binding failure is logged and leaves the row showing at most the node's name.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.ContactNode;
import com.velvozo.util.ImageUtil;

final class ContactGroupAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private PocApp app;
    private ContactGroupListActivity activity;

    /**
     * The inflater comes from the separate Activity argument, while all data lookups go through
     * the list activity and the app.
     */
    public ContactGroupAdapter(final ContactGroupListActivity contactgrouplistactivity, final Activity activity1, final PocApp pocapp) {
        activity = contactgrouplistactivity;
        app = pocapp;
        inflater = LayoutInflater.from(activity1);
    }

    @Override
    public final int getCount() {
        final int i = activity.itemCount;
        return i;
    }

    /**
     * Uses the raw position against children, without the back-row shift that getView applies; any
     * lookup failure, such as an index past the list, returns null.
     */
    @Override
    public final Object getItem(int i) {
        Object obj = null;
        try {
            obj = activity.group.children.get(i);
        } catch (Exception exception) {
        }
        return obj;
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int sortIndex, View convertView, ViewGroup parent) {
        View view1;
        ImageTextViewHolder imagetextviewholder;
        ContactNode contactnode;
        boolean flag;
        flag = false;
        contactnode = null;
        // A fresh row is inflated only when the list has no view to recycle; its three child views
        // are cached in a holder kept as the view tag, so reuse skips findViewById.
        if (convertView == null) {
            view1 = inflater.inflate(R.layout.contact_list, null);
            imagetextviewholder = new ImageTextViewHolder(this);
            imagetextviewholder.titleView = (TextView) view1.findViewById(R.id.text);
            imagetextviewholder.icon = (ImageView) view1.findViewById(R.id.img);
            imagetextviewholder.subtitleView = (TextView) view1.findViewById(R.id.info);
            view1.setTag(imagetextviewholder);
        } else {
            view1 = convertView;
            imagetextviewholder = (ImageTextViewHolder) convertView.getTag();
        }
        // Any exception while binding is caught, and the row is cleared.
        try {
            if (activity.group != null && activity.itemCount > 0) {
                // The root test compares group names, so a subgroup whose name equals the root's
                // is treated as the root and gets no back row.
                boolean isRoot = activity.group.getName().equals(app.manager.contactTree.getName());
                // Below the root, the first row leads back to the parent group
                if (!isRoot) {
                    if (sortIndex == 0) {
                        imagetextviewholder.icon.setImageBitmap(BitmapFactory.decodeResource(app.getResources(), R.drawable.sysgroup));
                        // The back row shows a fixed label with the activity's groupName in
                        // parentheses and an empty subtitle.
                        imagetextviewholder.titleView.setText((new StringBuilder()).append("\u8FD4\u56DE\u4E0A\u4E00\u7EA7(").append(activity.groupName).append(")").toString());
                        imagetextviewholder.subtitleView.setText("");
                        flag = true;
                    } else {
                        // Shifts past the back row: with a back row shown, list position 3 reads
                        // child 2.
                        sortIndex--;
                    }
                }
                if (!flag) {
                    contactnode = (ContactNode) activity.group.children.get(sortIndex);
                    // Type 0 nodes are drawn as groups with the system group icon; every other
                    // type is treated as a user and looked up by the node's name.
                    if (contactnode.getType() == 0) {
                        imagetextviewholder.titleView.setText(contactnode.getName());
                        imagetextviewholder.subtitleView.setText("");
                        imagetextviewholder.icon.setImageBitmap(BitmapFactory.decodeResource(app.getResources(), R.drawable.sysgroup));
                    } else {
                        // If this lookup yields null, the next line throws and the catch path
                        // below clears the row.
                        final UserInfo chatUser = AppState.findContact(contactnode.getName());
                        // The signed-in user's own row gets a fixed suffix on the name and no
                        // subtitle, whatever the node's subtitle holds.
                        if (chatUser.userId == app.manager.userSession.contact.userId) {
                            imagetextviewholder.titleView.setText(contactnode.getName() + "(\u672C\u4EBA)");
                            imagetextviewholder.subtitleView.setText("");
                        } else {
                            imagetextviewholder.titleView.setText(contactnode.getName());
                            if (contactnode.getSubtitle() != null) {
                                imagetextviewholder.subtitleView.setText(contactnode.getSubtitle());
                            } else {
                                imagetextviewholder.subtitleView.setText("");
                            }
                        }
                        // Users with status 1 get their icon passed through
                        // ImageUtil.convert; any other status shows the icon unchanged.
                        if (chatUser.getOnlineState() == 1) {
                            Bitmap bm = ImageUtil.convert(AppState.getIconBitmap(chatUser.getAvatarIndex()));
                            imagetextviewholder.icon.setImageBitmap(bm);
                        } else {
                            imagetextviewholder.icon.setImageBitmap(AppState.getIconBitmap(chatUser.getAvatarIndex()));
                        }
                    }
                }
            }
        } catch (final Exception exception) {
            Log.w("ContactGroupAdapter", "Unable to bind row " + sortIndex, exception);
            // contactnode is still null if the failure came before the child lookup, such as in
            // the root check, so the title falls back to empty.
            imagetextviewholder.titleView.setText(contactnode != null ? contactnode.getName() : "");
            imagetextviewholder.subtitleView.setText("");
            imagetextviewholder.icon.setImageBitmap(null);
        }
        return view1;
    }
}
