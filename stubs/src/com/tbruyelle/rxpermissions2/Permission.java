/*
 * Stand-in for com.github.tbruyelle:rxpermissions (RxJava 2 flavour), which no registry serves:
 * written for this app from its callers. One permission's answer.
 */
package com.tbruyelle.rxpermissions2;

/**
 * Here two Permissions are equal only if they are the same object; in RxPermissions, Permission
 * compares the name and both flags.
 */
public class Permission {

    public final String name;
    public final boolean granted;
    /** Denied, and Android would explain it before asking again (not "never ask again"). */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
