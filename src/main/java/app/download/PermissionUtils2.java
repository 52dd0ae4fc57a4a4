/*
 * Explains and checks runtime permissions. showRationale shows a dialog with the text mapped to
 * its request code. On confirm, it asks the system for the permission with that same code, so the
 * result reaches the Activity's permission callback. checkPermission reports whether a permission
 * is already granted.
 */
package app.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

public final class PermissionUtils2 {
    // 权限消息映射
    public static final HashMap<Integer, String> permissionMessages = new HashMap<Integer, String>() {{
        put(257, "应用需要【文件读取权限】，用于聊天的时候选择相册图片进行发送");
        put(258, "应用需要【相机权限】，用于聊天的时候选择拍照获取图片并进行发送");
        put(259, "应用需要【文件读取权限】，用于聊天的时候选择本地文件进行发送");
        put(260, "应用需要【文件写入权限】，用于文件下载时保存文件到本地");
        // 在这里添加更多的 requestCode 和对应的消息
    }};

    // 显示权限解释弹窗
    public static void showRationale(final Activity activity, final int requestCode, final String permission) {
        Logger.logInfo("requestPermissions requestCode: "+requestCode);
        // 如果没有权限，可以直接 return 
        if(permission.equals("")){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("权限使用说明");
        builder.setMessage(permissionMessages.get(requestCode));
        // The dialog cannot be dismissed, so the confirm button is the only way out, and it always
        // leads to the request.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // requestPermissions exists only from API 23, so older devices close the dialog
                // without a request.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(new String[]{permission}, requestCode);
                }
            }
        });
        builder.show();
    }

    public static boolean checkPermission(final Activity activity, final String permission) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int result = ContextCompat.checkSelfPermission(activity, permission);
                Logger.logInfo("checkSelfPermission: "+result);
                return result == PackageManager.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(e.getLocalizedMessage());
            return false;
        }
        // Below API 23 permissions are granted at install, so this reports true.
        return true;
    }
    
}
