// Stand-in for the host platform: named pools of worker threads (daemon threads). A task runs with the
// request context of the thread that handed it in.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

public class ThreadPools {

    public static ThreadPool newFixedThreadPool(String name, int size) {
        AtomicInteger count = new AtomicInteger();
        ExecutorService executor = Executors.newFixedThreadPool(size, task -> {
            Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        return task -> {
            RequestContext context = RequestContext.get();
            executor.execute(() -> {
                RequestContext.set(context);
                task.run();
            });
        };
    }
}
