/*
 * Empties the search box on every click, but clears searchText and refreshes the list only when a
 * search was set. An already empty search causes no refresh.
 */
package com.mellefen.ui;

import android.view.View;

final class LinkmanSearchClearListener implements View.OnClickListener
{
	private LinkmanListActivity activity;
	
	LinkmanSearchClearListener(LinkmanListActivity linkmanlist)
	{
		activity = linkmanlist;
	}

	public void onClick(View view)
	{
		activity.searchInput.setText("");
		if(activity.searchText.equals("")) return;
		activity.searchText = "";
		 activity.onRefresh();
	}
}
