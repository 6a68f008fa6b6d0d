/*
 * Holds string constants, in a nested permission class, that name custom permissions under the
 * app's package for push messages and push providers.
 */
package com.jalneno.baijiacaifu.smartbook;

public final class Manifest {
    public static final class permission {
        public static final String jpushMessagePermission = "com.jalneno.baijiacaifu.smartbook.permission.JPUSH_MESSAGE";

        public static final String mipushReceivePermission = "com.jalneno.baijiacaifu.smartbook.permission.MIPUSH_RECEIVE";

        public static final String processPushMsgPermission = "com.jalneno.baijiacaifu.smartbook.permission.PROCESS_PUSH_MSG";

        public static final String pushProviderPermission = "com.jalneno.baijiacaifu.smartbook.permission.PUSH_PROVIDER";

        public static final String pushWriteProviderPermission = "com.jalneno.baijiacaifu.smartbook.permission.PUSH_WRITE_PROVIDER";
    }

}
