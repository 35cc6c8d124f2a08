package standin.server;

/** Claszs: endpoints added as their screens join the build. */
final class Claszs {
    private Claszs() {
    }

    static void register(StubServer server) {
    }
}
