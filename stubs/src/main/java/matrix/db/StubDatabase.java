/*
 * Stand-in for the platform's database: an in-memory store of pages, types, policies and business
 * objects, answering only the MQL forms this project sends. It is seeded from the classpath file
 * stub-database.txt and changed by the MQL the code runs (add page, mod page, promote, ...).
 *
 * Seed format: sections "[page NAME]" (the lines below are its content), "[type NAME]" with
 * "policy=P1|P2", "[policy NAME]" with "state=S1|S2", and "[bus TYPE|NAME|REVISION]" with
 * "policy=P" and "current=S".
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

    /** A business object of the store. */
    public static final class BusinessObjectRecord {
        public final String type;
        public final String name;
        public final String revision;
        public final Map<String, String> fields = new LinkedHashMap<>();

        BusinessObjectRecord(String type, String name, String revision) {
            this.type = type;
            this.name = name;
            this.revision = revision;
        }
    }

    private final Map<String, String> pages = new LinkedHashMap<>();
    private final Map<String, List<String>> typePolicies = new LinkedHashMap<>();
    private final Map<String, List<String>> policyStates = new LinkedHashMap<>();
    private final List<BusinessObjectRecord> objects = new ArrayList<>();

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
        BusinessObjectRecord bus = null;
        StringBuilder content = null;
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("[") && line.endsWith("]")) {
                closePage(kind, key, content);
                String header = line.substring(1, line.length() - 1);
                kind = header.substring(0, header.indexOf(' '));
                key = header.substring(header.indexOf(' ') + 1);
                content = new StringBuilder();
                if ("bus".equals(kind)) {
                    String[] tnr = key.split("\\|", -1);
                    bus = new BusinessObjectRecord(tnr[0], tnr[1], tnr[2]);
                    objects.add(bus);
                }
            } else if ("page".equals(kind)) {
                content.append(content.length() > 0 ? "\n" : "").append(line);
            } else if (!line.isBlank() && !line.startsWith("#") && kind != null) {
                String name = line.substring(0, line.indexOf('='));
                String value = line.substring(line.indexOf('=') + 1);
                if ("type".equals(kind)) {
                    typePolicies.put(key, Arrays.asList(value.split("\\|")));
                } else if ("policy".equals(kind)) {
                    policyStates.put(key, Arrays.asList(value.split("\\|")));
                } else if ("bus".equals(kind)) {
                    bus.fields.put(name, value);
                }
            }
        }
        closePage(kind, key, content);
    }

    private void closePage(String kind, String key, StringBuilder content) {
        if ("page".equals(kind)) {
            pages.put(key, content.toString());
        }
    }

    public synchronized List<BusinessObjectRecord> getObjects() {
        return objects;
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
        } else if ("print".equals(verb) && ("type".equals(what) || "policy".equals(what))) {
            Map<String, List<String>> table = "type".equals(what) ? typePolicies : policyStates;
            List<String> values = table.get(w.get(2));
            if (values == null) {
                throw new MatrixException(what + " '" + w.get(2) + "' does not exist");
            }
            return String.join(valueAfter(w, "dump", ","), values);
        } else if ("businessobject".equals(what) || "bus".equals(what)) {
            BusinessObjectRecord bus = find(w.get(2), w.get(3), w.get(4));
            switch (verb) {
                case "print":
                    String select = valueAfter(w, "select", null);
                    if (select != null) {
                        String value = bus.fields.get(select);
                        return value == null ? "" : value;
                    }
                    break;
                case "promote":
                case "demote":
                    List<String> states = policyStates.get(bus.fields.get("policy"));
                    int at = states.indexOf(bus.fields.get("current")) + ("promote".equals(verb) ? 1 : -1);
                    if (at < 0 || at >= states.size()) {
                        throw new MatrixException("Cannot " + verb + " " + bus.type + " " + bus.name + " " + bus.revision);
                    }
                    bus.fields.put("current", states.get(at));
                    return "";
                default:
                    break;
            }
        }
        throw new MatrixException("MQL command not understood: " + command);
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

    private BusinessObjectRecord find(String type, String name, String revision) throws MatrixException {
        for (BusinessObjectRecord bus : objects) {
            if (bus.type.equals(type) && bus.name.equals(name) && bus.revision.equals(revision)) {
                return bus;
            }
        }
        throw new MatrixException("Business object '" + type + "' '" + name + "' '" + revision + "' does not exist");
    }
}
