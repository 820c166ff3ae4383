/*
 * Feeds a grid of icons to TalkSessionActivity, with their labels in one mode; the icons array
 * sets both the item count and the item values.
 */
package com.mellefen.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class SessionGridAdapter extends BaseAdapter
{
	private int[] icons;
	private String[] labels;
	private Context context;
	private TalkSessionActivity activity;
	
	public SessionGridAdapter(TalkSessionActivity activity, Context context, String[] labels, int[] icons)
	{
		this.activity = activity;
		this.context = context;
		this.labels = labels;
		this.icons = icons;
	}

	@Override
	public final int getCount() {
			return icons.length;
	}

	@Override
	public final Object getItem(int position) {
		return icons[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is not reused.
		View v = null;
	    try{
	    	v = LayoutInflater.from(context).inflate(R.layout.session_gv1, null);
	    	ImageView iv = (ImageView) v.findViewById(R.id.icon);
        	TextView tv = (TextView) v.findViewById(R.id.text);
        	// gridMode -1 shows icon and label, so labels must be at least as long as icons; 0
        	// shows the icon only; any other mode leaves the layout as inflated.
        	if(activity.gridMode == -1)
            {	               	
            	iv.setImageResource(icons[position]);
            	tv.setText(labels[position]);
            }
        	else if(activity.gridMode == 0)
            {
            	iv.setImageResource(icons[position]);
            }     
	    }
        catch(Exception e){
			// Errors are printed, and v is returned as far as it was set up, or null if inflation
			// failed.
			e.printStackTrace();
		}
	    return v;
	}
}
