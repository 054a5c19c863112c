/* Part of the stand-in CMS server (stubs/): its content, in memory, loaded from the seed file. */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * The server's content: named collections (JSON arrays of rows) and named single objects, as the
 * seed file's top-level keys give them, plus the uploaded files. Handlers that read and change
 * rows hold the store's lock ({@code synchronized (store)}).
 */
public class Store {
    private final JSONObject data;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private long nextId = 100000;

    private Store(JSONObject data) {
        this.data = data;
    }

    /**
     * Loads the seed file, then the top-level keys of each area's seed in the folder "seed" beside
     * it (stubs/seed/*.json), in name order.
     */
    static Store load(File seed) throws IOException {
        JSONObject data = read(seed);
        File[] areas = new File(seed.getAbsoluteFile().getParentFile(), "seed").listFiles((dir, name) -> name.endsWith(".json"));
        if (areas != null) {
            java.util.Arrays.sort(areas);
            for (File area : areas) {
                data.putAll(read(area));
            }
        }
        return new Store(data);
    }

    private static JSONObject read(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return JSON.parseObject(text, Feature.OrderedField);
    }

    /** A collection, made empty when the seed has none. */
    public synchronized JSONArray list(String name) {
        JSONArray list = data.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            data.put(name, list);
        }
        return list;
    }

    /** A single object of the seed, or null. */
    public synchronized JSONObject object(String name) {
        return data.getJSONObject(name);
    }

    /** The rows of a collection that pass a filter, in stored order. */
    public synchronized List<JSONObject> find(String name, Predicate<JSONObject> filter) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < list(name).size(); i++) {
            JSONObject row = list(name).getJSONObject(i);
            if (filter.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first row whose field equals the value (compared as text), or null. */
    public synchronized JSONObject first(String name, String field, Object value) {
        List<JSONObject> rows = find(name, row -> value != null && String.valueOf(value).equals(row.getString(field)));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row to a collection. */
    public synchronized JSONObject insert(String name, JSONObject row) {
        list(name).add(row);
        return row;
    }

    /** A new id, unique in this store. */
    public synchronized long nextId() {
        return ++nextId;
    }

    public void putFile(String name, byte[] content) {
        files.put(name, content);
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    /**
     * One page of rows (pages count from 1) as {@code {"lists":[…],"total":n,"nextpage":bool}},
     * plus the page and page size asked for.
     */
    public static JSONObject page(List<?> rows, int page, int pageSize) {
        int size = Math.max(pageSize, 1);
        int from = Math.min(Math.max(page - 1, 0) * size, rows.size());
        int to = Math.min(from + size, rows.size());
        JSONObject result = new JSONObject(true);
        result.put("lists", new ArrayList<>(rows.subList(from, to)));
        result.put("total", rows.size());
        result.put("nextpage", to < rows.size());
        result.put("page", page);
        result.put("pagesize", size);
        return result;
    }
}
