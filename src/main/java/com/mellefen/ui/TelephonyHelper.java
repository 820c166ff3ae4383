/*
 * Lazily creates one shared helper that holds the system TelephonyManager and an ITelephony handle
 * obtained by reflection from that manager.
 */
package com.mellefen.ui;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class TelephonyHelper {
    private static TelephonyHelper instance;
    private static final String TAG = TelephonyHelper.class.getSimpleName();
    private Context context;
    private TelephonyManager telephonyManager;
    private Method telephonyMethod;
    private ITelephony telephony;

    /**
     * Any failure in the lookup is swallowed, leaving the fields that had not yet been set as
     * null.
     */
    private TelephonyHelper(Context context2) {
        context = context2;
        try {
            telephonyManager = (TelephonyManager) context2.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyMethod = null;
            // Hidden API, reached through reflection
            telephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony", new Class[0]);
            telephonyMethod.setAccessible(true);
            telephony = (ITelephony) telephonyMethod.invoke(telephonyManager, new Object[0]);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the first caller's context is used; later calls return the same instance and ignore the
     * context they pass.
     */
    public static TelephonyHelper getInstance(Context context2) {
        if (instance == null) {
            instance = new TelephonyHelper(context2);
        }
        return instance;
    }
}
