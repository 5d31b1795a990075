/*
 * An eagerly created singleton whose fixed pool runs at most three tasks at once; further tasks
 * wait in a queue, and nothing here shuts the pool down.
 */
package com.velretia.tonio.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pool of background threads shared by the app.
 */
public class ExecutorThreadSimple {

    private static final ExecutorThreadSimple INSTANCE = new ExecutorThreadSimple();
    private final ExecutorService executorService = Executors.newFixedThreadPool(3);

    public static ExecutorThreadSimple getExecutorThread() {
        return INSTANCE;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
