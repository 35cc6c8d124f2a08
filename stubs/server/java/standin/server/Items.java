package standin.server;

/** Items: endpoints added as their screens join the build. */
final class Items {
    private Items() {
    }

    static void register(StubServer server) {
    }
}
