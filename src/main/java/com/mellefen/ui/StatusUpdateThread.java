/*
 * Thread, started by its constructor, that wakes about every ten seconds for periodic
 * housekeeping. While talkPhase is 1, it refreshes the notification with the display name and a
 * state text chosen from the current screen, loginState and the active session. In that phase, 30
 * seconds after sendStartTime, it also bumps two counters and posts message 9963. Every cycle it
 * cancels any leftover progress dialog and processes the owner's pending queues. Five minutes
 * after lastSpeakTime it also notifies the talk session.
 */
package com.mellefen.ui;

import com.velvozo.log.Logger;

public final class StatusUpdateThread extends Thread {
    private AppState owner;
    
    public StatusUpdateThread(final AppState controller) {
        owner = controller;
        start();
    }
    
    @Override
    public final void run() {
        while (true) {
            // n is reset each cycle, so the ten one-second sleeps start over.
            int n = 0;
            try {
                // runs every ten seconds
                for (; n < 10; n++) {
                    Thread.sleep(1000L);
                }
                if(AppState.talkPhase == 1){
                	// A null screen, or the login or instruction screen, counts as not logged in.
                	if(owner.currentScreen == null || owner.currentScreen.equals("login") ||owner.currentScreen.equals("instruction_form")){
                		owner.updateNotification(AppState.currentActivity,
                        		  	AppState.currentActivity.getApplicationContext(),
                        		  	AppState.displayName,"未登录");
                		
                	}
                	else
                	{
                		// loginState 1 also shows not logged in; otherwise a valueC of 0 shows
                		// logged in, and a nonzero valueC shows talking.
                		if(AppState.loginState == 1)
                		{
                			owner.updateNotification(AppState.currentActivity,
                            		  	AppState.currentActivity.getApplicationContext(),
                            		  	AppState.displayName,"未登录");
                			
                		}else if(owner.activeSession.valueC == 0L)
             	       {
             	             owner.updateNotification(AppState.currentActivity,
                            		  	AppState.currentActivity.getApplicationContext(),
                            		  	AppState.displayName,"已登录");
        		                		
             	       }
                		else{
                			owner.updateNotification(AppState.currentActivity,
	                          		  	AppState.currentActivity.getApplicationContext(),
	                          		  	AppState.displayName,"对讲中");
                		}	   
                	
                       
                    }
                	
                	
                	// 30000 ms is 30 s after sendStartTime. Setting talkPhase to 3 stops this
                	// branch, so it fires once per talk start.
                	if((System.currentTimeMillis()-AppState.sendStartTime) >= 30000L)
               		 { 
                		AppState.spareTally ++;
                		owner.spareFlag2++;
                		AppState.talkPhase = 3;
                		AppState.postUiMessage(AppState.newMessage(1, 9963, 9963, null));
               		 }
                }
           		// A progress dialog still open here is closed, together with a reset of
           		// settingIndex and progressActivity, so none lasts past the next cycle, about ten
           		// seconds.
           		if(DialogFactory.progressDialog != null)
                {
           			SettingActivity.settingIndex = 0;
           			DialogFactory.progressActivity = null;
           			DialogFactory.progressDialog.cancel();
	            	DialogFactory.progressDialog = null;
                }
           		// Runs every cycle, whatever the talkPhase.
           		owner.processPendingQueues();   	
           		
           			// 300000 ms is 5 minutes since the floor was granted. A lastSpeakTime of 0
           			// disables the check.
           			if (TalkSessionActivity.lastSpeakTime != 0L && System.currentTimeMillis() - TalkSessionActivity.lastSpeakTime >= 300000L) {
                        AppState.notifyTalkSession();
                    }
            }catch (Exception ex){
            	Logger.log(6, "INFOR", "Recorder exception = " + ex.getMessage());
            	ex.printStackTrace();  
            }
        }
    }
}
