/*
 * Stand-in for the survey server, written for local runs and tests; it is not the real server.
 * This is the in-memory store behind SurveyServer: accounts, surveys, questions, options, public
 * links and responses are kept as org.json objects in the data file's own shape (documented in
 * SurveyServer.java), and every API reply is computed from them.
 */
package surveyserver;

import java.net.URI;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds ids from one counter that the constructor first raises past every stored survey, page,
 * question and option id, so ids made later never repeat across kinds. The constructor then fills
 * in missing fields through normalise. api checks the Login object on every call and handles the
 * account actions. For every other action it requires the named survey's owner to be the caller,
 * and it looks up the question from question.id_que or que_id before the survey-level and
 * question-level switches. The dashboard and frequency replies are recounted from the stored
 * responses on each call, and several dashboard status counts are always zero.
 */
class SurveyStore {
    static final String LOGIN_ERROR = "Wrong username or password";
    static final String ACCESS_ERROR = "No access to this survey";
    static final String ALLOWED_ERROR = "User is not allowed to use the mobile app";
    /** The app's mark for "no answers yet" in the time fields. */
    static final String NO_TIME = "00.00.00 0:00";
    static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("d.M.yyyy HH:mm");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d.M.yyyy");
    static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("d.M.yyyy HH");
    /** Stored type codes. */
    static final int SINGLE = 1, MULTIPLE = 2, TEXT = 21;
    static final Set<String> SURVEY_ACTIONS = new HashSet<>(Arrays.asList("getSurvey", "updateSurvey",
            "createQuestion", "updateQuestion", "updateOrCreateOption", "deleteOption", "deleteQuestion",
            "copyQuestion", "updateQuestionOrder", "copySurvey", "deleteSurvey", "SurveyActivation",
            "BlockRepeatedIP", "addLink", "deleteLink", "getSurveyHashes", "getSurveyDashboard",
            "getSurveyFrequencies"));

    final JSONObject data;
    private final String version;
    private final Random random = new Random();
    private int lastId;

    SurveyStore(String json, String version) throws JSONException {
        data = new JSONObject(json);
        this.version = version;
        def(data, "accounts", new JSONArray());
        def(data, "surveys", new JSONArray());
        for (JSONObject s : surveys()) {
            lastId = Math.max(lastId, Math.max(s.optInt("id"), s.optInt("page_id")));
            for (JSONObject q : list(s.optJSONArray("questions"))) {
                lastId = Math.max(lastId, q.optInt("id"));
                for (JSONObject o : list(q.optJSONArray("options"))) lastId = Math.max(lastId, o.optInt("id"));
            }
        }
        for (JSONObject s : surveys()) normalise(s);
    }

    // ---- helpers ------------------------------------------------------------------------------

    private int nextId() { return ++lastId; }

    static void def(JSONObject o, String key, Object value) throws JSONException {
        if (!o.has(key)) o.put(key, value);
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
        return l;
    }

    static JSONObject error(String text) throws JSONException { return new JSONObject().put("error", text); }

    static JSONObject note(String text) throws JSONException { return new JSONObject().put("note", text); }

    static String now() { return LocalDateTime.now().format(STORED); }

    static String shown(String stored) { return LocalDateTime.parse(stored, STORED).format(SHOWN); }

    List<JSONObject> surveys() { return list(data.optJSONArray("surveys")); }

    static List<JSONObject> questions(JSONObject s) { return list(s.optJSONArray("questions")); }

    static List<JSONObject> options(JSONObject q) { return list(q.optJSONArray("options")); }

    /** Responses in time order. */
    static List<JSONObject> responses(JSONObject s) {
        List<JSONObject> l = list(s.optJSONArray("responses"));
        l.sort(Comparator.comparing(r -> r.optString("time")));
        return l;
    }

    JSONObject survey(String id) {
        for (JSONObject s : surveys()) if (String.valueOf(s.optInt("id")).equals(id)) return s;
        return null;
    }

    static JSONObject byId(List<JSONObject> l, String id) {
        for (JSONObject o : l) if (String.valueOf(o.optInt("id")).equals(id)) return o;
        return null;
    }

    private JSONObject account(String username) {
        for (JSONObject a : list(data.optJSONArray("accounts"))) if (a.optString("username").equals(username)) return a;
        return null;
    }

    /** Fills in the optional fields of a survey read from the file or just created. */
    private void normalise(JSONObject s) throws JSONException {
        if (!s.has("id")) s.put("id", nextId());
        if (!s.has("page_id")) s.put("page_id", nextId());
        for (String k : new String[]{"owner", "title", "intro", "concl"}) def(s, k, "");
        def(s, "survey_type", 3);
        for (String k : new String[]{"mobile_created", "active", "block_ip"}) def(s, k, 0);
        def(s, "show_intro", 1);
        def(s, "show_concl", 1);
        def(s, "created", now());
        LocalDateTime created = LocalDateTime.parse(s.getString("created"), STORED);
        def(s, "starts", created.format(DAY));
        def(s, "expires", created.plusYears(1).format(DAY));
        for (String k : new String[]{"questions", "links", "responses"}) def(s, k, new JSONArray());
        for (JSONObject q : questions(s)) {
            if (!q.has("id")) q.put("id", nextId());
            def(q, "title", "");
            def(q, "type_code", SINGLE);
            def(q, "reminder", 0);
            def(q, "taSize", "3");
            def(q, "options", new JSONArray());
            for (JSONObject o : options(q)) {
                if (!o.has("id")) o.put("id", nextId());
                def(o, "title", "");
                def(o, "other", 0);
            }
        }
        for (JSONObject l : list(s.getJSONArray("links"))) {
            for (String k : new String[]{"hash", "m", "comment", "email"}) def(l, k, "");
            def(l, "page", "data");
            def(l, "add_date", LocalDateTime.now().format(SHOWN));
        }
        for (JSONObject r : list(s.getJSONArray("responses"))) {
            def(r, "time", now());
            for (String k : new String[]{"ip", "agent", "referer"}) def(r, k, "");
            def(r, "answers", new JSONObject());
            def(r, "other", new JSONObject());
        }
    }

    private JSONObject newQuestion(String title, int typeCode) throws JSONException {
        return new JSONObject().put("id", nextId()).put("title", title).put("type_code", typeCode)
                .put("reminder", 0).put("taSize", "3").put("options", new JSONArray());
    }

    private JSONObject newOption(String title, int other) throws JSONException {
        return new JSONObject().put("id", nextId()).put("title", title).put("other", other);
    }

    /** The app's question kinds 0, 1, 2 (single, multiple, text) as stored type codes. */
    static int typeCode(int appKind) { return appKind == 1 ? MULTIPLE : appKind == 2 ? TEXT : SINGLE; }

    /** A stored type code as the results' vrsta_vprasanja. */
    static String kind(int typeCode) { return typeCode == MULTIPLE ? "1" : typeCode == TEXT ? "2" : "0"; }

    /** Options with the "other" one moved last, where the app expects it. */
    static List<JSONObject> ordered(JSONObject q) {
        List<JSONObject> l = options(q);
        l.sort(Comparator.comparing(o -> o.optInt("other") == 1));
        return l;
    }

    /** Re-stores a list in place of the array under key, moving item to position pos (0-based). */
    private static void placeAt(JSONObject owner, String key, JSONObject item, int pos) throws JSONException {
        List<JSONObject> l = list(owner.getJSONArray(key));
        l.remove(item);
        l.add(Math.max(0, Math.min(pos, l.size())), item);
        owner.put(key, new JSONArray(l));
    }

    private static void drop(JSONObject owner, String key, JSONObject item) throws JSONException {
        List<JSONObject> l = list(owner.getJSONArray(key));
        l.remove(item);
        owner.put(key, new JSONArray(l));
    }

    /** A deep copy of a question with fresh ids. */
    private JSONObject copyOf(JSONObject q) throws JSONException {
        JSONObject c = new JSONObject(q.toString()).put("id", nextId());
        for (JSONObject o : options(c)) o.put("id", nextId());
        return c;
    }

    // ---- API --------------------------------------------------------------------------------------

    /**
     * Answers one API call whose token was already checked. p holds the query parameters, in the
     * parsed body and base the server address ("http://host:port/"). Returns a JSONObject or, for
     * getSurveyHashes and getSurveyFrequencies, a JSONArray.
     */
    Object api(String action, Map<String, String> p, JSONObject in, String base) throws JSONException {
        JSONObject login = in.optJSONObject("Login");
        // special_login (third-party sign-in) is not offered here, so it is refused like a bad password
        JSONObject acc = login == null || login.has("special_login") ? null : account(login.optString("username"));
        if (acc == null || !acc.optString("password").equals(login.optString("password"))) return error(LOGIN_ERROR);
        if (!acc.optBoolean("enabled", true)) return error(ALLOWED_ERROR);
        String user = acc.getString("username");
        switch (String.valueOf(action)) {
            case "checkLoginApp": return new JSONObject().put("note", "login OK").put("version", version);
            case "getSurveyList": return surveyList(user, p);
            case "createSurvey": return createSurvey(user, in);
            case "languageChange":
                acc.put("lang", in.optString("lang"));
                return note("Language changed");
        }
        if (!SURVEY_ACTIONS.contains(action)) return error("Unknown action: " + action);
        JSONObject s = survey(p.get("ank_id"));
        if (s == null || !user.equals(s.optString("owner"))) return error(ACCESS_ERROR);
        JSONObject qin = in.optJSONObject("question");
        JSONObject q = byId(questions(s), qin != null ? qin.optString("id_que") : in.optString("que_id"));
        switch (action) {
            case "getSurvey": return getSurvey(s, base);
            case "updateSurvey":
                for (String[] k : new String[][]{{"title", "title"}, {"introduction", "intro"}, {"conclusion", "concl"}})
                    if (in.has(k[0])) s.put(k[1], in.optString(k[0]));
                for (String k : new String[]{"show_intro", "show_concl"}) if (in.has(k)) s.put(k, in.optInt(k));
                if (in.has("que_title") && !questions(s).isEmpty()) questions(s).get(0).put("title", in.optString("que_title"));
                return note("Survey updated");
            case "createQuestion": {
                if (qin == null) return error("Missing question");
                // an untitled question gets the text the app shows for it, in the account's language
                String title = qin.optString("title");
                if (title.isEmpty()) title = ("1".equals(acc.optString("lang")) ? "Vprašanje " : "Question ") + qin.optInt("order");
                JSONObject nq = newQuestion(title, typeCode(qin.optInt("type_code")));
                nq.put("reminder", qin.optInt("reminder")).put("taSize", qin.optString("taSize", "3"));
                if (!qin.optString("other").isEmpty()) nq.getJSONArray("options").put(newOption(qin.optString("other"), 1));
                placeAt(s, "questions", nq, qin.optInt("order", Integer.MAX_VALUE) - 1);
                return new JSONObject().put("note", "Question created").put("que_id", nq.getInt("id"));
            }
            case "copySurvey": return copySurvey(s);
            case "deleteSurvey":
                drop(data, "surveys", s);
                return note("Survey deleted");
            case "SurveyActivation":
                s.put("active", in.optInt("active"));
                return note(s.getInt("active") == 1 ? "Survey activated" : "Survey deactivated");
            case "BlockRepeatedIP":
                s.put("block_ip", in.optInt("blockIP"));
                return note("Saved");
            case "addLink": {
                String hash;
                do hash = String.format("%08x", random.nextInt()); while (link(s, hash) != null);
                s.getJSONArray("links").put(new JSONObject().put("hash", hash).put("page", in.optString("a", "data"))
                        .put("m", in.optString("m")).put("comment", "").put("add_date", LocalDateTime.now().format(SHOWN))
                        .put("email", acc.optString("email", user)));
                return note("Link added");
            }
            case "deleteLink": {
                JSONObject l = link(s, in.optString("hash"));
                if (l == null) return error("No such link");
                drop(s, "links", l);
                return note("Link deleted");
            }
            case "getSurveyHashes": {
                JSONArray out = new JSONArray();
                for (JSONObject l : list(s.getJSONArray("links")))
                    out.put(new JSONObject().put("hash", l.getString("hash")).put("comment", l.optString("comment"))
                            .put("page", l.optString("page")).put("add_date", l.optString("add_date"))
                            .put("email", l.optString("email")).put("properties", new JSONObject().put("m", l.optString("m"))));
                return out;
            }
            case "getSurveyDashboard": return dashboard(s, base);
            case "getSurveyFrequencies": return frequencies(s);
            case "updateOrCreateOption": {
                if (q == null) return error("No such question");
                JSONObject o;
                if (in.optString("option_id").isEmpty()) { // a new option goes before "other"
                    q.getJSONArray("options").put(o = newOption("", 0));
                    q.put("options", new JSONArray(ordered(q)));
                } else if ((o = byId(options(q), in.optString("option_id"))) == null) {
                    return error("No such option");
                }
                o.put("title", in.optString("option_text"));
                return new JSONObject().put("note", "Option saved").put("opt_id", o.getInt("id"));
            }
            case "deleteOption":
                for (JSONObject oq : questions(s)) {
                    JSONObject o = byId(options(oq), in.optString("option_id"));
                    if (o != null) {
                        drop(oq, "options", o);
                        return note("Option deleted");
                    }
                }
                return error("No such option");
        }
        if (q == null) return error("No such question");
        switch (action) {
            case "updateQuestion":
                if (qin.has("title")) q.put("title", qin.optString("title"));
                if (qin.has("reminder")) q.put("reminder", qin.optInt("reminder"));
                if (qin.has("taSize")) q.put("taSize", qin.optString("taSize"));
                if (qin.has("other")) {
                    String text = qin.optString("other");
                    JSONObject other = null;
                    for (JSONObject o : options(q)) if (o.optInt("other") == 1) other = o;
                    if (text.isEmpty() && other != null) drop(q, "options", other);
                    else if (!text.isEmpty() && other != null) other.put("title", text);
                    else if (!text.isEmpty()) q.getJSONArray("options").put(newOption(text, 1));
                }
                return note("Question updated");
            case "deleteQuestion":
                drop(s, "questions", q);
                return note("Question deleted");
            case "copyQuestion": {
                JSONObject c = copyOf(q);
                placeAt(s, "questions", c, questions(s).indexOf(q) + 1);
                return new JSONObject().put("note", "Question copied").put("que_id", c.getInt("id"));
            }
            default: // updateQuestionOrder
                placeAt(s, "questions", q, in.optInt("to_place", 1) - 1);
                return note("Order updated");
        }
    }

    private JSONObject surveyList(String user, Map<String, String> p) throws JSONException {
        int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : 0;
        List<JSONObject> all = surveys();
        all.sort(Comparator.comparing((JSONObject s) -> s.optInt("id")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject s : all) {
            if (!user.equals(s.optString("owner"))) continue;
            if (p.containsKey("mobile_created") && !p.get("mobile_created").equals(String.valueOf(s.optInt("mobile_created")))) continue;
            if (p.containsKey("ank_id") && !p.get("ank_id").equals(String.valueOf(s.optInt("id")))) continue;
            if (limit > 0 && out.length() >= limit) break;
            out.put(listItem(s));
        }
        return new JSONObject().put("surveys", out);
    }

    static JSONObject listItem(JSONObject s) throws JSONException {
        List<JSONObject> rs = responses(s);
        return new JSONObject().put("id", s.getInt("id")).put("naslov", s.getString("title"))
                .put("survey_type", s.getInt("survey_type")).put("mobile_created", s.getInt("mobile_created"))
                .put("active", s.getInt("active")).put("answers", rs.size()).put("variables", questions(s).size())
                .put("i_time", shown(s.getString("created")))
                .put("v_time_first", rs.isEmpty() ? NO_TIME : shown(rs.get(0).getString("time")))
                .put("v_time_last", rs.isEmpty() ? NO_TIME : shown(rs.get(rs.size() - 1).getString("time")))
                .put("trajanjeod", s.getString("starts")).put("trajanjedo", s.getString("expires"));
    }

    private JSONObject createSurvey(String user, JSONObject in) throws JSONException {
        JSONObject uvod = in.optJSONObject("uvod"), zakljucek = in.optJSONObject("zakljucek");
        JSONObject s = new JSONObject().put("owner", user).put("title", in.optString("naslov_vprasalnika"))
                .put("survey_type", in.optInt("survey_type", 3)).put("mobile_created", in.optInt("mobile_created"))
                .put("lang", in.optInt("lang_resp", 1))
                .put("intro", uvod == null ? "" : uvod.optString("besedilo"))
                .put("show_intro", uvod != null && uvod.optInt("hide_uvod") == 0 ? 1 : 0)
                .put("concl", zakljucek == null ? "" : zakljucek.optString("besedilo"))
                .put("show_concl", zakljucek != null && zakljucek.optInt("hide_zakljucek") == 0 ? 1 : 0);
        normalise(s);
        if (s.getInt("survey_type") == 0) { // a vote: one choice question with the given answers
            JSONObject q = newQuestion(in.optString("besedilo_vprasanja"), typeCode(in.optInt("vrsta_vprasanja")));
            JSONArray answers = in.optJSONArray("Odgovori");
            for (int i = 0; answers != null && i < answers.length(); i++) q.getJSONArray("options").put(newOption(answers.optString(i), 0));
            s.getJSONArray("questions").put(q);
        }
        data.getJSONArray("surveys").put(s);
        return new JSONObject().put("id", s.getInt("id"));
    }

    private JSONObject copySurvey(JSONObject s) throws JSONException {
        JSONObject c = new JSONObject(s.toString()).put("id", nextId()).put("page_id", nextId()).put("created", now())
                .put("active", 0).put("links", new JSONArray()).put("responses", new JSONArray());
        c.remove("starts");
        c.remove("expires");
        List<JSONObject> qs = new ArrayList<>();
        for (JSONObject q : questions(s)) qs.add(copyOf(q));
        c.put("questions", new JSONArray(qs));
        normalise(c);
        data.getJSONArray("surveys").put(c);
        return new JSONObject().put("id", c.getInt("id"));
    }

    private JSONObject getSurvey(JSONObject s, String base) throws JSONException {
        JSONArray qs = new JSONArray();
        for (JSONObject q : questions(s)) {
            JSONArray os = new JSONArray();
            for (JSONObject o : ordered(q))
                os.put(new JSONObject().put("id", o.getInt("id")).put("title", o.optString("title")).put("other", o.optInt("other")));
            qs.put(new JSONObject().put("id", q.getInt("id")).put("title", q.optString("title"))
                    .put("type_code", String.valueOf(q.optInt("type_code"))).put("page_id", s.getInt("page_id"))
                    .put("reminder", q.optInt("reminder")).put("params", new JSONObject().put("taSize", q.optString("taSize")))
                    .put("options", os));
        }
        return new JSONObject().put("title", s.getString("title")).put("link", base + "a/" + s.getInt("id"))
                .put("intro", s.optString("intro")).put("concl", s.optString("concl"))
                .put("show_intro", s.optInt("show_intro")).put("show_concl", s.optInt("show_concl"))
                .put("page_id", s.getInt("page_id")).put("questions", qs);
    }

    static JSONObject link(JSONObject s, String hash) {
        for (JSONObject l : list(s.optJSONArray("links"))) if (l.optString("hash").equals(hash)) return l;
        return null;
    }

    // ---- responses and what is counted from them ------------------------------------------------

    /** True when the response answers question q. */
    static boolean answered(JSONObject r, JSONObject q) {
        Object a = r.optJSONObject("answers") == null ? null : r.optJSONObject("answers").opt(String.valueOf(q.optInt("id")));
        return a instanceof JSONArray ? ((JSONArray) a).length() > 0 : a != null && !a.toString().trim().isEmpty();
    }

    /** True when the response chose option o of question q. */
    static boolean chose(JSONObject r, JSONObject q, JSONObject o) {
        JSONArray a = r.optJSONObject("answers") == null ? null : r.optJSONObject("answers").optJSONArray(String.valueOf(q.optInt("id")));
        for (int i = 0; a != null && i < a.length(); i++) if (a.optInt(i) == o.optInt("id")) return true;
        return false;
    }

    static String otherText(JSONObject r, JSONObject q) {
        return r.optJSONObject("other") == null ? "" : r.optJSONObject("other").optString(String.valueOf(q.optInt("id")));
    }

    /** Response status: 6 every question answered, 5 some, 4 none. */
    static int status(JSONObject s, JSONObject r) {
        int answered = 0, total = questions(s).size();
        for (JSONObject q : questions(s)) if (answered(r, q)) answered++;
        return total > 0 && answered == total ? 6 : answered > 0 ? 5 : 4;
    }

    /** Whether a response from ip is newer than the survey's block_ip minutes. */
    static boolean recentlyAnswered(JSONObject s, String ip) {
        int minutes = s.optInt("block_ip");
        if (minutes <= 0) return false;
        String since = LocalDateTime.now().minusMinutes(minutes).format(STORED);
        for (JSONObject r : list(s.optJSONArray("responses")))
            if (r.optString("ip").equals(ip) && r.optString("time").compareTo(since) > 0) return true;
        return false;
    }

    private static JSONObject rate(int count, int all) throws JSONException {
        return new JSONObject().put("freq", count)
                .put("state", all == 0 ? "0%" : String.format(Locale.ROOT, "%.1f%%", 100.0 * count / all));
    }

    private static void count(Map<String, Integer> m, String key) { m.put(key, m.getOrDefault(key, 0) + 1); }

    private JSONObject dashboard(JSONObject s, String base) throws JSONException {
        List<JSONObject> rs = responses(s);
        int n = rs.size();
        int[] st = new int[7];
        Map<String, Integer> hours = new LinkedHashMap<>(), hosts = new LinkedHashMap<>(), browsers = new LinkedHashMap<>(), systems = new LinkedHashMap<>();
        int direct = 0, pc = 0, mobile = 0, tablet = 0, robot = 0, js = 0, noJs = 0, jsUnknown = 0;
        for (JSONObject r : rs) {
            st[status(s, r)]++;
            count(hours, LocalDateTime.parse(r.getString("time"), STORED).format(HOUR));
            String host = null;
            try {
                host = r.optString("referer").isEmpty() ? null : new URI(r.optString("referer")).getHost();
            } catch (Exception e) { /* an unreadable referer counts as direct */ }
            if (host == null) direct++; else count(hosts, host);
            String ua = r.optString("agent").toLowerCase(Locale.ROOT);
            if (ua.contains("bot") || ua.contains("crawl") || ua.contains("spider")) robot++;
            else if (ua.contains("ipad") || ua.contains("tablet") || (ua.contains("android") && !ua.contains("mobile"))) tablet++;
            else if (ua.contains("mobi") || ua.contains("iphone") || ua.contains("android")) mobile++;
            else pc++;
            count(browsers, browser(ua));
            count(systems, os(ua));
            if (!r.has("js")) jsUnknown++; else if (r.optInt("js") == 1) js++; else noJs++;
        }
        JSONObject statuses = new JSONObject()
                .put("valid", new JSONObject().put("6", st[6]).put("5", st[5]))
                .put("nonvalid", new JSONObject().put("6l", 0).put("5l", 0).put("4", st[4]).put("3", 0).put("-1", 0))
                .put("invitation", new JSONObject().put("2", 0).put("1", 0).put("0", 0));
        JSONObject rates = new JSONObject()
                .put("status", new JSONObject().put("3ll", rate(n, n)).put("4ll", rate(st[4] + st[5] + st[6], n))
                        .put("5ll", rate(st[5] + st[6], n)).put("5", rate(st[5], n)).put("6", rate(st[6], n)))
                .put("usability", new JSONArray())
                .put("breakoffs", new JSONObject().put("intro", rate(st[4], n)).put("questionnaire", rate(st[5], n))
                        .put("total", rate(st[4] + st[5], n)));
        JSONObject all = new JSONObject().put("pcCount", pc).put("mobiCount", mobile).put("tabletCount", tablet)
                .put("robotCount", robot).put("allCount", n).put("jsActive", js).put("jsNonActive", noJs)
                .put("jsUndefined", jsUnknown).put("browser", new JSONObject(browsers)).put("os", new JSONObject(systems));
        return new JSONObject()
                .put("info", new JSONObject().put("surveys", new JSONArray().put(listItem(s).put("block_ip", s.optInt("block_ip")))))
                .put("link", base + "a/" + s.getInt("id"))
                .put("statuses", statuses).put("responserate", rates)
                .put("datetime", n == 0 ? new JSONArray() : new JSONObject(hours))
                .put("redirections", n == 0 ? new JSONArray() : new JSONObject().put("valid", new JSONObject(hosts)).put("direct", direct))
                .put("paradata", n == 0 ? new JSONArray() : new JSONObject().put("all", all));
    }

    static String browser(String ua) {
        if (ua.contains("edg")) return "Edge";
        if (ua.contains("opr/") || ua.contains("opera")) return "Opera";
        if (ua.contains("firefox")) return "Firefox";
        if (ua.contains("chrome")) return "Chrome";
        if (ua.contains("safari")) return "Safari";
        if (ua.contains("msie") || ua.contains("trident")) return "Internet Explorer";
        return "Other";
    }

    static String os(String ua) {
        if (ua.contains("windows")) return "Windows";
        if (ua.contains("android")) return "Android";
        if (ua.contains("iphone") || ua.contains("ipad")) return "iOS";
        if (ua.contains("mac os")) return "macOS";
        if (ua.contains("linux")) return "Linux";
        return "Other";
    }

    /** Texts with their counts, in first-seen order, as [{text, cnt}] (with "other" when given). */
    private static JSONArray texts(Map<String, Integer> counts, String other) throws JSONException {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JSONObject t = new JSONObject().put("text", e.getKey()).put("cnt", e.getValue());
            out.put(other == null ? t : t.put("other", other));
        }
        return out;
    }

    private JSONArray frequencies(JSONObject s) throws JSONException {
        List<JSONObject> rs = responses(s);
        JSONArray out = new JSONArray();
        if (rs.isEmpty()) return out;
        int n = rs.size();
        for (JSONObject q : questions(s)) {
            int code = q.optInt("type_code"), valid = 0;
            for (JSONObject r : rs) if (answered(r, q)) valid++;
            JSONObject item = new JSONObject().put("besedilo_vprasanja", q.optString("title")).put("vrsta_vprasanja", kind(code));
            if (code == TEXT) {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (JSONObject r : rs) if (answered(r, q)) count(counts, r.getJSONObject("answers").optString(String.valueOf(q.getInt("id"))).trim());
                item.put("odgovori", new JSONArray().put(new JSONObject().put("allCnt", n).put("validCnt", valid).put("valid", texts(counts, null))));
            } else {
                JSONArray choices = new JSONArray(), others = new JSONArray();
                for (JSONObject o : ordered(q)) {
                    int chosen = 0;
                    Map<String, Integer> counts = new LinkedHashMap<>();
                    for (JSONObject r : rs) if (chose(r, q, o)) { chosen++; count(counts, otherText(r, q)); }
                    if (o.optInt("other") == 1) {
                        JSONArray t = texts(counts, o.optString("title"));
                        if (code == SINGLE) for (int i = 0; i < t.length(); i++) others.put(t.get(i));
                        else others.put(new JSONObject().put("other", o.optString("title")).put("valid", texts(counts, null)));
                    } else if (code == SINGLE) {
                        choices.put(new JSONObject().put("text", o.optString("title")).put("cnt", chosen));
                    } else {
                        choices.put(new JSONObject().put("naslov", o.optString("title")).put("allCnt", n).put("validCnt", valid)
                                .put("valid", new JSONArray().put(new JSONObject().put("cnt", valid - chosen)).put(new JSONObject().put("cnt", chosen))));
                    }
                }
                for (int i = 0; i < others.length(); i++) choices.put(others.get(i));
                item.put("odgovori", code == SINGLE ? new JSONObject().put("allCnt", n).put("validCnt", valid).put("valid", choices) : choices);
            }
            out.put(item);
        }
        return out;
    }

    /** How a response answered q, as plain text for the public page. */
    static String answerText(JSONObject r, JSONObject q) {
        if (!answered(r, q)) return "";
        if (q.optInt("type_code") == TEXT) return r.optJSONObject("answers").optString(String.valueOf(q.optInt("id")));
        StringBuilder b = new StringBuilder();
        for (JSONObject o : ordered(q)) {
            if (!chose(r, q, o)) continue;
            b.append(b.length() > 0 ? ", " : "").append(o.optString("title"));
            if (o.optInt("other") == 1 && !otherText(r, q).isEmpty()) b.append(" (").append(otherText(r, q)).append(")");
        }
        return b.toString();
    }
}
