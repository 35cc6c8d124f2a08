package cn.evberel.student;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StubServer;

/**
 * The README's start command: does the host's part under Robolectric. Starts the backend stand-in on
 * port 8090 (or -Dport=N), points the app at it, and starts the app.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("port", 8090), StubServer.SEED);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            MyApplication app = MyApplication.getInstance();
            System.out.println("started " + app.getClass().getName() + " (" + app.getString(R.string.app_name)
                    + "), backend stand-in on 127.0.0.1:" + server.port());
        } finally {
            server.stop();
        }
    }
}
