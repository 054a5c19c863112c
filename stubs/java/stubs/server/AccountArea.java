/* Part of the stand-in CMS server (stubs/): member login, social login and SMS codes. */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.List;

/**
 * Accounts: "member/login" checks a user name or phone and password against the stored members
 * (passwords are kept as MD5 hex) and answers the member with a signed encodeInfo; "member/social" finds the member bound to a social account
 * (message "success" with the member, or "unbound" with none, so that the app has it bound first);
 * "sms/send" issues a six-digit code for a phone, keeps it and prints it (the SMS stand-in);
 * "sms/verify" checks and uses it up; "member/bindmobile" binds a phone to a member with a code
 * sent to it, unless another member has that number, and answers the member. A code holds for
 * ten minutes.
 */
public class AccountArea implements CmsServer.Area {
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(CmsServer server) {
        Store store = server.getStore();
        server.route("member/login", request -> {
            String account = request.required("username");
            String password = UploadArea.md5(request.required("password"));
            List<JSONObject> members = store.find("members", row -> (account.equals(row.getString("username"))
                    || account.equals(row.getString("mobile"))) && password.equals(row.getString("password")));
            if (members.isEmpty()) {
                throw new ApiException("wrong account or password");
            }
            JSONObject member = publicMember(members.get(0));
            member.put("encodeInfo", encodeInfo(member.getString("memberid")));
            return member;
        });
        server.route("member/social", request -> {
            String platform = request.required("platform");
            String openid = request.required("openid");
            List<JSONObject> members = store.find("members", row -> bound(row, platform, openid));
            JSONObject result = new JSONObject(true);
            result.put("message", members.isEmpty() ? "unbound" : "success");
            JSONObject member = members.isEmpty() ? null : publicMember(members.get(0));
            if (member != null) {
                member.put("encodeInfo", encodeInfo(member.getString("memberid")));
            }
            result.put("info", member);
            return result;
        });
        server.route("sms/send", request -> {
            String phone = request.required("phone");
            if (!phone.matches("1\\d{10}")) {
                throw new ApiException("not a mobile number");
            }
            JSONObject code = new JSONObject(true);
            code.put("phone", phone);
            code.put("code", String.format("%06d", random.nextInt(1000000)));
            code.put("time", System.currentTimeMillis());
            store.insert("smscodes", code);
            System.out.println("SMS to " + phone + ": " + code.getString("code"));
            JSONObject result = new JSONObject(true);
            result.put("phone", phone);
            result.put("expire", CODE_LIFETIME_MS / 1000);
            return result;
        });
        server.route("sms/verify", request -> {
            String phone = request.required("phone");
            useCode(store, phone, request.required("code"));
            JSONObject result = new JSONObject(true);
            result.put("phone", phone);
            return result;
        });
        server.route("member/bindmobile", request -> {
            String memberId = request.required("memberid");
            String phone = request.required("phone");
            synchronized (store) {
                JSONObject member = store.first("members", "memberid", memberId);
                if (member == null) {
                    throw new ApiException("please log in");
                }
                if (!store.find("members", row -> phone.equals(row.getString("mobile"))
                        && !memberId.equals(row.getString("memberid"))).isEmpty()) {
                    throw new ApiException("this number belongs to another account");
                }
                useCode(store, phone, request.required("code"));
                member.put("mobile", phone);
                JSONObject result = publicMember(member);
                result.put("encodeInfo", encodeInfo(memberId));
                return result;
            }
        });
    }

    /** Checks a code sent to a phone and uses it up. */
    private static void useCode(Store store, String phone, String code) throws ApiException {
        synchronized (store) {
            List<JSONObject> codes = store.find("smscodes", row -> phone.equals(row.getString("phone"))
                    && code.equals(row.getString("code"))
                    && System.currentTimeMillis() - row.getLongValue("time") < CODE_LIFETIME_MS);
            if (codes.isEmpty()) {
                throw new ApiException("wrong or expired code");
            }
            store.list("smscodes").removeAll(codes);
        }
    }

    /** What a member's web pages may check: a time, a nonce and MD5(memberid + time + nonce). */
    private JSONObject encodeInfo(String memberId) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = Long.toHexString(random.nextLong());
        JSONObject info = new JSONObject(true);
        info.put("timestamp", timestamp);
        info.put("nonce", nonce);
        info.put("sign", UploadArea.md5(memberId + timestamp + nonce));
        return info;
    }

    private static boolean bound(JSONObject member, String platform, String openid) {
        JSONArray socials = member.getJSONArray("socials");
        if (socials == null) {
            return false;
        }
        for (int i = 0; i < socials.size(); i++) {
            JSONObject social = socials.getJSONObject(i);
            if (platform.equals(social.getString("platform")) && openid.equals(social.getString("openid"))) {
                return true;
            }
        }
        return false;
    }

    /** A member as the app sees it: without password and social bindings. */
    static JSONObject publicMember(JSONObject member) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(member);
        copy.remove("password");
        copy.remove("socials");
        return copy;
    }
}
