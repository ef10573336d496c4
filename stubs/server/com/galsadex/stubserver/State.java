package com.galsadex.stubserver;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The stand-in server's data, in memory, seeded from seed.json.
 * Records are kept as Gson JsonObjects in the shapes the app's entities read; accessors hand out copies.
 * Doctor: docid, docname (login name), password (plain in the seed), nickname, hospitalid, officeid, docsex,
 * doctitle, docskill, docphone, docpic, status, iswarkman.
 * Emergency: the entity fields (ID, accountName, ...) plus server-only history, doctors (doctor ids), moduleid.
 * Message (SosMsg): msgid, meid, docid, docname, type, time, status, content {note, noteid, url, second, ...}, doclst,
 * datadevice. Base64 audio in content.data is kept as a file (GET /files/NAME) and replaced by content.url.
 */
public class State {
    private List<JsonObject> hospitals;
    private List<JsonObject> offices;
    private List<JsonObject> doctors;
    private List<JsonObject> createTypes;
    private List<JsonObject> emergencies;
    private List<JsonObject> messages;
    private List<JsonObject> transferNotices;
    private List<JsonObject> oneKeyNotices;
    private List<JsonObject> feedback;
    private java.util.Map<String, byte[]> files;
    private long msgSeq;
    private boolean seeding;

    /**
     * Told of every message added after seeding (a copy, with msgid), outside the state's lock is not
     * guaranteed: it runs inside addMessage. The TCP side sets it to push messages to the emergency's doctors.
     */
    public volatile java.util.function.Consumer<JsonObject> onMessage;
    private int noteSeq;

    public State() {
        reset();
    }

    /** Forgets every change and reloads seed.json. */
    public synchronized void reset() {
        JsonObject seed;
        try (InputStream in = State.class.getResourceAsStream("seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
        hospitals = list(seed, "hospitals");
        offices = list(seed, "offices");
        doctors = list(seed, "doctors");
        createTypes = list(seed, "createTypes");
        emergencies = list(seed, "emergencies");
        transferNotices = list(seed, "transferNotices");
        oneKeyNotices = list(seed, "oneKeyNotices");
        feedback = new ArrayList<>();
        files = new java.util.HashMap<>();
        messages = new ArrayList<>();
        msgSeq = 10000;
        noteSeq = 900;
        seeding = true;
        for (JsonObject m : list(seed, "messages")) {
            addMessage(m.get("meid").getAsLong(), m);
        }
        seeding = false;
    }

    private static List<JsonObject> list(JsonObject seed, String name) {
        List<JsonObject> out = new ArrayList<>();
        if (seed.has(name)) {
            for (JsonElement e : seed.getAsJsonArray(name)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<JsonObject> copies(List<JsonObject> in) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : in) {
            out.add(o.deepCopy());
        }
        return out;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // --- doctors ---

    public synchronized JsonObject findDoctorById(String docid) {
        for (JsonObject d : doctors) {
            if (str(d, "docid").equals(docid)) {
                return d.deepCopy();
            }
        }
        return null;
    }

    public synchronized JsonObject findDoctorByName(String docname) {
        for (JsonObject d : doctors) {
            if (str(d, "docname").equals(docname)) {
                return d.deepCopy();
            }
        }
        return null;
    }

    /** True when the doctor (by id or login name) exists and pwd is the password or its MD5 hex (either case). */
    public synchronized boolean checkPassword(String docidOrName, String pwd) {
        JsonObject d = findDoctorById(docidOrName);
        if (d == null) {
            d = findDoctorByName(docidOrName);
        }
        if (d == null || pwd == null) {
            return false;
        }
        String plain = str(d, "password");
        return plain.equals(pwd) || md5(plain).equalsIgnoreCase(pwd);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void setPassword(String docid, String pwd) {
        for (JsonObject d : doctors) {
            if (str(d, "docid").equals(docid)) {
                d.addProperty("password", pwd);
            }
        }
    }

    public synchronized void setDoctorStatus(String docid, int status) {
        for (JsonObject d : doctors) {
            if (str(d, "docid").equals(docid)) {
                d.addProperty("status", status);
            }
        }
    }

    public synchronized List<JsonObject> doctorsOfHospital(String hospitalid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : doctors) {
            if (str(d, "hospitalid").equals(hospitalid)) {
                out.add(d.deepCopy());
            }
        }
        return out;
    }

    public synchronized List<JsonObject> officesOfHospital(String hospitalid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : offices) {
            if (str(o, "hospitalid").equals(hospitalid)) {
                out.add(o.deepCopy());
            }
        }
        return out;
    }

    public synchronized String hospitalName(String hospitalid) {
        for (JsonObject h : hospitals) {
            if (str(h, "hospitalid").equals(hospitalid)) {
                return str(h, "hospitalname");
            }
        }
        return "";
    }

    // --- emergencies ---

    public synchronized JsonObject emergency(long meid) {
        JsonObject e = findEmergency(meid);
        return e == null ? null : e.deepCopy();
    }

    private JsonObject findEmergency(long meid) {
        for (JsonObject e : emergencies) {
            if (e.get("ID").getAsLong() == meid) {
                return e;
            }
        }
        return null;
    }

    /** The doctor ids (as strings) in the emergency's group; empty when there is no such emergency. */
    public synchronized List<String> doctorIdsOf(long meid) {
        List<String> out = new ArrayList<>();
        JsonObject e = findEmergency(meid);
        if (e != null) {
            for (JsonElement id : e.getAsJsonArray("doctors")) {
                out.add(id.getAsString());
            }
        }
        return out;
    }

    /** The emergencies the doctor is in, active (history false) or ended (history true), newest first. */
    public synchronized List<JsonObject> emergenciesOf(String docid, boolean history) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : emergencies) {
            if (e.get("history").getAsBoolean() == history && !e.has("pending") && doctorIdsOf(e.get("ID").getAsLong()).contains(docid)) {
                JsonObject c = e.deepCopy();
                c.addProperty("messages", messagesOf(e.get("ID").getAsLong()).size());
                out.add(c);
            }
        }
        out.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        return out;
    }

    public synchronized void addDoctorToEmergency(long meid, String docid) {
        JsonObject e = findEmergency(meid);
        if (e != null && !doctorIdsOf(meid).contains(docid)) {
            e.getAsJsonArray("doctors").add(Long.parseLong(docid));
        }
    }

    public synchronized void removeDoctorFromEmergency(long meid, String docid) {
        JsonObject e = findEmergency(meid);
        if (e != null) {
            JsonArray kept = new JsonArray();
            for (JsonElement id : e.getAsJsonArray("doctors")) {
                if (!id.getAsString().equals(docid)) {
                    kept.add(id);
                }
            }
            e.add("doctors", kept);
        }
    }

    /** Ends an emergency: it moves to the history list. */
    public synchronized void endEmergency(long meid) {
        JsonObject e = findEmergency(meid);
        if (e != null) {
            e.addProperty("history", true);
            e.addProperty("endTime", now());
        }
    }

    /** Adds an emergency (fields as in seed.json; ID given or assigned) and returns a copy of it. */
    public synchronized JsonObject addEmergency(JsonObject e) {
        JsonObject c = e.deepCopy();
        if (!c.has("ID")) {
            long max = 0;
            for (JsonObject o : emergencies) {
                max = Math.max(max, o.get("ID").getAsLong());
            }
            c.addProperty("ID", max + 1);
        }
        if (!c.has("history")) {
            c.addProperty("history", false);
        }
        if (!c.has("doctors")) {
            c.add("doctors", new JsonArray());
        }
        if (!c.has("createTime")) {
            c.addProperty("createTime", now());
        }
        emergencies.add(c);
        return c.deepCopy();
    }

    /** An emergency of the type (moduleid) made for a create page: pending, so in no list until activate. */
    public synchronized JsonObject newEmergencyFor(String docid, String operatorID, int moduleid) {
        JsonObject n = new JsonObject();
        n.addProperty("accountName", "新患者");
        n.addProperty("operatorID", operatorID.isEmpty() ? 0 : Integer.parseInt(operatorID));
        n.addProperty("operatorName", hospitalName(operatorID));
        n.addProperty("moduleid", moduleid);
        for (JsonObject t : createTypes) {
            if (t.get("moduleid").getAsInt() == moduleid) {
                n.addProperty("templetName", str(t, "modulename"));
            }
        }
        JsonObject doctor = findDoctorById(docid);
        JsonArray doctors = new JsonArray();
        if (doctor != null) {
            doctors.add(doctor.get("docid"));
            n.addProperty("createName", str(doctor, "nickname"));
            n.addProperty("createDocid", doctor.get("docid").getAsLong());
        }
        n.add("doctors", doctors);
        n.addProperty("pending", true);
        return addEmergency(n);
    }

    /** The create page's emergency is created: it shows in its doctors' lists from now on, with a type-200 message. */
    public synchronized void activate(long meid) {
        JsonObject e = findEmergency(meid);
        if (e != null && e.has("pending")) {
            e.remove("pending");
            JsonObject created = new JsonObject();
            created.addProperty("type", 200);
            if (e.has("createDocid")) {
                created.addProperty("docid", e.get("createDocid").getAsLong());
            }
            JsonObject content = new JsonObject();
            content.addProperty("note", str(e, "createName") + "创建了急救");
            created.add("content", content);
            addMessage(meid, created);
        }
    }

    public synchronized void setRemind(long meid, String docid, int remind) {
        JsonObject e = findEmergency(meid);
        if (e != null) {
            e.addProperty("remind", remind);
        }
    }

    // --- messages ---

    /** Stores a message of the emergency; fills msgid, meid, docname, time and status; returns a copy. */
    public synchronized JsonObject addMessage(long meid, JsonObject msg) {
        JsonObject m = msg.deepCopy();
        m.addProperty("msgid", ++msgSeq);
        m.addProperty("meid", meid);
        if (!m.has("docname") && m.has("docid")) {
            m.addProperty("docname", str(findDoctorById(str(m, "docid")), "nickname"));
        }
        if (!m.has("time")) {
            m.addProperty("time", now());
        }
        if (!m.has("status")) {
            m.addProperty("status", 1);
        }
        JsonElement content = m.get("content");
        if (content != null && content.isJsonObject() && content.getAsJsonObject().has("data")) {
            // voice and record messages come with base64 audio: it is kept as a file and the message gets its url
            JsonObject c = content.getAsJsonObject();
            byte[] audio = java.util.Base64.getMimeDecoder().decode(str(c, "data"));
            c.remove("data");
            c.addProperty("url", putFile(msgSeq + ".mp3", audio));
        }
        messages.add(m);
        if (!seeding && onMessage != null) {
            onMessage.accept(m.deepCopy());
        }
        return m.deepCopy();
    }

    /** The emergency's messages, oldest first. */
    public synchronized List<JsonObject> messagesOf(long meid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : messages) {
            if (m.get("meid").getAsLong() == meid) {
                out.add(m.deepCopy());
            }
        }
        return out;
    }

    // --- notices ---

    /** Transfer notices sent to the doctor. */
    public synchronized List<JsonObject> transferNoticesOf(String docid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : transferNotices) {
            if (str(n, "todocid").equals(docid)) {
                out.add(n.deepCopy());
            }
        }
        return out;
    }

    /** Accepts (the doctor joins the emergency) or refuses a transfer; false when there is no such notice. */
    public synchronized boolean actOnTransfer(String docid, long meid, boolean accept) {
        for (JsonObject n : new ArrayList<>(transferNotices)) {
            if (str(n, "todocid").equals(docid) && (n.get("ID").getAsLong() == meid || n.get("MEID").getAsLong() == meid)) {
                transferNotices.remove(n);
                if (accept) {
                    addDoctorToEmergency(n.get("MEID").getAsLong(), docid);
                }
                return true;
            }
        }
        return false;
    }

    /** One-key notices not yet dealt, in emergencies the doctor is in (with the starting doctor's name). */
    public synchronized List<JsonObject> openOneKeyNoticesOf(String docid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : oneKeyNotices) {
            if (!n.get("dealt").getAsBoolean() && doctorIdsOf(n.get("meid").getAsLong()).contains(docid)) {
                JsonObject c = n.deepCopy();
                c.addProperty("docname", str(findDoctorById(str(n, "docid")), "nickname"));
                JsonObject e = findEmergency(n.get("meid").getAsLong());
                c.addProperty("timeNodeUrl", "pages/timenode.html");
                out.add(c);
            }
        }
        return out;
    }

    public synchronized JsonObject findOneKeyNotice(int noteid) {
        for (JsonObject n : oneKeyNotices) {
            if (n.get("noteid").getAsInt() == noteid) {
                return n.deepCopy();
            }
        }
        return null;
    }

    /** Marks the notice dealt; false when there is none or it was dealt already. */
    public synchronized boolean markOneKeyNoticeDealt(int noteid) {
        for (JsonObject n : oneKeyNotices) {
            if (n.get("noteid").getAsInt() == noteid && !n.get("dealt").getAsBoolean()) {
                n.addProperty("dealt", true);
                return true;
            }
        }
        return false;
    }

    /** Starts a one-key notice of the emergency by the doctor; returns it with its noteid. */
    public synchronized JsonObject addOneKeyNotice(long meid, String docid, String note) {
        JsonObject e = findEmergency(meid);
        JsonObject n = new JsonObject();
        n.addProperty("noteid", ++noteSeq);
        n.addProperty("meid", meid);
        n.addProperty("docid", Long.parseLong(docid));
        n.addProperty("accountid", e == null ? 0 : e.get("accountID").getAsInt());
        n.addProperty("accountname", str(e, "accountName"));
        n.addProperty("templetname", str(e, "templetName"));
        n.addProperty("templetnameSub", str(e, "templetName"));
        n.addProperty("sex", "女性".equals(str(e, "sex")) ? 2 : 1);
        n.addProperty("note", note);
        n.addProperty("dealt", false);
        oneKeyNotices.add(n);
        return n.deepCopy();
    }

    // --- create types, feedback ---

    public synchronized List<JsonObject> createTypesOf(String hospitalid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : createTypes) {
            if (str(t, "hospitalid").equals(hospitalid)) {
                out.add(t.deepCopy());
            }
        }
        return out;
    }

    public synchronized void addFeedback(String docid, String content) {
        JsonObject f = new JsonObject();
        f.addProperty("docid", docid);
        f.addProperty("content", content);
        f.addProperty("time", now());
        feedback.add(f);
    }

    public synchronized List<JsonObject> feedback() {
        return copies(feedback);
    }

    // --- files (voice and record messages) ---

    /** Keeps an uploaded file; returns its path relative to the server root ("files/NAME"), served by HttpSide. */
    public synchronized String putFile(String name, byte[] data) {
        files.put(name, data);
        return "files/" + name;
    }

    public synchronized byte[] getFile(String name) {
        return files.get(name);
    }

    // --- TCP side additions below (helper "tcp") ---
}
