// Stand-in for the permission constants of the AndPermission library (com.yanzhenjie.permission),
// which no package registry here serves. Only the group the app uses.
package com.yanzhenjie.permission.runtime;

import android.Manifest;

public final class Permission {

    private Permission() {
    }

    public static final class Group {

        private Group() {
        }

        /** reading and writing shared storage */
        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }
}
