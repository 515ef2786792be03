/*
 * Stand-in for the CRM server (API version 8) that the app's CRM contact source and CRM call history
 * talk to; the real server cannot be had. It runs on this machine (127.0.0.1, a free port) and is
 * reached through the setting GlobalSettings/Contacts/ContactSourceData/AGEPHONE_CRM/Domain = baseUrl();
 * the app appends "api/". It holds accounts, an address book with groups and a call history per
 * account, and serves: POST login, DELETE logout, GET contacts, contacts/{id}, contacts/phone/{number},
 * groups, groups/{id}, groups/{id}/contacts, GET/POST/DELETE call_history, DELETE call_history/{id}.
 * Every request but login needs the header X-Ageet-Access-Token of a live session (else 401). JSON keys
 * are snake_case, dates ISO 8601.
 */
package stubs.servers.crm;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class CrmServer implements AutoCloseable {
    private static final int DEFAULT_PER_PAGE = 20;
    private static final long SESSION_LIFETIME_SECONDS = 24 * 60 * 60;

    private final HttpServer server;
    private final Gson gson = new Gson();

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<Integer, JsonObject> contacts = new LinkedHashMap<>();
    private final Map<Integer, String> contactTypes = new HashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final List<Entry> callHistory = new ArrayList<>();
    private int nextId = 1;

    private static final class Group {
        final int id;
        final String name;
        final List<Integer> contactIds = new ArrayList<>();

        Group(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final class Entry {
        final String account;
        final JsonObject json;

        Entry(String account, JsonObject json) {
            this.account = account;
            this.json = json;
        }
    }

    public CrmServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /**
     * The domain to store in the app's settings, e.g. http://127.0.0.1:40123/
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // region Data
    public synchronized void addAccount(String tenantIdentifier, String username, String password) {
        passwords.put(accountKey(tenantIdentifier, username), password);
    }

    /**
     * contactType is "personal" or "company"; phone numbers may be empty. Returns the new id.
     */
    public synchronized int addContact(String contactType, String firstName, String lastName, String organization,
                                       String phone, String mobile, String extension) {
        int id = nextId++;
        JsonObject contact = new JsonObject();
        contact.addProperty("id", id);
        contact.addProperty("first_name", firstName);
        contact.addProperty("last_name", lastName);
        contact.addProperty("organization", organization);
        contact.addProperty("phone", phone);
        contact.addProperty("mobile", mobile);
        contact.addProperty("extension", extension);
        contact.addProperty("updated_at", formatDate(Instant.now()));
        contacts.put(id, contact);
        contactTypes.put(id, contactType);
        return id;
    }

    public synchronized int addGroup(String name) {
        int id = nextId++;
        groups.put(id, new Group(id, name));
        return id;
    }

    public synchronized void addContactToGroup(int contactId, int groupId) {
        Group group = groups.get(groupId);
        group.contactIds.add(contactId);
        JsonObject groupJson = new JsonObject();
        groupJson.addProperty("id", group.id);
        groupJson.addProperty("name", group.name);
        contacts.get(contactId).add("group", groupJson);
    }

    /**
     * The stored call history of one account, oldest first, as JSON text per entry.
     */
    public synchronized List<String> callHistoryOf(String tenantIdentifier, String username) {
        List<String> result = new ArrayList<>();
        for (Entry entry : callHistory) {
            if (entry.account.equals(accountKey(tenantIdentifier, username))) {
                result.add(gson.toJson(entry.json));
            }
        }
        return result;
    }
    // endregion Data

    private static String accountKey(String tenantIdentifier, String username) {
        return tenantIdentifier + "/" + username;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            String[] segments = path.isEmpty() ? new String[0] : path.split("/");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();

            if (method.equals("POST") && path.equals("login")) {
                login(exchange);
                return;
            }

            String account;
            synchronized (this) {
                account = sessions.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Ageet-Access-Token")));
            }
            if (account == null) {
                sendError(exchange, 401, "invalid or missing access token");
                return;
            }

            if (method.equals("DELETE") && path.equals("logout")) {
                synchronized (this) {
                    sessions.remove(exchange.getRequestHeaders().getFirst("X-Ageet-Access-Token"));
                }
                JsonObject result = new JsonObject();
                result.addProperty("logged_out_at", formatDate(Instant.now()));
                send(exchange, 200, result);
            } else if (method.equals("GET") && segments.length >= 1 && segments[0].equals("contacts")) {
                getContacts(exchange, segments, query);
            } else if (method.equals("GET") && segments.length >= 1 && segments[0].equals("groups")) {
                getGroups(exchange, segments, query);
            } else if (segments.length >= 1 && segments[0].equals("call_history")) {
                callHistory(exchange, method, segments, query, account);
            } else {
                sendError(exchange, 404, "no such resource: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            sendError(exchange, 400, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        JsonObject credentials = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String account = accountKey(stringOf(credentials, "tenant_identifier"), stringOf(credentials, "username"));
        String token;
        synchronized (this) {
            String password = passwords.get(account);
            if (password == null || !password.equals(stringOf(credentials, "password"))) {
                token = null;
            } else {
                token = UUID.randomUUID().toString();
                sessions.put(token, account);
            }
        }
        if (token == null) {
            sendError(exchange, 401, "wrong tenant, user name or password");
            return;
        }
        JsonObject session = new JsonObject();
        session.addProperty("access_token", token);
        session.addProperty("expires_at", formatDate(Instant.now().plusSeconds(SESSION_LIFETIME_SECONDS)));
        send(exchange, 200, session);
    }

    // region Address book
    private synchronized void getContacts(HttpExchange exchange, String[] segments, Map<String, String> query) throws IOException {
        if (segments.length == 1) {
            Predicate<Integer> matches = contactMatcher(query.get("search_string"), query.get("search_mode"));
            String contactType = query.getOrDefault("contact_type", "all");
            List<JsonElement> found = new ArrayList<>();
            for (Map.Entry<Integer, JsonObject> contact : contacts.entrySet()) {
                if (matches.test(contact.getKey()) && (contactType.equals("all") || contactType.equals(contactTypes.get(contact.getKey())))) {
                    found.add(contact.getValue());
                }
            }
            send(exchange, 200, page(found, query, "contacts"));
        } else if (segments.length == 2 && contacts.containsKey(parseId(segments[1]))) {
            send(exchange, 200, contacts.get(parseId(segments[1])));
        } else if (segments.length == 3 && segments[1].equals("phone")) {
            JsonObject contact = contactByNumber(segments[2]);
            if (contact == null) {
                sendError(exchange, 404, "no contact with number " + segments[2]);
            } else {
                send(exchange, 200, contact);
            }
        } else {
            sendError(exchange, 404, "no such contact");
        }
    }

    private synchronized void getGroups(HttpExchange exchange, String[] segments, Map<String, String> query) throws IOException {
        Predicate<Integer> matches = contactMatcher(query.get("contacts_search_string"), query.get("contacts_search_mode"));
        Group group = segments.length >= 2 ? groups.get(parseId(segments[1])) : null;

        if (segments.length == 1) {
            boolean includeCount = Boolean.parseBoolean(query.get("include_contacts_count"));
            boolean searching = query.get("contacts_search_string") != null && !query.get("contacts_search_string").isEmpty();
            List<JsonElement> found = new ArrayList<>();
            for (Group each : groups.values()) {
                long count = each.contactIds.stream().filter(matches).count();
                if (!searching || count > 0) {
                    found.add(groupJson(each, includeCount ? count : -1));
                }
            }
            send(exchange, 200, page(found, query, "groups"));
        } else if (group != null && segments.length == 2) {
            send(exchange, 200, groupJson(group, group.contactIds.size()));
        } else if (group != null && segments.length == 3 && segments[2].equals("contacts")) {
            List<JsonElement> found = new ArrayList<>();
            for (int contactId : group.contactIds) {
                if (matches.test(contactId)) {
                    found.add(contacts.get(contactId));
                }
            }
            send(exchange, 200, page(found, query, "contacts"));
        } else {
            sendError(exchange, 404, "no such group");
        }
    }

    private static JsonObject groupJson(Group group, long contactsCount) {
        JsonObject json = new JsonObject();
        json.addProperty("id", group.id);
        json.addProperty("name", group.name);
        if (contactsCount >= 0) {
            json.addProperty("contacts_count", contactsCount);
        }
        return json;
    }

    /**
     * A contact matches when one of its words (names, organization) begins with, or contains, the
     * search string, ignoring case. No search string matches every contact.
     */
    private Predicate<Integer> contactMatcher(String searchString, String searchMode) {
        if (searchString == null || searchString.isEmpty()) {
            return id -> true;
        }
        String needle = searchString.toLowerCase(Locale.ROOT);
        boolean contains = "contains".equals(searchMode);
        return id -> {
            JsonObject contact = contacts.get(id);
            for (String key : new String[]{"first_name", "last_name", "organization"}) {
                String value = stringOf(contact, key).toLowerCase(Locale.ROOT);
                if (contains ? value.contains(needle) : value.startsWith(needle)) {
                    return true;
                }
            }
            return false;
        };
    }

    private JsonObject contactByNumber(String number) {
        String wanted = digitsOf(number);
        if (wanted.isEmpty()) {
            return null;
        }
        for (JsonObject contact : contacts.values()) {
            for (String key : new String[]{"phone", "mobile", "extension"}) {
                if (wanted.equals(digitsOf(stringOf(contact, key)))) {
                    return contact;
                }
            }
        }
        return null;
    }

    private static String digitsOf(String number) {
        return number.replaceAll("[^0-9+*#]", "");
    }

    /**
     * Pages are 1-based; next_page is 0 on the last page.
     */
    private static JsonObject page(List<JsonElement> all, Map<String, String> query, String listKey) {
        int perPage = query.containsKey("per_page") ? Integer.parseInt(query.get("per_page")) : DEFAULT_PER_PAGE;
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        int totalPages = (all.size() + perPage - 1) / perPage;

        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            list.add(all.get(i));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("total_entries", all.size());
        meta.addProperty("total_pages", totalPages);
        meta.addProperty("per_page", perPage);
        meta.addProperty("current_page", page);
        meta.addProperty("next_page", page < totalPages ? page + 1 : 0);

        JsonObject result = new JsonObject();
        result.add("meta", meta);
        result.add(listKey, list);
        return result;
    }
    // endregion Address book

    // region Call history
    private synchronized void callHistory(HttpExchange exchange, String method, String[] segments, Map<String, String> query, String account) throws IOException {
        if (method.equals("GET") && segments.length == 1) {
            listCallHistory(exchange, query, account);
        } else if (method.equals("POST") && segments.length == 1) {
            JsonObject entry = createEntry(query);
            callHistory.add(new Entry(account, entry));
            send(exchange, 200, entry);
        } else if (method.equals("DELETE") && segments.length == 1) {
            callHistory.removeIf(entry -> entry.account.equals(account));
            exchange.sendResponseHeaders(204, -1);
        } else if (method.equals("DELETE") && segments.length == 2) {
            int id = parseId(segments[1]);
            Entry deleted = callHistory.stream().filter(entry -> entry.account.equals(account) && entry.json.get("id").getAsInt() == id).findFirst().orElse(null);
            if (deleted == null) {
                sendError(exchange, 404, "no call history entry " + id);
            } else {
                callHistory.remove(deleted);
                send(exchange, 200, deleted.json);
            }
        } else {
            sendError(exchange, 404, "no such call history resource");
        }
    }

    private JsonObject createEntry(Map<String, String> query) {
        String number = firstNonEmpty(query.get("remote_dialed_number"), query.get("filtered_remote_user_id_for_lookup"), query.get("remote_info_uri_parsed_user_id"));
        JsonObject contact = contactByNumber(number);

        JsonObject entry = new JsonObject();
        entry.addProperty("id", nextId++);
        entry.addProperty("sip_call_id", query.getOrDefault("sip_call_id", ""));
        entry.addProperty("call_type", query.getOrDefault("call_type", "UNKNOWN"));
        entry.addProperty("direction", query.getOrDefault("direction", "UNKNOWN"));
        entry.addProperty("started_at", formatDate(parseDate(query.get("started_at"))));
        if (query.containsKey("finished_at")) {
            entry.addProperty("finished_at", formatDate(parseDate(query.get("finished_at"))));
        }
        entry.addProperty("did_connect", Boolean.parseBoolean(query.get("did_connect")));
        entry.addProperty("number_to_dial_from_history", number);
        if (contact != null) {
            entry.addProperty("remote_history_screen_info", (stringOf(contact, "first_name") + " " + stringOf(contact, "last_name")).trim());
            JsonArray contactIds = new JsonArray();
            contactIds.add(contact.get("id"));
            entry.add("associated_contact_ids", contactIds);
        } else {
            entry.addProperty("remote_history_screen_info", firstNonEmpty(query.get("remote_dialed_name"), query.get("remote_info_uri_parsed_display_name"), query.get("filtered_remote_user_id_for_screen"), number));
        }
        entry.addProperty("location_latitude", Float.parseFloat(query.getOrDefault("location_latitude", "0")));
        entry.addProperty("location_longitude", Float.parseFloat(query.getOrDefault("location_longitude", "0")));
        entry.addProperty("custom_data", query.getOrDefault("custom_data", ""));
        entry.addProperty("updated_at", formatDate(Instant.now()));
        return entry;
    }

    private void listCallHistory(HttpExchange exchange, Map<String, String> query, String account) throws IOException {
        String direction = query.getOrDefault("filter_direction", "ALL");
        String missed = query.getOrDefault("filter_missed", "ALL");
        String callType = query.getOrDefault("filter_call_type", "ALL");

        List<JsonObject> found = new ArrayList<>();
        for (Entry entry : callHistory) {
            boolean isMissed = !entry.json.has("finished_at");
            if (entry.account.equals(account)
                    && (direction.equals("ALL") || direction.equals(stringOf(entry.json, "direction")))
                    && (callType.equals("ALL") || callType.equals(stringOf(entry.json, "call_type")))
                    && (missed.equals("ALL") || (missed.equals("ONLY_MISSED_CALLS") == isMissed))) {
                found.add(entry.json);
            }
        }
        Comparator<JsonObject> byDate = Comparator.comparing(entry -> Instant.parse(stringOf(entry, "started_at")));
        found.sort("DATE_ASC".equals(query.get("sort_order")) ? byDate : byDate.reversed());

        int offset;
        int limit;
        if (query.containsKey("offset")) {
            offset = Integer.parseInt(query.get("offset"));
            limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : DEFAULT_PER_PAGE;
        } else {
            limit = query.containsKey("per_page") ? Integer.parseInt(query.get("per_page")) : DEFAULT_PER_PAGE;
            offset = (Integer.parseInt(query.getOrDefault("page", "1")) - 1) * limit;
        }
        int end = Math.min(found.size(), offset + limit);

        JsonArray entries = new JsonArray();
        JsonObject associatedContacts = new JsonObject();
        for (int i = offset; i < end; i++) {
            entries.add(found.get(i));
            if (found.get(i).has("associated_contact_ids")) {
                for (JsonElement contactId : found.get(i).getAsJsonArray("associated_contact_ids")) {
                    JsonObject contact = contacts.get(contactId.getAsInt());
                    if (contact != null) {
                        associatedContacts.add(contactId.getAsString(), contact);
                    }
                }
            }
        }

        JsonObject meta = new JsonObject();
        meta.addProperty("total_entries", found.size());
        meta.addProperty("total_pages", (found.size() + limit - 1) / limit);
        meta.addProperty("per_page", limit);
        meta.addProperty("current_page", offset / limit + 1);
        meta.addProperty("next_page", end < found.size() ? offset / limit + 2 : 0);
        meta.addProperty("current_offset", offset);
        meta.addProperty("current_limit", limit);
        meta.addProperty("has_more", end < found.size());
        meta.addProperty("next_offset", end);

        JsonObject result = new JsonObject();
        result.add("meta", meta);
        result.add("call_history_entries", entries);
        result.add("contacts", associatedContacts);
        send(exchange, 200, result);
    }
    // endregion Call history

    // region Helpers
    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String stringOf(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static String formatDate(Instant instant) {
        return instant.truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /**
     * Dates come as ISO 8601 or in the form of java.util.Date.toString().
     */
    private static Instant parseDate(String date) {
        try {
            return Instant.parse(date);
        } catch (DateTimeParseException e) {
            try {
                return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(date).toInstant();
            } catch (ParseException parseException) {
                throw new IllegalArgumentException("unreadable date: " + date);
            }
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int separator = pair.indexOf('=');
            String key = separator < 0 ? pair : pair.substring(0, separator);
            String value = separator < 0 ? "" : pair.substring(separator + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendError(HttpExchange exchange, int status, String description) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("description", description);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        send(exchange, status, body);
    }
    // endregion Helpers
}
