// Stand-in for the Aria downloader's entry point (com.arialyy.aria), whose old API used here no
// package registry serves. Aria.download(obj) gives the receiver (register, load(url)), and
// Aria.get(context) the shared settings.
package com.arialyy.aria.core;

import android.content.Context;

import com.arialyy.aria.core.download.AriaManager;
import com.arialyy.aria.core.download.DownloadReceiver;

public class Aria {

    private static final AriaManager MANAGER = new AriaManager();

    public static DownloadReceiver download(Object obj) {
        return new DownloadReceiver(obj);
    }

    public static AriaManager get(Context context) {
        return MANAGER;
    }
}
