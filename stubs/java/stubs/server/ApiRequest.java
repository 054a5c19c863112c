/* Part of the stand-in CMS server (stubs/): one request's parameters and uploaded files. */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a request, from its query string and its form or multipart body, and the files
 * of a multipart body.
 */
public class ApiRequest {

    /** One uploaded file. */
    public static class Part {
        public final String fileName;
        public final byte[] content;

        Part(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    private final String method;
    private final Map<String, String> query = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, Part> files = new LinkedHashMap<>();

    private ApiRequest(String method) {
        this.method = method;
    }

    static ApiRequest read(HttpExchange exchange) throws IOException {
        ApiRequest request = new ApiRequest(exchange.getRequestMethod());
        decodeForm(exchange.getRequestURI().getRawQuery(), request.query);
        request.params.putAll(request.query);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            request.readMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    public String getMethod() {
        return method;
    }

    /** A parameter, or null. */
    public String param(String name) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? null : value;
    }

    /** A parameter that must be there. */
    public String required(String name) throws ApiException {
        String value = param(name);
        if (value == null) {
            throw new ApiException("missing parameter: " + name);
        }
        return value;
    }

    public int intParam(String name, int fallback) throws ApiException {
        String value = param(name);
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiException("not a number: " + name);
        }
    }

    /** The query string's parameters alone. */
    public Map<String, String> query() {
        return query;
    }

    /** All parameters, from the query string and the body. */
    public Map<String, String> params() {
        return params;
    }

    public Part file(String name) {
        return files.get(name);
    }

    private static void decodeForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void readMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0 || headerStart > body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = headers.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.matches("(?is).*\\bfilename=\".*")) {
                files.put(name, new Part(headers.replaceAll("(?is).*\\bfilename=\"([^\"]*)\".*", "$1"), content));
            } else {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
