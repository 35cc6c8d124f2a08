package standin.server;

/**
 * Docs: a lesson's documents (讲义), paged after the last document's id. A document's relative
 * {@code filepath} ({@code /files/<name>}) is the file this server serves under /files/.
 */
final class Docs {
    private Docs() {
    }

    static void register(StubServer server) {
        server.on("stuDocs", (form, data) -> {
            if (form.get("lessonId") == null) {
                return StubServer.fail("参数错误!");
            }
            return StubServer.ok(Data.page(data.where("docs", "lessonId", form.get("lessonId")), "id",
                    form.get("firstId")));
        });
    }
}
