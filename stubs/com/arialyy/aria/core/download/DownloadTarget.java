// Stand-in for the Aria downloader's download target (library not served by a registry here in
// this old API): the download of one URL to the file path set for it.
package com.arialyy.aria.core.download;

public class DownloadTarget {

    private final String url;

    DownloadTarget(String url) {
        this.url = url;
    }

    public DownloadTarget setFilePath(String filePath) {
        DownloadTask.setPath(url, filePath);
        return this;
    }

    /** downloads the URL afresh; nothing happens while it is already downloading */
    public void start() {
        DownloadTask.start(url);
    }

    /** stops the download and deletes the unfinished file; no callback follows */
    public void cancel() {
        DownloadTask.cancel(url);
    }
}
