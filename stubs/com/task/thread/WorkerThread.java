// Stand-in for a threading library's WorkerThread: a plain Thread.
package com.task.thread;

public class WorkerThread extends Thread {
    public WorkerThread(Runnable runnable, String name) {
        super(runnable, name);
    }
}
