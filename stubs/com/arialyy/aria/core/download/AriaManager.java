// Stand-in for the Aria downloader's manager (library not served by a registry here in this old
// API): gives the download settings, which are shared by all downloads.
package com.arialyy.aria.core.download;

public class AriaManager {

    public AriaManager() {
    }

    public DownloadConfig getDownloadConfig() {
        return DownloadConfig.SHARED;
    }
}
