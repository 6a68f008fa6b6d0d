// Stand-in for the Aria downloader's receiver (library not served by a registry here in this old
// API). register() attaches the object's generated <class name>$$DownloadListenerProxy, which
// then hears about every download until the object, an activity, is destroyed; load(url) gives
// the download of that URL.
package com.arialyy.aria.core.download;

import android.app.Activity;
import android.util.Log;

import com.arialyy.aria.core.scheduler.NormalTaskListener;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadReceiver {

    private static final String TAG = "Aria";
    private static final Map<Object, NormalTaskListener<DownloadTask>> LISTENERS = new IdentityHashMap<>();

    private final Object obj;

    public DownloadReceiver(Object obj) {
        this.obj = obj;
    }

    @SuppressWarnings("unchecked")
    public void register() {
        synchronized (LISTENERS) {
            if (obj == null || LISTENERS.containsKey(obj)) {
                return;
            }
        }
        String name = obj.getClass().getName() + "$$DownloadListenerProxy";
        try {
            Class<?> cls = Class.forName(name, true, obj.getClass().getClassLoader());
            NormalTaskListener<DownloadTask> proxy = (NormalTaskListener<DownloadTask>) cls.getDeclaredConstructor().newInstance();
            proxy.setListener(obj);
            synchronized (LISTENERS) {
                LISTENERS.put(obj, proxy);
            }
        } catch (Exception e) {
            Log.e(TAG, "no download listener proxy " + name, e);
        }
    }

    public DownloadTarget load(String url) {
        return new DownloadTarget(url);
    }

    /** the listeners of live objects; a destroyed activity's listener is dropped, as Aria does */
    static List<NormalTaskListener<DownloadTask>> listeners() {
        synchronized (LISTENERS) {
            for (Iterator<Object> it = LISTENERS.keySet().iterator(); it.hasNext(); ) {
                Object o = it.next();
                if (o instanceof Activity && ((Activity) o).isDestroyed()) {
                    it.remove();
                }
            }
            return new ArrayList<>(LISTENERS.values());
        }
    }
}
