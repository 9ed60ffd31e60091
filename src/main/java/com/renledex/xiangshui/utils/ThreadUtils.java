/*
 * Runs Runnables either on a new thread, optionally named, that is returned to the caller, or on
 * one shared pool created on first use.
 */
package com.renledex.xiangshui.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 封装多线程工具类
 */

public class ThreadUtils {

    // 普通任务线程池大小
    private static final int NORMAL_POOL_SIZE = Integer.MAX_VALUE;
    // 普通任务执行器
    private static ExecutorService normalTask;

    //私有构造函数，不允许new
    private ThreadUtils() {

    }

    //    启动一个新的线程
    public static Thread startThread(Runnable r) {
        Thread thread = new Thread(r);
        thread.start();
        return thread;
    }

    //    启动一个新的线程
    public static Thread startThread(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.start();
        return thread;
    }

    /**
     * 执行一个普通短时间任务线程
     *
     * @param task 普通短时间任务
     */
    public static void executeNormalTask(Runnable task) {
        if (normalTask == null) {
            // The pool has one core thread, no practical upper bound and a SynchronousQueue. Each
            // task is therefore handed straight to an idle thread or to a new one, and extra
            // threads end as soon as they are idle, since keep-alive is 0.
            normalTask = new ThreadPoolExecutor(
                    1,
                    NORMAL_POOL_SIZE,
                    0, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }
        normalTask.execute(task);
    }
}
