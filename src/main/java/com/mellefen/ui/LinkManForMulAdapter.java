/*
 * Feeds the multi-select contact list from a LinkManForMul object. The row count comes from its
 * contactCount, rows come from its contacts list, and tick state comes from its checkedStates
 * array, which getView both reads and writes. Row views keep a CheckableItemViewHolder as their
 * tag, so findViewById runs only when a row is first inflated.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import com.velvozo.protocol.RelationUserInfoResponse;

final class LinkManForMulAdapter extends BaseAdapter
{
  public LinkManForMulAdapter(LinkManForMul multi, Activity context, PocApp app)
  {
    this.mul = multi;
	this.app = app;
    this.inflater = LayoutInflater.from(context);
  }

  public final int getCount()
  {
    return this.mul.contactCount;
  }

  public final Object getItem(int position)
  {
    // Any exception from the lookup, such as an index past the list end, is swallowed and null is
    // returned.
    Object localObject1 = null;
    try
    {
      Object localObject2 = this.mul.contacts.get(position);
      localObject1 = localObject2;
    }
    catch (Exception exception)
    {
    }
    return localObject1;
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    View localView = convertView;
    CheckableItemViewHolder holder;
    try
    {
        // A recycled row already carries its holder as tag; a new row is inflated and given one.
        if (convertView != null)
        {
          holder = (CheckableItemViewHolder)convertView.getTag();
        }
        else
        {
          localView = this.inflater.inflate(R.layout.linkmanformul, null);
          holder = new CheckableItemViewHolder(this);
          holder.titleView = ((TextView)localView.findViewById(R.id.text));
          holder.icon = ((ImageView)localView.findViewById(R.id.img));
          holder.checkBox = ((CheckBox)localView.findViewById(R.id.multibox));
          localView.setTag(holder);
        }
        if ((this.mul.contacts != null) && (this.mul.contactCount > 0))
        {
          RelationUserInfoResponse info = (RelationUserInfoResponse)this.mul.contacts.get(position);
          holder.titleView.setText(info.user.getDisplayName());
          holder.icon.setImageBitmap(info.user.getAvatar());
          // Online state 1 forces the row unticked and disabled and resets its stored flag to 0.
          // Otherwise a checkedStates value of 1 ticks the box.
          if (info.user.getOnlineState() == 1){
        	  this.mul.checkedStates[position] = 0;
        	  holder.checkBox.setEnabled(false);
        	  holder.checkBox.setChecked(false);
          }else if (this.mul.checkedStates[position] == 1){
 	    	  holder.checkBox.setEnabled(true);
 	    	  holder.checkBox.setChecked(true);
 	      }else{
 	    	  holder.checkBox.setEnabled(true);
 	    	  holder.checkBox.setChecked(false);
 	      }
        }
    }
    catch (Exception exception)
    {
    }
    // Binding errors are caught above, so a view is returned even when its text or tick was not
    // set.
    return localView;
  }
  
  private LinkManForMul mul;
  private PocApp app;
  private LayoutInflater inflater;
}
