/*
 * Stand-in for the platform's index expand query (the index is not rebuilt): it expands over the
 * business objects and relationships of the stand-in database instead. Request:
 * {"multi_root_physicalid":[..],"expand_iter":"N","select_bo":[..],"select_rel":[..]}. Answer:
 * {"results":[..]} with one {"attributes":[{"name","value"}]} row per object and relationship
 * reached (each with its "did" number) and one {"path":[did,..]} row per object below a root.
 */
package com.lanvebex.cv.query.expand;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.StubDatabase;

public abstract class CVExpandGeneric {

    private int did;

    protected CVExpandGeneric(Context context) {
    }

    public String runString(InputStream request) throws Exception {
        JsonObject query;
        try (JsonReader reader = Json.createReader(request)) {
            query = reader.readObject();
        }
        StubDatabase db = StubDatabase.get();
        int depth = Integer.parseInt(query.getString("expand_iter", "1"));
        JsonArrayBuilder results = Json.createArrayBuilder();
        for (var root : query.getJsonArray("multi_root_physicalid")) {
            StubDatabase.Item bus = db.object(((jakarta.json.JsonString) root).getString());
            if (bus != null) {
                visit(db, bus, depth, new ArrayList<>(), query, results);
            }
        }
        return Json.createObjectBuilder().add("results", results).build().toString();
    }

    private void visit(StubDatabase db, StubDatabase.Item bus, int depth, List<Integer> path, JsonObject query,
            JsonArrayBuilder results) {
        int busDid = ++did;
        results.add(row(db, bus, busDid, query.getJsonArray("select_bo")));
        List<Integer> here = new ArrayList<>(path);
        here.add(busDid);
        if (!path.isEmpty()) {
            JsonArrayBuilder pathRow = Json.createArrayBuilder();
            here.forEach(pathRow::add);
            results.add(Json.createObjectBuilder().add("path", pathRow));
        }
        if (depth > 0) {
            for (StubDatabase.Item rel : db.relationshipsFrom(bus)) {
                int relDid = ++did;
                results.add(row(db, rel, relDid, query.getJsonArray("select_rel")));
                List<Integer> below = new ArrayList<>(here);
                below.add(relDid);
                visit(db, rel.getTo(), depth - 1, below, query, results);
            }
        }
    }

    private static JsonObjectBuilder row(StubDatabase db, StubDatabase.Item item, int did, JsonArray selects) {
        JsonArrayBuilder attributes = Json.createArrayBuilder();
        attributes.add(Json.createObjectBuilder().add("name", "did").add("value", Integer.toString(did)));
        for (int i = 0; selects != null && i < selects.size(); i++) {
            String select = selects.getString(i);
            String value = indexValue(db, item, select);
            if (value != null && select.startsWith("interface[")) {
                attributes.add(Json.createObjectBuilder().add("name", select).add("value", "TRUE".equals(value)));
            } else if (value != null) {
                attributes.add(Json.createObjectBuilder().add("name", select).add("value", value));
            }
        }
        return Json.createObjectBuilder().add("attributes", attributes);
    }

    /**
     * The index value of an object or relationship: ds6w:type, flattenedtaxonomies ("types/T" for
     * the type and each parent), ds6w:label (V_Name, else name), bo.X (attribute X, any case),
     * from./to.physicalid of a relationship, else the database selectable.
     */
    public static String indexValue(StubDatabase db, StubDatabase.Item item, String select) {
        switch (select) {
            case "ds6w:type":
            case "type":
                return item.type;
            case "flattenedtaxonomies":
                List<String> taxonomies = new ArrayList<>();
                db.typeAndParents(item.type).forEach(t -> taxonomies.add("types/" + t));
                return String.join(",", taxonomies);
            case "ds6w:label":
                String label = item.get("attribute[PLMEntity.V_Name]");
                return label != null ? label : item.name;
            case "from.physicalid":
            case "from":
                return item.getFrom() == null ? null : item.getFrom().get("physicalid");
            case "to.physicalid":
            case "to":
                return item.getTo() == null ? null : item.getTo().get("physicalid");
            default:
                break;
        }
        if (select.startsWith("bo.")) {
            String attribute = "attribute[" + select.substring(3) + "]";
            for (var field : item.fields.entrySet()) {
                if (field.getKey().equalsIgnoreCase(attribute)) {
                    return field.getValue();
                }
            }
            return null;
        }
        List<String> values = db.select(item, select);
        return values.isEmpty() ? null : values.get(0);
    }
}
