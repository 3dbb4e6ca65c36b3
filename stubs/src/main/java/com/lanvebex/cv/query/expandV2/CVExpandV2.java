/*
 * Stand-in for the platform's batch index expand (the index is not rebuilt): it expands each root
 * over the business objects and relationships of the stand-in database, all the way down, and
 * answers in the "entity_relation_occurrence" shape: {"infos":{},"results":[..]} with one row per
 * object ({"resourceid", then the select_object values}) and one per relationship
 * ({"resourceid","type","from","to"}), a relationship's row after the rows of its two ends. The
 * per-root filters and the graph conditions of the request are not evaluated.
 */
package com.lanvebex.cv.query.expandV2;

import com.lanvebex.cv.query.expand.CVExpandGeneric;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import matrix.db.Context;
import matrix.db.StubDatabase;

public class CVExpandV2 {

    public CVExpandV2(Context context) {
    }

    public String runString(InputStream request) throws Exception {
        JsonObject query;
        try (JsonReader reader = Json.createReader(request)) {
            query = reader.readObject();
        }
        StubDatabase db = StubDatabase.get();
        JsonObject outputs = query.getJsonObject("outputs");
        JsonArrayBuilder results = Json.createArrayBuilder();
        Set<StubDatabase.Item> seen = new HashSet<>();
        for (JsonObject expand : query.getJsonObject("batch").getJsonArray("expands").getValuesAs(JsonObject.class)) {
            StubDatabase.Item root = db.object(expand.getJsonObject("root").getString("physical_id"));
            if (root != null) {
                visit(db, root, outputs, seen, results);
            }
        }
        return Json.createObjectBuilder().add("infos", Json.createObjectBuilder()).add("results", results).build().toString();
    }

    private static void visit(StubDatabase db, StubDatabase.Item bus, JsonObject outputs, Set<StubDatabase.Item> seen,
            JsonArrayBuilder results) {
        if (!seen.add(bus)) {
            return;
        }
        results.add(row(db, bus, outputs.getJsonArray("select_object")));
        for (StubDatabase.Item rel : db.relationshipsFrom(bus)) {
            visit(db, rel.getTo(), outputs, seen, results);
            if (seen.add(rel)) {
                results.add(row(db, rel, outputs.getJsonArray("select_relation")).add("from", rel.getFrom().get("physicalid"))
                        .add("to", rel.getTo().get("physicalid")));
            }
        }
    }

    private static JsonObjectBuilder row(StubDatabase db, StubDatabase.Item item, JsonArray selects) {
        JsonObjectBuilder row = Json.createObjectBuilder().add("resourceid", item.get("physicalid"));
        for (int i = 0; selects != null && i < selects.size(); i++) {
            String value = CVExpandGeneric.indexValue(db, item, selects.getString(i));
            if (value != null) {
                row.add(selects.getString(i), value);
            }
        }
        return row;
    }
}
