/*
 * Supplies one shared EasyPermissions callback object whose three callbacks only log what they
 * receive: the request code, the permissions and, for the raw result, the grant codes. It does not
 * request again or react to a denial. VOICE_PERMISSION lists audio recording and external storage
 * writing, and the two request codes are constants for callers to pass with their requests.
 */
package com.dalrolio.ecg.chatui.manager;

import android.Manifest;

import com.dalrolio.chatservice.chatui.log.SDKLog;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionManager implements EasyPermissions.PermissionCallbacks {
  private static final String TAG = "PermissionManager";
  /**
   * Two different values, so the logged requestCode shows which request a callback belongs to.
   */
  public static final int VOICE_PERMISSION_REQUEST_CODE = 10001;
  public static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 10002;


  public static PermissionManager getInstance() {
    return Instacne.instance;
  }

  private static class Instacne {
    public static final PermissionManager instance = new PermissionManager();
  }

  private PermissionManager() {

  }

  public static String[] VOICE_PERMISSION = new String[]{
      Manifest.permission.RECORD_AUDIO,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    // The list is turned into an array so Arrays.toString prints it in square brackets with comma
    // separators.
    SDKLog.d(TAG, "onPermissionsGranted requestCode:" + requestCode
        + ", perms:" + Arrays.toString(perms.toArray()));
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    SDKLog.d(TAG, "onPermissionsDenied requestCode:" + requestCode
        + ", perms:" + Arrays.toString(perms.toArray()));
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    SDKLog.d(TAG, "onRequestPermissionsResult requestCode:" + requestCode
        + ", permissions:" + Arrays.toString(permissions)
        + ", grantResults:" + Arrays.toString(grantResults));
  }

}
