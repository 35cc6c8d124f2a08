package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The stand-in server's data: the seed file's JSON, kept and changed in memory. */
public class Data {
    /** Rows in one page of a list. */
    static final int PAGE = 10;

    private final JsonObject root;

    Data(JsonObject root) {
        this.root = root;
    }

    /** The seed's array under this key, created empty when missing. */
    public JsonArray array(String key) {
        if (!root.has(key)) {
            root.add(key, new JsonArray());
        }
        return root.getAsJsonArray(key);
    }

    /** The rows of the array whose field equals the value. */
    public List<JsonObject> where(String key, String field, String value) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : array(key)) {
            JsonObject row = e.getAsJsonObject();
            if (value != null && value.equals(text(row, field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first row of the array whose field equals the value, or null. */
    public JsonObject find(String key, String field, String value) {
        List<JsonObject> rows = where(key, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static String text(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * One page of the rows: the first page when the cursor is absent, else the rows after the row
     * whose cursor field equals it (none when no row does). Since the next page starts after the last
     * row with the cursor's value, a page does not end among rows that share their cursor value.
     */
    static JsonArray page(List<JsonObject> rows, String cursorField, String cursor) {
        int from = 0;
        if (cursor != null) {
            from = rows.size();
            for (int i = 0; i < rows.size(); i++) {
                if (cursor.equals(text(rows.get(i), cursorField))) {
                    from = i + 1;
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < rows.size(); i++) {
            if (i >= from + PAGE && !String.valueOf(text(rows.get(i), cursorField))
                    .equals(String.valueOf(text(rows.get(i - 1), cursorField)))) {
                break;
            }
            page.add(rows.get(i));
        }
        return page;
    }

    /** A file served under /files/: the seed's "files" entry of that name, or null. */
    byte[] file(String name) {
        JsonObject files = root.getAsJsonObject("files");
        return files == null || !files.has(name) ? null : files.get(name).getAsString().getBytes(StandardCharsets.UTF_8);
    }
}
