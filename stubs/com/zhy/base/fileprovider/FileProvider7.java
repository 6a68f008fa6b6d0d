// Stand-in for FileProvider7 of the fileprovider helper library (com.zhy.base.fileprovider), which
// no package registry here serves. A content Uri for a file through androidx's FileProvider,
// under the authority <package name>.android7.fileprovider (declared in the manifest).
package com.zhy.base.fileprovider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileProvider7 {

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".android7.fileprovider", file);
    }
}
