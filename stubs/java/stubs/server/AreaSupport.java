/* Part of the stand-in CMS server (stubs/): helpers shared by the content areas. */
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * What the content areas share: paging as {@code {"data":[…],"total":n,"nextpage":bool}}, times
 * from Unix seconds, the HTML pages that share links name (kept in the seed's "pages" and served
 * under "pages/"), and the media files that seed rows name as {@code {base}files/<name>}, made
 * here so that the server serves each: a solid-colour PNG for ".png", an HLS playlist for ".m3u8"
 * (a live one, with no end, when the name starts with "live/") with its MPEG-TS segments, and a
 * second of silence for ".wav".
 */
final class AreaSupport {
    private static final Pattern FILE = Pattern.compile("\\{base\\}files/([A-Za-z0-9_./-]+)");

    private AreaSupport() {
    }

    /** One page (from 1) of rows under the given key, with "total" and "nextpage". */
    static JSONObject page(List<?> rows, int page, int pageSize, String key) {
        int size = Math.max(pageSize, 1);
        int from = Math.min(Math.max(page - 1, 0) * size, rows.size());
        int to = Math.min(from + size, rows.size());
        JSONObject result = new JSONObject(true);
        result.put("total", rows.size());
        result.put(key, new ArrayList<>(rows.subList(from, to)));
        result.put("nextpage", to < rows.size());
        return result;
    }

    /** Unix seconds in the given pattern, in this machine's time zone. */
    static String time(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    /** A copy of a row without the given fields. */
    static JSONObject without(JSONObject row, String... fields) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(row);
        for (String field : fields) {
            copy.remove(field);
        }
        return copy;
    }

    /**
     * Dates seed rows relative to now: in the given nodes and the objects nested in them, each
     * "hours_ago" becomes "time", that many hours before now in Unix seconds.
     */
    static void settleTimes(Object... nodes) {
        long now = System.currentTimeMillis() / 1000;
        for (Object node : nodes) {
            if (node instanceof JSONObject) {
                JSONObject row = (JSONObject) node;
                if (row.containsKey("hours_ago")) {
                    row.put("time", now - Math.round(row.getDoubleValue("hours_ago") * 3600));
                    row.remove("hours_ago");
                }
                settleTimes(row.values().toArray());
            } else if (node instanceof java.util.List) {
                settleTimes(((java.util.List<?>) node).toArray());
            }
        }
    }

    static boolean contains(String text, String word) {
        return text != null && text.toLowerCase().contains(word.toLowerCase());
    }

    /** Adds an HTML page served at "pages/" + name; "{base}" in the body becomes the server's address. */
    static void putPage(CmsServer server, String name, String title, String body) {
        JSONObject pages = server.getStore().object("pages");
        if (pages != null) {
            pages.put(name, "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1>" + (body == null ? "" : body.replace("{base}", server.getBaseUrl()))
                    + "</body></html>");
        }
    }

    /** Makes every file that the given seed nodes (rows, collections) name under "{base}files/". */
    static void putFiles(Store store, Object... nodes) {
        for (Object node : nodes) {
            Matcher matcher = FILE.matcher(JSON.toJSONString(node));
            while (matcher.find()) {
                putFile(store, matcher.group(1));
            }
        }
    }

    private static void putFile(Store store, String name) {
        if (store.file(name) != null) {
            return;
        }
        if (name.endsWith(".png")) {
            store.putFile(name, png(name.hashCode()));
        } else if (name.endsWith(".wav")) {
            store.putFile(name, silence());
        } else if (name.endsWith(".m3u8")) {
            String stem = name.substring(0, name.length() - ".m3u8".length());
            String local = stem.substring(stem.lastIndexOf('/') + 1);
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
                    + "#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < 3; i++) {
                playlist.append("#EXTINF:10.0,\n").append(local).append('-').append(i).append(".ts\n");
                store.putFile(stem + "-" + i + ".ts", transportStream());
            }
            if (!name.startsWith("live/")) {
                playlist.append("#EXT-X-ENDLIST\n");
            }
            store.putFile(name, playlist.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            store.putFile(name, name.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A 96×96 PNG of one colour picked from the seed. */
    private static byte[] png(int seed) {
        int size = 96;
        byte[] rgb = {(byte) (0x40 + (seed & 0x7f)), (byte) (0x40 + ((seed >> 8) & 0x7f)), (byte) (0x40 + ((seed >> 16) & 0x7f))};
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                System.arraycopy(rgb, 0, raw, y * (1 + size * 3) + 1 + x * 3, 3);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(name, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    /** Ten MPEG-TS null packets. */
    private static byte[] transportStream() {
        byte[] stream = new byte[188 * 10];
        java.util.Arrays.fill(stream, (byte) 0xff);
        for (int i = 0; i < 10; i++) {
            stream[i * 188] = 0x47;
            stream[i * 188 + 1] = 0x1f;
            stream[i * 188 + 2] = (byte) 0xff;
            stream[i * 188 + 3] = 0x10;
        }
        return stream;
    }

    /** One second of 8 kHz 8-bit mono silence as WAV. */
    private static byte[] silence() {
        int samples = 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) 0x80);
        }
        return wav.array();
    }
}
