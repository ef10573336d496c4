/*
 * Serves HTTP on the loopback address through one context, whose handle method checks the
 * create-page redirect first, then /pages/ and /files/, and otherwise passes the merged query and
 * form parameters to answer, keyed by the path's last segment. Each answer reads or changes the
 * shared State and returns a JsonObject carrying errorCode and errorMsg. A null answer becomes a
 * 404, and an exception thrown while handling becomes a 500 whose body is the exception's text.
 * Page and file links are made absolute from the port the server actually bound, so a requested
 * port of 0 still gives working links.
 */
package com.galsadex.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The stand-in server's HTTP web services: form fields (or query) in, JSON out.
 * Paths are matched by their last segment after collapsing "//" and trimming, so
 * ".../WebServiceForFirstaidApp.asmx/GetTypeList", "//AppService/.../GetTypeList" and "GetLatestSosMsgList " all match.
 * GET /files/NAME serves a file kept with State.putFile.
 * GET /pages/create.html without meid first makes a pending emergency and redirects to the page with its meid.
 * GET /pages/NAME serves the classpath resource /com/galsadex/stubserver/pages/NAME (404 when absent).
 */
public class HttpSide {
    private final State state;
    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public HttpSide(State state, int port) throws IOException {
        this.state = state;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** An absolute page URL for a "pages/..." path the state keeps. */
    private String page(String relative) {
        return base() + relative;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            path = URLDecoder.decode(path, "UTF-8").trim().replaceAll("/+", "/");
            if (path.equals("/pages/create.html") && !params(ex).containsKey("meid")) {
                // a create page always works on an emergency the server made for it (its own until GetUrlByCreate)
                JsonObject e = state.newEmergencyFor(get(params(ex), "docid"), get(params(ex), "OperatorID"),
                        parseInt(get(params(ex), "moduleid"), 0));
                String query = ex.getRequestURI().getRawQuery();
                ex.getResponseHeaders().set("Location", "/pages/create.html?" + (query == null ? "" : query + "&")
                        + "meid=" + State.str(e, "ID"));
                send(ex, 302, "text/plain; charset=utf-8", new byte[0]);
                return;
            }
            if (path.startsWith("/pages/")) {
                servePage(ex, path.substring("/pages/".length()));
                return;
            }
            if (path.startsWith("/files/")) {
                byte[] data = state.getFile(path.substring("/files/".length()));
                if (data == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "no file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/octet-stream", data);
                }
                return;
            }
            Map<String, String> p = params(ex);
            String name = path.substring(path.lastIndexOf('/') + 1).trim();
            JsonObject out = answer(name, p);
            if (out == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such service: " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void servePage(HttpExchange ex, String file) throws IOException {
        InputStream in = file.contains("..") ? null : HttpSide.class.getResourceAsStream("/com/galsadex/stubserver/pages/" + file);
        if (in == null) {
            send(ex, 404, "text/plain; charset=utf-8", ("no page " + file).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = readAll(in);
        String type = file.endsWith(".html") ? "text/html; charset=utf-8"
                : file.endsWith(".js") ? "application/javascript; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Query string and url-encoded form body, merged. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            p.put(k, v);
        }
    }

    private static String get(Map<String, String> p, String... names) {
        for (String n : names) {
            for (Map.Entry<String, String> e : p.entrySet()) {
                if (e.getKey().equalsIgnoreCase(n) && e.getValue() != null && !e.getValue().isEmpty()) {
                    return e.getValue();
                }
            }
        }
        return "";
    }

    private static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", 0);
        o.addProperty("errorMsg", msg);
        return o;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorMsg", msg);
        return o;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    private JsonObject answer(String name, Map<String, String> p) {
        switch (name) {
            case "DoctorNameLogin":
                return login(p);
            case "DoctorLogout": {
                JsonObject d = state.findDoctorByName(get(p, "strDoctorName"));
                if (d == null) {
                    d = state.findDoctorById(get(p, "docid"));
                }
                if (d == null) {
                    return error(1, "用户不存在");
                }
                state.setDoctorStatus(State.str(d, "docid"), 0);
                return ok("退出登录成功");
            }
            case "GetDocInfoByDocId":
                return personalInfo(get(p, "docid", "UserID"));
            case "GetDocListByHospitalID": {
                String hospitalid = get(p, "hospitalid");
                if (hospitalid.isEmpty()) {
                    hospitalid = State.str(state.findDoctorById(get(p, "docid")), "hospitalid");
                }
                JsonObject o = ok("");
                JsonArray offices = new JsonArray();
                for (JsonObject office : state.officesOfHospital(hospitalid)) {
                    JsonArray docs = new JsonArray();
                    for (JsonObject d : state.doctorsOfHospital(hospitalid)) {
                        if (State.str(d, "officeid").equals(State.str(office, "officeid"))) {
                            docs.add(ourDoctor(d));
                        }
                    }
                    office.add("doclst", docs);
                    offices.add(office);
                }
                o.add("result", offices);
                return o;
            }
            case "GetGroupDoctorList": {
                long meid = Long.parseLong(get(p, "meid", "MEID"));
                JsonObject group = new JsonObject();
                group.addProperty("officeid", 0);
                group.addProperty("officename", "本组医生");
                JsonArray docs = new JsonArray();
                for (String id : state.doctorIdsOf(meid)) {
                    docs.add(ourDoctor(state.findDoctorById(id)));
                }
                group.add("doclst", docs);
                JsonArray result = new JsonArray();
                result.add(group);
                JsonObject o = ok("");
                o.add("result", result);
                return o;
            }
            case "GetMedicalListForApp": {
                boolean history = "0".equals(get(p, "IsHistory"));
                JsonObject o = ok("");
                JsonArray list = new JsonArray();
                for (JsonObject e : state.emergenciesOf(get(p, "UserID", "docid"), history)) {
                    list.add(emergency(e));
                }
                o.add("result", list);
                return o;
            }
            case "GetMedicalModelByID": {
                JsonObject e = state.emergency(Long.parseLong(get(p, "meid", "MEID", "ID")));
                if (e == null) {
                    return error(1, "急救不存在");
                }
                JsonObject o = ok("");
                JsonArray list = new JsonArray();
                list.add(emergency(e));
                o.add("result", list);
                return o;
            }
            case "GetUserInformation": {
                // scanQrCode: the code is an emergency's patient id (accountID) or its ID
                String code = get(p, "code");
                String docid = get(p, "docid");
                JsonArray list = new JsonArray();
                for (boolean history : new boolean[]{false, true}) {
                    for (JsonObject e : state.emergenciesOf(docid, history)) {
                        if (State.str(e, "accountID").equals(code) || State.str(e, "ID").equals(code)) {
                            list.add(emergency(e));
                        }
                    }
                }
                if (list.size() == 0) {
                    return error(1, "没有找到该患者的急救");
                }
                JsonObject o = ok("");
                o.add("result", list);
                return o;
            }
            case "GetReferralNoticeListForApp": {
                JsonObject o = ok("");
                JsonArray list = new JsonArray();
                for (JsonObject n : state.transferNoticesOf(get(p, "UserID", "docid"))) {
                    n.addProperty("FirstaidCaseUrl", page("pages/firstaid_case.html"));
                    list.add(n);
                }
                o.add("result", list);
                return o;
            }
            case "MedicalActionforapp": {
                boolean accept = "accept".equalsIgnoreCase(get(p, "type"));
                if (!state.actOnTransfer(get(p, "docid"), Long.parseLong(get(p, "meid")), accept)) {
                    return error(1, "转诊已处理或不存在");
                }
                return ok(accept ? "已接收转诊" : "已拒绝转诊");
            }
            case "GetOneKeyNotificationList": {
                JsonObject o = ok("");
                JsonArray list = new JsonArray();
                for (JsonObject n : state.openOneKeyNoticesOf(get(p, "docid"))) {
                    n.addProperty("timeNodeUrl", page(State.str(n, "timeNodeUrl")));
                    n.remove("dealt");
                    list.add(n);
                }
                o.add("result", list);
                return o;
            }
            case "GetTypeList": {
                JsonObject o = ok("");
                JsonArray list = new JsonArray();
                for (JsonObject t : state.createTypesOf(get(p, "hospitalid"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("moduleid", t.get("moduleid").getAsInt());
                    item.addProperty("modulename", State.str(t, "modulename"));
                    item.addProperty("moduleurl", page("pages/" + State.str(t, "page")));
                    list.add(item);
                }
                o.add("typeList", list);
                return o;
            }
            case "GetUrlByCreate":
                return urlByCreate(p);
            case "GetDynamicDataUrl": {
                JsonObject o = ok("");
                o.addProperty("url", page("pages/dynamic_data.html"));
                return o;
            }
            case "GetSosMsgList":
            case "GetLatestSosMsgList":
                return messages(name, p);
            case "SetMsgNotice": {
                state.setRemind(Long.parseLong(get(p, "meid")), get(p, "docid"), parseInt(get(p, "remind", "isdisturb", "type"), 0));
                return ok("设置成功");
            }
            case "SubmitFeedback": {
                String content = get(p, "content");
                if (content.isEmpty()) {
                    return error(1, "反馈内容为空");
                }
                state.addFeedback(get(p, "docid"), content);
                return ok("提交成功");
            }
            case "UpdateDocPass": {
                String docid = get(p, "docid");
                if (!state.checkPassword(docid, get(p, "oldpass", "oldPassword", "strOldPassword"))) {
                    return error(2, "原密码错误");
                }
                state.setPassword(docid, get(p, "newpass", "newPassword", "strNewPassword"));
                return ok("修改成功");
            }
            case "UpdateDocInfo":
                return ok("修改成功");
            case "ScanDeviceValidation": {
                String deviceid = get(p, "deviceid");
                if (!deviceid.matches("[A-Za-z0-9-]{4,}")) {
                    return error(1, "无效的设备");
                }
                if (state.emergency(parseInt(get(p, "meid"), -1)) == null) {
                    return error(1, "急救不存在");
                }
                return ok("设备可用");
            }
            case "RemoveDeviceBind":
            case "VerifyCard":
                return ok("");
            case "GetUserInforByTimeRecord": {
                JsonObject o = ok("");
                o.add("result", new JsonArray());
                return o;
            }
            default:
                return null;
        }
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private JsonObject login(Map<String, String> p) {
        String name = get(p, "strDoctorName", "docname", "username");
        String pwd = get(p, "strPassword", "password");
        if (name.isEmpty() || state.findDoctorByName(name) == null) {
            return error(1, "用户名不存在");
        }
        if (!state.checkPassword(name, pwd)) {
            return error(2, "密码错误");
        }
        JsonObject d = state.findDoctorByName(name);
        String docid = State.str(d, "docid");
        state.setDoctorStatus(docid, 1);
        JsonObject o = ok("登录成功");
        o.addProperty("docid", docid);
        o.addProperty("docname", name);
        o.addProperty("nickname", State.str(d, "nickname"));
        o.addProperty("hospitalid", State.str(d, "hospitalid"));
        o.addProperty("hospitalname", state.hospitalName(State.str(d, "hospitalid")));
        o.addProperty("status", "1");
        o.add("iswarkman", d.get("iswarkman"));
        return o;
    }

    private JsonObject personalInfo(String docid) {
        JsonObject d = state.findDoctorById(docid);
        if (d == null) {
            return error(1, "医生不存在");
        }
        JsonObject o = ok("");
        o.addProperty("docid", docid);
        o.addProperty("docname", State.str(d, "nickname"));
        o.addProperty("nickname", State.str(d, "nickname"));
        o.addProperty("docsex", d.get("docsex").getAsInt());
        o.addProperty("docpic", State.str(d, "docpic"));
        o.addProperty("doctitle", State.str(d, "doctitle"));
        o.addProperty("docphone", State.str(d, "docphone"));
        o.addProperty("hospitalname", state.hospitalName(State.str(d, "hospitalid")));
        for (JsonObject office : state.officesOfHospital(State.str(d, "hospitalid"))) {
            if (State.str(office, "officeid").equals(State.str(d, "officeid"))) {
                o.addProperty("officename", State.str(office, "officename"));
            }
        }
        o.addProperty("status", State.str(d, "status"));
        return o;
    }

    private static JsonObject ourDoctor(JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("docid", d.get("docid").getAsInt());
        o.addProperty("docname", State.str(d, "nickname"));
        o.addProperty("doctitle", State.str(d, "doctitle"));
        o.addProperty("docskill", State.str(d, "docskill"));
        o.addProperty("docphone", State.str(d, "docphone"));
        o.addProperty("docpic", State.str(d, "docpic"));
        o.addProperty("status", d.get("status").getAsInt());
        return o;
    }

    /** An emergency as the app's Emergency entity reads it, with its page URLs. */
    private JsonObject emergency(JsonObject e) {
        JsonObject o = e.deepCopy();
        String meid = State.str(e, "ID");
        o.addProperty("firstaidCaseUrl", page("pages/firstaid_case.html"));
        o.addProperty("testDataUrl", page("pages/HealthD6View.aspx.html"));
        o.addProperty("timeNodeUrl", page("pages/timenode.html"));
        if (!o.has("messages")) {
            o.addProperty("messages", state.messagesOf(e.get("ID").getAsLong()).size());
        }
        o.remove("history");
        o.remove("doctors");
        o.remove("moduleid");
        o.remove("createDocid");
        o.remove("pending");
        return o;
    }

    private JsonObject urlByCreate(Map<String, String> p) {
        long meid = Long.parseLong(get(p, "meid"));
        JsonObject e = state.emergency(meid);
        if (e == null) {
            // an emergency the create page made: it joins the state with its hospital and type
            JsonObject n = new JsonObject();
            n.addProperty("ID", meid);
            n.addProperty("operatorID", parseInt(get(p, "operatorid"), 0));
            for (JsonObject t : state.createTypesOf(get(p, "operatorid"))) {
                if (State.str(t, "moduleid").equals(get(p, "templetid"))) {
                    n.addProperty("templetName", State.str(t, "modulename"));
                    n.addProperty("moduleid", t.get("moduleid").getAsInt());
                }
            }
            e = state.addEmergency(n);
        }
        state.activate(meid);
        JsonObject o = ok("");
        o.addProperty("firstaidCaseUrl", page("pages/firstaid_case.html"));
        o.addProperty("testDataUrl", page("pages/HealthD6View.aspx.html"));
        o.addProperty("timeNodeUrl", page("pages/timenode.html"));
        o.addProperty("createTime", State.str(e, "createTime"));
        o.addProperty("endTime", State.str(e, "endTime"));
        o.addProperty("templetName", State.str(e, "templetName"));
        return o;
    }

    /**
     * GetLatestSosMsgList: the newest 20 of the emergency. GetSosMsgList: with msgid, the 20 before that message;
     * without, the newest 20. Oldest first either way; voice/record files are absolute URLs.
     */
    private JsonObject messages(String name, Map<String, String> p) {
        long meid = Long.parseLong(get(p, "meid", "MEID"));
        List<JsonObject> all = state.messagesOf(meid);
        int end = all.size();
        String msgid = get(p, "msgid");
        if ("GetSosMsgList".equals(name) && !msgid.isEmpty()) {
            end = 0;
            for (int i = 0; i < all.size(); i++) {
                if (State.str(all.get(i), "msgid").equals(msgid)) {
                    end = i;
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : all.subList(Math.max(0, end - 20), end)) {
            JsonElement content = m.get("content");
            if (content != null && content.isJsonObject() && content.getAsJsonObject().has("url")) {
                String url = State.str(content.getAsJsonObject(), "url");
                if (!url.startsWith("http")) {
                    content.getAsJsonObject().addProperty("url", base() + url.replaceFirst("^/", ""));
                }
            }
            list.add(m);
        }
        JsonObject o = ok("");
        o.add("msglst", list);
        return o;
    }
}
