/*
 * Hides the email field's hint while it has focus and restores it afterwards, and sets
 * activity.stage for FindPassWordTextWatcher: 3 on focus gain, 0 on blur.
 */
package com.mellefen.ui;

import android.view.View;
import android.widget.EditText;

final class EmailHintFocusListener implements View.OnFocusChangeListener
{
	private FindPassWordActivity activity;
	
	EmailHintFocusListener(FindPassWordActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		EditText ed = (EditText)v;
        if(!hasFocus)
        {	        	
        	// Reads the hint that the focus-gain branch saved in the tag, so a blur needs an
        	// earlier gain.
        	ed.setHint(ed.getTag().toString());
        	activity.stage = 0;
        }
        else{
        	activity.stage = 3;
        	ed.setTag(ed.getHint().toString());
        	ed.setHint("");	        	
        }	
	}

}
