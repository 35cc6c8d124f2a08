package standin.server;

/** Lessons: endpoints added as their screens join the build. */
final class Lessons {
    private Lessons() {
    }

    static void register(StubServer server) {
    }
}
