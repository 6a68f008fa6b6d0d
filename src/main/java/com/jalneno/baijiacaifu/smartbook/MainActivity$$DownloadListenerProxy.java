/*
 * Forwards the download library's task callbacks to a MainActivity: setListener stores the target,
 * then each complete, fail or running event calls its matching method there, without passing the
 * failure's exception on.
 */
package com.jalneno.baijiacaifu.smartbook;

import com.arialyy.aria.core.download.DownloadTask;
import com.arialyy.aria.core.scheduler.NormalTaskListener;

/**
 * 任务进度监听器，由框架自动生成，请不要手动修改此类
 */
public final class MainActivity$$DownloadListenerProxy extends NormalTaskListener<DownloadTask> {
  private MainActivity obj;

  @Override public void setListener(Object obj) {
    this.obj = (MainActivity) obj;
  }

  @Override public void onTaskComplete(DownloadTask task) {
    this.obj.onDownloadComplete(task);
  }

  @Override public void onTaskFail(DownloadTask task, Exception e) {
    this.obj.onDownloadFail(task);
  }

  @Override public void onTaskRunning(DownloadTask task) {
    this.obj.onDownloadRunning(task);
  }
}
