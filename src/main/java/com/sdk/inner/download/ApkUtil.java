/*
 * Builds an intent that opens an APK file in the system package installer and starts it. It also
 * has a checked path that installs only after the file's MD5 matches. getInstallIntent picks a
 * FileProvider content URI or a plain file URI by API level, install starts that intent, and
 * installInSafe calls install only on an MD5 match, deleting a file that fails the check.
 */
package com.sdk.inner.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.sdk.inner.utils.MD5;

import java.io.File;

public class ApkUtil {

    /**
     * 安装apk
     *
     * @param context
     */
    public static void install(Context context, File file) {
        Intent intent = getInstallIntent(context, file);
        context.startActivity(intent);

    }

    public static Intent getInstallIntent(Context context, File file) {
        Intent intent;
        Log.i("ContentValues", "开始执行安装: " + file.getAbsolutePath());
        intent = new Intent(Intent.ACTION_VIEW);
        // startActivity from a non-Activity context, such as a service or application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本是否在7.0以上
            Log.w("ContentValues", "版本大于 N ，开始使用 fileProvider 进行安装");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            Log.w("ContentValues", "正常进行安装");
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        return intent;
    }

    /**
     * 安全安装
     */
    public static boolean installInSafe(String md5, String path, Context context) {
        // Returns true only when the file exists and its MD5 matches; a missing file, a mismatch
        // or a failed delete all return false.
        File file = new File(path);
        if (file.exists()) {
            if (MD5.isFileMd5(path, md5)) {
                install(context, file);
                return true;
            } else {
                if (file.delete()) {
                    Log.e("TAG", "更新文件不是原文件,已经删除");
                } else {
                    return false;
                }
            }
        }

        return false;
    }

}
