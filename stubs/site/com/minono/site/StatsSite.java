/*
 * Stand-in for the clan stats web site, which can't be reached from here: a small HTTPS server on
 * localhost that renders, from a data file, the pages that CorManager reads (the root page with its
 * token, the search, each clan's page and the three ladders), filtering and sorting for real. The
 * file is read again for every request, so the pages follow it. The badge and league images that
 * the pages name are served as the plain placeholders badge.png and league.png of stubs/site.
 *
 * Run it on its own, from the repository root, with: java stubs/site/com/minono/site/StatsSite.java PORT DATAFILE
 * It makes its own certificate with keytool and writes target/site/trust.p12 (password "changeit")
 * for clients to trust. Tests start it in their JVM with start() and trust clientContext().
 */
package com.minono.site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StatsSite {

    public static final String PASSWORD = "changeit";

    /** Where the placeholder images are, from the repository root that Maven and the README's command run in. */
    static final Path IMAGES = Paths.get("stubs", "site");

    /** One clan of the data file, with the members and history lines that follow it. */
    static class Clan {
        String tag, name, country, type, warFrequency, worldProgress, countryProgress;
        int level, trophies, warWins, warLosses, warTies, streak, bestStreak;
        final List<String[]> members = new ArrayList<>();
        final List<String[]> history = new ArrayList<>();

        String id() {
            return tag.replace("#", "");
        }
    }

    private final Path data;
    private final HttpsServer server;
    private final SSLContext clientContext;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private StatsSite(int port, Path data, Path keyDir) throws Exception {
        this.data = data;
        Files.createDirectories(keyDir);
        Path keyFile = keyDir.resolve("site.p12");
        Files.deleteIfExists(keyFile);
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "site", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=localhost", "-ext", "san=dns:localhost", "-storetype", "PKCS12",
                "-keystore", keyFile.toString(), "-storepass", PASSWORD).inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool could not make the site's certificate");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (var in = Files.newInputStream(keyFile)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("site", keys.getCertificate("site"));
        try (var out = Files.newOutputStream(keyDir.resolve("trust.p12"))) {
            trust.store(out, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext serverContext = SSLContext.getInstance("TLS", "SunJSSE");
        serverContext.init(kmf.getKeyManagers(), null, null);
        clientContext = SSLContext.getInstance("TLS", "SunJSSE");
        clientContext.init(null, tmf.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts the site on the port (0 for any free one), reading the data file at each request. */
    public static StatsSite start(int port, Path data, Path keyDir) throws Exception {
        StatsSite site = new StatsSite(port, data, keyDir);
        site.server.start();
        return site;
    }

    /** The site root, as CorManager's "minono.root" setting takes it. */
    public String root() {
        return "https://localhost:" + server.getAddress().getPort() + "/";
    }

    /** A TLS context that trusts this site's certificate. */
    public SSLContext clientContext() {
        return clientContext;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: StatsSite PORT DATAFILE");
            System.exit(2);
        }
        Path keyDir = Paths.get("target", "site");
        StatsSite site = start(Integer.parseInt(args[0]), Paths.get(args[1]), keyDir);
        System.out.println("Site at " + site.root() + " from " + args[1]);
        System.out.println("Trust store: " + keyDir.resolve("trust.p12").toAbsolutePath() + " (password " + PASSWORD + ")");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String page;
        try {
            List<Clan> clans = read(data);
            String image = imageFile(clans, path);
            if (image != null) {
                send(exchange, 200, "image/png", Files.readAllBytes(IMAGES.resolve(image)));
                return;
            }
            if (path.equals("/")) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                page = "<form method=\"post\" action=\"" + root() + "advancedSearch/\"><input type=\"hidden\" name=\"_token\" value=\""
                        + token + "\"><input name=\"clan_name\"></form>";
            } else if (path.equals("/advancedSearch/") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!tokens.contains(form.get("_token"))) {
                    status = 419;
                    page = "Page expired";
                } else {
                    page = search(clans, form);
                }
            } else if (path.equals("/ladder/clans/global")) {
                page = ladder(clans, c -> c.trophies);
            } else if (path.equals("/ladder/warWins/global")) {
                page = ladder(clans, c -> c.warWins);
            } else if (path.equals("/ladder/winStreak/global")) {
                page = ladder(clans, c -> c.streak);
            } else {
                page = null;
                for (Clan clan : clans) {
                    if (path.equals("/clan/" + clan.id())) {
                        page = clanPage(clans, clan);
                    }
                }
                if (page == null) {
                    status = 404;
                    page = "Not found";
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            page = "Bad data file: " + e;
        }
        send(exchange, status, "text/html; charset=UTF-8",
                ("<!DOCTYPE html><html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Lines "clan|tag|name|level|country|type|war frequency|trophies|war wins|losses|ties|current
     * streak|best streak|world rank progress|country rank progress", each followed by its lines
     * "member|name|role|level|league|trophies|donated|received" and "history|date|members|trophies|
     * win streak". A progress is "+n", "-n", "0", or empty when the site shows none.
     */
    static List<Clan> read(Path file) throws IOException {
        List<Clan> clans = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f[0].equals("clan")) {
                Clan c = new Clan();
                c.tag = f[1];
                c.name = f[2];
                c.level = Integer.parseInt(f[3]);
                c.country = f[4];
                c.type = f[5];
                c.warFrequency = f[6];
                c.trophies = Integer.parseInt(f[7]);
                c.warWins = Integer.parseInt(f[8]);
                c.warLosses = Integer.parseInt(f[9]);
                c.warTies = Integer.parseInt(f[10]);
                c.streak = Integer.parseInt(f[11]);
                c.bestStreak = Integer.parseInt(f[12]);
                c.worldProgress = f[13];
                c.countryProgress = f[14];
                clans.add(c);
            } else if (f[0].equals("member")) {
                clans.get(clans.size() - 1).members.add(f);
            } else if (f[0].equals("history")) {
                clans.get(clans.size() - 1).history.add(f);
            } else {
                throw new IllegalArgumentException("unknown line: " + line);
            }
        }
        return clans;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    /** The clans in the order of a figure, highest first; equal figures keep the file's order. */
    private static List<Clan> sorted(List<Clan> clans, ToIntFunction<Clan> figure) {
        List<Clan> order = new ArrayList<>(clans);
        order.sort(Comparator.comparingInt(figure).reversed());
        return order;
    }

    /** 1-based place of a clan in an order, counting only clans that pass the filter before it. */
    private static int rank(List<Clan> order, Clan clan, boolean sameCountry) {
        int rank = 0;
        for (Clan c : order) {
            if (!sameCountry || c.country.equals(clan.country)) {
                rank++;
            }
            if (c == clan) {
                break;
            }
        }
        return rank;
    }

    private String search(List<Clan> clans, Map<String, String> form) {
        String name = form.getOrDefault("clan_name", "").toLowerCase(Locale.ROOT);
        int minLevel = number(form.get("min_clan_level"), 0);
        int minPlayers = number(form.get("min_players"), 0);
        int maxPlayers = number(form.get("max_players"), Integer.MAX_VALUE);
        List<Clan> byTrophies = sorted(clans, c -> c.trophies);
        StringBuilder rows = new StringBuilder();
        int position = 0;
        for (Clan c : byTrophies) {
            if (c.name.toLowerCase(Locale.ROOT).contains(name) && c.level >= minLevel
                    && c.members.size() >= minPlayers && c.members.size() <= maxPlayers) {
                rows.append(row(++position, badge(c), nameCell(c), esc(c.country), esc(c.tag), c.level,
                        rank(byTrophies, c, false), c.trophies));
            }
        }
        return table("resultList", rows);
    }

    private String ladder(List<Clan> clans, ToIntFunction<Clan> figure) {
        List<Clan> order = sorted(clans, figure);
        StringBuilder rows = new StringBuilder();
        int position = 0;
        for (Clan c : order) {
            rows.append(row(++position, badge(c), nameCell(c), rank(order, c, false), rank(order, c, true),
                    esc(c.country), esc(c.tag), c.level, figure.applyAsInt(c)));
        }
        return table("resultList", rows);
    }

    private String clanPage(List<Clan> clans, Clan c) {
        List<Clan> byTrophies = sorted(clans, x -> x.trophies);
        int levels = 0;
        int donated = 0;
        for (String[] m : c.members) {
            levels += Integer.parseInt(m[3]);
            donated += Integer.parseInt(m[6]);
        }
        int size = Math.max(1, c.members.size());
        int wars = Math.max(1, c.warWins + c.warLosses + c.warTies);
        StringBuilder page = new StringBuilder();
        // The page's own scripts come first: the charts are in the 16th to 18th script elements.
        for (int i = 1; i <= 15; i++) {
            page.append("<script src=\"").append(root()).append("js/").append(i).append(".js\"></script>");
        }
        page.append("<img alt=\"badge\" src=\"").append(badgeUrl(c)).append("\">")
                .append("<h1 class=\"highlight-orange-strong margin-top-20\">").append(esc(c.name)).append("</h1>")
                .append(span("highlight-black blue-indicator", esc(c.tag)))
                .append(span("overlay-lvl-content highlight-black", "Clan Level " + c.level))
                .append(span("small blue-indicator", String.valueOf(levels / size)))
                .append("<span class=\"flag\" title=\"").append(esc(c.country)).append("\"></span>")
                .append(span("highlight-black orange-indicator", esc(c.type)))
                .append(span("highlight-black orange-indicator", esc(c.warFrequency)))
                .append(span("highlight-black green-indicator", String.valueOf(c.members.size())))
                .append(span("highlight-black green-indicator", String.valueOf(donated / size)))
                .append("<p class=\"text-center highlight-orange-strong margin-top-20\">").append(c.trophies).append("</p>")
                .append(span("highlight-orange-strong", withProgress(rank(byTrophies, c, false), c.worldProgress)))
                .append(span("highlight-orange-strong", withProgress(rank(byTrophies, c, true), c.countryProgress)))
                .append(span("highlight-orange-strong violet-indicator", String.valueOf(c.streak)))
                .append(span("highlight-orange-strong violet-indicator", String.valueOf(c.bestStreak)))
                .append("<p class=\"text-center text-supercell white-indicator margin-top-50\">")
                .append(String.format(Locale.ROOT, "%.1f%%", 100.0 * c.warWins / wars)).append("</p>")
                .append("<p class=\"text-center text-supercell green-indicator\">Wins ").append(c.warWins).append("</p>")
                .append("<p class=\"text-center text-supercell red-indicator\">Losses ").append(c.warLosses).append("</p>")
                .append("<p class=\"text-center text-supercell gray-indicator\">Ties ").append(c.warTies).append("</p>");
        List<String[]> byMemberTrophies = new ArrayList<>(c.members);
        byMemberTrophies.sort(Comparator.comparingInt((String[] m) -> Integer.parseInt(m[5])).reversed());
        StringBuilder rows = new StringBuilder();
        int position = 0;
        for (String[] m : c.members) {
            int received = Integer.parseInt(m[7]);
            float ratio = received == 0 ? Integer.parseInt(m[6]) : Integer.parseInt(m[6]) / (float) received;
            rows.append(row(++position, esc(m[1]), esc(m[2]), m[3],
                    "<img src=\"" + root() + leaguePath(m[4]) + "\">" + esc(m[4]),
                    m[5], byMemberTrophies.indexOf(m) + 1, String.format(Locale.ROOT, "%.2f", ratio), m[6], received));
        }
        page.append(table("membersList", rows))
                .append(chart("members", c, "members", 2))
                .append(chart("trophies", c, "points", 3))
                .append(chart("win-streak", c, "points", 4));
        return page.toString();
    }

    private static String chart(String element, Clan c, String key, int column) {
        StringBuilder points = new StringBuilder();
        for (String[] h : c.history) {
            points.append(points.length() == 0 ? "" : ",").append("{\"date\":\"").append(h[1]).append("\",\"")
                    .append(key).append("\":").append(Integer.parseInt(h[column])).append("}");
        }
        return "<script>new Morris.Line({\"element\":\"" + element + "\",\"data\":[" + points + "],\"xkey\":\"date\",\"ykeys\":[\""
                + key + "\"]});</script>";
    }

    /** "5th (+12)", or "5th" when the data file gives no progress. */
    private static String withProgress(int rank, String progress) {
        int tens = rank % 100;
        String suffix = tens >= 11 && tens <= 13 ? "th" : new String[] {"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"}[rank % 10];
        return rank + suffix + (progress.isEmpty() ? "" : " (" + progress + ")");
    }

    private String badgeUrl(Clan c) {
        return root() + badgePath(c);
    }

    private static String badgePath(Clan c) {
        return "badges/" + c.id() + ".png";
    }

    private static String leaguePath(String league) {
        return "leagues/" + league.toLowerCase(Locale.ROOT).replace(' ', '-') + ".png";
    }

    /** The placeholder for a badge or league image that the pages name, or null for any other path. */
    private static String imageFile(List<Clan> clans, String path) {
        for (Clan c : clans) {
            if (path.equals("/" + badgePath(c))) {
                return "badge.png";
            }
            for (String[] m : c.members) {
                if (path.equals("/" + leaguePath(m[4]))) {
                    return "league.png";
                }
            }
        }
        return null;
    }

    private String badge(Clan c) {
        return "<img orig=\"" + badgeUrl(c) + "\">";
    }

    private String nameCell(Clan c) {
        return "<td data-href=\"" + root() + "clan/" + c.id() + "\">" + esc(c.name) + "</td>";
    }

    /** A table row; a cell that is already a td element goes in as it is. */
    private static String row(Object... cells) {
        StringBuilder row = new StringBuilder("<tr>");
        for (Object cell : cells) {
            String text = String.valueOf(cell);
            row.append(text.startsWith("<td") ? text : "<td>" + text + "</td>");
        }
        return row.append("</tr>").toString();
    }

    private static String table(String id, StringBuilder rows) {
        return "<table id=\"" + id + "\"><tbody>" + rows + "</tbody></table>";
    }

    private static String span(String classes, String text) {
        return "<span class=\"" + classes + "\">" + text + "</span>";
    }

    private static int number(String value, int otherwise) {
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
