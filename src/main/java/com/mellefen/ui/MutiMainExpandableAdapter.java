/*
 * Expandable list adapter over a two-level tree: the groups are the children of activity.rootNode,
 * and each group's own children are its rows. Every row shows the node's name and icon from
 * AppState.pttData, plus its active flag in a check box. Group check boxes appear only for type-1
 * groups and pass clicks to a GroupCheckClickListener. Ids are plain positions.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.velvozo.protocol.TreeNode;

public final class MutiMainExpandableAdapter extends BaseExpandableListAdapter
  {
    /**
     * Owner of rootNode; the tree is read again on every call, so the list always reflects its
     * current contents when redrawn.
     */
    final MutiMainActivity activity;
    private Activity hostActivity;
    /**
     * Holder for the child row being built; it is reassigned on each getChildView call.
     */
    private ListItemHolder holder;

    public MutiMainExpandableAdapter(MutiMainActivity mainActivity, Activity host)
    {
      super();
      activity = mainActivity;
      hostActivity = host;
    }

    public final Object getChild(int groupPosition, int childPosition)
    {
      // Positions outside the current tree throw IndexOutOfBoundsException, as in every lookup by
      // position here.
      return ((TreeNode)activity.rootNode.children.get(groupPosition)).children.get(childPosition);
    }

    public final long getChildId(int groupPosition, int childPosition)
    {
      return childPosition;
    }

    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
    {
      View localView;
      if (view == null)
      {
        localView = ((LayoutInflater)hostActivity.getSystemService("layout_inflater")).inflate(R.layout.expandlist, null);
        holder = new ListItemHolder();
        holder.name = ((TextView)localView.findViewById(R.id.expandlistText));
        holder.icon = ((ImageView)localView.findViewById(R.id.expandlistImage));
        holder.checkBox = ((CheckBox)localView.findViewById(R.id.expandlistcheck));
        localView.setTag(holder);
      }
      else
      {
        holder = ((ListItemHolder)view.getTag());
        localView = view;
      }
      // The check box takes no focus or clicks, so a tap goes to the list's child click handling,
      // and the box only mirrors treeNode.active.
      holder.checkBox.setFocusableInTouchMode(false);
      holder.checkBox.setClickable(false);
      TreeNode treeNode = (TreeNode)((TreeNode)activity.rootNode.children.get(groupPosition)).children.get(childPosition);
      holder.checkBox.setChecked(treeNode.active);
      holder.icon.setImageBitmap(AppState.pttData.getItemBitmap(treeNode));
      holder.name.setText(AppState.pttData.getItemName(treeNode));
      return localView;
    }

    public final int getChildrenCount(int groupPosition)
    {
      return ((TreeNode)activity.rootNode.children.get(groupPosition)).children.size();
    }

    public final Object getGroup(int groupPosition)
    {
      return activity.rootNode.children.get(groupPosition);
    }

    public final int getGroupCount()
    {
      return activity.rootNode.children.size();
    }

    public final long getGroupId(int groupPosition)
    {
      return groupPosition;
    }

    public final View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
    {
      View localView;
      // Group views keep no holder, so their three views are looked up again on every call.
      if (view == null)
        localView = ((LayoutInflater)hostActivity.getSystemService("layout_inflater")).inflate(R.layout.expandlist, null);
      else
        localView = view;
      TextView textView = (TextView)localView.findViewById(R.id.expandlistText);
      ImageView imageView = (ImageView)localView.findViewById(R.id.expandlistImage);
      CheckBox localCheckBox = (CheckBox)localView.findViewById(R.id.expandlistcheck);
      // Hidden by default on each call, because a recycled view may come from a type-1 group that
      // showed it.
      localCheckBox.setVisibility(View.GONE);
      TreeNode treeNode = (TreeNode)activity.rootNode.children.get(groupPosition);
      // only groups of type 1 can be checked
      if (treeNode.type == 1)
      {
        localCheckBox.setVisibility(View.VISIBLE);
        localCheckBox.setChecked(((TreeNode)activity.rootNode.children.get(groupPosition)).active);
      }
      textView.setText(AppState.pttData.getItemName(treeNode));
      imageView.setImageBitmap(AppState.pttData.getItemBitmap(treeNode));
      // A new listener is attached every time, even when the box stays hidden, so it always holds
      // the current group position.
      localCheckBox.setOnClickListener(new GroupCheckClickListener(this, groupPosition, localCheckBox));
      return localView;
    }

    public final boolean hasStableIds()
    {
      // Ids are positions, which are not stable.
      return false;
    }

    public final boolean isChildSelectable(int groupPosition, int childPosition)
    {
      // Lets every child row receive clicks.
      return true;
    }
  }
