/* Part of the stand-in CMS server (stubs/): member login, social login and SMS codes. */
package stubs.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Accounts: "member/login" checks a user name or phone and password against the stored members
 * (passwords are kept as MD5 hex) and answers the member with a signed encodeInfo; "member/social" finds the member bound to a social account
 * (message "success" with the member, or "unbound" with none, so that the app has it bound first);
 * "sms/send" issues a six-digit code for a phone, keeps it and prints it (the SMS stand-in);
 * "sms/verify" checks and uses it up; "member/bindmobile" binds a phone to a member with a code
 * sent to it, unless another member has that number, and answers the member. A code holds for
 * ten minutes. After three codes to one phone within that time, "sms/captcha" answers that a
 * picture code is needed, with the address of a new picture of four digits, and "sms/send" asks
 * for those digits as "captcha". "member/bindsocial" binds a social account to the member of
 * "memberid", or of "username" and "password", registering a new member under a user name no one
 * has, and answers the member.
 */
public class AccountArea implements CmsServer.Area {
    static final long CODE_LIFETIME_MS = 10 * 60 * 1000;
    static final int CODES_BEFORE_CAPTCHA = 3;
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
            if (needsCaptcha(store, phone)) {
                String captcha = request.param("captcha");
                if (!store.list("captchas").removeIf(row -> phone.equals(((JSONObject) row).getString("phone"))
                        && ((JSONObject) row).getString("captcha").equals(captcha))) {
                    throw new ApiException("wrong picture code");
                }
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
        server.route("sms/captcha", request -> captcha(server, request.required("phone")));
        server.route("sms/verify", request -> {
            String phone = request.required("phone");
            useCode(store, phone, request.required("code"));
            JSONObject result = new JSONObject(true);
            result.put("phone", phone);
            return result;
        });
        server.route("member/bindsocial", request -> {
            String platform = request.required("platform");
            String openid = request.required("openid");
            synchronized (store) {
                if (!store.find("members", row -> bound(row, platform, openid)).isEmpty()) {
                    throw new ApiException("this social account is bound already");
                }
                JSONObject member = socialMember(store, request);
                JSONArray socials = member.getJSONArray("socials");
                if (socials == null) {
                    socials = new JSONArray();
                    member.put("socials", socials);
                }
                JSONObject social = new JSONObject(true);
                social.put("platform", platform);
                social.put("openid", openid);
                socials.add(social);
                JSONObject result = publicMember(member);
                result.put("encodeInfo", encodeInfo(member.getString("memberid")));
                return result;
            }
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

    /**
     * The member a social account is to be bound to: the one of "memberid", else the one of
     * "username" (or mobile) and "password", else a new member registered under them.
     */
    private static JSONObject socialMember(Store store, ApiRequest request) throws ApiException {
        String memberId = request.param("memberid");
        if (memberId != null && !memberId.isEmpty()) {
            JSONObject member = store.first("members", "memberid", memberId);
            if (member == null) {
                throw new ApiException("please log in");
            }
            return member;
        }
        String account = request.required("username");
        String password = UploadArea.md5(request.required("password"));
        List<JSONObject> members = store.find("members", row -> account.equals(row.getString("username"))
                || account.equals(row.getString("mobile")));
        if (!members.isEmpty()) {
            if (!password.equals(members.get(0).getString("password"))) {
                throw new ApiException("wrong account or password");
            }
            return members.get(0);
        }
        JSONObject member = new JSONObject(true);
        member.put("memberid", String.valueOf(store.nextId()));
        member.put("username", account);
        member.put("nickname", request.param("nickname") == null ? account : request.param("nickname"));
        member.put("mobile", "");
        member.put("gender", "");
        member.put("thumb", request.param("figureurl") == null ? "" : request.param("figureurl"));
        member.put("password", password);
        return store.insert("members", member);
    }

    /** Checks a code sent to a phone and uses it up. */
    private static void useCode(Store store, String phone, String code) throws ApiException {
        synchronized (store) {
            List<JSONObject> codes = store.find("smscodes", row -> phone.equals(row.getString("phone"))
                    && code.equals(row.getString("code")) && !row.getBooleanValue("used")
                    && System.currentTimeMillis() - row.getLongValue("time") < CODE_LIFETIME_MS);
            if (codes.isEmpty()) {
                throw new ApiException("wrong or expired code");
            }
            codes.forEach(row -> row.put("used", true));
        }
    }

    /** Answers whether the phone needs a picture code, and if so a new one's picture address. */
    private JSONObject captcha(CmsServer server, String phone) {
        JSONObject result = new JSONObject(true);
        boolean need = needsCaptcha(server.getStore(), phone);
        result.put("need", need);
        if (need) {
            String digits = String.format("%04d", random.nextInt(10000));
            JSONObject captcha = new JSONObject(true);
            captcha.put("phone", phone);
            captcha.put("captcha", digits);
            synchronized (server.getStore()) {
                server.getStore().list("captchas").removeIf(row -> phone.equals(((JSONObject) row).getString("phone")));
                server.getStore().insert("captchas", captcha);
            }
            String file = "captcha-" + server.getStore().nextId() + ".png";
            server.getStore().putFile(file, picture(digits));
            result.put("image", server.getBaseUrl() + "files/" + file);
        }
        return result;
    }

    private static boolean needsCaptcha(Store store, String phone) {
        return store.find("smscodes", row -> phone.equals(row.getString("phone"))
                && System.currentTimeMillis() - row.getLongValue("time") < CODE_LIFETIME_MS).size() >= CODES_BEFORE_CAPTCHA;
    }

    /** Segments a to g of the digits 0-9 (bit 0 the top, clockwise, bit 6 the middle). */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** A PNG of the digits drawn as seven-segment figures (no fonts needed). */
    static byte[] picture(String digits) {
        BufferedImage image = new BufferedImage(24 * digits.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.DARK_GRAY);
        int w = 16, h = 28, t = 3;
        for (int i = 0; i < digits.length(); i++) {
            int s = SEGMENTS[digits.charAt(i) - '0'], x = 8 + 24 * i, y = 6;
            int[][] rects = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2},
                    {x, y + h - t, w, t}, {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - 1, w, t}};
            for (int k = 0; k < 7; k++) {
                if ((s & (1 << k)) != 0) {
                    g.fillRect(rects[k][0], rects[k][1], rects[k][2], rects[k][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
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
