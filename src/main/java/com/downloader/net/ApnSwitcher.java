/*
 * Moves the device onto one specific mobile APN on a background thread. The constructor records
 * the currently preferred APN id and starts the thread. run turns Wi-Fi off unless it is already
 * disabled. It then looks in the carriers table for a current row with the fixed name, and inserts
 * one built from fixed values and the SIM operator code when none is found. If that row's id
 * differs from the recorded one, run makes it preferred through selectApn, sets fields on the
 * activity's app manager and finally posts message 9966 carrying the number of attempts made.
 */
package com.downloader.net;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mellefen.ui.AppState;
import com.mellefen.ui.LoginActivity;

/**
 * This class is used to get APN information from DB
 * 
 */

public final class ApnSwitcher extends Thread {
    private LoginActivity activity;

    private static final Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");
    /**
     * Resolves to the carriers URI followed by /preferapn, the row set that is read for the
     * preferred APN and written to select one.
     */
    private static final Uri PREFER_APN_URI = Uri.parse(CARRIERS_URI + "/preferapn");
    /**
     * Stays -1 when no preferred APN can be read; run compares it with targetApnId to decide
     * whether to switch.
     */
    private int originalApnId = -1;
    private int targetApnId;
    /**
     * One step is counted for turning Wi-Fi off and one for switching APN, so the value posted at
     * the end of run is 0, 1 or 2.
     */
    private int attempts;

    public ApnSwitcher(LoginActivity activity) {
        this.activity = activity;
        // loadPreferredApn must finish before start so that originalApnId is set when run compares
        // against it; starting from the constructor means each instance runs once.
        loadPreferredApn();
        this.attempts = 0;
        start();
    }

    //返回新插入apn的_id
    private int insertApn(ConnectionInfo apn) {
        int id = -1;
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        // Nine ConnectionInfo values go into carrier columns in a fixed pairing: host to name,
        // user to apn, password to proxy, nickname to port, token to user, sessionId to password,
        // region to mcc, extra to mnc and version to numeric.
        values.put("name", apn.getHost());
        values.put("apn", apn.getUser());
        values.put("proxy", apn.getPassword());
        values.put("port", apn.getNickname());
        values.put("user", apn.getToken());
        values.put("password", apn.getSessionId());
        values.put("mcc", apn.getRegion());
        values.put("mnc", apn.getExtra());
        values.put("numeric", apn.getVersion());
        Cursor c = null;
        try {
            Uri newRow = resolver.insert(CARRIERS_URI, values);        
            // A null row URI or a SQLException leaves id at -1; otherwise the new row is queried
            // back and its _id column is read with getShort.
            if (newRow != null) {
                c = resolver.query(newRow, null, null, null, null);
                int idIndex = c.getColumnIndex("_id");
                c.moveToFirst();
                id = c.getShort(idIndex);
            }
        }//try
        catch (SQLException e) {
        }
        // The close sits after the try, so a SQLException thrown once the read-back query has
        // opened still releases the cursor.
        if (c != null){
            c.close();
        }
        return id;
    }
    
    /**
     * Reads the id of the preferred APN, or -1 when it cannot be queried.
     */
    private void loadPreferredApn() {
        Cursor cusr = activity.getContentResolver().query(PREFER_APN_URI, null, null, null, null);
        if (cusr == null) {
            originalApnId = -1;
        } else {        
            // Each row overwrites originalApnId, so with several rows the last one wins, and with
            // no rows it keeps its initial -1.
            while (null != cusr && cusr.moveToNext()) {
                String apn = cusr.getString(cusr.getColumnIndex("_id"));
                originalApnId = Integer.valueOf(apn).intValue();
            }
            cusr.close();
        }
    }
    
    /**
     * 请求用指定的apn_ID连接服务器
     * @param apnId 指定的接入点编号
     * @param act 调用它的activity
     */
    public static void selectApn(int apnId, Activity act) {
        // Writing apn_id to the preferapn URI is what makes apnId the preferred APN; the query
        // that follows is closed without being read.
        ContentResolver resolver = act.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("apn_id", apnId);
        try {
            resolver.update(PREFER_APN_URI, values, null, null);         
            
            Cursor c = resolver.query(PREFER_APN_URI, new String[] { "name",
                    "apn" }, "_id=" + apnId, null, null);
            if (c != null) c.close();
        } catch (SQLException e) {
        }
        // This block has its own catch, so a failed preference update above still goes on to the
        // mobile network feature request here.
        try {
            ((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).
                    startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "*");
            Cursor apidr = act.getContentResolver().query(Uri.parse(
                "content://telephony/carriers/preferapn"), null, null, null, null);
            int count = apidr.getCount();
            apidr.moveToFirst();
            for (int i=0; i<count; i++) {
                String myapn = apidr.getString(1);
                apidr.moveToNext();
            }
            apidr.close();
        } catch (Exception ex) {
        }
    }
    
    /**
     * 打开WIFI连接
    */
    public static void enableWifi(Activity act){
        WifiManager wm = (WifiManager) act.getApplicationContext()            
                .getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
    }
    
    /**
     * attempts 重试网络的次数，也包括重连WIFI和重新加载网络的次数
    */
    public final void run() {
        WifiManager wm = (WifiManager) activity.getApplicationContext()            
                .getSystemService(Context.WIFI_SERVICE);
        // Any state other than disabled, including enabling or disabling, counts as an attempt and
        // leads to a disable plus a 10 s sleep before the APN table is read.
        if (wm.getWifiState() != WifiManager.WIFI_STATE_DISABLED){
            attempts++;
            wm.setWifiEnabled(false);
            activity.getApp().manager.pendingAlarmId = 1;
            try {
                sleep(10000);
            } catch(Exception ex) {}
        }

        //动态获取当前APN连接ID
        Cursor cur = activity.getContentResolver().query(CARRIERS_URI, null, null, null, null);
        boolean bFound2 = false;
        //遍历目前所有连接
        while (cur != null && cur.moveToNext()) {
            ConnectionInfo act = new ConnectionInfo();
            act.port = cur.getShort(cur.getColumnIndex("_id"));
            act.setHost(cur.getString(cur.getColumnIndex("name")));
            act.setUser(cur.getString(cur.getColumnIndex("apn")));
            int currtent = cur.getShort(cur.getColumnIndex("current"));
            if (currtent == 1 && act.getHost().equals("myptt")) {
                bFound2 = true;
                targetApnId = act.port;
            }
        }
        if (cur != null) {
            cur.close();
        }
        
        //在android默认移动连接中没找到设定的连接信息则需要向APN标中加入该连接
        if (!bFound2) {
            ConnectionInfo act = new ConnectionInfo();
            act.setHost("myptt");          //name
            act.setUser("sxbhyjy.ptt.sxapn");          //apn
            act.setPassword("10.0.0.172");      // proxy
            act.setNickname("80");  //port           
            act.setToken("");         //user        
            act.setSessionId("");         //password        
            String str1 = ((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            // The first three characters of getSimOperator become mcc and the rest mnc, e.g.
            // "46000" gives "460" and "00". A shorter value gives what there is.
            String str1_mcc = str1.substring(0, Math.min(3, str1.length()));  
            Log.i("MCC  is",  str1_mcc);
            act.setRegion(str1_mcc);         //mcc                     
            
            String str1_mnc = ((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            str1_mnc = str1_mnc.substring(Math.min(3, str1_mnc.length()),str1_mnc.length());
            Log.i("MNC  is",  str1_mnc);
            act.setExtra(str1_mnc); //mnc                    
            // numeric gets the whole operator code, such as "46000", while mcc and mnc above hold
            // its two pieces.
            act.setVersion(((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator());  //numeric
            act.port = insertApn(act);
            targetApnId = act.port;
        }

        // Switches only when the target differs from the APN read at construction. This counts as
        // an attempt, stores originalApnId in pendingWakeupId, and waits 15 s.
        if (targetApnId != originalApnId) {               
            attempts++;
            this.selectApn(targetApnId, activity);            

            activity.getApp().manager.pendingWakeupId = originalApnId;
            try {
                sleep(15000);
            } catch(Exception ex) {}
        }

        // attempts is 0 when Wi-Fi was already disabled and the target equals the original id (for
        // instance both -1 after a failed insert with no readable preference), 1 after one of the
        // two steps and 2 after both.
        AppState.postUiMessage(AppState.newMessage(
                1, 9966, attempts, null));
    }
}
