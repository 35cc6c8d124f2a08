package standin.server;

/** Lives: endpoints added as their screens join the build. */
final class Lives {
    private Lives() {
    }

    static void register(StubServer server) {
    }
}
