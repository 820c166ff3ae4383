package com.mellefen.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.velvozo.protocol.AppConfig;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.util.StringUtils;

import java.io.File;
import java.io.IOException;

public class BroadCastGet extends BroadcastReceiver
{
    private String appName;
    private MediaPlayer mediaPlayer = null;
 
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	boolean keepAlive = false;
    	String smsWakeup = ""; 
    	int smsStyle = 0;
    	Bundle extras = null;
    	Object[] myOBJpdus = null;
    	SmsMessage[] messages = null;
    	
        appName = context.getResources().getString(R.string.app_name);
        SharedPreferences prefs = context.getSharedPreferences("ptt_share", Context.MODE_PRIVATE);

    	keepAlive = prefs.getBoolean("12", true);
    	smsWakeup = prefs.getString("smsWakeup", "");
    	smsStyle = prefs.getInt("6", 0);
    	
    	
        boolean v_isSmsAction = intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED");
        if (v_isSmsAction)
        {
        	try{
        		String smsAddress = null;
            	String smsContent = null;
            	
                StringBuilder smsBuilder = new StringBuilder();
                extras = intent.getExtras();
                if (extras != null)
                {
                    myOBJpdus = (Object[])extras.get("pdus");
                    messages = new SmsMessage[myOBJpdus.length];
                    for (int i = 0; i < myOBJpdus.length; i++)
                    {
                        messages[i] = SmsMessage.createFromPdu((byte[]) myOBJpdus[i]);
                    }
                    smsContent = messages[0].getDisplayMessageBody();
                    smsAddress = messages[0].getDisplayOriginatingAddress();
                }
                
                if(null != smsContent)
                {
                	// 唤醒短信：从第1位起为 应用名 + " 1 "
                    if(smsContent.indexOf(appName + " 1 ") == 1)
                    {
                    	if(keepAlive)
                    	{
                    		if(smsStyle == 0){
                        		mediaPlayer = new MediaPlayer();
        						try {
        	                		File file = new File("/sdcard/wakeup.mp3");
        	                		boolean fileExists = false;
        	                		fileExists = file.exists();
        	                		
        	                    	if(fileExists)
        	                    	{
        	                			mediaPlayer.setDataSource("/sdcard/wakeup.mp3");
        	                			mediaPlayer.prepare();
        	                			mediaPlayer.start();
        	                    	}
        	                    	else{
        	                    		Toast.makeText(context,
        	                    				"音频文件损坏",
        	    								Toast.LENGTH_SHORT).show();
        	                    	}
        						} catch (IllegalArgumentException e) {
        							e.printStackTrace();
        							mediaPlayer.release();
        							mediaPlayer = null;
        						} catch (IllegalStateException e) {
        							e.printStackTrace();
        							mediaPlayer.release();
        							mediaPlayer = null;
        						} catch (IOException e) {
        							e.printStackTrace();
        							mediaPlayer.release();
        							mediaPlayer = null;
        						}
        	                	
        						if (mediaPlayer != null) {
        							mediaPlayer.setOnCompletionListener(new PlayerReleaseListener(this));
        						}
                        	}
                        	else if(smsStyle == 1){
                        		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                        		if(null != vibrator){
                        			vibrator.vibrate(1000);
                        		}
                        	}
                        	
                        	Intent intentMain = new Intent(context, MainActivity.class);
                        	intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        	context.startActivity(intentMain);
                    	}
                    	
                        String wakeupinfo[] = MessageUtils.alertMessages;
                        String title = wakeupinfo[1];
                    	String content = wakeupinfo[1];
                        
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        Notification notification = new Notification(R.drawable.icon, title, System.currentTimeMillis());
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, null, 0);
                        notification.setLatestEventInfo(context, title, content, pendingIntent);
                        notificationManager.notify(R.drawable.icon, notification);
                    }
                    else
                    {
                    	if(AppState.selectedIndex != 1)
                    	{
                    		this.handleCommand(context, smsContent);
                    	}
                    	else
                    	{
                    		AppState.commandText = new String(smsContent);
                    	}
                    }
                }
        		
        	}
        	catch(Exception e){}
        }
    }
    
    private void handleCommand(Context context, String content)
    {
    	String tmpValue = null;
		
    	if((content.indexOf(appName + " 2 ") == 1) && content.length() > 12)
    	{
    		// 设置服务器参数
    		String[] ipportStr = StringUtils.parseIpPort(content.substring(9));
    		if(null != ipportStr && ipportStr.length == 2)
    		{
    			SharedPreferences prefs = context.getSharedPreferences("ptt_share", Context.MODE_PRIVATE);

    			// 内存变量更换
    			AppConfig.serverHost = new String(ipportStr[0]);
    			AppConfig.serverPort = new String(ipportStr[1]);
    			// 永久存储更换
    			SharedPreferences.Editor editor = prefs.edit();
    			editor.putString("4", AppConfig.serverHost);
    			editor.commit();
    			editor.putString("5", AppConfig.serverPort);
    			editor.commit();
    		}
    	}
    	else if(content.indexOf(appName + " 3 ") == 1)
    	{
			// null when the value is not valid
	    	tmpValue = StringUtils.positiveOrNull(content.substring(9));
			if(null != tmpValue)
			{
				SharedPreferences prefs = context.getSharedPreferences("ptt_share", Context.MODE_PRIVATE);
				AppConfig.version = new String(tmpValue);
				SharedPreferences.Editor editor = prefs.edit();
		    	editor.putString("tel2Wakeup", AppConfig.version);
		    	editor.commit();
			}
		}
    	else if(content.indexOf(appName + " 4 ") == 1)
    	{
    		// 格式：KEY:VALUE,KEY:VALUE,...
			String[] params = BroadCastGet.splitParams(content.substring(9));
			if(null != params)
			{
    		    SharedPreferences prefs = context.getSharedPreferences("ptt_share", Context.MODE_PRIVATE);
    		    SharedPreferences.Editor e = prefs.edit();
				for(int i = 0; i < params.length; i++)
				{
					BroadCastGet.applySetting(params[i], e);
				}
			}
    	}
    } 
    
    private static boolean applySetting(String paramStr, SharedPreferences.Editor e){
    	boolean v_result = false;
    	try{
    		if(paramStr != null && paramStr.indexOf(":") > 0)
        	{
        		String[] params = null;
        		params = paramStr.split(":");
        		if(params != null && params.length == 2)
        		{
        			
        			if(params[0].equals("ID"))
        			{
        				if(StringUtils.isPositiveLong(params[1]))
        				{
        					AppConfig.account = new String(params[1]);
        					e.putString("1", AppConfig.account);
        					e.commit();
        				}
        			}
        			else if(params[0].equals("PASS"))
        			{
        				if(StringUtils.isAlphanumeric(params[1]))
        				{
        					AppConfig.password = new String(params[1]);
        					e.putString("2", AppConfig.password);
        					e.commit();
        					
        					AppConfig.autoReconnect = true;
        					e.putBoolean("11", AppConfig.autoReconnect);
        					e.commit();
        				}
        			}
        			else if(params[0].equals("IP"))
        			{
        				if(StringUtils.isValidIpv4(params[1]))
        				{
        					AppConfig.serverHost = new String(params[1]);
        					e.putString("4", AppConfig.serverHost);
        					e.commit();
        				}
        			}
        			else if(params[0].equals("POR"))
        			{
        				if(StringUtils.isValidPort(params[1]))
        				{
        					AppConfig.serverPort = new String(params[1]);
        					e.putString("5", AppConfig.serverPort);
        					e.commit();
        				}
        			}
        			else if(params[0].equals("TEL"))
        			{
        				if(StringUtils.isPositiveLong(params[1]))
        				{
        					AppConfig.version = new String(params[1]);
        					e.putString("tel2Wakeup", AppConfig.version);
        					e.commit();
        				}
        			}
        			else if(params[0].equals("LOG"))
        			{
        				if(params[1].equals("0"))
        				{
        					AppConfig.loggedIn = false;
        					e.putBoolean("10", AppConfig.loggedIn);
        					e.commit();
        				}
        				else if(params[1].equals("1"))
        				{
        					AppConfig.loggedIn = true;
        					e.putBoolean("10", AppConfig.loggedIn);
        					e.commit();
        				}
        			}	
        			else if(params[0].equals("WU"))
        			{
        				if(params[1].equals("0"))
        				{
        					AppConfig.keepAlive = false;
        					e.putBoolean("12", AppConfig.keepAlive);
        					e.commit();
        				}
        				else if(params[1].equals("1"))
        				{
        					AppConfig.keepAlive = true;
        					e.putBoolean("12", AppConfig.keepAlive);
        					e.commit();
        				}
        			}
        			else if(params[0].equals("APN"))
        			{
        				if(params[1].equals("0"))
        				{
        					AppConfig.debugMode = false;
        					e.putBoolean("apnset", AppConfig.debugMode);
        					e.commit();
        				}
        				else if(params[1].equals("1"))
        				{
        					AppConfig.debugMode = true;
        					e.putBoolean("apnset", AppConfig.debugMode);
        					e.commit();
        				}
        			}
        		}
        	}		
    	}
    	catch(Exception ex){
    		v_result = false;
    	}
    	
    	v_result = true;
    	return v_result;
    }
    
    private static String[] splitParams(String paramStr)
    {
    	String[] v_nullResult = null;
    	
    	if(null == paramStr || paramStr.length() <= 0)
    	{
    		return v_nullResult;
    	}
    	
    	String[] params = null;
    	try{
    		if(paramStr.indexOf(",") > 0)
    		{
    			params = paramStr.split(",");
    		}
    		else
    		{
    			params = new String[1];
    			params[0] = new String(paramStr);
    		}

    	}
    	catch(Exception ex){
    		params = null;
    	}
    	
    	return params;
    }
}
