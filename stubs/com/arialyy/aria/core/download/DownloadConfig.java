// Stand-in for the Aria downloader's download settings (library not served by a registry here in
// this old API). Downloads read them when they need them, so a change applies to a running one.
package com.arialyy.aria.core.download;

public class DownloadConfig {

    static final DownloadConfig SHARED = new DownloadConfig();

    volatile int reTryNum = 10;
    volatile int reTryInterval = 2000;
    volatile int connectTimeOut = 5000;

    DownloadConfig() {
    }

    /** how many times a failed download is tried again before onTaskFail */
    public void setReTryNum(int reTryNum) {
        this.reTryNum = reTryNum;
    }

    /** pause before each new try, ms */
    public void setReTryInterval(int millis) {
        this.reTryInterval = millis;
    }

    /** connect timeout, ms */
    public void setConnectTimeOut(int millis) {
        this.connectTimeOut = millis;
    }
}
