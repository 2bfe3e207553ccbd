/*
 * State and rules of the POS message server's stand-in (see StandInServer): the data file's
 * users, menu, tags, entities and payment types, and the tickets and terminals kept in memory.
 * An order line costs quantity x (price + sum of tag price x tag quantity); a ticket's total is
 * its lines plus its calculations, its remaining amount the total less its payments.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import graphql.schema.DataFetcher;
import graphql.schema.idl.RuntimeWiring;

class PosData {

    final JsonObject json;
    final Messages messages = new Messages();
    final List<Map<String, Object>> tickets = new ArrayList<>();
    final Map<String, Map<String, Object>> terminals = new HashMap<>();
    private int lastTicketId, lastOrderId, lastTerminalId;

    PosData(File file) throws IOException {
        json = StandInServer.readJson(file).getAsJsonObject();
    }

    int latestVersion() {
        return json.get("latestVersion").getAsInt();
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    /** JSON of the data file as plain maps, lists, strings, numbers and booleans for GraphQL. */
    static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) list.add(plain(item));
            return list;
        }
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) map.put(entry.getKey(), plain(entry.getValue()));
            return map;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? (Object) p.getAsDouble() : p.getAsString();
    }

    // ---- helper service answers

    JsonArray baseConfig() {
        JsonArray answer = new JsonArray();
        answer.add(named("TicketType", json.getAsJsonArray("ticketTypes")));
        answer.add(named("Terminal", json.getAsJsonArray("terminals")));
        answer.add(named("Department", json.getAsJsonArray("departments")));
        JsonArray screens = new JsonArray();
        for (JsonObject s : list("entityScreens")) {
            JsonObject o = new JsonObject();
            o.addProperty("Name", s.get("name").getAsString());
            o.addProperty("EntityTypeId", s.get("entityTypeId").getAsString());
            o.addProperty("StateFilter", s.get("stateFilter").getAsString());
            o.addProperty("UserRole", s.get("userRole").getAsString());
            o.addProperty("TerminalName", s.get("terminalName").getAsString());
            screens.add(o);
        }
        answer.add(wrap("EntityScreen", screens));
        JsonArray types = new JsonArray();
        for (JsonObject t : list("entityTypes")) {
            JsonObject o = new JsonObject();
            o.addProperty("Id", t.get("id").getAsString());
            o.addProperty("Name", t.get("name").getAsString());
            types.add(o);
        }
        answer.add(wrap("EntityType", types));
        JsonArray menus = new JsonArray();
        for (JsonObject m : list("menus")) menus.add(m.get("name"));
        answer.add(named("ScreenMenu", menus));
        answer.add(named("AutomationCommand", json.getAsJsonArray("automationCommands")));
        return answer;
    }

    private static JsonObject named(String key, JsonArray names) {
        JsonArray items = new JsonArray();
        for (JsonElement n : names) {
            JsonObject o = new JsonObject();
            o.add("Name", n);
            items.add(o);
        }
        return wrap(key, items);
    }

    private static JsonObject wrap(String key, JsonArray items) {
        JsonObject o = new JsonObject();
        o.add(key, items);
        return o;
    }

    JsonArray payTypes() {
        JsonArray answer = new JsonArray();
        answer.add(wrap("PaymentTypes", json.getAsJsonArray("paymentTypes")));
        return answer;
    }

    JsonArray ticketTags() {
        JsonArray answer = new JsonArray();
        answer.add(wrap("TicketTagGroups", json.getAsJsonArray("ticketTagGroups")));
        answer.add(wrap("TicketTags", json.getAsJsonArray("ticketTags")));
        return answer;
    }

    // ---- GraphQL

    void wire(RuntimeWiring.Builder wiring) {
        wiring.type("Query", t -> t
                .dataFetcher("getUser", env -> user(env.getArgument("pin")))
                .dataFetcher("getUserRoles", env -> plain(json.get("roles")))
                .dataFetcher("getMenu", env -> menu(env.getArgument("name")))
                .dataFetcher("getProductPortions", env -> portions(env.getArgument("productId")))
                .dataFetcher("getOrderTagGroups", env -> orderTagGroups(env.getArgument("productId"), env.getArgument("portion")))
                .dataFetcher("getTicket", env -> ticket(env.getArgument("id")))
                .dataFetcher("getTickets", env -> tickets(env.getArgument("entityType"), env.getArgument("entityName"), env.getArgument("isClosed")))
                .dataFetcher("getEntityScreenItems", env -> screenItems(env.getArgument("name")))
                .dataFetcher("getEntities", env -> entities(env.getArgument("type"))));
        wiring.type("Mutation", t -> t
                .dataFetcher("postTicketRefreshMessage", env -> post("TicketRefresh", null))
                .dataFetcher("postResetCacheMessage", env -> post("ResetCache", null))
                .dataFetcher("postResetProductCacheMessage", env -> post("ResetProductCache", null))
                .dataFetcher("postBroadcastMessage", env -> post("Chat", env.getArgument("message")))
                .dataFetcher("registerTerminal", env -> registerTerminal(env.getArguments()))
                .dataFetcher("createTerminalTicket", onTerminal((term, env) -> {
                    Map<String, Object> ticket = newTicket();
                    term.put("ticket", ticket);
                    return ticket;
                }))
                .dataFetcher("loadTerminalTicket", onTerminal((term, env) -> {
                    Map<String, Object> ticket = ticket(Integer.parseInt(env.getArgument("ticketId")));
                    if (ticket == null) throw new IllegalArgumentException("No ticket " + env.getArgument("ticketId"));
                    term.put("ticket", ticket);
                    return ticket;
                }))
                .dataFetcher("changeEntityOfTerminalTicket", onTicket((ticket, env) -> {
                    List<Map<String, Object>> entities = list(ticket, "entities");
                    entities.removeIf(e -> e.get("type").equals(env.getArgument("type")));
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("name", env.getArgument("name"));
                    e.put("type", env.getArgument("type"));
                    entities.add(e);
                }))
                .dataFetcher("addOrderToTerminalTicket", onTicket((ticket, env) -> addOrder(ticket, env.getArgument("productId"),
                        env.getArgument("quantity"), env.getArgument("portion"), env.getArgument("orderTags"), env.getArgument("terminalId"))))
                .dataFetcher("updateTerminalTicket", onTicket((ticket, env) -> {
                    if (env.getArgument("note") != null) ticket.put("note", env.getArgument("note"));
                    List<Map<String, Object>> tags = env.getArgument("tags");
                    if (tags != null) {
                        List<Map<String, Object>> ticketTags = list(ticket, "tags");
                        for (Map<String, Object> tag : tags) {
                            ticketTags.removeIf(old -> old.get("tagName").equals(tag.get("tagName")));
                            ticketTags.add(new LinkedHashMap<>(tag));
                        }
                    }
                }))
                .dataFetcher("executeAutomationCommandForTerminalTicket", onTicket((ticket, env) -> {
                    String name = env.getArgument("name");
                    boolean known = false;
                    for (JsonElement c : json.getAsJsonArray("automationCommands")) known |= c.getAsString().equals(name);
                    if (!known) throw new IllegalArgumentException("No automation command " + name);
                    setState(list(ticket, "states"), name, String.valueOf(env.<String>getArgument("value")));
                }))
                .dataFetcher("addCalculationToTerminalTicket", onTicket((ticket, env) -> {
                    List<Map<String, Object>> calculations = list(ticket, "calculations");
                    calculations.removeIf(c -> c.get("name").equals(env.getArgument("calculationName")));
                    Map<String, Object> c = new LinkedHashMap<>();
                    c.put("name", env.getArgument("calculationName"));
                    c.put("calculationAmount", env.getArgument("amount"));
                    calculations.add(c);
                }))
                .dataFetcher("payTerminalTicket", onTerminal((term, env) -> {
                    Map<String, Object> ticket = terminalTicket(term);
                    double amount = env.getArgument("amount");
                    ticket.put("paid", (Double) ticket.get("paid") + amount);
                    recalculate(ticket);
                    Map<String, Object> payment = new LinkedHashMap<>();
                    payment.put("ticketId", ticket.get("id"));
                    payment.put("amount", amount);
                    payment.put("remainingAmount", ticket.get("remainingAmount"));
                    return payment;
                }))
                .dataFetcher("closeTerminalTicket", onTerminal((term, env) -> {
                    Map<String, Object> ticket = terminalTicket(term);
                    term.remove("ticket");
                    if (list(ticket, "orders").isEmpty() && !tickets.contains(ticket)) return "";
                    if (!tickets.contains(ticket)) tickets.add(ticket);
                    boolean paid = (Double) ticket.get("remainingAmount") <= 0.0001 && !list(ticket, "orders").isEmpty();
                    ticket.put("isClosed", paid);
                    setState(list(ticket, "states"), "Status", paid ? "Paid" : "Unpaid");
                    return String.valueOf(ticket.get("id"));
                }))
                .dataFetcher("mergeTickets", env -> merge(env.getArgument("ticketIds"))));
    }

    interface TerminalOp {
        Object run(Map<String, Object> terminal, graphql.schema.DataFetchingEnvironment env);
    }

    interface TicketOp {
        void run(Map<String, Object> ticket, graphql.schema.DataFetchingEnvironment env);
    }

    private DataFetcher<Object> onTerminal(TerminalOp op) {
        return env -> {
            Map<String, Object> term = terminals.get(env.<String>getArgument("terminalId"));
            if (term == null) throw new IllegalArgumentException("No terminal " + env.getArgument("terminalId"));
            return op.run(term, env);
        };
    }

    private DataFetcher<Object> onTicket(TicketOp op) {
        return onTerminal((term, env) -> {
            Map<String, Object> ticket = terminalTicket(term);
            op.run(ticket, env);
            recalculate(ticket);
            return ticket;
        });
    }

    private static Map<String, Object> terminalTicket(Map<String, Object> term) {
        @SuppressWarnings("unchecked") Map<String, Object> ticket = (Map<String, Object>) term.get("ticket");
        if (ticket == null) throw new IllegalStateException("The terminal has no ticket open");
        return ticket;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> owner, String key) {
        return (List<Map<String, Object>>) owner.get(key);
    }

    private static void setState(List<Map<String, Object>> states, String name, String value) {
        states.removeIf(s -> s.get("stateName").equals(name));
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("stateName", name);
        s.put("state", value);
        states.add(s);
    }

    private Map<String, Object> user(String pin) {
        for (JsonObject u : list("users")) {
            if (u.get("pin").getAsString().equals(pin)) {
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("name", u.get("name").getAsString());
                user.put("userRole", role(u.get("role").getAsString()));
                return user;
            }
        }
        Map<String, Object> unknown = new LinkedHashMap<>();
        unknown.put("name", "*");
        unknown.put("userRole", role(""));
        return unknown;
    }

    private Object role(String name) {
        for (JsonObject r : list("roles")) if (r.get("name").getAsString().equals(name)) return plain(r);
        Map<String, Object> none = new LinkedHashMap<>();
        none.put("name", name);
        none.put("isAdmin", false);
        return none;
    }

    @SuppressWarnings("unchecked")
    private Object menu(String name) {
        for (JsonObject m : list("menus")) {
            if (!m.get("name").getAsString().equals(name)) continue;
            Map<String, Object> menu = (Map<String, Object>) plain(m);
            for (Map<String, Object> category : list(menu, "categories")) {
                category.put("menuId", menu.get("id"));
                for (Map<String, Object> item : list(category, "menuItems")) item.put("categoryId", category.get("id"));
            }
            return menu;
        }
        return null;
    }

    private List<Object> portions(int productId) {
        List<Object> portions = new ArrayList<>();
        for (JsonObject p : list("portions")) if (p.get("productId").getAsInt() == productId) portions.add(plain(p));
        return portions;
    }

    private List<Object> orderTagGroups(int productId, String portion) {
        List<Object> groups = new ArrayList<>();
        for (JsonObject g : list("orderTagGroups")) {
            boolean product = g.getAsJsonArray("productIds").contains(new JsonPrimitive(productId));
            JsonArray portions = g.getAsJsonArray("portions");
            if (product && (portions.size() == 0 || portions.contains(new JsonPrimitive(portion)))) groups.add(plain(g));
        }
        return groups;
    }

    private List<Object> screenItems(String screen) {
        List<Object> items = new ArrayList<>();
        for (JsonObject e : list("entities")) {
            if (!e.getAsJsonArray("screens").contains(new JsonPrimitive(screen))) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", e.get("name").getAsString());
            item.put("caption", e.get("name").getAsString());
            boolean busy = false;
            for (Map<String, Object> t : tickets) busy |= isOpenFor(t, e.get("type").getAsString(), e.get("name").getAsString());
            item.put("color", busy ? "#F44336" : e.get("color").getAsString());
            item.put("labelColor", e.get("labelColor").getAsString());
            items.add(item);
        }
        return items;
    }

    private List<Object> entities(String type) {
        List<Object> entities = new ArrayList<>();
        for (JsonObject e : list("entities")) {
            if (e.get("type").getAsString().equals(type)) {
                Map<String, Object> entity = new LinkedHashMap<>();
                entity.put("name", e.get("name").getAsString());
                entity.put("type", type);
                entities.add(entity);
            }
        }
        return entities;
    }

    private static boolean hasEntity(Map<String, Object> ticket, String type, String name) {
        for (Map<String, Object> e : list(ticket, "entities")) {
            if ((type == null || e.get("type").equals(type)) && e.get("name").equals(name)) return true;
        }
        return false;
    }

    private static boolean isOpenFor(Map<String, Object> ticket, String type, String name) {
        return !Boolean.TRUE.equals(ticket.get("isClosed")) && hasEntity(ticket, type, name);
    }

    private List<Map<String, Object>> tickets(String type, String name, Boolean isClosed) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> t : tickets) {
            boolean closed = Boolean.TRUE.equals(t.get("isClosed"));
            if ((isClosed == null || isClosed == closed) && hasEntity(t, type, name)) found.add(t);
        }
        return found;
    }

    Map<String, Object> ticket(int id) {
        for (Map<String, Object> t : tickets) if (((Integer) t.get("id")) == id) return t;
        for (Map<String, Object> term : terminals.values()) {
            @SuppressWarnings("unchecked") Map<String, Object> t = (Map<String, Object>) term.get("ticket");
            if (t != null && ((Integer) t.get("id")) == id) return t;
        }
        return null;
    }

    private Object registerTerminal(Map<String, Object> args) {
        Map<String, Object> term = new HashMap<>(args);
        String id = "terminal-" + (++lastTerminalId);
        terminals.put(id, term);
        return id;
    }

    private Map<String, Object> newTicket() {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", ++lastTicketId);
        t.put("uid", UUID.randomUUID().toString());
        t.put("type", json.getAsJsonArray("ticketTypes").get(0).getAsString());
        t.put("number", String.valueOf(lastTicketId));
        t.put("note", null);
        t.put("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        t.put("paid", 0.0);
        t.put("isClosed", false);
        for (String key : new String[]{"calculations", "entities", "orders", "tags", "states"}) t.put(key, new ArrayList<Map<String, Object>>());
        setState(list(t, "states"), "Status", "Unpaid");
        recalculate(t);
        return t;
    }

    private void addOrder(Map<String, Object> ticket, int productId, double quantity, String portion,
                          List<Map<String, Object>> orderTags, String terminalId) {
        JsonObject portionData = null;
        for (JsonObject p : list("portions")) {
            if (p.get("productId").getAsInt() == productId && (portionData == null || p.get("name").getAsString().equals(portion))) portionData = p;
        }
        if (portionData == null) throw new IllegalArgumentException("No product " + productId);
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("id", ++lastOrderId);
        order.put("uid", UUID.randomUUID().toString());
        order.put("name", productName(productId));
        order.put("productId", productId);
        order.put("quantity", quantity);
        order.put("portion", portionData.get("name").getAsString());
        order.put("price", portionData.get("price").getAsDouble());
        order.put("user", terminals.get(terminalId).get("user"));
        order.put("calculatePrice", true);
        List<Map<String, Object>> tags = new ArrayList<>();
        if (orderTags != null) {
            for (Map<String, Object> tag : orderTags) {
                Map<String, Object> value = new LinkedHashMap<>();
                value.put("tagName", tag.get("tagName"));
                value.put("tag", tag.get("tag"));
                value.put("price", tagPrice(productId, (String) tag.get("tagName"), (String) tag.get("tag")));
                value.put("quantity", tag.get("quantity") == null ? 1.0 : tag.get("quantity"));
                tags.add(value);
            }
        }
        order.put("tags", tags);
        List<Map<String, Object>> states = new ArrayList<>();
        setState(states, "Status", "Submitted");
        order.put("states", states);
        list(ticket, "orders").add(order);
    }

    private String productName(int productId) {
        for (JsonObject m : list("menus")) {
            for (JsonElement c : m.getAsJsonArray("categories")) {
                for (JsonElement i : c.getAsJsonObject().getAsJsonArray("menuItems")) {
                    if (i.getAsJsonObject().get("productId").getAsInt() == productId) return i.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return "Product " + productId;
    }

    private double tagPrice(int productId, String group, String tag) {
        for (JsonObject g : list("orderTagGroups")) {
            if (!g.get("name").getAsString().equals(group) || !g.getAsJsonArray("productIds").contains(new JsonPrimitive(productId))) continue;
            for (JsonElement t : g.getAsJsonArray("tags")) {
                if (t.getAsJsonObject().get("name").getAsString().equals(tag)) return t.getAsJsonObject().get("price").getAsDouble();
            }
        }
        throw new IllegalArgumentException("No order tag " + group + "/" + tag + " for product " + productId);
    }

    static void recalculate(Map<String, Object> ticket) {
        double total = 0;
        for (Map<String, Object> order : list(ticket, "orders")) {
            double unit = (Double) order.get("price");
            for (Map<String, Object> tag : list(order, "tags")) unit += (Double) tag.get("price") * (Double) tag.get("quantity");
            total += (Double) order.get("quantity") * unit;
        }
        for (Map<String, Object> c : list(ticket, "calculations")) total += (Double) c.get("calculationAmount");
        ticket.put("totalAmount", total);
        ticket.put("remainingAmount", total - (Double) ticket.get("paid"));
    }

    private Map<String, Object> merge(List<Integer> ids) {
        if (ids == null || ids.size() < 2) throw new IllegalArgumentException("Merging needs two tickets or more");
        Map<String, Object> target = ticket(ids.get(0));
        for (Integer id : ids.subList(1, ids.size())) {
            Map<String, Object> other = ticket(id);
            if (target == null || other == null) throw new IllegalArgumentException("No ticket " + id);
            list(target, "orders").addAll(list(other, "orders"));
            list(target, "calculations").addAll(list(other, "calculations"));
            target.put("paid", (Double) target.get("paid") + (Double) other.get("paid"));
            tickets.remove(other);
        }
        recalculate(target);
        return target;
    }

    private Map<String, Object> post(String type, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        if (text != null) message.addProperty("message", text);
        Map<String, Object> answer = new HashMap<>();
        answer.put("id", messages.add(message));
        return answer;
    }

    /** The notification channel: messages numbered in order, long-polled by the SignalR stand-in. */
    static class Messages {
        private final List<JsonObject> list = new ArrayList<>();
        private boolean closed;

        synchronized int add(JsonObject message) {
            list.add(message);
            notifyAll();
            return list.size();
        }

        /** Messages after the id {@code since}; -1 answers at once with the latest id and no message. */
        synchronized JsonArray after(long since, long waitMillis) {
            JsonArray answer = new JsonArray();
            if (since < 0) {
                JsonObject hello = new JsonObject();
                hello.addProperty("id", list.size());
                hello.add("message", null);
                answer.add(hello);
                return answer;
            }
            long end = System.currentTimeMillis() + waitMillis;
            while (list.size() <= since && !closed && System.currentTimeMillis() < end) {
                try {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            for (int i = (int) since; i < list.size(); i++) {
                JsonObject m = new JsonObject();
                m.addProperty("id", i + 1);
                m.add("message", list.get(i));
                answer.add(m);
            }
            return answer;
        }

        synchronized void close() {
            closed = true;
            notifyAll();
        }
    }
}
