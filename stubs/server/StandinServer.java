// Stands in for the app's backend: https://geosurvey.example/GS2021/... and the SOAP service https://questionnaire.example/GS2021/Quest.asmx.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The app's server, for runs and tests on this machine. Run as a single-file program:
 * {@code java stubs/server/StandinServer.java <stubs folder> [port]} (port 443 by default; both
 * host names resolve to 127.0.0.1 through stubs/hosts). HTTPS with stubs/standin.p12 (password
 * "standin"). Every request path is logged to stdout. State lives in memory and is computed from
 * the requests; the questionnaire, teacher codes, help page and current app version come from
 * the data files in the stubs folder (questionnaire.txt, teachercodes.txt, AppHelp.html,
 * appversion.txt; each describes its format at its top).
 *
 * <p>Host geosurvey.example, under /GS2021/ (form = application/x-www-form-urlencoded fields,
 * query = URL parameters, text replies are one line):
 * <ul>
 * <li>GET VerifyDeviceStatus?UserID=&DeviceID=&App_Version= -> {"resRespondentCount":"1"} when
 * DeviceID is the student's stored device, else "0".</li>
 * <li>POST VerifyAndroidId.php form StudentId, AndroidDeviceId, AppVersion -> 1 | 0, the same check.</li>
 * <li>POST SendOTP.php form Mobile, OTP, AppVersion -> records the OTP; 1 (0 without Mobile/OTP).</li>
 * <li>POST ChkStudentRegistered.php form Mobile, AndroidId, AppVersion ->
 * {"resStudent":[{"Retval":1}]} for an unknown mobile; else the stored student
 * {Retval, StudentId, MobileNo, Name, Stream, Medium, RollNo, MailId, Division, TeacherOTP, ACYear}
 * with Retval 5 when AndroidId differs from the stored device (the device is kept as pending), else 0.</li>
 * <li>POST UpdateStudentToken.php form StudentId, Token, AndroidDeviceId, AppVersion -> stores token
 * and device; 1 | 0 (unknown student).</li>
 * <li>POST UpdateStudentLogout.php form StudentId, Status (1 login, 2 logout), AppVersion -> 1 | 0.</li>
 * <li>POST sendnotification.php form StudentId, AppVersion -> records a push to the student's stored
 * token (title, message, subtitle "logout": the old device signs out) and moves the student to the
 * pending device of the last Retval 5; 1 | 0.</li>
 * <li>POST GetSchool.php form TeacherCode, AppVersion -> school name | -1.</li>
 * <li>POST ACYear1.php form StudId, ACYear, AppVersion -> the stored year | 0.</li>
 * <li>POST UpdateTeacherCode.php?TCode=&StudId=&AppVersion= -> 1 | -1 (unknown student or code).</li>
 * <li>POST SaveStudentReg.php?AppVersion= body [{Name, Mobile, Stream, Medium, RollNo, Mail, Division,
 * TeacherOTP, StudToken, AndroidDeviceId, ACYear}] -> the student id (a known mobile keeps its id) | -1.</li>
 * <li>POST SaveResponsesnew.php?AppVersion=&RespondentId= body [respondent[], responses[],
 * table responses[], locations[], image[{RespondentId, lImage, uploadImage Base64}],
 * dynamic questions[], dynamic options[]] (any number of such groups of 7) -> 1 | 0.</li>
 * <li>POST getrespondentstatus.php?AppVersion=&RespondentId= -> true | false (respondent held).</li>
 * <li>GET pk.php/GetQuestionnairedata/&lt;n&gt;/&lt;ver&gt; -> {"resQuestions":[QUESETS rows]}.</li>
 * <li>GET pk.php/GetQuestionnaire/&lt;ver&gt; -> {"resQsets":[QUESETS rows], "resQuestions":[QUESTIONS rows],
 * "resQueOptions":[..], "resTableQuestions":[TQUESTIONS rows], "resTableQueOptions":[..]} (the whole questionnaire).</li>
 * <li>GET pk.php/GetDyQuestionnaireData/&lt;uid&gt;/&lt;ver&gt; -> {"resQuestions":[{status:1, QueSetId, QueId,
 * QueNo, QueText, QueTextDev, QueTpyeId, HintText, HintTextDev, NextQueId, Status, MinVal, MaxVal}],
 * "resQueOptions":[{QueSetId, QueId, AnsNo, AnsText, AnsTextDev, Status}]} from the student's uploads,
 * or {"resQuestions":[{"status":0}],"resQueOptions":[]}.</li>
 * <li>GET pk.php/GetRespondentDataCount/&lt;uid&gt; -> {"resSurveyCount":[{"status":N}]}.</li>
 * <li>GET pk.php/GetStudentResponseCount/&lt;uid&gt;/&lt;ver&gt; -> {"resRespondentCount":[{"RespondentCount":N}]}.</li>
 * <li>GET pk.php/GetRespondentList/&lt;uid&gt;/&lt;ver&gt; -> {"resRespondentList":[respondent rows as uploaded]}.</li>
 * <li>GET pk.php/GetRespondentDetails/&lt;respondentId&gt;/&lt;ver&gt; -> {"resRespondentDetail":[..],
 * "resResponses":[..], "resTResponses":[..], "resGeoLocations":[uploaded + CDate, MDate, CIPAddress,
 * MIPAddress, Status]}.</li>
 * <li>GET pk.php/DeleteStudent/&lt;uid&gt;/&lt;ver&gt; -> removes the student, uploads and dynamic questions; 1 | 0.</li>
 * <li>POST pk.php body [[{StudentId, AndroidDeviceId}]] -> 1 | 0 (device check).</li>
 * <li>POST (app_url itself) form MethodName=GetStudentData (UserId, AppVersion) ->
 * {"resStatus":[{"status":1|0}],"resProfile":[the stored profile],"resRespondents":[respondents asked
 * about with getrespondentstatus.php and still not uploaded: the app reopens them]}; MethodName=GetRespondentStatus
 * (RespondentId, AppVersion) -> [{RespondentId, DownloadLink, DocCheckSum, status "1" held | "2"}];
 * both answer reload when AppVersion is older than appversion.txt.</li>
 * <li>GET AppHelp.html; GET RespondentImages/&lt;lImage&gt; (the uploaded image bytes).</li>
 * </ul>
 * Host questionnaire.example: POST /GS2021/Quest.asmx, SOAP 1.2 GetQuestion (pUID, pAppVersion) ->
 * GetQuestionResponse > GetQuestionResult > diffgr:diffgram > NewDataSet > one element a row of
 * questionnaire.txt, named by its table, with diffgr:id TABLE1, TABLE2, ... and every column.
 * Any host: GET /standin/state (JSON snapshot of the state), POST /standin/reset (clears it).
 */
public class StandinServer {
    static final String BASE = "/GS2021/";
    static final Set<String> TEXT_COLUMNS = Set.of("QueSetName", "QueSetNameDev", "QueText", "QueTextDev",
            "HintText", "HintTextDev", "AnsText", "AnsTextDev", "MinVal", "MaxVal");

    static String version;
    static byte[] help;
    static final Map<String, String> schools = new LinkedHashMap<>();
    static final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();

    static final Object lock = new Object();
    static int nextStudentId;
    static List<Map<String, Object>> students, otps, tokens, statusLog, notifications;
    static List<Object> deleted;
    static List<String> requests;
    static Map<Object, Map<String, Object>> uploads;        // RespondentId -> upload
    static Map<String, byte[]> images;                     // lImage -> bytes
    static Map<Object, Map<String, Object>> dynamic;        // StudentId -> {StudentId, questions, options}
    static Map<Object, String> pendingDevice;               // StudentId -> AndroidId of the last Retval 5
    static Set<Long> missing;                               // respondents asked about that were never uploaded

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 0 ? args[0] : "stubs");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        load(dir);
        reset();
        char[] password = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("standin.p12"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandinServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("stand-in server on https://127.0.0.1:" + port + " (data from " + dir + ")");
    }

    // ---- data files

    static void load(Path dir) throws IOException {
        version = firstLines(dir.resolve("appversion.txt")).get(0);
        for (String line : firstLines(dir.resolve("teachercodes.txt"))) {
            String[] cells = line.split("\\|", 2);
            schools.put(cells[0].trim().toUpperCase(), cells[1].trim());
        }
        help = Files.readAllBytes(dir.resolve("AppHelp.html"));
        List<Map<String, Object>> rows = null;
        String[] columns = null;
        for (String line : firstLines(dir.resolve("questionnaire.txt"))) {
            if (line.startsWith("@")) {
                rows = new ArrayList<>();
                tables.put(line.substring(1).trim(), rows);
                columns = null;
            } else if (columns == null) {
                columns = cells(line);
            } else {
                String[] cells = cells(line);
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], i < cells.length ? cells[i] : "");
                }
                rows.add(row);
            }
        }
    }

    /** The file's lines without comments and blank lines. */
    static List<String> firstLines(Path file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                lines.add(line.strip());
            }
        }
        return lines;
    }

    static String[] cells(String line) {
        String[] cells = line.split("\\|", -1);
        for (int i = 0; i < cells.length; i++) {
            cells[i] = cells[i].trim();
        }
        return cells;
    }

    static void reset() {
        nextStudentId = 101;
        students = new ArrayList<>();
        otps = new ArrayList<>();
        tokens = new ArrayList<>();
        statusLog = new ArrayList<>();
        notifications = new ArrayList<>();
        deleted = new ArrayList<>();
        requests = new ArrayList<>();
        uploads = new LinkedHashMap<>();
        images = new LinkedHashMap<>();
        dynamic = new LinkedHashMap<>();
        pendingDevice = new LinkedHashMap<>();
        missing = new java.util.LinkedHashSet<>();
    }

    // ---- HTTP

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Reply text(Object s) {
        return new Reply(200, "text/html; charset=UTF-8", String.valueOf(s).getBytes(StandardCharsets.UTF_8));
    }

    static Reply json(Object o) {
        return new Reply(200, "application/json; charset=UTF-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    static Reply notFound() {
        return new Reply(404, "text/plain; charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            byte[] body = ex.getRequestBody().readAllBytes();
            String line = method + " " + host + path + (query == null ? "" : "?" + query);
            System.out.println(line);
            Map<String, String> params = form(query);
            String text = new String(body, StandardCharsets.UTF_8);
            if (!text.startsWith("[") && !text.startsWith("{") && !text.startsWith("<")) {
                params.putAll(form(text));
            }
            synchronized (lock) {
                if (!path.startsWith("/standin/")) {
                    requests.add(line);
                }
                reply = route(method, host, path, params, text, ex.getRemoteAddress().getAddress().getHostAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static Map<String, String> form(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            } catch (IllegalArgumentException e) {
                // not form data
            }
        }
        return map;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static Reply route(String method, String host, String path, Map<String, String> p, String body, String ip) throws Exception {
        if (path.equals("/standin/state") && method.equals("GET")) {
            return json(state());
        }
        if (path.equals("/standin/reset") && method.equals("POST")) {
            reset();
            return text("1");
        }
        if (host.equals("questionnaire.example") && path.equals(BASE + "Quest.asmx") && method.equals("POST")) {
            return soap(body);
        }
        if (!host.equals("geosurvey.example") || !path.startsWith(BASE)) {
            return notFound();
        }
        String name = path.substring(BASE.length());
        if (name.startsWith("pk.php/") && method.equals("GET")) {
            return pk(name.substring("pk.php/".length()).split("/"));
        }
        if (name.startsWith("RespondentImages/") && method.equals("GET")) {
            byte[] image = images.get(name.substring("RespondentImages/".length()));
            if (image == null) {
                return notFound();
            }
            boolean png = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
            return new Reply(200, png ? "image/png" : "image/jpeg", image);
        }
        if (method.equals("GET")) {
            switch (name) {
                case "VerifyDeviceStatus":
                    return json(obj("resRespondentCount", deviceMatches(p.get("UserID"), p.get("DeviceID")) ? "1" : "0"));
                case "AppHelp.html":
                    return new Reply(200, "text/html; charset=UTF-8", help);
                default:
                    return notFound();
            }
        }
        if (!method.equals("POST")) {
            return notFound();
        }
        switch (name) {
            case "":
                return methodName(p);
            case "pk.php": {
                Map<?, ?> o;
                try {
                    o = first(head(Json.parse(body)));
                } catch (RuntimeException e) {
                    o = null;
                }
                return text(o != null && deviceMatches(str(o.get("StudentId")), str(o.get("AndroidDeviceId"))) ? 1 : 0);
            }
            case "VerifyAndroidId.php":
                return text(deviceMatches(p.get("StudentId"), p.get("AndroidDeviceId")) ? 1 : 0);
            case "SendOTP.php":
                if (str(p.get("Mobile")).isEmpty() || str(p.get("OTP")).isEmpty()) {
                    return text(0);
                }
                otps.add(obj("Mobile", p.get("Mobile"), "OTP", p.get("OTP"), "AppVersion", str(p.get("AppVersion"))));
                return text(1);
            case "ChkStudentRegistered.php":
                return json(obj("resStudent", List.of(checkStudent(str(p.get("Mobile")), str(p.get("AndroidId"))))));
            case "UpdateStudentToken.php": {
                Map<String, Object> s = student(p.get("StudentId"));
                if (s == null) {
                    return text(0);
                }
                s.put("StudToken", str(p.get("Token")));
                s.put("AndroidDeviceId", str(p.get("AndroidDeviceId")));
                tokens.add(obj("StudentId", s.get("StudentId"), "Token", str(p.get("Token")),
                        "AndroidDeviceId", str(p.get("AndroidDeviceId")), "AppVersion", str(p.get("AppVersion"))));
                return text(1);
            }
            case "UpdateStudentLogout.php": {
                Map<String, Object> s = student(p.get("StudentId"));
                Long status = num(p.get("Status"));
                if (s == null || status == null) {
                    return text(0);
                }
                s.put("LoginStatus", status);
                statusLog.add(obj("StudentId", s.get("StudentId"), "Status", status, "AppVersion", str(p.get("AppVersion"))));
                return text(1);
            }
            case "sendnotification.php": {
                Map<String, Object> s = student(p.get("StudentId"));
                if (s == null) {
                    return text(0);
                }
                notifications.add(obj("StudentId", s.get("StudentId"), "Token", s.get("StudToken"),
                        "AndroidDeviceId", s.get("AndroidDeviceId"), "title", "Signed in on another device",
                        "message", "Your account was opened on another device, so this device is signed out.",
                        "subtitle", "logout"));
                String device = pendingDevice.remove(s.get("StudentId"));
                if (device != null) {
                    s.put("AndroidDeviceId", device);
                }
                return text(1);
            }
            case "GetSchool.php": {
                String school = schools.get(str(p.get("TeacherCode")).trim().toUpperCase());
                return text(school == null ? "-1" : school);
            }
            case "ACYear1.php": {
                Map<String, Object> s = student(p.get("StudId"));
                String year = str(p.get("ACYear")).trim();
                if (s == null || !year.matches("\\d{4}")) {
                    return text(0);
                }
                s.put("ACYear", Long.parseLong(year));
                return text(year);
            }
            case "UpdateTeacherCode.php": {
                Map<String, Object> s = student(p.get("StudId"));
                String code = str(p.get("TCode")).trim().toUpperCase();
                if (s == null || !schools.containsKey(code)) {
                    return text(-1);
                }
                s.put("TeacherOTP", code);
                return text(1);
            }
            case "SaveStudentReg.php":
                try {
                    return text(register(first(Json.parse(body)), str(p.get("AppVersion"))));
                } catch (RuntimeException e) {
                    return text(-1);
                }
            case "SaveResponsesnew.php":
                try {
                    return text(saveResponses(Json.parse(body), str(p.get("AppVersion")), ip) ? 1 : 0);
                } catch (RuntimeException e) {
                    System.out.println("  unreadable upload: " + e);
                    return text(0);
                }
            case "getrespondentstatus.php":
                Long asked = num(p.get("RespondentId"));
                if (asked != null && !uploads.containsKey(asked)) {
                    missing.add(asked);
                }
                return text(uploads.containsKey(asked));
            default:
                return notFound();
        }
    }

    // ---- students

    static Map<String, Object> student(Object id) {
        Long n = num(id);
        for (Map<String, Object> s : students) {
            if (s.get("StudentId").equals(n)) {
                return s;
            }
        }
        return null;
    }

    static boolean deviceMatches(String studentId, String device) {
        Map<String, Object> s = student(studentId);
        return s != null && str(s.get("AndroidDeviceId")).equals(str(device));
    }

    static Map<String, Object> checkStudent(String mobile, String androidId) {
        Map<String, Object> s = null;
        for (Map<String, Object> x : students) {
            if (!mobile.isEmpty() && str(x.get("Mobile")).equals(mobile)) {
                s = x;
            }
        }
        if (s == null) {
            return obj("Retval", 1);
        }
        boolean other = !str(s.get("AndroidDeviceId")).equals(androidId);
        if (other) {
            pendingDevice.put(s.get("StudentId"), androidId);
        }
        return obj("Retval", other ? 5 : 0, "StudentId", s.get("StudentId"), "MobileNo", s.get("Mobile"),
                "Name", s.get("Name"), "Stream", s.get("Stream"), "Medium", s.get("Medium"), "RollNo", s.get("RollNo"),
                "MailId", s.get("Mail"), "Division", s.get("Division"), "TeacherOTP", s.get("TeacherOTP"),
                "ACYear", String.valueOf(s.get("ACYear")));
    }

    static Object register(Map<?, ?> o, String appVersion) {
        if (o == null || str(o.get("Name")).isEmpty() || str(o.get("Mobile")).isEmpty()) {
            return -1;
        }
        Map<String, Object> s = null;
        for (Map<String, Object> x : students) {
            if (str(x.get("Mobile")).equals(str(o.get("Mobile")))) {
                s = x;
            }
        }
        if (s == null) {
            s = obj("StudentId", (long) nextStudentId++);
            students.add(s);
        }
        for (String key : List.of("Name", "Mobile", "Stream", "Medium", "RollNo", "Mail", "Division", "TeacherOTP",
                "StudToken", "AndroidDeviceId")) {
            s.put(key, o.containsKey(key) ? o.get(key) : "");
        }
        s.put("ACYear", o.containsKey("ACYear") ? o.get("ACYear") : 0L);
        s.put("LoginStatus", 1L);
        s.put("AppVersion", appVersion);
        return s.get("StudentId");
    }

    /** Stores each group of 7 arrays; true when at least one respondent was stored. */
    static boolean saveResponses(Object parsed, String appVersion, String ip) {
        List<?> all = (List<?>) parsed;
        boolean stored = false;
        String now = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
        for (int g = 0; g + 7 <= all.size(); g += 7) {
            List<?> a = all.subList(g, g + 7);
            Map<?, ?> respondent = first(a.get(0));
            if (respondent == null || num(respondent.get("RespondentId")) == null) {
                continue;
            }
            Long rid = num(respondent.get("RespondentId"));
            Long sid = null;
            for (Object loc : (List<?>) a.get(3)) {
                sid = sid == null ? num(((Map<?, ?>) loc).get("StudentId")) : sid;
            }
            for (Object q : (List<?>) a.get(5)) {
                sid = sid == null ? num(((Map<?, ?>) q).get("StudentId")) : sid;
            }
            sid = sid == null ? rid / 100 : sid;
            List<Object> locations = new ArrayList<>();
            for (Object loc : (List<?>) a.get(3)) {
                Map<String, Object> l = new LinkedHashMap<>(cast(loc));
                l.put("CDate", now);
                l.put("MDate", now);
                l.put("CIPAddress", ip);
                l.put("MIPAddress", ip);
                l.put("Status", 1L);
                locations.add(l);
            }
            List<Object> imageList = new ArrayList<>();
            for (Object im : (List<?>) a.get(4)) {
                Map<?, ?> m = (Map<?, ?>) im;
                byte[] bytes = Base64.getMimeDecoder().decode(str(m.get("uploadImage")));
                if (bytes.length > 0 && !str(m.get("lImage")).isEmpty()) {
                    images.put(str(m.get("lImage")), bytes);
                }
                imageList.add(obj("RespondentId", m.get("RespondentId"), "lImage", m.get("lImage"), "bytes", (long) bytes.length));
            }
            Map<String, Object> dy = dynamic.computeIfAbsent(sid,
                    k -> obj("StudentId", k, "questions", new LinkedHashMap<>(), "options", new LinkedHashMap<>()));
            for (Object q : (List<?>) a.get(5)) {
                Map<?, ?> m = (Map<?, ?>) q;
                cast(dy.get("questions")).put(m.get("QueSetId") + "/" + m.get("QueId"), m);
            }
            for (Object q : (List<?>) a.get(6)) {
                Map<?, ?> m = (Map<?, ?>) q;
                cast(dy.get("options")).put(m.get("QueSetId") + "/" + m.get("QueId") + "/" + m.get("AnsNo"), m);
            }
            uploads.put(rid, obj("RespondentId", rid, "StudentId", sid, "AppVersion", appVersion, "Received", now,
                    "respondent", respondent, "responses", a.get(1), "tresponses", a.get(2), "locations", locations,
                    "images", imageList, "body", Json.write(a)));
            stored = true;
        }
        return stored;
    }

    static List<Map<String, Object>> uploadsOf(Object studentId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> u : uploads.values()) {
            if (u.get("StudentId").equals(num(studentId))) {
                list.add(u);
            }
        }
        return list;
    }

    // ---- pk.php/<Method>/<args>

    static Reply pk(String[] a) {
        String arg = a.length > 1 ? a[1] : "";
        switch (a[0]) {
            case "GetQuestionnairedata": {
                List<Object> sets = new ArrayList<>();
                for (Map<String, Object> row : tables.get("QUESETS")) {
                    sets.add(typed(row));
                }
                return json(obj("resQuestions", sets));
            }
            case "GetQuestionnaire": {
                Map<String, Object> reply = new LinkedHashMap<>();
                String[][] keys = {{"resQsets", "QUESETS"}, {"resQuestions", "QUESTIONS"}, {"resQueOptions", "QUEOPTIONS"},
                        {"resTableQuestions", "TQUESTIONS"}, {"resTableQueOptions", "TQUEOPTIONS"}};
                for (String[] k : keys) {
                    List<Object> rows = new ArrayList<>();
                    for (Map<String, Object> row : tables.get(k[1])) {
                        rows.add(typed(row));
                    }
                    reply.put(k[0], rows);
                }
                return json(reply);
            }
            case "GetDyQuestionnaireData": {
                Map<String, Object> dy = dynamic.get(num(arg));
                List<Object> questions = new ArrayList<>(), options = new ArrayList<>();
                if (dy != null) {
                    for (Object q : cast(dy.get("questions")).values()) {
                        Map<String, Object> row = obj("status", 1L);
                        for (String key : List.of("QueSetId", "QueId", "QueNo", "QueText", "QueTextDev", "QueTpyeId",
                                "HintText", "HintTextDev", "NextQueId", "Status", "MinVal", "MaxVal")) {
                            row.put(key, ((Map<?, ?>) q).get(key));
                        }
                        questions.add(typed(row));
                    }
                    for (Object o : cast(dy.get("options")).values()) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        for (String key : List.of("QueSetId", "QueId", "AnsNo", "AnsText", "AnsTextDev", "Status")) {
                            row.put(key, ((Map<?, ?>) o).get(key));
                        }
                        options.add(typed(row));
                    }
                }
                if (questions.isEmpty()) {
                    questions.add(obj("status", 0L));
                }
                return json(obj("resQuestions", questions, "resQueOptions", options));
            }
            case "GetRespondentDataCount":
                return json(obj("resSurveyCount", List.of(obj("status", (long) uploadsOf(arg).size()))));
            case "GetStudentResponseCount":
                return json(obj("resRespondentCount", List.of(obj("RespondentCount", (long) uploadsOf(arg).size()))));
            case "GetRespondentList": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> u : uploadsOf(arg)) {
                    list.add(u.get("respondent"));
                }
                return json(obj("resRespondentList", list));
            }
            case "GetRespondentDetails": {
                Map<String, Object> u = uploads.get(num(arg));
                List<Object> locations = new ArrayList<>();
                if (u != null) {
                    for (Object loc : (List<?>) u.get("locations")) {
                        Map<String, Object> l = new LinkedHashMap<>(cast(loc));
                        l.put("Latitude", decimal(l.get("Latitude")));
                        l.put("Longitude", decimal(l.get("Longitude")));
                        locations.add(l);
                    }
                }
                return json(obj("resRespondentDetail", u == null ? List.of() : List.of(u.get("respondent")),
                        "resResponses", u == null ? List.of() : u.get("responses"),
                        "resTResponses", u == null ? List.of() : u.get("tresponses"),
                        "resGeoLocations", locations));
            }
            case "DeleteStudent": {
                Map<String, Object> s = student(arg);
                if (s == null) {
                    return text(0);
                }
                Object id = s.get("StudentId");
                students.remove(s);
                for (Map<String, Object> u : uploadsOf(id)) {
                    uploads.remove(u.get("RespondentId"));
                    for (Object im : (List<?>) u.get("images")) {
                        images.remove(str(((Map<?, ?>) im).get("lImage")));
                    }
                }
                dynamic.remove(id);
                pendingDevice.remove(id);
                tokens.removeIf(t -> t.get("StudentId").equals(id));
                deleted.add(id);
                return text(1);
            }
            default:
                return notFound();
        }
    }

    // ---- MethodName posts to app_url

    static Reply methodName(Map<String, String> p) throws Exception {
        String method = str(p.get("MethodName"));
        if (!method.equals("GetStudentData") && !method.equals("GetRespondentStatus")) {
            return notFound();
        }
        if (older(str(p.get("AppVersion")), version)) {
            return text("reload");
        }
        if (method.equals("GetStudentData")) {
            Map<String, Object> s = student(p.get("UserId"));
            List<Object> profile = new ArrayList<>(), respondents = new ArrayList<>();
            if (s != null) {
                profile.add(obj("Name", s.get("Name"), "Stream", s.get("Stream"), "Medium", s.get("Medium"),
                        "RollNo", s.get("RollNo"), "MailId", s.get("Mail"), "Division", s.get("Division"),
                        "TeacherOTP", s.get("TeacherOTP")));
                for (Long rid : missing) {
                    if (rid / 100 == num(s.get("StudentId")) && !uploads.containsKey(rid)) {
                        respondents.add(obj("RespondentId", rid));
                    }
                }
            }
            return json(obj("resStatus", List.of(obj("status", s == null ? 0L : 1L)), "resProfile", profile,
                    "resRespondents", respondents));
        }
        Long rid = num(p.get("RespondentId"));
        Map<String, Object> u = uploads.get(rid);
        String link = "", sum = "";
        if (u != null) {
            link = "https://geosurvey.example" + BASE + "pk.php/GetRespondentDetails/" + rid + "/" + version;
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(str(u.get("body")).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            sum = hex.toString();
        }
        return json(List.of(obj("RespondentId", rid, "DownloadLink", link, "DocCheckSum", sum, "status", u == null ? "2" : "1")));
    }

    /** Dotted versions compared number by number; "" or junk counts as 0. */
    static boolean older(String sent, String current) {
        String[] x = sent.split("\\."), y = current.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long a = i < x.length && x[i].matches("\\d+") ? Long.parseLong(x[i]) : 0;
            long b = i < y.length && y[i].matches("\\d+") ? Long.parseLong(y[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    // ---- SOAP 1.2 GetQuestion

    static Reply soap(String body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        NodeList calls = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagNameNS("http://tempuri.org/", "GetQuestion");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body>");
        if (calls.getLength() == 0) {
            sb.append("<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason>"
                    + "<soap:Text xml:lang=\"en\">Unknown method: the Body holds no GetQuestion.</soap:Text>"
                    + "</soap:Reason></soap:Fault></soap:Body></soap:Envelope>");
            return new Reply(500, "application/soap+xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
        }
        Element call = (Element) calls.item(0);
        System.out.println("  GetQuestion pUID=" + child(call, "pUID") + " pAppVersion=" + child(call, "pAppVersion"));
        sb.append("<GetQuestionResponse xmlns=\"http://tempuri.org/\"><GetQuestionResult>"
                + "<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\""
                + " xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><NewDataSet xmlns=\"\">");
        for (Map.Entry<String, List<Map<String, Object>>> table : tables.entrySet()) {
            int n = 0;
            for (Map<String, Object> row : table.getValue()) {
                String name = table.getKey();
                sb.append('<').append(name).append(" diffgr:id=\"").append(name).append(n + 1)
                        .append("\" msdata:rowOrder=\"").append(n++).append("\">");
                for (Map.Entry<String, Object> cell : row.entrySet()) {
                    String value = str(cell.getValue());
                    if (value.isEmpty()) {
                        sb.append('<').append(cell.getKey()).append("/>");
                    } else {
                        sb.append('<').append(cell.getKey()).append('>').append(xml(value))
                                .append("</").append(cell.getKey()).append('>');
                    }
                }
                sb.append("</").append(name).append('>');
            }
        }
        sb.append("</NewDataSet></diffgr:diffgram></GetQuestionResult></GetQuestionResponse></soap:Body></soap:Envelope>");
        return new Reply(200, "application/soap+xml; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static String child(Element parent, String name) {
        NodeList list = parent.getElementsByTagNameNS("*", name);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent();
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- state snapshot

    static Map<String, Object> state() {
        List<Object> dy = new ArrayList<>();
        for (Map<String, Object> d : dynamic.values()) {
            dy.add(obj("StudentId", d.get("StudentId"), "questions", new ArrayList<>(cast(d.get("questions")).values()),
                    "options", new ArrayList<>(cast(d.get("options")).values())));
        }
        List<Object> up = new ArrayList<>();
        for (Map<String, Object> u : uploads.values()) {
            Map<String, Object> copy = new LinkedHashMap<>(u);
            copy.remove("body");
            up.add(copy);
        }
        return obj("students", students, "otps", otps, "tokens", tokens, "statusLog", statusLog,
                "notifications", notifications, "uploads", up, "images", new ArrayList<>(images.keySet()),
                "dynamicQuestions", dy, "deletedStudents", deleted, "teacherCodes", schools,
                "appVersion", version, "requests", requests);
    }

    // ---- small helpers

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object o) {
        return (Map<String, Object>) o;
    }

    static Object head(Object list) {
        return list instanceof List && !((List<?>) list).isEmpty() ? ((List<?>) list).get(0) : null;
    }

    static Map<?, ?> first(Object list) {
        return head(list) instanceof Map ? (Map<?, ?>) head(list) : null;
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static Long num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        String s = str(o).trim();
        return s.matches("-?\\d{1,18}") ? Long.valueOf(s) : null;
    }

    static Object decimal(Object o) {
        try {
            return o instanceof Number ? o : Double.valueOf(str(o).trim());
        } catch (NumberFormatException e) {
            return o;
        }
    }

    /** Numbers for the id, type and status columns; text columns stay strings. */
    static Map<String, Object> typed(Map<String, Object> row) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            Long n = TEXT_COLUMNS.contains(e.getKey()) ? null : num(e.getValue());
            m.put(e.getKey(), n != null ? n : TEXT_COLUMNS.contains(e.getKey()) ? str(e.getValue()) : e.getValue());
        }
        return m;
    }

    /** A small JSON reader and writer: objects are LinkedHashMaps, arrays Lists, numbers Long or Double. */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text.trim());
            Object v = j.value();
            j.ws();
            if (j.i != j.s.length()) {
                throw new IllegalArgumentException("JSON: trailing text at " + j.i);
            }
            return v;
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        char next() {
            ws();
            if (i >= s.length()) {
                throw new IllegalArgumentException("JSON: unexpected end");
            }
            return s.charAt(i++);
        }

        Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                ws();
                if (i < s.length() && s.charAt(i) == '}') {
                    i++;
                    return m;
                }
                do {
                    if (next() != '"') {
                        throw new IllegalArgumentException("JSON: key expected at " + (i - 1));
                    }
                    String key = string();
                    if (next() != ':') {
                        throw new IllegalArgumentException("JSON: ':' expected at " + (i - 1));
                    }
                    m.put(key, value());
                    c = next();
                } while (c == ',');
                if (c != '}') {
                    throw new IllegalArgumentException("JSON: '}' expected at " + (i - 1));
                }
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                ws();
                if (i < s.length() && s.charAt(i) == ']') {
                    i++;
                    return l;
                }
                do {
                    l.add(value());
                    c = next();
                } while (c == ',');
                if (c != ']') {
                    throw new IllegalArgumentException("JSON: ']' expected at " + (i - 1));
                }
                return l;
            }
            if (c == '"') {
                return string();
            }
            int start = --i;
            while (i < s.length() && "+-0123456789.eEtruefalsn".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String word = s.substring(start, i);
            switch (word) {
                case "true":
                    return Boolean.TRUE;
                case "false":
                    return Boolean.FALSE;
                case "null":
                    return null;
                default:
                    if (word.matches("-?\\d{1,18}")) {
                        return Long.valueOf(word);
                    }
                    try {
                        return Double.valueOf(word);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("JSON: bad value at " + start);
                    }
            }
        }

        String string() {
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                c = s.charAt(i++);
                switch (c) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: sb.append(c);
                }
            }
        }

        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(o, sb);
            return sb.toString();
        }

        static void write(Object o, StringBuilder sb) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof Map) {
                sb.append('{');
                Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) o).entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<?, ?> e = it.next();
                    quote(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                    sb.append(it.hasNext() ? "," : "");
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                List<?> l = (List<?>) o;
                for (int k = 0; k < l.size(); k++) {
                    write(l.get(k), sb);
                    sb.append(k + 1 < l.size() ? "," : "");
                }
                sb.append(']');
            } else if (o instanceof Double) {
                double d = (Double) o;
                sb.append(Double.isFinite(d) ? String.valueOf(d) : "null");
            } else if (o instanceof Number || o instanceof Boolean) {
                sb.append(o);
            } else {
                quote(String.valueOf(o), sb);
            }
        }

        static void quote(String v, StringBuilder sb) {
            sb.append('"');
            for (char c : v.toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
