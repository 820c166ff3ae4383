package com.mellefen.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.TelephonyManager;

public class BroadCastTel extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
						
			boolean isEnder = false; 
			if (intent.getAction().equals(
					"android.intent.action.NEW_OUTGOING_CALL")) {
				switch (teleManager.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE: // 0
					AppState.modeFlag = 0;
					break;
				
				case TelephonyManager.CALL_STATE_OFFHOOK:// 2
					AppState.modeFlag++;
					break;
				
				default:
					break;
				}
			} 
			else{
				switch (teleManager.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE: // 0
					AppState.modeFlag = 0;
					break;
			
				case TelephonyManager.CALL_STATE_OFFHOOK:// 2
					AppState.modeFlag++;
					break;
				
				default:
					break;
				}
			}
			
			if(AppState.loginPending)
			{
				if (intent.getAction().equals(
						"android.intent.action.NEW_OUTGOING_CALL")) {
					switch (teleManager.getCallState()) {
					case TelephonyManager.CALL_STATE_IDLE: // 0
						isEnder = (AppState.callMode == 1 || AppState.callActive == 0) ? true : false;
						AppState.callMode = 0;
						break;
					case TelephonyManager.CALL_STATE_RINGING: // 1
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:// 2
						isEnder = (AppState.callMode == 0 || AppState.callActive == 0) ? true : false;
						AppState.callMode = 1;
						break;
					}
				} else {
					switch (teleManager.getCallState()) {
					case TelephonyManager.CALL_STATE_IDLE: // 0
						isEnder = (AppState.callMode == 1) ? true : false;
						AppState.callMode = 0;
						break;
					case TelephonyManager.CALL_STATE_RINGING: // 1
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:// 2
						isEnder = (AppState.callMode == 0) ? true : false;
						AppState.callMode = 1;
						break;
					}
				}
				
				if(isEnder){
					Message message = AppState.newMessage(1, 
				    		10101,
				    		0, 
				    		null);
				    ((MessageCallback)AppState.currentActivity).onMessage(message);
				}
			}
		} catch (Exception e) {
		}
	}
}
