/*
 * A static holder without synchronization; the value stays until setMainTaskId changes it.
 */
package com.velretia.tonio.common.utils;

/**
 * The task id of the app's main screen, recorded by the launcher; -1 while it is not running.
 */
public class MainTaskUtil {

    private static int mainTaskId = -1;

    public static void setMainTaskId(int taskId) {
        mainTaskId = taskId;
    }

    public static int getMainTaskId() {
        return mainTaskId;
    }
}
