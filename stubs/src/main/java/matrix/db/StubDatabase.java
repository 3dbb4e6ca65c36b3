/*
 * Stand-in for the platform's database: an in-memory store of pages, types, policies, commands,
 * business objects and their relationships, answering only the MQL forms and selectables this
 * project sends. It is seeded from the classpath file stub-database.txt and changed by the MQL the
 * code runs (add page, mod page, promote, ...).
 *
 * Seed format: sections "[page NAME]" (the lines below are its content), "[type NAME]" with
 * "policy=P1|P2" and "derived=PARENT", "[policy NAME]" with "state=S1|S2", "[command NAME]" with
 * "user=R1|R2", "[property NAME]" with "value=V", "[bus TYPE|NAME|REVISION]" and
 * "[rel TYPE|FROM_PHYSICALID|TO_PHYSICALID]" with one "selectable=value" line a field
 * (physicalid, policy, current, vault, owner, description, attribute[X], interface=I1|I2).
 */
package matrix.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

public final class StubDatabase {

    private static StubDatabase instance;

    /** A business object or a relationship of the store, with its fields by selectable. */
    public static final class Item {
        public final String type;
        public final String name;
        public final String revision;
        public final Map<String, String> fields = new LinkedHashMap<>();
        /** For a relationship: its two ends. */
        Item from;
        Item to;

        Item(String type, String name, String revision) {
            this.type = type;
            this.name = name;
            this.revision = revision;
        }

        public String get(String field) {
            return fields.get(field);
        }

        public Item getFrom() {
            return from;
        }

        public Item getTo() {
            return to;
        }
    }

    private final Map<String, String> pages = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> types = new LinkedHashMap<>();
    private final Map<String, List<String>> policyStates = new LinkedHashMap<>();
    private final Map<String, List<String>> commandUsers = new LinkedHashMap<>();
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final List<Item> objects = new ArrayList<>();
    private final List<Item> relationships = new ArrayList<>();

    public static synchronized StubDatabase get() {
        if (instance == null) {
            reset();
        }
        return instance;
    }

    /** Drops every change and loads the seed again. */
    public static synchronized void reset() {
        StubDatabase db = new StubDatabase();
        try (InputStream in = StubDatabase.class.getClassLoader().getResourceAsStream("stub-database.txt")) {
            if (in != null) {
                db.load(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read stub-database.txt", e);
        }
        instance = db;
    }

    private void load(BufferedReader reader) throws IOException {
        String kind = null;
        String key = null;
        Map<String, String> fields = null;
        List<String[]> pendingRelationships = new ArrayList<>();
        StringBuilder content = null;
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("[") && line.endsWith("]")) {
                closePage(kind, key, content);
                String header = line.substring(1, line.length() - 1);
                kind = header.substring(0, header.indexOf(' '));
                key = header.substring(header.indexOf(' ') + 1);
                content = new StringBuilder();
                String[] tnr = key.split("\\|", -1);
                if ("bus".equals(kind) || "rel".equals(kind)) {
                    Item item = new Item(tnr[0], tnr[1], tnr[2]);
                    (("bus".equals(kind)) ? objects : relationships).add(item);
                    fields = item.fields;
                } else {
                    fields = new LinkedHashMap<>();
                    if ("type".equals(kind)) {
                        types.put(key, fields);
                    }
                }
            } else if ("page".equals(kind)) {
                content.append(content.length() > 0 ? "\n" : "").append(line);
            } else if (!line.isBlank() && !line.startsWith("#") && kind != null) {
                String name = line.substring(0, line.indexOf('='));
                String value = line.substring(line.indexOf('=') + 1);
                fields.put(name, value);
                if ("policy".equals(kind)) {
                    policyStates.put(key, Arrays.asList(value.split("\\|")));
                } else if ("command".equals(kind)) {
                    commandUsers.put(key, Arrays.asList(value.split("\\|")));
                } else if ("property".equals(kind)) {
                    properties.put(key, value);
                }
            }
        }
        closePage(kind, key, content);
        for (Item rel : relationships) {
            rel.from = object(rel.name);
            rel.to = object(rel.revision);
        }
    }

    private void closePage(String kind, String key, StringBuilder content) {
        if ("page".equals(kind)) {
            pages.put(key, content.toString());
        }
    }

    /** The object of that physical id, or null. */
    public synchronized Item object(String physicalId) {
        for (Item bus : objects) {
            if (physicalId.equals(bus.get("physicalid"))) {
                return bus;
            }
        }
        return null;
    }

    /** The relationships going out of the object (where it is the "from" end). */
    public synchronized List<Item> relationshipsFrom(Item bus) {
        List<Item> out = new ArrayList<>();
        for (Item rel : relationships) {
            if (rel.from == bus) {
                out.add(rel);
            }
        }
        return out;
    }

    /** The type and its parents, the type first. */
    public synchronized List<String> typeAndParents(String type) {
        List<String> chain = new ArrayList<>();
        for (String t = type; t != null && !chain.contains(t); t = types.containsKey(t) ? types.get(t).get("derived") : null) {
            chain.add(t);
        }
        return chain;
    }

    public synchronized String property(String name) {
        return properties.get(name);
    }

    /**
     * The values of a selectable on a business object: a field (physicalid, type, name, revision,
     * current, attribute[X], ...), "exists", "type.kindof[T]", "interface[I]", "relationship[R]" (TRUE
     * or FALSE) and "relationship[R].from.S" / "relationship[R].to.S", one value per relationship.
     */
    public synchronized List<String> select(Item bus, String selectable) {
        List<String> values = new ArrayList<>();
        if (selectable.startsWith("relationship[")) {
            int close = selectable.indexOf(']');
            String relType = selectable.substring("relationship[".length(), close);
            String rest = selectable.substring(close + 1);
            List<Item> rels = new ArrayList<>();
            for (Item rel : relationships) {
                if (rel.type.equals(relType) && (rel.from == bus || rel.to == bus)) {
                    rels.add(rel);
                }
            }
            if (rest.isEmpty()) {
                values.add(rels.isEmpty() ? "FALSE" : "TRUE");
            }
            for (Item rel : rels) {
                Item end = rest.startsWith(".from.") ? rel.from : rest.startsWith(".to.") ? rel.to : null;
                if (end != null) {
                    values.addAll(select(end, rest.substring(rest.indexOf('.', 1) + 1)));
                }
            }
            return values;
        }
        String value;
        if ("type".equals(selectable)) {
            value = bus.type;
        } else if ("name".equals(selectable)) {
            value = bus.name;
        } else if ("revision".equals(selectable)) {
            value = bus.revision;
        } else if ("exists".equals(selectable)) {
            value = "TRUE";
        } else if (selectable.startsWith("type.kindof[")) {
            value = typeAndParents(bus.type).contains(inBrackets(selectable)) ? "TRUE" : "FALSE";
        } else if (selectable.startsWith("interface[")) {
            String interfaces = bus.get("interface");
            value = interfaces != null && Arrays.asList(interfaces.split("\\|")).contains(inBrackets(selectable)) ? "TRUE" : "FALSE";
        } else {
            value = bus.get(selectable);
        }
        if (value != null) {
            values.add(value);
        }
        return values;
    }

    private static String inBrackets(String selectable) {
        return selectable.substring(selectable.indexOf('[') + 1, selectable.lastIndexOf(']'));
    }

    /** The objects of that type pattern and vault that the where expression keeps. */
    public synchronized List<Item> query(String type, String vault, String where) throws MatrixException {
        List<Item> found = new ArrayList<>();
        for (Item bus : objects) {
            if (("*".equals(type) || typeAndParents(bus.type).contains(type))
                    && (vault == null || "*".equals(vault) || vault.equals(bus.get("vault")))
                    && (where == null || where.isBlank() || new WhereExpression(this, bus, where).matches())) {
                found.add(bus);
            }
        }
        return found;
    }

    /**
     * Runs one MQL command. Each $n is replaced by the n-th argument as one whole word, so an
     * argument may hold spaces, "|" or new lines. A final ";" is allowed.
     */
    public synchronized String mql(String command, String... args) throws MatrixException {
        String trimmed = command.trim();
        if (trimmed.endsWith(";")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
        }
        List<String> words = new ArrayList<>();
        for (String word : trimmed.split("\\s+")) {
            if (word.matches("\\$\\d+")) {
                int index = Integer.parseInt(word.substring(1)) - 1;
                if (args == null || index >= args.length) {
                    throw new MatrixException("No value for " + word + " in: " + command);
                }
                words.add(args[index]);
            } else {
                words.add(word);
            }
        }
        return run(words, command);
    }

    private String run(List<String> w, String command) throws MatrixException {
        String verb = w.get(0);
        String what = w.size() > 1 ? w.get(1) : "";
        if ("page".equals(what)) {
            String page = w.get(2);
            switch (verb) {
                case "list":
                    return pages.containsKey(page) ? page : "";
                case "add":
                    if (pages.containsKey(page)) {
                        throw new MatrixException("Page '" + page + "' already exists");
                    }
                    pages.put(page, valueAfter(w, "content", ""));
                    return "";
                case "mod":
                    pagePresent(page);
                    pages.put(page, valueAfter(w, "content", pages.get(page)));
                    return "";
                case "print":
                    pagePresent(page);
                    if ("content".equals(valueAfter(w, "select", null))) {
                        return pages.get(page);
                    }
                    break;
                default:
                    break;
            }
        } else if ("print".equals(verb) && ("type".equals(what) || "policy".equals(what) || "command".equals(what))) {
            List<String> values = "type".equals(what) ? typePolicies(w.get(2))
                    : ("policy".equals(what) ? policyStates : commandUsers).get(w.get(2));
            if (values == null) {
                throw new MatrixException(what + " '" + w.get(2) + "' does not exist");
            }
            return String.join(valueAfter(w, "dump", ","), values);
        } else if ("businessobject".equals(what) || "bus".equals(what)) {
            Item bus = find(w.get(2), w.get(3), w.get(4));
            switch (verb) {
                case "print":
                    String select = valueAfter(w, "select", null);
                    if (select != null) {
                        // Any separator written after dump is ignored here, so the selected values
                        // always come back as one comma-joined line; the platform's MQL instead
                        // joins them with the separator that follows dump.
                        return String.join(",", select(bus, select));
                    }
                    break;
                case "promote":
                case "demote":
                    List<String> states = policyStates.get(bus.get("policy"));
                    int at = states.indexOf(bus.get("current")) + ("promote".equals(verb) ? 1 : -1);
                    if (at < 0 || at >= states.size()) {
                        throw new MatrixException("Cannot " + verb + " " + bus.type + " " + bus.name + " " + bus.revision);
                    }
                    bus.fields.put("current", states.get(at));
                    return "";
                default:
                    break;
            }
        } else if ("eval".equals(verb) && "count=true".equals(w.get(2)) && w.indexOf("query") == 5) {
            // eval expression count=true on temp query bus TYPE NAME REVISION vault V where W
            return Integer.toString(query(w.get(7), valueAfter(w, "vault", null), valueAfter(w, "where", null)).size());
        }
        throw new MatrixException("MQL command not understood: " + command);
    }

    private List<String> typePolicies(String type) {
        Map<String, String> fields = types.get(type);
        return fields == null || fields.get("policy") == null ? null : Arrays.asList(fields.get("policy").split("\\|"));
    }

    private static String valueAfter(List<String> words, String keyword, String otherwise) {
        int at = words.indexOf(keyword);
        return at >= 0 && at + 1 < words.size() ? words.get(at + 1) : otherwise;
    }

    private void pagePresent(String page) throws MatrixException {
        if (!pages.containsKey(page)) {
            throw new MatrixException("Page '" + page + "' does not exist");
        }
    }

    private Item find(String type, String name, String revision) throws MatrixException {
        for (Item bus : objects) {
            if (bus.type.equals(type) && bus.name.equals(name) && bus.revision.equals(revision)) {
                return bus;
            }
        }
        throw new MatrixException("Business object '" + type + "' '" + name + "' '" + revision + "' does not exist");
    }
}
