// Stand-in for the Aria downloader's listener base (library not served by a registry here in
// this old API). The generated <class>$$DownloadListenerProxy extends it; the downloader calls
// these on the main thread.
package com.arialyy.aria.core.scheduler;

public abstract class NormalTaskListener<T> {

    /** the object whose annotated methods the proxy calls */
    public abstract void setListener(Object obj);

    public abstract void onTaskComplete(T task);

    public abstract void onTaskFail(T task, Exception e);

    public abstract void onTaskRunning(T task);
}
