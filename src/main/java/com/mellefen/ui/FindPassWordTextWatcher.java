/*
 * After every edit, checks the field that activity.stage marks as focused and puts a green check
 * or a red asterisk in that field's marker view. Stage 0, meaning no field is focused, checks
 * nothing.
 */
package com.mellefen.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

final class FindPassWordTextWatcher implements TextWatcher
{
	private FindPassWordActivity activity;
	private CharSequence lastText;
	
	FindPassWordTextWatcher(FindPassWordActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		if(activity.stage == 1)
        {
        	if(activity.telEdit.getText().toString().trim()==null)
        		return;
        	// Stage 1 checks telEdit through validatePhone and marks telText with the result.
        	if(FindPassWordActivity.validatePhone(activity, activity.telEdit.getText().toString())==true)
        	{
        		activity.telText.setText("√");
        		activity.telText.setTextColor(Color.GREEN);
        	}
        	else
        	{
        		activity.telText.setText("*");
        		activity.telText.setTextColor(Color.RED);
        	}
        }
        else if(activity.stage == 2){
        	// the account field is not validated
        }
        else if(activity.stage == 3){
        	if(activity.emailEdit.getText().toString().matches("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$")==true)
            {
            	activity.emailText.setText("√");
        		activity.emailText.setTextColor(Color.GREEN);
            }
            else
            {
            	activity.emailText.setText("*");
        		activity.emailText.setTextColor(Color.RED);
            }
        }		
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
			lastText = s;
		
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
