/*
 * Keeps one cached pool for the whole process, whose threads are daemons named xm-task, so queued
 * work never keeps the JVM alive.
 */
package com.xm.sdk.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 后台任务 on a shared pool */
public class TaskExecutor {

	private static final ExecutorService POOL = Executors.newCachedThreadPool(task -> {
		Thread thread = new Thread(task, "xm-task");
		thread.setDaemon(true);
		return thread;
	});

	public static void execute(Runnable task) {
		POOL.execute(task);
	}
}
