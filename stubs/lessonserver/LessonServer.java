/*
 * Stand-in for the lesson server, which can't be had here: a small HTTP server on localhost that
 * answers the app's URL strings (res/values/strings.xml). Every answer is computed from the
 * request. Run alone with: java stubs/lessonserver/LessonServer.java
 */
package lessonserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class LessonServer {
    public static final int PORT = 18080;
    static final String[] BIBLES = {"Ревизирано издание 2015", "Протестантски 1940", "Цариградски 1871"};
    static final String[] DAYS = {"Събота", "Неделя", "Понеделник", "Вторник", "Сряда", "Четвъртък", "Петък", "Разказ"};
    /** Sections with a note box on each page. */
    static final int SECTIONS = 2;
    /** Silent MPEG-1 Layer III frames, 128 kbit/s at 44.1 kHz: 417 bytes each. */
    static final int FRAME_SIZE = 417, FRAMES = 2500;

    private static LessonServer running;

    /** The uids that registered. */
    public final Set<String> registeredUids = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    private LessonServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/lesson", exchange -> {
            Map<String, String> q = query(exchange);
            send(exchange, 200, "text/html; charset=UTF-8", lessonPage(Integer.parseInt(q.get("year")),
                    Integer.parseInt(q.get("quarter")), Integer.parseInt(q.get("week")), Integer.parseInt(q.get("day")),
                    Integer.parseInt(q.get("bible")), "1".equals(q.get("comment"))).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/lesson_date", exchange -> {
            Map<String, String> q = query(exchange);
            send(exchange, 200, "text/plain; charset=UTF-8", lessonDate(Integer.parseInt(q.get("year")),
                    Integer.parseInt(q.get("quarter")), Integer.parseInt(q.get("lesson"))).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/register", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", new byte[0]);
                return;
            }
            String uid = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("uid");
            if (uid == null || uid.isEmpty()) {
                send(exchange, 400, "text/plain", new byte[0]);
                return;
            }
            registeredUids.add(uid);
            send(exchange, 200, "text/plain", "REGISTERED".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/audio", exchange -> {
            Map<String, String> q = query(exchange);
            // The path the app asks for is <year>_Q<quarter>/<year>_Q<quarter>_Lesson_<week>.mp3.
            String folder = q.get("year") + "_Q" + q.get("quarter");
            if (!(folder + "/" + folder + "_Lesson_" + q.get("week") + ".mp3").equals(q.get("audio_path"))) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            send(exchange, 200, "audio/mpeg", silentMp3());
        });
        server.createContext("/story", exchange -> send(exchange, 200, "text/html; charset=UTF-8",
                page("Разказ за седмицата", "<p>Разказът за седмицата.</p>").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/video", exchange -> send(exchange, 200, "text/html; charset=UTF-8",
                page("Видео", "<p>" + exchange.getRequestURI().getPath() + "</p>").getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    /** Starts the server, or returns the one already running. */
    public static synchronized LessonServer start() throws IOException {
        if (running == null) {
            running = new LessonServer();
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Lesson server on http://localhost:" + PORT);
    }

    static String lessonPage(int year, int quarter, int week, int day, int bible, boolean comments) {
        String bibleName = bible >= 0 && bible < BIBLES.length ? BIBLES[bible] : "Библия";
        StringBuilder body = new StringBuilder("<p>Библейски превод: " + bibleName + "</p>");
        for (int section = 1; section <= SECTIONS; section++) {
            String verse = "Псалм " + week + ":" + (day * SECTIONS + section);
            body.append("<h3>Част ").append(section).append("</h3><p>Прочетете <a href='#' onclick=\"alert('<b>")
                    .append(verse).append("</b> (").append(bibleName).append(")'); return false;\">")
                    .append(verse).append("</a>.</p>");
            if (comments) {
                String num = year + "-" + quarter + "-" + week + "-" + day + "-" + section;
                body.append("<textarea id='note-").append(num).append("'></textarea><button onclick=\"saveNote('")
                        .append(num).append("')\">Запази</button>");
            }
        }
        body.append("<p><a href='http://donate.do/'>Дарение</a></p>");
        String script = "function setUserVars(notes, dark) {"
                + " var list = notes.split('^');"
                + " for (var i = 0; i < list.length; i++) {"
                + "  var at = list[i].indexOf(':');"
                + "  var box = at < 0 ? null : document.getElementById('note-' + list[i].substring(0, at));"
                + "  if (box) box.value = list[i].substring(at + 1);"
                + " }"
                + " document.body.style.background = dark == 'true' ? '#1E1E1E' : '';"
                + " document.body.style.color = dark == 'true' ? '#E0E0E0' : '';"
                + "}"
                + "function saveNote(num) {"
                + " Android.writeComment('" + year + "', '" + quarter + "', '" + week + "', num, document.getElementById('note-' + num).value);"
                + " Android.showToast('Бележка', 'запазена');"
                + "}";
        return page("Урок " + week + ": " + DAYS[day - 1], "<script>" + script + "</script>" + body);
    }

    /** yy,quarter,lesson,startDay,startMonth,endDay,endMonth: the Saturday-to-Friday week before the lesson's Saturday. */
    static String lessonDate(int year, int quarter, int lesson) {
        LocalDate quarterStart = LocalDate.of(2000 + year, (quarter - 1) * 3 + 1, 1);
        LocalDate saturday = quarterStart.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY)).plusWeeks(lesson - 1);
        LocalDate start = saturday.minusDays(7), end = saturday.minusDays(1);
        return year + "," + quarter + "," + lesson + "," + start.getDayOfMonth() + "," + start.getMonthValue()
                + "," + end.getDayOfMonth() + "," + end.getMonthValue();
    }

    static byte[] silentMp3() {
        byte[] mp3 = new byte[FRAME_SIZE * FRAMES];
        for (int i = 0; i < mp3.length; i += FRAME_SIZE) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x90;
        }
        return mp3;
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta http-equiv='content-type' content='text/html; charset=UTF-8' /><title>"
                + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    static Map<String, String> query(HttpExchange exchange) {
        String raw = exchange.getRequestURI().getRawQuery();
        return form(raw == null ? "" : raw);
    }

    static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        for (String pair : text.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                values.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
