package standin.server;

/** Organisations: the area tree, new organisations and the profile's organisation. */
final class Orgs {
    private Orgs() {
    }

    static void register(StubServer server) {
    }
}
