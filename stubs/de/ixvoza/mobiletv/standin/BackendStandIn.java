package de.ixvoza.mobiletv.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for every server the app talks to, none of which can be had here: the app backend
 * (channels, shows, bulk content, teaser screens, config, applications, unique ids, ip location,
 * the World Cup proxy feeds, the football metadata), the API service (device limit, billing,
 * subscriber data), the identity/TAN service, the EM and Olympia feeds, Netzkino, the teaserview
 * API, the Avo player bridge page and the Deezer API that the Deezer SDK stand-in asks. It is one
 * local HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1; the app reaches it through the
 * system property mobiletv.server (ConstantsUtil.onServer swaps scheme, host and port of each URL).
 *
 * Paths are matched at their end, so a path prefix of a base URL does not matter. What it answers
 * comes from the JSON files of the data folder handed to it, read at each request; each path
 * selects from them what it asks for (404 when the data has nothing for it):
 * <pre>
 * channels.json, subchannels.json  [Channel]; GET /channels (subchannels only with include_subchannels=true;
 *                                  a "sky" group channel without shows gets its running show from shows.json)
 * shows.json                       [Show]; /channels/{ids}/shows[/startts/{ms}/endts/{ms}]: the shows of the
 *                                  asked channel ids that overlap the window, by start
 * bulkcontent.json                 [BulkContent]; POST /bulkcontent: one entry per asked contentUri, the one
 *                                  with the asked connectionSpeed if there is one
 * teaserscreens.json               [teaser screen]; /teaserscreen (items carry the teaserview's layout/group too)
 * config.json                      [Config]; /config/{key}
 * applications.json                {id: [AppInfo]}; /applications/{id}
 * location.json                    Location; /ipmeta/location
 * wm_matches.json, wm_standings.json   the feeds of /external_api/proxy/wm_matches|wm_standings
 * football/competitions.json       Competitions; /metadata/football/competitions
 * football/{comp}/{season}/        matchdays.json [MatchDay]: /matchday/detailed/{comp}/{season}[/{matchDay}],
 *                                    without a match day the first one not yet over (last kick-off + 115 min)
 *                                  stream_availability.json MatchStreamInfos, live_results.json LiveResults:
 *                                    only the asked match ids; teams.json Teams; standings.json Standings;
 *                                  prematch.json [PreMatch] by match id; order_stream.json OrderStream
 *                                    (/order_stream_link/{comp}/{season}); order_streams.json {matchId: [ContentItem]}
 *                                    (/order_stream_link/{comp}/{season}/{ids}); recap_video.json {matchId: OrderStream}
 * em.json [EMMatch] (/EURO2016.json), olympia.json [OlympiaDay] (/RIO16.json)
 * netzkino.json                    [category {id, slug, title, posts}]; /capi-2.0a/categories/{id}
 * bridge-android.html              /customer/app-android/bridge-android.html
 * stream/{path}                    the stream media at /stream/{path} (a test's stream links point there),
 *                                  e.g. a DASH manifest naming its duration
 * deezer/user.json {id,name,status} (/deezer/user/me), deezer/playlists.json [playlist] (/deezer/playlist/{id})
 * subscriptions.json {serviceId: SubscriptionDesc (+ optOutMessageEnabled, sent beside it)}, subscribers.json {msisdn: Subscriber}
 * </pre>
 * Times: a JSON string "{today+HH:MM}" (or "{today-HH:MM}", hours may pass 24) is read as that
 * offset from the start of the current day in the default time zone and written ISO-8601 with
 * offset; "{today+HH:MM|PATTERN}" writes it with that DateTimeFormatter pattern and
 * "{today+HH:MM|PATTERN|ZONE}" in that zone. So sample data always covers "now".
 *
 * Billing, device limit and sign-in are a plain stand-in: a subscription answers unpaid and a
 * purchase is refused (statuscode 303) unless markPaid was called for that subscriber; one device
 * key is kept per subscriber, so a second device gets 409; the TAN flow sends a fresh random TAN
 * (read it with tanFor), a wrong TAN is refused, and the right one (and later identify calls of
 * that device) answer X-Encrypted-Msisdn/X-Secret for the msisdn the flow was given.
 *
 * Start: java -cp CLASSPATH de.ixvoza.mobiletv.standin.BackendStandIn DATA_FOLDER [PORT]
 */
public final class BackendStandIn {

    private static final ObjectMapper json = new ObjectMapper();
    private static final Pattern relativeTime = Pattern.compile("\\{today([+-])(\\d+):(\\d\\d)(?:\\|([^|}]+))?(?:\\|([^|}]+))?\\}");

    private final HttpServer server;
    private volatile File dataDir;
    private final SecureRandom random = new SecureRandom();

    private final Set<String> paid = new HashSet<String>();
    private final Map<String, String> devices = new HashMap<String, String>();
    private final Map<String, String[]> pendingTans = new HashMap<String, String[]>();
    private final Map<String, String> lastTans = new HashMap<String, String>();
    private final Map<String, String> identified = new HashMap<String, String>();
    private final Map<String, String> secrets = new HashMap<String, String>();
    private final Map<String, String> plainMsisdns = new HashMap<String, String>();

    public BackendStandIn(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        }));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn standIn = new BackendStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("-Dmobiletv.server=" + standIn.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setDataDir(File dataDir) {
        this.dataDir = dataDir;
    }

    public File getDataDir() {
        return dataDir;
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets paid marks, registered devices, TANs and identities. */
    public synchronized void reset() {
        paid.clear();
        devices.clear();
        pendingTans.clear();
        lastTans.clear();
        identified.clear();
        secrets.clear();
        plainMsisdns.clear();
    }

    /** A test's own call: from now on the subscriber (plain or encrypted msisdn) has paid for the service. */
    public synchronized void markPaid(String msisdn, int serviceId) {
        plainMsisdns.put(encrypt(msisdn), msisdn);
        paid.add(serviceId + "/" + plain(msisdn));
    }

    /** The last TAN sent to the msisdn, or null. */
    public synchronized String tanFor(String msisdn) {
        return lastTans.get(msisdn);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery(), false);
            String subscriber = exchange.getRequestHeaders().getFirst("X-Subscriber-Id");
            byte[] body = read(exchange.getRequestBody());
            synchronized (this) {
                answer(exchange, path, query, subscriber == null ? "" : plain(subscriber), body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status(exchange, 500);
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange ex, String path, Map<String, String> q, String subscriber, byte[] body) throws IOException {
        Matcher m;
        // app backend
        if (at(path, "/channels") != null) {
            ArrayNode channels = array(load("channels.json"));
            if ("true".equals(q.get("include_subchannels"))) {
                channels.addAll(array(load("subchannels.json")));
            }
            for (JsonNode channel : channels) {
                // the conference channel (group "sky") comes with its running show, which the live screens read
                if (!channel.has("shows") && channel.path("channelGroups").toString().contains("\"sky\"")) {
                    long now = System.currentTimeMillis();
                    ((ObjectNode) channel).set("shows", shows(Collections.singletonList(channel.path("id").asInt()), now, now + 1));
                }
            }
            send(ex, 200, channels);
        } else if ((m = at(path, "/channels/([^/]+)/shows")) != null) {
            send(ex, 200, shows(ids(m.group(1)), null, null));
        } else if ((m = at(path, "/channels/([^/]+)/shows/startts/(-?\\d+)/endts/(-?\\d+)")) != null) {
            send(ex, 200, shows(ids(m.group(1)), Long.valueOf(m.group(2)), Long.valueOf(m.group(3))));
        } else if (at(path, "/bulkcontent") != null) {
            send(ex, 200, bulkContent(params(new String(body, "UTF-8"), true)));
        } else if (at(path, "/teaserscreen") != null) {
            send(ex, 200, load("teaserscreens.json"));
        } else if ((m = at(path, "/config/([^/]+)")) != null) {
            send(ex, 200, find(load("config.json"), "key", m.group(1)));
        } else if ((m = at(path, "/applications/([^/]+)")) != null) {
            send(ex, 200, field(load("applications.json"), m.group(1)));
        } else if (at(path, "/uniqueid/[^/]+") != null) {
            status(ex, 204);
        } else if (at(path, "/ipmeta/location") != null) {
            send(ex, 200, load("location.json"));
        } else if ((m = at(path, "/external_api/proxy/(wm_matches|wm_standings)")) != null) {
            send(ex, 200, load(m.group(1) + ".json"));
        // football metadata
        } else if (at(path, "/metadata/football/competitions") != null) {
            send(ex, 200, load("football/competitions.json"));
        } else if ((m = at(path, "/metadata/football/matchday/detailed/(-?\\d+)/(-?\\d+)(?:/(-?\\d+))?")) != null) {
            send(ex, 200, matchDay(load(football(m) + "matchdays.json"), m.group(3)));
        } else if ((m = at(path, "/metadata/football/stream_availability/(-?\\d+)/(-?\\d+)/([^/]+)")) != null) {
            JsonNode infos = load(football(m) + "stream_availability.json");
            if (infos != null) {
                ((ObjectNode) infos).set("matchStreamInfos", select(infos.path("matchStreamInfos"), "matchId", ids(m.group(3))));
            }
            send(ex, 200, infos);
        } else if ((m = at(path, "/metadata/football/live_results/(-?\\d+)/(-?\\d+)/([^/]+)")) != null) {
            JsonNode results = load(football(m) + "live_results.json");
            if (results != null) {
                ((ObjectNode) results.path("soccerDocument")).set("matchData", select(results.path("soccerDocument").path("matchData"), "result/gameId", ids(m.group(3))));
            }
            send(ex, 200, results);
        } else if ((m = at(path, "/metadata/football/teams/(-?\\d+)/(-?\\d+)")) != null) {
            send(ex, 200, load(football(m) + "teams.json"));
        } else if ((m = at(path, "/metadata/football/standings/(-?\\d+)/(-?\\d+)")) != null) {
            send(ex, 200, load(football(m) + "standings.json"));
        } else if ((m = at(path, "/metadata/football/prematch/(-?\\d+)/(-?\\d+)/(-?\\d+)")) != null) {
            send(ex, 200, find(load(football(m) + "prematch.json"), "match/matchId", m.group(3)));
        } else if ((m = at(path, "/metadata/football/order_stream_link/(-?\\d+)/(-?\\d+)")) != null) {
            send(ex, 200, load(football(m) + "order_stream.json"));
        } else if ((m = at(path, "/metadata/football/order_stream_link/(-?\\d+)/(-?\\d+)/([^/]+)")) != null) {
            JsonNode links = load(football(m) + "order_streams.json");
            ObjectNode streams = null;
            if (links != null) {
                streams = json.createObjectNode();
                ArrayNode items = streams.putArray("contentItems");
                for (Integer id : ids(m.group(3))) {
                    items.addAll(array(links.get(String.valueOf(id))));
                }
            }
            send(ex, 200, streams);
        } else if ((m = at(path, "/metadata/football/recap_video/(-?\\d+)/(-?\\d+)/(-?\\d+)")) != null) {
            send(ex, 200, field(load(football(m) + "recap_video.json"), m.group(3)));
        // feeds with their own hosts
        } else if (at(path, "/EURO2016\\.json") != null) {
            send(ex, 200, load("em.json"));
        } else if (at(path, "/RIO16\\.json") != null) {
            send(ex, 200, load("olympia.json"));
        } else if ((m = at(path, "/capi-2\\.0a/categories/([^/]+)")) != null) {
            send(ex, 200, find(load("netzkino.json"), "id", m.group(1)));
        } else if (at(path, "/customer/app-android/bridge-android\\.html") != null) {
            File page = new File(dataDir, "bridge-android.html");
            sendBytes(ex, page.isFile() ? 200 : 404, "text/html; charset=utf-8", page.isFile() ? Files.readAllBytes(page.toPath()) : null);
        } else if ((m = at(path, "/stream/(.+)")) != null) {
            File media = new File(dataDir, "stream/" + m.group(1));
            sendBytes(ex, media.isFile() ? 200 : 404, "application/dash+xml", media.isFile() && !"HEAD".equals(ex.getRequestMethod()) ? Files.readAllBytes(media.toPath()) : null);
        } else if (at(path, "/deezer/user/me") != null) {
            send(ex, 200, load("deezer/user.json"));
        } else if ((m = at(path, "/deezer/playlist/([^/]+)")) != null) {
            send(ex, 200, find(load("deezer/playlists.json"), "id", m.group(1)));
        // API service: device limit
        } else if ((m = at(path, "/api/streamingclientmanager/register/force/([^/]+)")) != null) {
            devices.put(subscriber, m.group(1));
            status(ex, 200);
        } else if ((m = at(path, "/api/streamingclientmanager/register/([^/]+)")) != null) {
            String registered = devices.get(subscriber);
            if (registered == null || registered.equals(m.group(1))) {
                devices.put(subscriber, m.group(1));
                status(ex, 200);
            } else {
                status(ex, 409);
            }
        } else if ((m = at(path, "/api/streamingclientmanager/unregister/([^/]+)")) != null) {
            status(ex, m.group(1).equals(devices.get(subscriber)) && devices.remove(subscriber) != null ? 200 : 404);
        } else if ((m = at(path, "/api/streamingclientmanager/status/([^/]+)")) != null) {
            String registered = devices.get(subscriber);
            send(ex, 200, json.createObjectNode().put("status", registered == null ? "UNKNOWN" : registered.equals(m.group(1)) ? "ACTIVE" : "INACTIVE"));
        // API service: billing and subscriber data
        } else if (at(path, "/api/subscriptions/stop") != null) {
            Map<String, String> form = params(new String(body, "UTF-8"), true);
            boolean cancelled = paid.remove(form.get("serviceId") + "/" + plain(form.get("subscriberId")));
            // a cancelled subscription runs to the end of its month (yyyyMMddHHmmss, as the app stores it)
            send(ex, 200, billing(0, false).put("status", cancelled ? "CANCELLED" : "NOT_SUBSCRIBED")
                    .put("expirationTime", cancelled ? LocalDate.now().plusMonths(1).withDayOfMonth(1).atStartOfDay().minusSeconds(1).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) : null));
        } else if ((m = at(path, "/api/subscriptions/([^/]+)/([^/]+)")) != null) {
            ObjectNode check = billing(0, paid.contains(m.group(1) + "/" + plain(m.group(2))));
            JsonNode description = field(load("subscriptions.json"), m.group(1));
            if (description != null) {
                // a service's "optOutMessageEnabled" goes on the check answer itself, not in its description
                JsonNode optOut = ((ObjectNode) description).remove("optOutMessageEnabled");
                if (optOut != null) {
                    check.set("optOutMessageEnabled", optOut);
                }
                check.set("description", description);
            }
            send(ex, 200, check);
        } else if (at(path, "/api/subscriptions") != null) {
            Map<String, String> form = params(new String(body, "UTF-8"), true);
            boolean isPaid = paid.contains(form.get("serviceId") + "/" + plain(form.get("subscriberId")));
            ObjectNode purchase = billing(isPaid ? 0 : 303, isPaid);
            if (isPaid) {
                purchase.put("purchaseid", hex(bytes(8)));
            }
            send(ex, 200, purchase);
        } else if ((m = at(path, "/api/subscribers/([^/]+)")) != null) {
            send(ex, 200, field(load("subscribers.json"), plain(m.group(1))));
        // identity / TAN
        } else if ((m = at(path, "/api/identity/sms/send/([^/]+)")) != null) {
            String msisdn = q.get("msisdn");
            String tan = String.format("%06d", random.nextInt(1000000));
            pendingTans.put(m.group(1), new String[]{msisdn, tan});
            lastTans.put(msisdn, tan);
            status(ex, 200);
        } else if ((m = at(path, "/api/identity/sms/activate/([^/]+)")) != null) {
            String[] pending = pendingTans.get(m.group(1));
            if (pending != null && pending[1].equals(q.get("tan"))) {
                pendingTans.remove(m.group(1));
                identified.put(m.group(1), pending[0]);
                identity(ex, pending[0]);
            } else {
                status(ex, 403);
            }
        } else if ((m = at(path, "/api/identity/identify/([^/]+)")) != null) {
            String msisdn = identified.get(m.group(1));
            if (msisdn != null) {
                identity(ex, msisdn);
            } else {
                status(ex, 404);
            }
        } else {
            status(ex, 404);
        }
    }

    private void identity(HttpExchange ex, String msisdn) throws IOException {
        String encrypted = encrypt(msisdn);
        plainMsisdns.put(encrypted, msisdn);
        if (!secrets.containsKey(msisdn)) {
            secrets.put(msisdn, hex(bytes(16)));
        }
        ex.getResponseHeaders().add("X-Encrypted-Msisdn", encrypted);
        ex.getResponseHeaders().add("X-Secret", secrets.get(msisdn));
        status(ex, 200);
    }

    private ObjectNode billing(int statusCode, boolean subscription) {
        ObjectNode answer = json.createObjectNode();
        answer.put("statuscode", statusCode);
        answer.put("statustext", statusCode == 0 ? "OK" : "refused");
        answer.put("subscription", subscription);
        answer.put("timestamp", OffsetDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX")));
        return answer;
    }

    private ArrayNode shows(List<Integer> channelIds, Long from, Long to) throws IOException {
        List<JsonNode> shows = new ArrayList<JsonNode>();
        for (JsonNode show : array(load("shows.json"))) {
            if (channelIds.contains(show.path("channelId").asInt())
                    && (from == null || (millis(show.path("end")) > from && millis(show.path("start")) < to))) {
                shows.add(show);
            }
        }
        Collections.sort(shows, (a, b) -> Long.compare(millis(a.path("start")), millis(b.path("start"))));
        return json.createArrayNode().addAll(shows);
    }

    private ArrayNode bulkContent(Map<String, String> form) throws IOException {
        ArrayNode contents = array(load("bulkcontent.json"));
        ArrayNode answer = json.createArrayNode();
        for (String uri : String.valueOf(form.get("contentUri")).split(",")) {
            JsonNode chosen = null;
            for (JsonNode content : contents) {
                if (uri.equals(content.path("contentUri").asText())
                        && (chosen == null || content.path("connectionSpeed").asText().equals(form.get("connectionSpeed")))) {
                    chosen = content;
                }
            }
            if (chosen != null) {
                answer.add(chosen);
            }
        }
        return answer;
    }

    /** The asked match day, or the first one whose last match (kick-off + 115 min) is not over. */
    private JsonNode matchDay(JsonNode matchDays, String asked) {
        if (matchDays == null) {
            return null;
        }
        List<JsonNode> days = new ArrayList<JsonNode>();
        for (JsonNode day : matchDays) {
            days.add(day);
        }
        Collections.sort(days, (a, b) -> Integer.compare(a.path("soccerDocument").path("matchDay").asInt(), b.path("soccerDocument").path("matchDay").asInt()));
        LocalDateTime now = LocalDateTime.now();
        for (JsonNode day : days) {
            if (asked != null ? asked.equals(day.path("soccerDocument").path("matchDay").asText()) : !over(day, now)) {
                return day;
            }
        }
        return asked == null && !days.isEmpty() ? days.get(days.size() - 1) : null;
    }

    private static boolean over(JsonNode day, LocalDateTime now) {
        for (JsonNode match : day.path("soccerDocument").path("matchData")) {
            String kickOff = match.path("matchInfo").path("localDate").asText();
            if (!kickOff.isEmpty() && LocalDateTime.parse(kickOff.replace(' ', 'T')).plusMinutes(115).isAfter(now)) {
                return false;
            }
        }
        return true;
    }

    private static String football(Matcher m) {
        return "football/" + m.group(1) + "/" + m.group(2) + "/";
    }

    /** The elements whose value at path (a/b) is one of ids. */
    private static ArrayNode select(JsonNode list, String path, List<Integer> ids) {
        ArrayNode selected = json.createArrayNode();
        for (JsonNode item : list) {
            if (ids.contains(value(item, path).asInt())) {
                selected.add(item);
            }
        }
        return selected;
    }

    /** The first element whose value at path (a/b) is text, or null. */
    private static JsonNode find(JsonNode list, String path, String text) {
        for (JsonNode item : array(list)) {
            if (value(item, path).asText().equals(text)) {
                return item;
            }
        }
        return null;
    }

    private static JsonNode value(JsonNode node, String path) {
        for (String name : path.split("/")) {
            node = node.path(name);
        }
        return node;
    }

    private static JsonNode field(JsonNode node, String name) {
        return node == null ? null : node.get(name);
    }

    private static ArrayNode array(JsonNode node) {
        return node instanceof ArrayNode ? ((ArrayNode) node).deepCopy() : json.createArrayNode();
    }

    private static List<Integer> ids(String commaList) {
        List<Integer> ids = new ArrayList<Integer>();
        for (String id : commaList.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Integer.valueOf(id.trim()));
            }
        }
        return ids;
    }

    private static long millis(JsonNode isoTime) {
        return OffsetDateTime.parse(isoTime.asText()).toInstant().toEpochMilli();
    }

    /** Reads a file of the data folder, with its relative times made absolute; null when missing. */
    private JsonNode load(String name) throws IOException {
        File file = new File(dataDir, name);
        return file.isFile() ? absoluteTimes(json.readTree(file)) : null;
    }

    private static JsonNode absoluteTimes(JsonNode node) {
        if (node.isTextual()) {
            Matcher m = relativeTime.matcher(node.asText());
            if (m.matches()) {
                ZonedDateTime time = LocalDate.now().atStartOfDay(ZoneId.systemDefault())
                        .plusMinutes(("-".equals(m.group(1)) ? -1 : 1) * (Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))));
                if (m.group(5) != null) {
                    time = time.withZoneSameInstant(ZoneId.of(m.group(5)));
                }
                return new TextNode(time.format(DateTimeFormatter.ofPattern(m.group(4) != null ? m.group(4) : "yyyy-MM-dd'T'HH:mm:ssXXX")));
            }
        } else if (node.isArray()) {
            ArrayNode array = (ArrayNode) node;
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absoluteTimes(array.get(i)));
            }
        } else if (node.isObject()) {
            ObjectNode object = (ObjectNode) node;
            List<String> names = new ArrayList<String>();
            for (Iterator<String> it = object.fieldNames(); it.hasNext(); ) {
                names.add(it.next());
            }
            for (String name : names) {
                object.set(name, absoluteTimes(object.get(name)));
            }
        }
        return node;
    }

    /** Matches the end of the path, so any prefix of a base URL is allowed. */
    private static Matcher at(String path, String tail) {
        Matcher m = Pattern.compile("^(?:/.*)?" + tail + "/?$").matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, String> params(String encoded, boolean form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    // in a query a '+' stays a plus (msisdn=+49...), in a form it is a space
                    String value = form ? pair.substring(eq + 1) : pair.substring(eq + 1).replace("+", "%2B");
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
        }
        return params;
    }

    private String plain(String msisdn) {
        return plainMsisdns.containsKey(msisdn) ? plainMsisdns.get(msisdn) : msisdn;
    }

    private static String encrypt(String msisdn) {
        try {
            return "enc-" + hex(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(msisdn.getBytes("UTF-8")), 12));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] bytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** A JSON body; a null body with status 200 means the data has nothing for the path: 404. */
    private static void send(HttpExchange ex, int status, JsonNode body) throws IOException {
        if (body == null && status == 200) {
            status = 404;
        }
        sendBytes(ex, status, "application/json; charset=utf-8", body == null ? null : json.writeValueAsBytes(body));
    }

    private static void status(HttpExchange ex, int status) throws IOException {
        sendBytes(ex, status, null, null);
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
