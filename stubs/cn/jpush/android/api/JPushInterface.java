// Plain stand-in for the JPush client (cn.jpush.android.api), which no package registry here
// serves. The push service is not rebuilt: there is no registration and nothing is received,
// so every call is a no-op and the registration id is empty.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** no push registration exists, so the id is empty */
    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static void stopPush(Context context) {
    }
}
