package com.velretia.tonio.photoeditor.utils;

/**
 * rxpermisson 动态请求权限
 */
public interface RxPermissionResult {
  /**
   * SdCard 权限回调
   * @param isSuccess true(成功权限)/false(无权限)
   */
  void rSdCardBack(boolean isSuccess);

  /**
   * 相机权限回调
   * @param isSuccess true(成功权限)/false(无权限)
   */
  void rCameraBack(boolean isSuccess);
}
