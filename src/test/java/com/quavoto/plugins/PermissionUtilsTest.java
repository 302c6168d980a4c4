/*
 * Checks PermissionUtils against the permissions the test manifest requests. Only permissions not
 * yet granted are asked for, and the callback answers true once nothing is missing. The second
 * test rewrites the package's requested-permission list to show that a permission absent from the
 * manifest counts as granted.
 */
package com.quavoto.plugins;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quavoto.AppTestBase;
import com.quavoto.plugin.helper.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class PermissionUtilsTest extends AppTestBase {
    /** The manifest permissions not granted are requested; all granted answers true. */
    @Test
    public void missingGrantsAreRequested() {
        Activity a = launch().get();
        // requestMultiPermissions takes no activity, so AppConfig must hold the activity before
        // the call.
        AppConfig.setContext(a);
        shadowOf(a.getApplication()).grantPermissions(INTERNET, ACCESS_NETWORK_STATE);
        AtomicReference<Boolean> result = new AtomicReference<>();
        PermissionUtils.requestMultiPermissions(result::set);
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        // Only the two ungranted permissions appear, in this order, so the granted ones are
        // filtered out before the request.
        assertArrayEquals(new String[] {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE}, req.requestedPermissions);
        assertEquals(PermissionUtils.CODE_MULTI_PERMISSION, req.requestCode);
        // While the request is pending, the callback has not been called.
        assertNull(result.get());
        shadowOf(a.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        PermissionUtils.requestMultiPermissions(result::set);
        // With every permission granted, the callback answers true before the call returns.
        assertTrue(result.get());
    }

    /** Storage and phone-state checks follow the grants, and count as granted when not in the manifest. */
    @Test
    public void unrequestedPermissionCountsAsGranted() {
        Activity a = launch().get();
        shadowOf(a.getApplication()).denyPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        assertFalse(PermissionUtils.hasStoragePermission(a));
        assertFalse(PermissionUtils.hasReadPhoneStatusPerimssion(a));
        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionUtils.hasStoragePermission(a));
        assertFalse(PermissionUtils.hasReadPhoneStatusPerimssion(a));
        // The rewritten requested list drops READ_PHONE_STATE. getNoGrantedPermission must skip
        // the custom C2D_GAME entry, which leaves only the ungranted INTERNET.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName())
                .requestedPermissions = new String[] {INTERNET, "com.x.permission.C2D_GAME"};
        assertTrue(PermissionUtils.hasReadPhoneStatusPerimssion(a));
        assertEquals(List.of(INTERNET), PermissionUtils.getNoGrantedPermission(a, false));
    }
}
