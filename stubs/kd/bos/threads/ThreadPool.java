// Stand-in for the host platform: a pool of worker threads.
package kd.bos.threads;

public interface ThreadPool {

    void execute(Runnable task);
}
