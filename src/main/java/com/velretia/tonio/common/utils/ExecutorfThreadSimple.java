package com.velretia.tonio.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pool of background threads shared by the app.
 */
public class ExecutorfThreadSimple {

    private static final ExecutorfThreadSimple INSTANCE = new ExecutorfThreadSimple();
    private final ExecutorService executorService = Executors.newFixedThreadPool(3);

    public static ExecutorfThreadSimple getExecutorThread() {
        return INSTANCE;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
