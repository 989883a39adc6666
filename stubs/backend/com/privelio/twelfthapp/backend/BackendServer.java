// Stand-in for the app's backend server: a small HTTP server on 127.0.0.1 that answers every URL
// of UrlHelper and Constants.DATA_URL_CHECKSUMGEN (routed by the last path segment) from seed.json
// and from the state it keeps while it runs.
package com.privelio.twelfthapp.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {

    /** Not JSON, so the app's JSON requests fail with a ParseError (lost session). */
    private static final String EXPIRED = "<html><body>session expired</body></html>";
    private static final String[] ORDER_FIELDS = {"MID", "ORDER_ID", "CUST_ID", "INDUSTRY_TYPE_ID", "CHANNEL_ID", "TXN_AMOUNT", "WEBSITE", "CALLBACK_URL"};
    private static final String[] DOCUMENTS = {"privacy_policy", "app_terms", "disclaimer", "refund", "contact_us", "sura_doc"};

    /** One account and what it has unlocked. */
    static class User {
        final String mobile;
        String name = "", gender = "", type = "student", school = "", district = "", email = "";
        String profileImage = "none", medium = "", group = "", referralCode = "", profileStatus = "0";
        int keys;
        boolean referralUsed;
        final Set<String> teacherSubjects = new LinkedHashSet<>(), favourites = new LinkedHashSet<>();
        final Set<String> chapters = new HashSet<>(), subjects = new HashSet<>(), groups = new HashSet<>();

        User(String mobile) {
            this.mobile = mobile;
        }
    }

    private final HttpServer http;
    private final Catalog catalog;
    private final SecureRandom random = new SecureRandom();
    private final byte[] secret = new byte[32];
    private boolean maintenance;
    private int nextId = 100;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, List<String>> outbox = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final Map<String, Set<String>> studied = new HashMap<>();
    private final List<JSONObject> doubts = new ArrayList<>();
    private final List<JSONObject> answers = new ArrayList<>();
    private final Map<String, Map<String, String>> votes = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final List<JSONObject> pdfLogs = new ArrayList<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final List<JSONObject> invoices = new ArrayList<>();

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            catalog = new Catalog(new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
            for (JSONObject s : Catalog.list(catalog.seed.optJSONArray("users"))) {
                User u = new User(s.getString("mobile_no"));
                u.name = s.optString("name");
                u.gender = s.optString("gender");
                u.type = s.optString("type");
                u.school = s.optString("school");
                u.district = s.optString("district");
                u.email = s.optString("email");
                u.medium = s.optString("medium");
                u.group = s.optString("group");
                u.referralCode = s.optString("referral_code");
                u.profileStatus = s.optString("profile_status");
                u.keys = s.optInt("keys");
                for (int i = 0; i < s.getJSONArray("subjects").length(); i++) {
                    u.teacherSubjects.add(s.getJSONArray("subjects").getString(i));
                }
                users.put(u.mobile, u);
            }
            for (JSONObject d : Catalog.list(catalog.seed.optJSONArray("doubts"))) {
                for (JSONObject a : Catalog.list(d.optJSONArray("answers"))) {
                    answers.add(new JSONObject(a.toString()).put("question_id", d.getString("id")));
                }
                JSONObject doubt = new JSONObject(d.toString());
                doubt.remove("answers");
                doubts.add(doubt);
            }
        } catch (JSONException e) {
            throw new IOException("bad seed.json", e);
        }
        random.nextBytes(secret);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
    }

    public synchronized String lastSms(String mobileNo) {
        List<String> messages = outbox.get(mobileNo);
        return messages == null ? null : messages.get(messages.size() - 1);
    }

    public synchronized List<JSONObject> received(String endpoint) {
        List<JSONObject> bodies = received.get(endpoint);
        return bodies == null ? new ArrayList<JSONObject>() : new ArrayList<>(bodies);
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(Integer.parseInt(args[0]));
        server.setMaintenance(Arrays.asList(args).contains("--maintenance"));
        String root = "http://127.0.0.1:" + server.port();
        System.out.println("BASEURL=" + root + "/sura_10/public/api/");
        System.out.println("checkServer=" + root + "/sura/public/api/sura_maintanace");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A JSON or form-urlencoded body as a JSONObject of strings (JSON nulls become ""). */
    private static JSONObject parseBody(String text) throws JSONException {
        JSONObject body = new JSONObject();
        if (text.trim().startsWith("{")) {
            JSONObject json = new JSONObject(text);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                body.put(key, json.isNull(key) ? "" : json.optString(key));
            }
        } else if (!text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                body.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return body;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            String prefix = "http://127.0.0.1:" + port() + path.substring(0, path.lastIndexOf('/') + 1);
            Object reply;
            try {
                JSONObject body = parseBody(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                synchronized (this) {
                    received.computeIfAbsent(name, k -> new ArrayList<>()).add(body);
                    reply = route(name, body, exchange.getRequestHeaders().getFirst("authorization"), prefix);
                }
            } catch (Exception e) {
                reply = "{\"error\":\"true\",\"error_message\":\"Bad request\"}";
            }
            byte[] out;
            String type = "text/html; charset=utf-8";
            if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = name.endsWith(".png") ? "image/png" : "application/pdf";
            } else {
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
                if (reply instanceof JSONObject || reply.toString().startsWith("{")) {
                    type = "application/json; charset=utf-8";
                }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
        } finally {
            exchange.close();
        }
    }

    private static JSONObject reply(boolean error, String message) throws JSONException {
        return new JSONObject().put("error", error ? "true" : "false").put("error_message", message);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String url(String prefix, String value) {
        return value.contains("://") ? value : prefix + value;
    }

    private Object route(String name, JSONObject b, String auth, String prefix) throws Exception {
        JSONObject seed = catalog.seed;
        switch (name) {
            case "sura_maintanace":
                return reply(false, "").put("maintenance", maintenance ? "1" : "0")
                        .put("desc1", seed.getJSONObject("maintenance").getString("desc1"))
                        .put("desc2", seed.getJSONObject("maintenance").getString("desc2"));
            case "otp_12_v1":
                return sendOtp(b.optString("mobile_no"));
            case "login_12_v3":
                return login(b);
            case "signup_12_v3":
                return signup(b);
            case "subject_all_12_v3":
                return subjectAll(null);
        }
        if (Arrays.asList(DOCUMENTS).contains(name)) {
            JSONObject doc = seed.getJSONObject("documents").getJSONObject(name);
            return Catalog.page(doc.getString("title"), doc.getString("text"));
        }
        if (name.endsWith(".png")) {
            return Catalog.png(name);
        }
        if (name.endsWith(".pdf")) {
            return pdfFile(name);
        }
        String token = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
        User u = users.get(tokens.get(token));
        if (u == null) {
            return EXPIRED;
        }
        switch (name) {
            case "logout":
                tokens.remove(token);
                return reply(false, "Logged out");
            case "setmedium_12_v1":
                if (!b.optString("medium_id").matches("[12]")) {
                    return reply(true, "Unknown medium");
                }
                u.medium = b.optString("medium_id");
                return reply(false, "Medium saved");
            case "group_12_v1":
                JSONArray groups = new JSONArray();
                for (JSONObject g : Catalog.list(seed.optJSONArray("groups"))) {
                    groups.put(new JSONObject().put("group_id", g.getString("group_id")).put("group_name", Catalog.name(g, "group_name", u)));
                }
                return reply(false, "success").put("list_group", groups);
            case "setgroup_12_v1":
                if (catalog.group(b.optString("group_id")) == null) {
                    return reply(true, "Unknown group");
                }
                u.group = b.optString("group_id");
                return reply(false, "Group saved");
            case "subject_12_v3":
                return home(u, b);
            case "ads_12_v4":
                return ads(prefix);
            case "chapter_12_v4":
                return chapterList(u, b.optString("subject_division_id"));
            case "unlock_chapter_12_v1":
                return unlockChapter(u, b.optString("chapter_id"));
            case "chapter_content_12_v4":
                return chapterContent(u, b.optString("chapter_id"));
            case "question_12_v3":
                return question(u, b);
            case "search_12_v1":
                return catalog.search(u, b.optString("subject_id"), b.optString("search"));
            case "add_favourites_12_v1":
            case "remove_favourites_12_v1":
            case "favourites_check_12_v1":
                return favourite(u, name, b.optString("chapter_id"));
            case "list_favourites_12_v1":
                return listFavourites(u);
            case "view_profile_12_v3":
                return viewProfile(u);
            case "edit_profile_12_v3":
                return editProfile(u, b);
            case "referral_code_12_v1":
                return referral(u, b.optString("referral_code"));
            case "add_feedback_12_v1":
                if (b.optString("feedback").trim().isEmpty()) {
                    return reply(true, "Please write your feedback");
                }
                feedback.add(new JSONObject().put("mobile_no", u.mobile).put("feedback", b.optString("feedback").trim())
                        .put("standard", b.optString("standard")).put("created_at", now()));
                return reply(false, "Thank you for your feedback");
            case "pdf_list_12_v3":
                return files(u, prefix);
            case "pdf_log_12_v1":
                if (catalog.find("files", "id", b.optString("id")) == null) {
                    return reply(true, "Unknown file");
                }
                pdfLogs.add(new JSONObject().put("mobile_no", u.mobile).put("id", b.optString("id")).put("created_at", now()));
                return reply(false, "Logged");
            case "list_doubts_12_v1":
            case "add_doubt_12_v1":
            case "doubt_subject_12_v3":
            case "answer_user_12_v3":
            case "question_answer_12_v3":
            case "ups_downs_12_v3":
            case "teacher_doubts_12_v3":
                return doubts(u, name, b, prefix);
            case "subject_amount_12_v2":
                return amounts(u, b.optString("subject_id"));
            case "payment_12_v2":
                return checksum(u, b);
            case "payment_acknowledgement_12_v2":
                return acknowledge(u, b);
            case "user_invoice_12_v3":
                return invoices(u, b.optString("id"), prefix);
        }
        return reply(true, "Unknown request");
    }

    /* ---------- login, signup, profile, keys ---------- */

    private JSONObject sendOtp(String mobile) throws JSONException {
        if (!mobile.matches("[0-9]{10}")) {
            return reply(true, "Please enter a valid 10 digit mobile number");
        }
        String otp = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        otps.put(mobile, otp);
        outbox.computeIfAbsent(mobile, k -> new ArrayList<>()).add("Your OTP is " + otp);
        System.out.println("Your OTP is " + otp + " (to " + mobile + ")");
        return reply(false, "OTP sent");
    }

    private boolean otpMatches(JSONObject b) {
        String otp = otps.get(b.optString("mobile_no"));
        return otp != null && otp.equals(b.optString("otp"));
    }

    private JSONObject session(User u, String message) throws JSONException {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte x : bytes) {
            token.append(String.format(Locale.ROOT, "%02x", x));
        }
        tokens.put(token.toString(), u.mobile);
        otps.remove(u.mobile);
        return reply(false, message).put("new_user", "0").put("access_token", token.toString())
                .put("keys_no", String.valueOf(u.keys)).put("referral_code", u.referralCode)
                .put("referral_code_status", u.referralUsed ? "1" : "0").put("type", u.type);
    }

    private JSONObject login(JSONObject b) throws JSONException {
        if (!otpMatches(b)) {
            return reply(true, "Invalid OTP");
        }
        User u = users.get(b.optString("mobile_no"));
        if (u == null) {
            return reply(false, "New user").put("new_user", "1");
        }
        return session(u, "Login successful");
    }

    private JSONObject signup(JSONObject b) throws JSONException {
        if (!otpMatches(b)) {
            return reply(true, "Invalid OTP");
        }
        if (users.containsKey(b.optString("mobile_no"))) {
            return reply(true, "Mobile number already registered");
        }
        if (b.optString("name").trim().isEmpty()) {
            return reply(true, "Please enter your name");
        }
        User referrer = null;
        if (!b.optString("referral_code").trim().isEmpty()) {
            referrer = byReferralCode(b.optString("referral_code"));
            if (referrer == null) {
                return reply(true, "Invalid referral code");
            }
        }
        User u = new User(b.optString("mobile_no"));
        u.type = "teacher".equals(b.optString("type")) ? "teacher" : "student";
        fillProfile(u, b);
        u.referralCode = newReferralCode();
        users.put(u.mobile, u);
        if (referrer != null) {
            giveReferralKeys(u, referrer);
        }
        return session(u, "Registered successfully");
    }

    private void fillProfile(User u, JSONObject b) throws JSONException {
        u.name = b.optString("name").trim();
        u.gender = b.optString("gender");
        u.school = b.optString("school");
        u.district = b.optString("district");
        u.email = b.optString("email");
        if (!b.optString("profile_image").isEmpty()) {
            u.profileImage = b.optString("profile_image");
        }
        if ("teacher".equals(u.type) && !b.optString("subject").isEmpty()) {
            u.teacherSubjects.clear();
            JSONArray picked = new JSONArray(b.optString("subject"));
            for (int i = 0; i < picked.length(); i++) {
                u.teacherSubjects.add(picked.getJSONObject(i).getString("subject_id"));
            }
        }
    }

    private User byReferralCode(String code) {
        for (User u : users.values()) {
            if (u.referralCode.equalsIgnoreCase(code.trim())) {
                return u;
            }
        }
        return null;
    }

    private String newReferralCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append(letters.charAt(random.nextInt(letters.length())));
            }
            if (byReferralCode(code.toString()) == null) {
                return code.toString();
            }
        }
    }

    private void giveReferralKeys(User u, User referrer) {
        int keys = catalog.seed.optInt("referral_keys");
        u.keys += keys;
        referrer.keys += keys;
        u.referralUsed = true;
    }

    private JSONObject referral(User u, String code) throws JSONException {
        User referrer = byReferralCode(code);
        if (u.referralUsed) {
            return reply(true, "You have already used a referral code");
        } else if (referrer == null) {
            return reply(true, "Invalid referral code");
        } else if (referrer == u) {
            return reply(true, "You cannot use your own referral code");
        }
        giveReferralKeys(u, referrer);
        return reply(false, "Referral code applied. You and your friend got " + catalog.seed.optInt("referral_keys") + " key(s)")
                .put("keys_no", String.valueOf(u.keys));
    }

    private JSONObject subjectAll(User u) throws JSONException {
        JSONArray twelfth = new JSONArray();
        for (JSONObject s : Catalog.list(catalog.seed.optJSONArray("subjects"))) {
            JSONObject row = new JSONObject().put("subject_id", s.getString("subject_id")).put("subject_name", Catalog.name(s, "subject_name", u));
            if (u != null) {
                row.put("select_subject", u.teacherSubjects.contains(s.getString("subject_id")) ? "1" : "0");
            }
            twelfth.put(row);
        }
        return reply(false, "success").put("tenth_subject", catalog.seed.getJSONArray("tenth_subjects")).put("twelth_subject", twelfth);
    }

    private JSONObject viewProfile(User u) throws JSONException {
        JSONObject user = new JSONObject().put("mobile_no", u.mobile).put("name", u.name).put("gender", u.gender)
                .put("type", u.type).put("school", u.school).put("district", u.district).put("email", u.email)
                .put("profile_image", u.profileImage).put("profile_status", u.profileStatus)
                .put("keys_no", String.valueOf(u.keys)).put("referral_code", u.referralCode)
                .put("twelth", subjectAll(u).getJSONArray("twelth_subject"));
        return reply(false, "success").put("view_user", user);
    }

    private JSONObject editProfile(User u, JSONObject b) throws JSONException {
        if (b.optString("name").trim().isEmpty()) {
            return reply(true, "Please enter your name");
        }
        if (b.optString("type").matches("student|teacher")) {
            u.type = b.optString("type");
        }
        fillProfile(u, b);
        String message = "Profile updated";
        if ("0".equals(u.profileStatus) && !u.school.trim().isEmpty() && !u.district.trim().isEmpty()) {
            u.profileStatus = "1";
            u.keys += catalog.seed.optInt("profile_keys");
            message = "Profile completed. You got " + catalog.seed.optInt("profile_keys") + " key(s)";
        }
        return reply(false, message).put("keys", String.valueOf(u.keys)).put("type", u.type);
    }

    /* ---------- content ---------- */

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("[0-9]+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("[0-9]+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private JSONObject home(User u, JSONObject b) throws JSONException {
        String version = b.optString("version");
        boolean old = !version.isEmpty() && compareVersions(version, catalog.seed.getString("min_app_version")) < 0;
        Map<String, Integer> counts = new HashMap<>();
        for (JSONObject d : doubts) {
            counts.merge(d.getString("subject_id"), 1, Integer::sum);
        }
        return reply(false, "success").put("update", old ? "1" : "0").put("keys_no", String.valueOf(u.keys))
                .put("list_subject", catalog.homeSubjects(u, counts));
    }

    private JSONObject ads(String prefix) throws JSONException {
        JSONObject ads = new JSONObject(catalog.seed.getJSONObject("ads").toString());
        JSONObject announcement = ads.getJSONObject("announcement");
        announcement.put("url", url(prefix, announcement.getString("url")));
        for (JSONObject ad : Catalog.list(ads.getJSONArray("list_ads"))) {
            ad.put("image", url(prefix, ad.getString("image"))).put("link", url(prefix, ad.getString("link")));
        }
        return reply(false, "success").put("announcement", announcement).put("list_ads", ads.getJSONArray("list_ads"))
                .put("is_referral_concept_enabled", catalog.seed.getString("referral_concept_enabled"));
    }

    private JSONObject chapterList(User u, String divisionId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : catalog.chapters(divisionId)) {
            Set<String> readers = studied.get(c.getString("chapter_id"));
            list.put(new JSONObject().put("chapter_id", c.getString("chapter_id"))
                    .put("chapter_number", c.getString("chapter_number"))
                    .put("chapter_name", Catalog.name(c, "chapter_name", u))
                    .put("count", String.valueOf(readers == null ? 0 : readers.size()))
                    .put("chapter_status", catalog.open(u, c) ? "unlock" : "lock")
                    .put("cost", c.isNull("cost") ? JSONObject.NULL : c.getString("cost")));
        }
        boolean known = catalog.division(divisionId) != null;
        return reply(!known, known ? "success" : "Unknown subject").put("keys_no", String.valueOf(u.keys)).put("list_chapter", list);
    }

    private JSONObject unlockChapter(User u, String chapterId) throws JSONException {
        JSONObject c = catalog.chapter(chapterId);
        if (c == null) {
            return reply(true, "Unknown chapter");
        }
        if (catalog.open(u, c)) {
            return reply(false, "Chapter already unlocked").put("keys_no", String.valueOf(u.keys));
        }
        if (u.keys == 0) {
            return reply(false, "No keys to buy chapter").put("keys_no", "0");
        }
        u.keys--;
        u.chapters.add(chapterId);
        return reply(false, "Chapter unlocked").put("keys_no", String.valueOf(u.keys));
    }

    private JSONObject chapterContent(User u, String chapterId) throws JSONException {
        JSONObject c = catalog.chapter(chapterId);
        if (c == null) {
            return reply(true, "Unknown chapter");
        }
        if (!catalog.open(u, c)) {
            return reply(true, "This chapter is locked");
        }
        studied.computeIfAbsent(chapterId, k -> new HashSet<>()).add(u.mobile);
        return reply(false, "success").put("chapter_id", chapterId).put("chapter_name", Catalog.name(c, "chapter_name", u))
                .put("chapter_number", c.getString("chapter_number")).put("subject_id", catalog.subjectIdOf(c))
                .put("favourites", u.favourites.contains(chapterId) ? "1" : "0")
                .put("list_chapter_content", catalog.contentTree(c));
    }

    private String question(User u, JSONObject b) {
        JSONObject t = catalog.topic(b.optString("table_name"), b.optString("key_name"), b.optString("id"));
        if (t == null) {
            return Catalog.page("Not found", "<p>This topic was not found.</p>");
        }
        if (!catalog.open(u, catalog.chapter(t.optString("chapter_id")))) {
            return Catalog.page(t.optString("title"), "<p>This chapter is locked.</p>");
        }
        return Catalog.page(t.optString("title"), t.optString("html"));
    }

    private JSONObject favourite(User u, String name, String chapterId) throws JSONException {
        if (catalog.chapter(chapterId) == null) {
            return reply(true, "Unknown chapter");
        }
        if (name.startsWith("add")) {
            u.favourites.add(chapterId);
            return reply(false, "Added to favourites").put("favourites", "1");
        } else if (name.startsWith("remove")) {
            u.favourites.remove(chapterId);
            return reply(false, "Removed from favourites").put("favourites", "0");
        }
        return reply(false, "success").put("favourites", u.favourites.contains(chapterId) ? "1" : "0");
    }

    private JSONObject listFavourites(User u) throws JSONException {
        JSONArray list = new JSONArray();
        for (String id : u.favourites) {
            JSONObject c = catalog.chapter(id);
            JSONObject division = catalog.division(c.getString("subject_division_id"));
            list.put(new JSONObject().put("chapter_id", id).put("chapter_name", Catalog.name(c, "chapter_name", u))
                    .put("chapter_number", c.getString("chapter_number")).put("subject_id", catalog.subjectIdOf(c))
                    .put("subject_division_name", Catalog.name(division, "subject_division_name", u)));
        }
        return reply(false, list.length() == 0 ? "No favourites" : "success").put("list_chapter_content", list);
    }

    private JSONObject files(User u, String prefix) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject f : Catalog.list(catalog.seed.optJSONArray("files"))) {
            if (f.optString("group_id").isEmpty() || f.optString("group_id").equals(u.group)) {
                list.put(new JSONObject().put("id", f.getString("id")).put("title", f.getString("title"))
                        .put("subtitle", f.getString("subtitle")).put("summary", f.getString("summary"))
                        .put("link", prefix + "file_" + f.getString("id") + ".pdf"));
            }
        }
        if (list.length() == 0) {
            return reply(true, "No list.");
        }
        return reply(false, "success").put("list_pdf", list);
    }

    /** file_<id>.pdf, invoice_<id>_<key>.pdf, or any other name (answer attachments). */
    private byte[] pdfFile(String name) throws JSONException {
        String base = name.substring(0, name.length() - 4);
        if (base.startsWith("file_")) {
            JSONObject f = catalog.find("files", "id", base.substring(5));
            if (f != null) {
                List<String> lines = new ArrayList<>(Arrays.asList(f.getString("subtitle"), f.getString("summary"), ""));
                for (int i = 0; i < f.getJSONArray("text").length(); i++) {
                    lines.add(f.getJSONArray("text").getString(i));
                }
                return Catalog.pdf(f.getString("title"), lines);
            }
        }
        for (JSONObject inv : invoices) {
            if (base.equals("invoice_" + inv.getString("id") + "_" + inv.getString("key"))) {
                return Catalog.pdf("Invoice " + inv.getString("id"), Arrays.asList(
                        "Order: " + inv.getString("trans_id"), "Customer: " + inv.getString("mobile_no"),
                        "Item: " + inv.getString("subject_name"), "Amount: Rs. " + inv.getString("amount"),
                        "Status: " + inv.getString("payment_status"), "Date (UTC): " + inv.getString("created_at")));
            }
        }
        return Catalog.pdf("Document", Arrays.asList(name));
    }

    /* ---------- doubts ---------- */

    private JSONObject doubt(String id) {
        for (JSONObject d : doubts) {
            if (d.optString("id").equals(id)) {
                return d;
            }
        }
        return null;
    }

    private List<JSONObject> answersOf(String questionId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : answers) {
            if (a.optString("question_id").equals(questionId)) {
                out.add(a);
            }
        }
        return out;
    }

    private JSONObject doubts(User u, String name, JSONObject b, String prefix) throws JSONException {
        JSONArray list = new JSONArray();
        switch (name) {
            case "add_doubt_12_v1":
                if (catalog.subject(b.optString("subject_id")) == null) {
                    return reply(true, "Unknown subject");
                } else if (b.optString("doubt").trim().isEmpty()) {
                    return reply(true, "Please write your doubt");
                }
                doubts.add(new JSONObject().put("id", newId()).put("mobile_no", u.mobile).put("subject_id", b.optString("subject_id"))
                        .put("chapter_id", b.optString("chapter_id")).put("question", b.optString("doubt").trim()).put("created_at", now()));
                return reply(false, "Your doubt has been posted");
            case "list_doubts_12_v1":
                for (JSONObject d : doubts) {
                    if (d.optString("subject_id").equals(b.optString("subject_id"))) {
                        List<JSONObject> given = answersOf(d.optString("id"));
                        list.put(new JSONObject().put("id", d.optString("id")).put("question", d.optString("question"))
                                .put("answer", given.isEmpty() ? "" : given.get(0).optString("answer")));
                    }
                }
                return list.length() == 0 ? reply(false, "No list.") : reply(false, "success").put("list_doubts", list);
            case "doubt_subject_12_v3":
                for (JSONObject d : doubts) {
                    if ("user".equals(b.optString("type")) ? d.optString("mobile_no").equals(u.mobile) : d.optString("subject_id").equals(b.optString("subject_id"))) {
                        list.put(new JSONObject().put("id", d.optString("id")).put("question", d.optString("question"))
                                .put("subject_id", d.optString("subject_id")).put("created_at", d.optString("created_at"))
                                .put("answers", String.valueOf(answersOf(d.optString("id")).size())));
                    }
                }
                return list.length() == 0 ? reply(false, "No list.") : reply(false, "success").put("question_list", list);
            case "teacher_doubts_12_v3":
                if (!"teacher".equals(u.type)) {
                    return reply(true, "Only teachers can see this list");
                }
                for (String id : u.teacherSubjects) {
                    JSONObject s = catalog.subject(id);
                    int count = 0;
                    for (JSONObject d : doubts) {
                        count += d.optString("subject_id").equals(id) ? 1 : 0;
                    }
                    if (s != null) {
                        list.put(new JSONObject().put("subject_id", id).put("subject_name", Catalog.name(s, "subject_name", u)).put("doubts", String.valueOf(count)));
                    }
                }
                return list.length() == 0 ? reply(false, "No list.") : reply(false, "success").put("list_subject", list);
            case "answer_user_12_v3":
                JSONObject d = doubt(b.optString("question_id"));
                if (d == null) {
                    return reply(true, "Unknown question");
                }
                for (JSONObject a : answersOf(d.optString("id"))) {
                    list.put(answerRow(u, a, prefix));
                }
                return reply(false, "success").put("question_list", new JSONObject().put("id", d.optString("id"))
                        .put("question", d.optString("question")).put("answers", list));
            case "question_answer_12_v3":
                if (!"teacher".equals(u.type)) {
                    return reply(true, "Only teachers can answer");
                } else if (doubt(b.optString("question_id")) == null) {
                    return reply(true, "Unknown question");
                } else if (b.optString("answer").trim().isEmpty()) {
                    return reply(true, "Please write your answer");
                }
                answers.add(new JSONObject().put("id", newId()).put("question_id", b.optString("question_id")).put("mobile_no", u.mobile)
                        .put("answer", b.optString("answer").trim()).put("created_at", now()));
                return reply(false, "Your answer has been posted");
            default:
                return vote(u, b);
        }
    }

    private JSONObject answerRow(User u, JSONObject a, String prefix) throws JSONException {
        Map<String, String> byUser = votes.getOrDefault(a.optString("id"), new HashMap<String, String>());
        int ups = 0, downs = 0;
        for (String v : byUser.values()) {
            ups += v.equals("ups") ? 1 : 0;
            downs += v.equals("downs") ? 1 : 0;
        }
        JSONArray images = new JSONArray(), pdfs = new JSONArray();
        for (int i = 0; a.optJSONArray("images") != null && i < a.optJSONArray("images").length(); i++) {
            images.put(new JSONObject().put("image", url(prefix, a.getJSONArray("images").getString(i))));
        }
        for (int i = 0; a.optJSONArray("pdf") != null && i < a.optJSONArray("pdf").length(); i++) {
            pdfs.put(new JSONObject().put("pdf", url(prefix, a.getJSONArray("pdf").getString(i))));
        }
        User by = users.get(a.optString("mobile_no"));
        return new JSONObject().put("id", a.optString("id")).put("answer", a.optString("answer"))
                .put("created_at", a.optString("created_at")).put("type", by == null ? "teacher" : by.type)
                .put("ups_count", String.valueOf(ups)).put("downs_count", String.valueOf(downs))
                .put("ups", "ups".equals(byUser.get(u.mobile)) ? "1" : "0")
                .put("downs", "downs".equals(byUser.get(u.mobile)) ? "1" : "0")
                .put("images", images.toString()).put("pdf", pdfs.toString());
    }

    /** ups_downs: {answer_id, ups_down "ups"/"downs", action "add"/"remove"}; one vote per user. */
    private JSONObject vote(User u, JSONObject b) throws JSONException {
        String answerId = b.optString("answer_id"), kind = b.optString("ups_down");
        boolean known = false;
        for (JSONObject a : answers) {
            known |= a.optString("id").equals(answerId);
        }
        if (!known || !kind.matches("ups|downs")) {
            return reply(true, "Unknown answer");
        }
        Map<String, String> byUser = votes.computeIfAbsent(answerId, k -> new HashMap<>());
        String mine = byUser.get(u.mobile);
        if ("add".equals(b.optString("action"))) {
            if (mine != null && !mine.equals(kind)) {
                return reply(true, "Remove your other vote first");
            }
            byUser.put(u.mobile, kind);
        } else if (kind.equals(mine)) {
            byUser.remove(u.mobile);
        }
        return reply(false, "success");
    }

    /* ---------- payments ---------- */

    private JSONObject amounts(User u, String subjectId) throws JSONException {
        JSONObject s = catalog.subject(subjectId);
        JSONObject g = catalog.group(u.group);
        if (s == null || g == null) {
            return reply(true, s == null ? "Unknown subject" : "Please choose your group");
        }
        return reply(false, "success").put("group_name", Catalog.name(g, "group_name", u))
                .put("subject_actual_amount", s.getString("subject_cost")).put("subject_percentage", s.getString("subject_percentage"))
                .put("subject_offer_amount", String.valueOf(Catalog.offer(s.getInt("subject_cost"), s.getInt("subject_percentage"))))
                .put("group_actual_amount", g.getString("actual_amount")).put("group_percentage", g.getString("percentage"))
                .put("group_offer_amount", String.valueOf(Catalog.offer(g.getInt("actual_amount"), g.getInt("percentage"))));
    }

    private String hash(JSONObject b) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String field : ORDER_FIELDS) {
            text.append(field).append('=').append(b.optString(field)).append('|');
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** payment_12_v2: action "generatechecksum" records the order; "verifychecksum" checks the hash. */
    private JSONObject checksum(User u, JSONObject b) throws Exception {
        String orderId = b.optString("ORDER_ID");
        if ("verifychecksum".equals(b.optString("action"))) {
            return reply(false, String.valueOf(hash(b).equals(b.optString("CHECKSUMHASH"))));
        } else if (!"generatechecksum".equals(b.optString("action")) || orderId.isEmpty()) {
            return reply(true, "Bad payment request");
        }
        JSONObject old = orders.get(orderId);
        if (old != null && (!old.getString("mobile_no").equals(u.mobile) || old.has("acknowledged"))) {
            return reply(true, "Duplicate order id");
        }
        int amount = 0;
        String item;
        String type = b.optString("type");
        if (type.equals("chapter")) {
            JSONArray picked = new JSONArray(b.optString("chapter_id", "[]"));
            List<String> names = new ArrayList<>();
            for (int i = 0; i < picked.length(); i++) {
                JSONObject c = catalog.chapter(picked.getJSONObject(i).getString("chapter_id"));
                if (c == null || c.isNull("cost") || catalog.open(u, c)) {
                    return reply(true, "A chapter in this order cannot be bought");
                }
                amount += c.getInt("cost");
                names.add(Catalog.name(c, "chapter_name", u));
            }
            item = "Chapters: " + String.join(", ", names);
        } else if (type.equals("subject") && catalog.subject(b.optString("subject_id")) != null) {
            JSONObject s = catalog.subject(b.optString("subject_id"));
            amount = Catalog.offer(s.getInt("subject_cost"), s.getInt("subject_percentage"));
            item = Catalog.name(s, "subject_name", u);
        } else if (type.equals("app") && catalog.group(u.group) != null) {
            JSONObject g = catalog.group(u.group);
            amount = Catalog.offer(g.getInt("actual_amount"), g.getInt("percentage"));
            item = Catalog.name(g, "group_name", u) + " (all subjects)";
        } else {
            return reply(true, "Nothing to buy");
        }
        if (amount == 0 || !String.valueOf(amount).equals(b.optString("TXN_AMOUNT"))) {
            return reply(true, "Amount does not match the order");
        }
        orders.put(orderId, new JSONObject().put("mobile_no", u.mobile).put("amount", String.valueOf(amount))
                .put("item", item).put("group_id", u.group));
        return reply(false, "success").put("ORDER_ID", orderId).put("chacksomehash", hash(b));
    }

    /** payment_acknowledgement: every status becomes an invoice; "success" unlocks what was bought. */
    private JSONObject acknowledge(User u, JSONObject b) throws JSONException {
        String orderId = b.optString("trans_id");
        JSONObject order = orders.get(orderId);
        if (order == null || !order.getString("mobile_no").equals(u.mobile)) {
            return reply(true, "Unknown order");
        }
        if (order.has("acknowledged")) {
            return reply(false, "Acknowledgement already recorded").put("keys_no", String.valueOf(u.keys));
        }
        String status = b.optString("payment_status");
        if (status.equals("success")) {
            String type = b.optString("type");
            if (type.equals("chapter")) {
                JSONArray picked = new JSONArray(b.optString("chapter_id", "[]"));
                for (int i = 0; i < picked.length(); i++) {
                    u.chapters.add(picked.getJSONObject(i).getString("chapter_id"));
                }
            } else if (type.equals("subject")) {
                u.subjects.add(b.optString("subject_id"));
            } else if (type.equals("app")) {
                u.groups.add(order.getString("group_id"));
            }
        }
        order.put("acknowledged", status);
        byte[] key = new byte[6];
        random.nextBytes(key);
        invoices.add(new JSONObject().put("id", newId()).put("key", String.format(Locale.ROOT, "%012x", new java.math.BigInteger(1, key)))
                .put("mobile_no", u.mobile).put("trans_id", orderId).put("payment_status", status)
                .put("reason", b.optString("reason")).put("type", b.optString("type")).put("amount", order.getString("amount"))
                .put("subject_name", order.getString("item")).put("created_at", now()));
        return reply(false, status.equals("success") ? "Payment successful" : "Payment " + status).put("keys_no", String.valueOf(u.keys));
    }

    private JSONObject invoices(User u, String id, String prefix) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = invoices.size() - 1; i >= 0; i--) {
            JSONObject inv = invoices.get(i);
            if (!inv.getString("mobile_no").equals(u.mobile)) {
                continue;
            }
            if (id.isEmpty()) {
                list.put(new JSONObject().put("id", inv.getString("id")).put("trans_id", inv.getString("trans_id"))
                        .put("subject_name", inv.getString("subject_name")).put("payment_status", inv.getString("payment_status"))
                        .put("amount", inv.getString("amount")).put("created_at", inv.getString("created_at")));
            } else if (id.equals(inv.getString("id")) || id.equals(inv.getString("trans_id"))) {
                return reply(false, "success").put("pdf", prefix + "invoice_" + inv.getString("id") + "_" + inv.getString("key") + ".pdf");
            }
        }
        if (!id.isEmpty()) {
            return reply(true, "Invoice not found");
        }
        return list.length() == 0 ? reply(true, "No Invoice List.") : reply(false, "success").put("details", list);
    }
}
