// Stand-in for the Aria downloader's annotations (com.arialyy.annotations), which no package
// registry here serves in this old API. They mark the listener's methods; the generated
// <class>$$DownloadListenerProxy calls those methods.
package com.arialyy.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public @interface Download {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface onTaskRunning {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface onTaskComplete {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    @interface onTaskFail {
    }
}
