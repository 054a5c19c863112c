/* Part of the stand-in CMS server (stubs/): file uploads and member thumbnails. */
package stubs.server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Uploads: "upload" stores a multipart file and answers it under the requested module
 * ("modules=common:N" answers data.common); "member" with "modules=editthumb:1" sets a member's
 * thumbnail; "upload/state" tells an upload's state. Stored files are served under "files/".
 * Both uploads must carry the client's signature (see the app's SignHelper).
 */
public class UploadArea implements CmsServer.Area {

    @Override
    public void register(CmsServer server) {
        Store store = server.getStore();
        server.route("upload", request -> {
            checkSign(request);
            JSONObject row = storeFile(server, request, "file");
            row.put("file_type", request.param("file_type"));
            row.put("file_identifier", request.param("file_identifier"));
            row.put("appid", request.param("appid"));
            row.put("state", "complete");
            store.insert("uploads", row);
            JSONObject data = new JSONObject(true);
            data.put(module(request), row);
            return data;
        });
        server.route("member", request -> {
            checkSign(request);
            synchronized (store) {
                JSONObject member = store.first("members", "memberid", request.required("memberid"));
                if (member == null) {
                    throw new ApiException("no such member");
                }
                JSONObject row = storeFile(server, request, "thumb");
                member.put("thumb", row.getString("url"));
                JSONObject thumb = new JSONObject(true);
                thumb.put("memberid", member.getString("memberid"));
                thumb.put("thumb", row.getString("url"));
                JSONObject data = new JSONObject(true);
                data.put(module(request), thumb);
                return data;
            }
        });
        server.route("upload/state", request -> {
            JSONObject row = store.first("uploads", "id", request.required("id"));
            if (row == null) {
                row = store.first("uploads", "vid", request.required("id"));
            }
            if (row == null) {
                throw new ApiException("no such upload");
            }
            JSONObject state = new JSONObject(true);
            state.put("id", request.param("id"));
            state.put("state", row.getString("state"));
            return state;
        });
    }

    /** Keeps the file of a multipart field and answers its id, vid, url and size. */
    private static JSONObject storeFile(CmsServer server, ApiRequest request, String field) throws ApiException {
        ApiRequest.Part part = request.file(field);
        if (part == null) {
            throw new ApiException("no file in field " + field);
        }
        long id = server.getStore().nextId();
        String name = part.fileName == null ? "" : part.fileName;
        String stored = id + (name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "");
        server.getStore().putFile(stored, part.content);
        JSONObject row = new JSONObject(true);
        row.put("id", String.valueOf(id));
        row.put("vid", String.valueOf(id));
        row.put("url", server.getBaseUrl() + "files/" + stored);
        row.put("size", part.content.length);
        return row;
    }

    /** "common:3" gives "common". */
    private static String module(ApiRequest request) throws ApiException {
        String modules = request.required("modules");
        return modules.contains(":") ? modules.substring(0, modules.indexOf(':')) : modules;
    }

    /** The signature is the MD5 hex of the other parameters sorted by key ("k=v&…"), then the time. */
    static void checkSign(ApiRequest request) throws ApiException {
        String time = request.required("time");
        Map<String, String> signed = new TreeMap<>(request.params());
        signed.remove("sign");
        signed.remove("time");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (!md5(text + time).equals(request.param("sign"))) {
            throw new ApiException("bad signature");
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
