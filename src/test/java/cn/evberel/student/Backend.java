package cn.evberel.student;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.executor.JobConsumerExecutor;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import standin.server.StubServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Starts the backend stand-in on a free loopback port and points the app's HTTP proxy at it. */
public class Backend extends ExternalResource {
    public StubServer server;
    private HttpServer replies;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start(0, StubServer.SEED);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Override
    protected void after() {
        // the app's jobs finish and their events reach the main thread: an event left half-delivered
        // at the end of a test would stop the EventBus's main-thread delivery in the next one
        try {
            // This waits up to ~30 s. A job still queued or running fails the test here, and not
            // in the next one.
            waitFor(Backend::jobsDone);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // One more idle delivers what the last job posted just before it counted as done.
        shadowOf(Looper.getMainLooper()).idle();
        // The properties are cleared before the server stops, so nothing later in this JVM is
        // pointed at a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
        // This is only non-null if reply() was called during the test.
        if (replies != null) {
            replies.stop(0);
        }
    }

    /** From now on the app's requests get this body as the reply, one the stand-in never gives, in its place. */
    public void reply(String body) throws IOException {
        // A second call replaces the first, and the old server is stopped so its port is freed.
        if (replies != null) {
            replies.stop(0);
        }
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        replies = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        replies.createContext("/", exchange -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // An empty body gives length 0, which HttpServer takes as a chunked reply; close()
            // still ends it with no bytes.
            exchange.sendResponseHeaders(200, b.length);
            exchange.getResponseBody().write(b);
            exchange.close();
        });
        replies.start();
        // Only the port changes, and the host stays 127.0.0.1. Every later request, to any path,
        // gets this body until after().
        System.setProperty("http.proxyPort", String.valueOf(replies.getAddress().getPort()));
    }

    /** No job of the app waits or runs (the job manager's count leaves out the running ones). */
    private static boolean jobsDone() throws Exception {
        JobManager jobs = MyApplication.getInstance().getJobManager();
        // These private fields of the job library are read by name. If one is renamed,
        // getDeclaredField throws, and after() turns that into an AssertionError.
        Field executor = JobManager.class.getDeclaredField("jobConsumerExecutor");
        Field running = JobConsumerExecutor.class.getDeclaredField("runningJobHolders");
        executor.setAccessible(true);
        running.setAccessible(true);
        // Both checks are needed: count() can be 0 while a job is still running.
        return jobs.count() == 0 && ((Map<?, ?>) running.get(executor.get(jobs))).isEmpty();
    }

    /** Runs the main looper until the condition holds (jobs run on their own threads), at most ~30 s. */
    public static void waitFor(Condition condition) throws Exception {
        // 1500 rounds of 20 ms give about 30 s, plus the time spent idling.
        for (int i = 0; i < 1500; i++) {
            // The looper is idled before the check, so main-thread work posted by jobs has run
            // when the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * This is a check that may throw, so lambdas can use reflection or JSON calls.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Collects the events of one type that the app posts on its EventBus. */
    public static class Events<T> {
        /**
         * The queue is thread-safe because events can be posted from job threads while next()
         * polls on the test thread.
         */
        private final BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
        private final Class<T> type;

        public Events(Class<T> type) {
            this.type = type;
            // The collector stays on the default bus until close(), and so hears later tests'
            // events if it is left open.
            com.ypy.eventbus.EventBus.getDefault().register(this);
        }

        /**
         * An Object parameter receives every posted event, and only the wanted type is kept.
         */
        public void onEvent(Object event) {
            if (type.isInstance(event)) {
                queue.add(event);
            }
        }

        /** The next such event, waiting up to 30 s while the main looper runs. */
        public T next() throws Exception {
            for (int i = 0; i < 1500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                // Each round waits up to 20 ms, so 1500 rounds give about 30 s.
                Object event = queue.poll(20, TimeUnit.MILLISECONDS);
                if (event != null) {
                    // Events come out in the order they were posted, and each call takes one.
                    return type.cast(event);
                }
            }
            throw new AssertionError("no " + type.getSimpleName() + " posted");
        }

        public void close() {
            com.ypy.eventbus.EventBus.getDefault().unregister(this);
        }
    }
}
