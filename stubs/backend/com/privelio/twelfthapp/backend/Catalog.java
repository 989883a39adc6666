// Stand-in for the app's backend server: the seed data (subjects, chapters, content, files, ads,
// documents) and the replies and documents (HTML, PDF, PNG) computed from it.
package com.privelio.twelfthapp.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Catalog {
    final JSONObject seed;

    Catalog(JSONObject seed) {
        this.seed = seed;
    }

    /** The Tamil name (key + "_ta") for a user on medium 2, when the seed has one. */
    static String name(JSONObject o, String key, BackendServer.User u) {
        if (u != null && "2".equals(u.medium) && o.has(key + "_ta")) {
            return o.optString(key + "_ta");
        }
        return o.optString(key);
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optJSONObject(i));
        }
        return out;
    }

    static boolean contains(JSONArray a, String value) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    JSONObject find(String list, String idKey, String id) {
        for (JSONObject o : list(seed.optJSONArray(list))) {
            if (o.optString(idKey).equals(id)) {
                return o;
            }
        }
        return null;
    }

    JSONObject subject(String id) {
        return find("subjects", "subject_id", id);
    }

    JSONObject chapter(String id) {
        return find("chapters", "chapter_id", id);
    }

    JSONObject group(String id) {
        return find("groups", "group_id", id);
    }

    /** The subject a division belongs to, or null. */
    JSONObject subjectOfDivision(String divisionId) {
        for (JSONObject s : list(seed.optJSONArray("subjects"))) {
            for (JSONObject d : list(s.optJSONArray("divisions"))) {
                if (d.optString("subject_division_id").equals(divisionId)) {
                    return s;
                }
            }
        }
        return null;
    }

    JSONObject division(String divisionId) {
        JSONObject s = subjectOfDivision(divisionId);
        for (JSONObject d : list(s == null ? null : s.optJSONArray("divisions"))) {
            if (d.optString("subject_division_id").equals(divisionId)) {
                return d;
            }
        }
        return null;
    }

    String subjectIdOf(JSONObject chapter) {
        return subjectOfDivision(chapter.optString("subject_division_id")).optString("subject_id");
    }

    List<JSONObject> chapters(String divisionId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : list(seed.optJSONArray("chapters"))) {
            if (c.optString("subject_division_id").equals(divisionId)) {
                out.add(c);
            }
        }
        return out;
    }

    List<JSONObject> chaptersOfSubject(String subjectId) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject s = subject(subjectId);
        for (JSONObject d : list(s == null ? null : s.optJSONArray("divisions"))) {
            out.addAll(chapters(d.optString("subject_division_id")));
        }
        return out;
    }

    List<JSONObject> topics(String chapterId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : list(seed.optJSONArray("topics"))) {
            if (t.optString("chapter_id").equals(chapterId)) {
                out.add(t);
            }
        }
        return out;
    }

    JSONObject topic(String table, String key, String id) {
        for (JSONObject t : list(seed.optJSONArray("topics"))) {
            if (t.optString("table_name").equals(table) && t.optString("key_name").equals(key) && t.optString("id").equals(id)) {
                return t;
            }
        }
        return null;
    }

    /** Free chapters cost 0; a null cost is a locked chapter that keys open but money cannot buy. */
    static boolean free(JSONObject chapter) {
        return !chapter.isNull("cost") && chapter.optInt("cost") == 0;
    }

    boolean open(BackendServer.User u, JSONObject chapter) {
        String subjectId = subjectIdOf(chapter);
        if (free(chapter) || u.chapters.contains(chapter.optString("chapter_id")) || u.subjects.contains(subjectId)) {
            return true;
        }
        for (String g : u.groups) {
            if (group(g) != null && contains(group(g).optJSONArray("subjects"), subjectId)) {
                return true;
            }
        }
        return false;
    }

    static int offer(int actual, int percentage) {
        return actual - actual * percentage / 100;
    }

    /** home: the user's group's subjects, each with its divisions and doubt count. */
    JSONArray homeSubjects(BackendServer.User u, java.util.Map<String, Integer> doubtCounts) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject g = group(u.group);
        JSONArray ids = g == null ? new JSONArray() : g.optJSONArray("subjects");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject s = subject(ids.optString(i));
            JSONArray divisions = new JSONArray();
            for (JSONObject d : list(s.optJSONArray("divisions"))) {
                divisions.put(new JSONObject()
                        .put("subject_division_id", d.optString("subject_division_id"))
                        .put("subject_division_name", name(d, "subject_division_name", u))
                        .put("subject_division_image_name", d.optString("subject_division_image_name"))
                        .put("subject_id", s.optString("subject_id")));
            }
            Integer count = doubtCounts.get(s.optString("subject_id"));
            out.put(new JSONObject()
                    .put("subject_id", s.optString("subject_id"))
                    .put("subject_name", name(s, "subject_name", u))
                    .put("subject_image_name", s.optString("subject_image_name"))
                    .put("subject_division_state", divisions.length() > 1 ? "1" : "0")
                    .put("subject_division_id", divisions.optJSONObject(0).optString("subject_division_id"))
                    .put("subject_division", divisions)
                    .put("subject_cost", s.optString("subject_cost"))
                    .put("subject_payment_id", "SUB" + s.optString("subject_id"))
                    .put("doubts", String.valueOf(count == null ? 0 : count)));
        }
        return out;
    }

    /** chapter_content: the seed's tree, or one "title" row per topic when the seed has none. */
    JSONArray contentTree(JSONObject chapter) throws JSONException {
        if (chapter.has("content")) {
            return chapter.getJSONArray("content");
        }
        JSONArray out = new JSONArray();
        for (JSONObject t : topics(chapter.optString("chapter_id"))) {
            out.put(new JSONObject().put("name", t.optString("title")).put("title_content", "0")
                    .put("tablename", t.optString("table_name")).put("key_name", t.optString("key_name"))
                    .put("id", t.optString("id")));
        }
        return out;
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** search: topics of the subject whose title or text holds the words, as an HTML list. */
    String search(BackendServer.User u, String subjectId, String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        StringBuilder items = new StringBuilder();
        int found = 0;
        for (JSONObject c : q.isEmpty() ? new ArrayList<JSONObject>() : chaptersOfSubject(subjectId)) {
            for (JSONObject t : topics(c.optString("chapter_id"))) {
                String text = t.optString("html").replaceAll("<[^>]*>", " ").replaceAll("&[a-z]+;", " ").replaceAll("\\s+", " ").trim();
                int at = text.toLowerCase(Locale.ROOT).indexOf(q);
                if (at < 0 && !t.optString("title").toLowerCase(Locale.ROOT).contains(q)) {
                    continue;
                }
                int from = Math.max(0, at - 40);
                String snippet = at < 0 ? text.substring(0, Math.min(80, text.length()))
                        : (from > 0 ? "..." : "") + text.substring(from, Math.min(text.length(), at + q.length() + 60));
                items.append("<li><b>").append(esc(t.optString("title"))).append("</b><br><small>Chapter ")
                        .append(esc(c.optString("chapter_number"))).append(": ").append(esc(name(c, "chapter_name", u)))
                        .append(open(u, c) ? "" : " (locked)").append("</small><p>").append(esc(snippet)).append("</p></li>");
                found++;
            }
        }
        String title = "Search: " + query.trim();
        if (found == 0) {
            return page(title, "<p>No results found for \"" + esc(query.trim()) + "\".</p>");
        }
        return page(title, "<p>" + found + (found == 1 ? " result" : " results") + "</p><ul>" + items + "</ul>");
    }

    /** A one-page PDF (Helvetica) with a title and lines of text; non-ASCII shows as '?'. */
    static byte[] pdf(String title, List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 50 780 Td (" + pdfText(title) + ") Tj /F1 12 Tf");
        for (String line : lines) {
            text.append(" 0 -22 Td (").append(pdfText(line)).append(") Tj");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String pdfText(String s) {
        return s.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** A 32x32 PNG of one colour taken from the name. */
    static byte[] png(String name) throws IOException {
        int rgb = name.hashCode() & 0x7f7f7f | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 32; y++) {
            raw.write(0);
            for (int x = 0; x < 32; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] head = {(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length};
        out.write(head);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
