// Stand-in for the app's backend data store: in-memory tables, seeded from stubs/server/seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** Arrays of objects from the seed: rows with an "id". */
    final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    /** Everything else from the seed: settings. */
    final Map<String, Object> conf = new HashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    /** Pending SMS codes (consumed by a login) and the last code sent per phone. */
    final Map<String, String> sms = new HashMap<>(), smsLog = new HashMap<>();
    /** Likes and collections, "kind:id:uid", in the order they were made. */
    final Map<String, String> flags = new LinkedHashMap<>();
    /** Uploaded files by path. */
    final Map<String, byte[]> files = new HashMap<>();

    Store(String seedJson) {
        merge(seedJson);
    }

    /** Adds a seed snippet: rows of arrays of objects go into tables (same id replaces), objects are merged, other values replace. */
    @SuppressWarnings("unchecked")
    void merge(String json) {
        Map<String, Object> seed = GSON.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            Object v = e.getValue();
            if (e.getKey().equals("tokens")) {
                ((Map<String, Object>) v).forEach((t, id) -> tokens.put(t, ((Number) id).intValue()));
            } else if (v instanceof List && !((List<?>) v).isEmpty() && ((List<?>) v).stream().allMatch(r -> r instanceof Map)) {
                for (Object r : (List<?>) v) put(e.getKey(), (Map<String, Object>) r);
            } else if (v instanceof Map && conf.get(e.getKey()) instanceof Map) {
                ((Map<String, Object>) conf.get(e.getKey())).putAll((Map<String, Object>) v);
            } else {
                conf.put(e.getKey(), v);
            }
        }
    }

    List<Map<String, Object>> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> p) {
        return rows(table).stream().filter(p).collect(Collectors.toList());
    }

    Map<String, Object> find(String table, int id) {
        for (Map<String, Object> r : rows(table)) if (r.get("id") != null && I(r, "id") == id) return r;
        return null;
    }

    Map<String, Object> first(String table, Predicate<Map<String, Object>> p) {
        for (Map<String, Object> r : rows(table)) if (p.test(r)) return r;
        return null;
    }

    /** Inserts a row (new id) or replaces the row with the same id. */
    Map<String, Object> put(String table, Map<String, Object> row) {
        List<Map<String, Object>> rows = rows(table);
        if (row.get("id") == null) {
            int max = 0;
            for (Map<String, Object> r : rows) if (r.get("id") != null) max = Math.max(max, I(r, "id"));
            row.put("id", max + 1);
        }
        Map<String, Object> old = find(table, I(row, "id"));
        if (old != null) rows.set(rows.indexOf(old), row); else rows.add(row);
        return row;
    }

    static int I(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        if (v instanceof Number) return ((Number) v).intValue();
        try { return (int) Double.parseDouble(String.valueOf(v).trim()); } catch (Exception e) { return 0; }
    }

    static double D(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try { return Double.parseDouble(String.valueOf(v).trim()); } catch (Exception e) { return 0; }
    }

    static String S(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v == null ? "" : String.valueOf(v);
    }

    static void add(Map<String, Object> m, String k, int delta) {
        m.put(k, Math.max(0, I(m, k) + delta));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return now().substring(0, 10);
    }

    /** ResponseBase{records,total,size,current,pages} of one page; total and pages are strings. */
    static Map<String, Object> page(List<?> all, int pageNum, int pageSize) {
        if (pageSize <= 0) pageSize = 10;
        if (pageNum <= 0) pageNum = 1;
        int from = (int) Math.min((long) (pageNum - 1) * pageSize, all.size()), to = Math.min(from + pageSize, all.size());
        return map("records", new ArrayList<>(all.subList(from, to)), "total", String.valueOf(all.size()), "size", pageSize,
                "current", pageNum, "pages", String.valueOf((all.size() + pageSize - 1) / pageSize));
    }
}
