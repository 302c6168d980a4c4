/*
 * Checks Android runtime permissions against those declared in the app manifest.
 * getRequestpermissions lists declared permissions whose name matches a constant in
 * Manifest.permission. getNoGrantedPermission narrows that list to the ones not yet granted, and
 * requestMultiPermissions asks for them in one request with code 100. The two has...Permission
 * checks report true whenever their permission is not declared at all.
 */
package com.quavoto.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.quavoto.plugin.helper.AppConfig;
import com.quavoto.plugin.util.LogHelper;
import com.quavoto.plugins.callbacks.BooleanResultCB;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PermissionUtils {

    /**
     * Request code passed to ActivityCompat.requestPermissions, so the activity's result handler
     * can recognise this request.
     */
    public static final int CODE_MULTI_PERMISSION = 100;

    /**
     * Keeps a declared permission only if the text after its last dot names a public field of
     * Manifest.permission. For example, android.permission.CAMERA gives CAMERA and is kept, while
     * a name with no such field makes getField throw, and that entry is logged and skipped.
     */
    private static ArrayList<String> getRequestpermissions(Activity _activity) {
        ArrayList<String> results = new ArrayList<>();
        try {
            PackageInfo requestPermissionInfo = _activity.getPackageManager()
                    .getPackageInfo(_activity.getPackageName(), PackageManager.GET_PERMISSIONS);

            String[] requestedPermissions = requestPermissionInfo.requestedPermissions;
            for (int i = 0; i < requestedPermissions.length; i++) {
                String permission = requestedPermissions[i];
                try {
                    Class<Manifest.permission> c = Manifest.permission.class;
                    String name =
                            permission.substring(permission.lastIndexOf(".") + 1);
                    Field field = c.getField(name);
                    if (field != null) {
                        results.add(permission);
                        LogHelper.printI("需要申请权限:" + permission);
                    }
                } catch (Exception ex) {
                    LogHelper.printE("没有该权限:" + permission);
                    ex.printStackTrace();
                    continue;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // If the package lookup fails, or the manifest declares no permissions so the array is
            // null, the result is an empty list.
            results.clear();
        }

        return results;
    }

    public static void requestMultiPermissions(BooleanResultCB callback){
        // Requires the context from AppConfig to be an Activity; the cast throws otherwise.
        Activity activity = (Activity)AppConfig.getContext();
        List<String> needGrantPermissions = getNoGrantedPermission(activity,false);
        if(needGrantPermissions == null || needGrantPermissions.isEmpty()){
            // The callback fires, with true, only when nothing needs asking. After a request it is
            // not called here; the answer arrives through the activity's permission result with
            // CODE_MULTI_PERMISSION.
            if(callback != null)callback.OnResult(true);
            return;
        }
        ActivityCompat.requestPermissions(activity, needGrantPermissions.toArray(new String[needGrantPermissions.size()]), PermissionUtils.CODE_MULTI_PERMISSION);
    }

    public static boolean hasStoragePermission(Activity activity){
        ArrayList<String> checkPermissions = new ArrayList<>();
        checkPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<String> result = getRequestpermissions(activity);
        Iterator<String> plist = checkPermissions.iterator();
        String permission;
        while (plist.hasNext()) {
            permission = plist.next();
            // A permission that is not declared cannot be granted, so it is not treated as missing
            // and the method returns true.
            if (!result.contains(permission)) {
                continue;
            }
            return isPermissionGet(activity, permission);
        }

        return true;
    }

    public static boolean hasReadPhoneStatusPerimssion(Activity activity){
        ArrayList<String> checkPermissions = new ArrayList<>();
        checkPermissions.add(Manifest.permission.READ_PHONE_STATE);

        ArrayList<String> result = getRequestpermissions(activity);
        Iterator<String> plist = checkPermissions.iterator();
        String permission;
        while (plist.hasNext()) {
            permission = plist.next();
            // Same rule as the storage check: an undeclared READ_PHONE_STATE counts as present.
            if (!result.contains(permission)) {
                continue;
            }
            return isPermissionGet(activity, permission);
        }

        return true;
    }

    /**
     * Any exception from the check counts as not granted.
     */
    public static boolean isPermissionGet(Activity activity,String permission) {
        boolean ret = false;
        try {
            int granted = ActivityCompat.checkSelfPermission(activity, permission);
            if (granted == PackageManager.PERMISSION_GRANTED) {
                ret = true;
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;

    }

    /**
     * Returns every declared permission not yet granted, in manifest order; permissions whose
     * check throws a RuntimeException are left out.
     */
    public static ArrayList<String> getNoGrantedPermission(Activity activity, boolean is_deny_or_noreq) {
        ArrayList<String> permissions_deny_not_req = new ArrayList<String>();
        ArrayList<String> permissions_reqed_allow = new ArrayList<String>();
        ArrayList<String> permissions = new ArrayList<String>();

        ArrayList<String> requestPermissions = getRequestpermissions(activity);
        for (int i = 0; i < requestPermissions.size(); i++) {
            String requestPermission = requestPermissions.get(i);
            int checkSelfPermission ;
            try {
                checkSelfPermission = ActivityCompat.checkSelfPermission(activity,
                        requestPermission);
            } catch (RuntimeException e) {
                LogHelper.printE("checkSelfPermission ex:" + e.getMessage());
                continue;
            }
            if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            permissions.add(requestPermission);
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, requestPermission)) {
                permissions_deny_not_req.add(requestPermission);
            } else {
                permissions_reqed_allow.add(requestPermission);
            }
        }
        return permissions;
    }
}
