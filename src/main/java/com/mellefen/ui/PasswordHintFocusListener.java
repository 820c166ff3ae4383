/*
 * While this field has focus its hint is hidden and activity.stage is 1, which
 * FindPassWordTextWatcher treats as the phone check. Blur restores the hint and resets stage to 0.
 */
package com.mellefen.ui;

import android.view.View;
import android.widget.EditText;

final class PasswordHintFocusListener implements View.OnFocusChangeListener
{
	private FindPassWordActivity activity;
	
	PasswordHintFocusListener(FindPassWordActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		EditText ed = (EditText)v;
        if(!hasFocus)
        {	        	
        	ed.setHint(ed.getTag().toString());
        	activity.stage = 0;
        }
        else{
        	activity.stage = 1;
        	// Saved here so the blur branch can restore it; a blur before any gain finds no tag.
        	ed.setTag(ed.getHint().toString());
        	ed.setHint("");	        	
        }
	}

}
