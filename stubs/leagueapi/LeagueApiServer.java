// Stand-in for the league data API (https://api.league-data.example): own code, written from the app's
// network/ApiService.kt and its JsonAdapters, not the real service. Serves the eight calls of ApiService
// over HTTP on a loopback port. Each answer is computed from the request and from LeagueData below: the
// data file stubs/leagueapi/league-data.json (or the file named by -Dleague.api.data), its relative dates
// made real at load time, team records and standings worked out from its finished games. The app talks
// to it when the system property league.api.url holds its URL (read by ApiClient).
//
// One file, Moshi and Okio its only needs, so it also runs from source (from the project root):
//   java -cp <moshi jar>:<okio jar> stubs/leagueapi/LeagueApiServer.java [port]
//       serves until stopped and prints its URL (port 8080 by default, 0 = a free port)
//
// The st, t and v parameters and the s-d / s-l headers that every request carries are accepted and not
// needed. An unknown league, game or pick, or an unknown path, is a 404.
package leagueapi;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LeagueApiServer {
    /** System property naming the data file; relative paths start at the working directory. */
    public static final String DATA_PROPERTY = "league.api.data";
    /** The data file when the property is not set, relative to the project root. */
    public static final String DEFAULT_DATA = "stubs/leagueapi/league-data.json";

    /** The data of each stand-in started in this JVM (class loader), for tests that change what is served. */
    private static final List<LeagueData> STARTED = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final LeagueData data;

    private LeagueApiServer(HttpServer server, LeagueData data) {
        this.server = server;
        this.data = data;
    }

    /** Starts the stand-in on the loopback address; port 0 takes a free port. */
    public static LeagueApiServer start(int port) throws IOException {
        return start(port, Path.of(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)));
    }

    public static LeagueApiServer start(int port, Path dataFile) throws IOException {
        LeagueData data = new LeagueData(dataFile);
        STARTED.add(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        LeagueApiServer api = new LeagueApiServer(server, data);
        server.createContext("/", api::handle);
        server.start();
        return api;
    }

    /** Sets one value of a game (e.g. "hs", the home score) in every stand-in started here; for tests. */
    public static void setGameValue(int gameId, String key, Object value) {
        for (LeagueData data : STARTED) {
            Map<String, Object> game = data.game(gameId);
            if (game != null) game.put(key, value);
        }
    }

    /** Sets one value of the data's "app" part (e.g. "su", the update prompt) in every stand-in started here; for tests. */
    public static void setAppValue(String key, Object value) {
        for (LeagueData data : STARTED) data.app.put(key, value);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL to give the app, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Object answer = answer(exchange.getRequestURI().getPath(), query);
            if (answer == null) {
                Map<String, Object> error = new LinkedHashMap<>();
                error.put("status", "error");
                error.put("message", "not found");
                send(exchange, 404, error);
            } else {
                send(exchange, 200, answer);
            }
        } catch (RuntimeException e) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("status", "error");
            error.put("message", String.valueOf(e));
            send(exchange, 500, error);
        } finally {
            exchange.close();
        }
    }

    /** The answer to a path and its parameters, or null for a 404. */
    private Object answer(String path, Map<String, String> query) {
        // Every call but /req/game names its league in l; the app always sends it, a missing one
        // means the league of the data.
        String league = query.get("l");
        if (!path.equals("/req/game") && league != null && number(league) != data.leagueId()) return null;
        switch (path) {
            case "/req/app":
                return data.appUpdate(query.get("s"));
            case "/req/live":
                return data.liveUpdate();
            case "/req/game":
                return data.game(number(query.get("g")));
            case "/req/stats":
                return data.stats();
            case "/req/news":
                return data.news(query.get("i"));
            case "/req/draft":
                return query.containsKey("d") ? data.draftPick(number(query.get("d"))) : data.draft();
            case "/req/standings":
                return data.standings();
            default:
                return null;
        }
    }

    /** The number in a parameter, or -1 when there is none. */
    private static int number(String value) {
        try {
            return value == null ? -1 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            values.put(name, value);
        }
        return values;
    }

    private static void send(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = LeagueData.JSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        LeagueApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("League data API stand-in serving " + api.url()
                + " (run the app with -Dleague.api.url=" + api.url() + ")");
    }

    /**
     * The league of the data file, with every date made real. Dates in the file are written as offsets:
     * <ul>
     * <li>{"d": D, "t": "HH:mm"}: D days from the current week's Thursday, at that local time (the current
     * week runs from Tuesday to Monday, so D -14..-10 is two weeks back and D 7..11 is next week);</li>
     * <li>{"today": D, "t": "HH:mm"}: D days from today, at that local time;</li>
     * <li>{"min": M}: M minutes from the time the file was loaded (an hour earlier if that falls in the 22 o'clock hour, and not before today);</li>
     * <li>{"d": D} alone, for the league's LocalDates: D days from the current week's Thursday.</li>
     * </ul>
     * A plain string is taken as it is.
     */
    static final class LeagueData {
        static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        /** Form of "dt" in answers and of the "s" (updated since) parameter. */
        static final DateTimeFormatter SERVER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        /** Keys of the game page's data; lists (/req/app, /req/live) go without them. */
        private static final List<String> GAME_DETAIL_KEYS = List.of("bx", "pre", "pl");

        static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);

        final Instant loadedAt;
        final Map<String, Object> league;
        final List<Object> conferences;
        final List<Object> divisions;
        final List<Map<String, Object>> teams;
        final List<Map<String, Object>> games;
        /** The rest of /req/app, as the app reads it: h, p, t, wf, rg, su, ak, al. */
        final Map<String, Object> app;
        private final Map<String, Object> polls;
        private final Map<String, Object> stats;
        private final Map<String, Object> news;
        private final Map<String, Object> draft;
        /** Team id (as text) to its record "W-L" or "W-L-T", from the finished games. */
        private final Map<String, Object> records = new LinkedHashMap<>();
        private final List<Object> standings = new ArrayList<>();

        private final ZoneId zone = ZoneId.systemDefault();
        private final LocalDate today;
        private final LocalDate thursday;

        @SuppressWarnings("unchecked")
        LeagueData(Path file) throws IOException {
            loadedAt = Instant.now().truncatedTo(ChronoUnit.SECONDS);
            today = LocalDate.ofInstant(loadedAt, zone);
            // The Thursday of the week that holds today, weeks running Tuesday to Monday.
            int toThursday = Math.floorMod(DayOfWeek.THURSDAY.getValue() - today.getDayOfWeek().getValue() + 4, 7) - 4;
            thursday = today.plusDays(toThursday);

            Map<String, Object> root = (Map<String, Object>) whole(JSON.fromJson(Files.readString(file)));
            league = (Map<String, Object>) root.get("league");
            for (String key : List.of("pre", "reg", "psts", "pste")) {
                league.put(key, date(league.get(key)));
            }
            conferences = (List<Object>) root.get("conferences");
            divisions = (List<Object>) root.get("divisions");
            teams = (List<Map<String, Object>>) root.get("teams");
            games = (List<Map<String, Object>>) root.get("games");
            for (Map<String, Object> game : games) {
                game.put("gst", dateTime(game.get("gst")));
            }
            games.sort(Comparator.comparing((Map<String, Object> g) -> (String) g.get("gst")));
            app = (Map<String, Object>) root.getOrDefault("app", new LinkedHashMap<>());
            polls = (Map<String, Object>) root.get("polls");
            stats = (Map<String, Object>) root.get("stats");
            news = (Map<String, Object>) root.get("news");
            for (Object item : (List<Object>) news.get("league")) {
                ((Map<String, Object>) item).put("date", dateTime(((Map<String, Object>) item).get("date")));
            }
            for (Object list : ((Map<String, Object>) news.get("team")).values()) {
                for (Object item : (List<Object>) list) {
                    ((Map<String, Object>) item).put("date", dateTime(((Map<String, Object>) item).get("date")));
                }
            }
            draft = (Map<String, Object>) root.get("draft");
            List<Object> rounds = new ArrayList<>();
            for (Object round : (List<Object>) draft.get("r")) {
                rounds.add(dateTime(round));
            }
            draft.put("r", rounds);
            tally();
        }

        int leagueId() {
            return ((Number) league.get("id")).intValue();
        }

        String now() {
            return SERVER_TIME.format(LocalDateTime.ofInstant(Instant.now(), ZoneOffset.UTC));
        }

        // ---- answers -------------------------------------------------------------------------------------

        /**
         * /req/app: everything when "since" is absent, unreadable or older than this data; otherwise only what
         * keeps changing, the games in progress. Every answer carries the data file's "app" part. "dt" is the
         * "since" to send next time.
         */
        Map<String, Object> appUpdate(String since) {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", "ok");
            answer.put("dt", now());
            answer.put("s", league.get("s"));
            if (changedSince(since)) {
                answer.put("leagues", List.of(league));
                List<Object> teamList = new ArrayList<>();
                for (Map<String, Object> team : teams) {
                    Map<String, Object> copy = new LinkedHashMap<>(team);
                    copy.put("rec", records.getOrDefault(String.valueOf(team.get("id")), "0-0"));
                    teamList.add(copy);
                }
                answer.put("teams", teamList);
                answer.put("games", listed(games));
                answer.put("rs", records);
                answer.put("st", standings);
                answer.put("pl", polls);
            } else {
                answer.put("games", listed(liveGames()));
            }
            answer.putAll(app);
            return answer;
        }

        /** /req/live: the games in progress, with the records. */
        Map<String, Object> liveUpdate() {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", "ok");
            answer.put("dt", now());
            answer.put("games", listed(liveGames()));
            answer.put("rs", records);
            return answer;
        }

        /** /req/game: the whole game, or null for an unknown id. */
        Map<String, Object> game(int id) {
            for (Map<String, Object> game : games) {
                if (((Number) game.get("id")).intValue() == id) return game;
            }
            return null;
        }

        /** /req/stats */
        Map<String, Object> stats() {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("dt", now());
            answer.put("t", stats.get("t"));
            answer.put("p", stats.get("p"));
            return answer;
        }

        /** /req/news: the news of the teams in "teamIds" (comma-joined, newest first) and of the league. */
        @SuppressWarnings("unchecked")
        Map<String, Object> news(String teamIds) {
            List<Map<String, Object>> teamNews = new ArrayList<>();
            Map<String, Object> byTeam = (Map<String, Object>) news.get("team");
            if (teamIds != null) {
                for (String id : teamIds.split(",")) {
                    Object items = byTeam.get(id.trim());
                    if (items != null) teamNews.addAll((List<Map<String, Object>>) items);
                }
            }
            teamNews.sort(Comparator.comparing((Map<String, Object> n) -> (String) n.get("date")).reversed());
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("team", teamNews);
            answer.put("league", news.get("league"));
            return answer;
        }

        /** /req/draft without d */
        Map<String, Object> draft() {
            return draft;
        }

        /** /req/draft with d: the pick of that overall number, or null. */
        @SuppressWarnings("unchecked")
        Map<String, Object> draftPick(int overall) {
            for (Object pick : (List<Object>) draft.get("p")) {
                Map<String, Object> p = (Map<String, Object>) pick;
                if (((Number) p.get("op")).intValue() == overall) return p;
            }
            return null;
        }

        /** /req/standings */
        Map<String, Object> standings() {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("dt", now());
            answer.put("st", standings);
            answer.put("pl", polls);
            return answer;
        }

        // ---- helpers -------------------------------------------------------------------------------------

        private boolean changedSince(String since) {
            if (since == null || since.isEmpty()) return true;
            try {
                Instant at = LocalDateTime.parse(since, SERVER_TIME).toInstant(ZoneOffset.UTC);
                return at.isBefore(loadedAt);
            } catch (DateTimeParseException e) {
                return true;
            }
        }

        /** A game is in progress when it has a live status and is not over. */
        private List<Map<String, Object>> liveGames() {
            List<Map<String, Object>> live = new ArrayList<>();
            for (Map<String, Object> game : games) {
                if (game.get("fblv") != null && !"completed".equals(game.get("st"))) live.add(game);
            }
            return live;
        }

        private static List<Object> listed(List<Map<String, Object>> games) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> game : games) {
                Map<String, Object> copy = new LinkedHashMap<>(game);
                copy.keySet().removeAll(GAME_DETAIL_KEYS);
                list.add(copy);
            }
            return list;
        }

        /** Records ("rs", team "rec") and standings ("st") from the finished games. */
        @SuppressWarnings("unchecked")
        private void tally() {
            Map<Integer, int[]> table = new LinkedHashMap<>(); // team id -> won, lost, tied, points for, against
            for (Map<String, Object> team : teams) {
                table.put(((Number) team.get("id")).intValue(), new int[5]);
            }
            for (Map<String, Object> game : games) {
                if (!"completed".equals(game.get("st"))) continue;
                int[] home = table.get(((Number) game.get("hid")).intValue());
                int[] away = table.get(((Number) game.get("aid")).intValue());
                int hs = ((Number) game.getOrDefault("hs", 0L)).intValue();
                int as = ((Number) game.getOrDefault("as", 0L)).intValue();
                home[hs > as ? 0 : hs < as ? 1 : 2]++;
                away[as > hs ? 0 : as < hs ? 1 : 2]++;
                home[3] += hs;
                home[4] += as;
                away[3] += as;
                away[4] += hs;
            }
            table.forEach((id, r) -> records.put(String.valueOf(id), r[0] + "-" + r[1] + (r[2] > 0 ? "-" + r[2] : "")));

            Comparator<Map<String, Object>> byRecord = Comparator
                    .comparingDouble((Map<String, Object> t) -> -percent(table.get(((Number) t.get("id")).intValue())))
                    .thenComparingInt(t -> -table.get(((Number) t.get("id")).intValue())[0])
                    .thenComparingInt(t -> {
                        int[] r = table.get(((Number) t.get("id")).intValue());
                        return r[4] - r[3];
                    })
                    .thenComparingInt(t -> ((Number) t.get("id")).intValue());

            // "Conference": one header per conference, ranked, the top two of each conference marked as
            // playoff seeds. "Division": one header per division. The conference group comes first: the
            // team page shows the rows of the team's conference from the first group.
            List<Object> divisionRows = new ArrayList<>();
            for (Object d : divisions) {
                Map<String, Object> division = (Map<String, Object>) d;
                Object did = division.get("id");
                divisionRows.add(header(division.get("n"), division.get("cid"), did));
                List<Map<String, Object>> members = new ArrayList<>();
                for (Map<String, Object> team : teams) {
                    if (did.equals(team.get("did"))) members.add(team);
                }
                members.sort(byRecord);
                for (Map<String, Object> team : members) {
                    divisionRows.add(row(team, null, table));
                }
            }
            List<Object> conferenceRows = new ArrayList<>();
            for (Object c : conferences) {
                Map<String, Object> conference = (Map<String, Object>) c;
                Object cid = conference.get("id");
                conferenceRows.add(header(conference.get("n"), cid, null));
                List<Map<String, Object>> members = new ArrayList<>();
                for (Map<String, Object> team : teams) {
                    if (cid.equals(team.get("cid"))) members.add(team);
                }
                members.sort(byRecord);
                for (int i = 0; i < members.size(); i++) {
                    conferenceRows.add(row(members.get(i), i < 2 ? (long) (i + 1) : null, table));
                }
            }
            standings.add(group("Conference", true, conferenceRows));
            standings.add(group("Division", false, divisionRows));
        }

        private static double percent(int[] r) {
            int played = r[0] + r[1] + r[2];
            return played == 0 ? 0 : (r[0] + r[2] / 2.0) / played;
        }

        private static Map<String, Object> group(String title, boolean ranks, List<Object> rows) {
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("t", title);
            group.put("hr", ranks);
            group.put("r", rows);
            return group;
        }

        private static Map<String, Object> header(Object name, Object conferenceId, Object divisionId) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("c", conferenceId);
            row.put("d", divisionId);
            row.put("rt", "h");
            row.put("v", List.of(String.valueOf(name), "W", "L", "T", "PCT", "PF", "PA"));
            return row;
        }

        private static Map<String, Object> row(Map<String, Object> team, Long rank, Map<Integer, int[]> table) {
            int[] r = table.get(((Number) team.get("id")).intValue());
            String pct = String.format(java.util.Locale.ROOT, "%.3f", percent(r));
            if (pct.startsWith("0")) pct = pct.substring(1);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("t", team.get("id"));
            row.put("c", team.get("cid"));
            row.put("d", team.get("did"));
            row.put("r", rank);
            row.put("v", List.of(String.valueOf(r[0]), String.valueOf(r[1]), String.valueOf(r[2]), pct,
                    String.valueOf(r[3]), String.valueOf(r[4])));
            return row;
        }

        @SuppressWarnings("unchecked")
        private String dateTime(Object spec) {
            if (!(spec instanceof Map)) return (String) spec;
            Map<String, Object> at = (Map<String, Object>) spec;
            Instant instant;
            if (at.containsKey("min")) {
                instant = loadedAt.truncatedTo(ChronoUnit.MINUTES).plus(((Number) at.get("min")).longValue(), ChronoUnit.MINUTES);
                // The app reads a start in the 22 o'clock hour as "time TBD": such a start moves an hour earlier.
                if (instant.atZone(zone).getHour() == 22) instant = instant.minus(1, ChronoUnit.HOURS);
                // Nor does it fall before today, so that the game stays in the current week.
                if (instant.atZone(zone).toLocalDate().isBefore(today)) instant = today.atStartOfDay(zone).toInstant();
            } else {
                LocalDate day = at.containsKey("today")
                        ? today.plusDays(((Number) at.get("today")).longValue())
                        : thursday.plusDays(((Number) at.get("d")).longValue());
                instant = day.atTime(LocalTime.parse((String) at.get("t"))).atZone(zone).toInstant();
            }
            return DATE_TIME.format(LocalDateTime.ofInstant(instant, ZoneOffset.UTC));
        }

        @SuppressWarnings("unchecked")
        private String date(Object spec) {
            if (!(spec instanceof Map)) return (String) spec;
            return DATE.format(thursday.plusDays(((Number) ((Map<String, Object>) spec).get("d")).longValue()));
        }

        /** Moshi reads every number as a Double; whole numbers become Longs so that they are written back as such. */
        @SuppressWarnings("unchecked")
        private static Object whole(Object value) {
            if (value instanceof Double) {
                double d = (Double) value;
                return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : value;
            }
            if (value instanceof Map) {
                Map<String, Object> map = new LinkedHashMap<>();
                ((Map<String, Object>) value).forEach((k, v) -> map.put(k, whole(v)));
                return map;
            }
            if (value instanceof List) {
                List<Object> list = new ArrayList<>();
                for (Object v : (List<Object>) value) list.add(whole(v));
                return list;
            }
            return value;
        }
    }
}
