package com.misarel.gsp.android.dc;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The DC schema: the fields of each ac_type, their types, which are required, and the names the
 * DC server uses. Format (every part optional within one piece):
 * {"renames": {"old": "new"}, "common": GROUP, "ac_types": {"name": GROUP}},
 * GROUP = {"required": {"field": TYPE}, "optional": {"field": TYPE}}, TYPE = "string" | "int"
 * (decimal integer). Common fields belong to every ac_type. Renames apply to field names and
 * ac_type names alike; an unmapped name stays as is. Field names are the renamed ones.
 */
public final class SchemaSdkJava {

    public static class PackageResponse {
        public boolean success;
        public String errorReason;

        PackageResponse(String errorReason) {
            this.success = errorReason == null;
            this.errorReason = errorReason;
        }
    }

    /** Field name to type, and which of them are required. */
    private static final class Group {
        final Map<String, String> types = new LinkedHashMap<>();
        final Set<String> required = new LinkedHashSet<>();
    }

    private static final class Schema {
        final Map<String, String> renames = new HashMap<>();
        final Group common = new Group();
        final Map<String, Group> acTypes = new HashMap<>();
    }

    /** Replaced whole on a successful init, so readers on other threads see one schema. */
    private static volatile Schema schema = new Schema();

    private SchemaSdkJava() {
    }

    /** Loads a whole schema (the schema file's content), replacing the current one. */
    public static PackageResponse init(String schemaJson) {
        return initContentArray(new String[]{schemaJson});
    }

    /** The same as init: a whole schema, handed over as a string by the engine. */
    public static PackageResponse initContentString(String schemaJson) {
        return init(schemaJson);
    }

    /**
     * Merges the pieces in order (each in the schema format, a later one wins per field, rename
     * and ac_type) into a new schema that replaces the current one. Broken input is refused with
     * the reason, and the current schema is kept.
     */
    public static PackageResponse initContentArray(String[] pieces) {
        if (pieces == null || pieces.length == 0) {
            return new PackageResponse("schema is empty");
        }
        Schema s = new Schema();
        try {
            for (String piece : pieces) {
                if (piece == null || piece.trim().isEmpty()) {
                    return new PackageResponse("schema is empty");
                }
                JSONObject jo = new JSONObject(piece);
                JSONObject renames = object(jo, "renames");
                for (String name : keys(renames)) {
                    s.renames.put(name, renames.getString(name));
                }
                readGroup(object(jo, "common"), s.common);
                JSONObject acTypes = object(jo, "ac_types");
                for (String name : keys(acTypes)) {
                    Group group = s.acTypes.get(name);
                    if (group == null) {
                        s.acTypes.put(name, group = new Group());
                    }
                    readGroup(acTypes.getJSONObject(name), group);
                }
            }
        } catch (JSONException e) {
            return new PackageResponse("broken schema: " + e.getMessage());
        }
        if (s.acTypes.isEmpty()) {
            return new PackageResponse("schema has no ac_types");
        }
        schema = s;
        return new PackageResponse(null);
    }

    public static String getNewAcType(String acType) {
        return rename(schema, acType);
    }

    public static String getNewAttr(String attr) {
        return rename(schema, attr);
    }

    /** True for a common field, or a field of the (renamed) ac_type. */
    public static boolean isExistInSchema(String acType, String attr) {
        Schema s = schema;
        Group group = s.acTypes.get(acType);
        return s.common.types.containsKey(attr) || (group != null && group.types.containsKey(attr));
    }

    /**
     * Checks the schema fields of one event: a known ac_type, every required field non-empty,
     * every non-empty value of its type. A null or empty optional value passes; the extra fields
     * (extractmap) are free.
     */
    public static PackageResponse checkRequest(Map<String, String> dcMap, Map<String, String> extractmap) {
        Schema s = schema;
        if (s.acTypes.isEmpty()) {
            return new PackageResponse("schema is not loaded");
        }
        String acType = dcMap == null ? null : dcMap.get(rename(s, "_ac_type"));
        if (isEmpty(acType)) {
            return new PackageResponse("missing ac_type");
        }
        acType = rename(s, acType);
        Group group = s.acTypes.get(acType);
        if (group == null) {
            return new PackageResponse("unknown ac_type " + acType);
        }
        for (Group g : new Group[]{s.common, group}) {
            for (String field : g.required) {
                if (isEmpty(dcMap.get(field))) {
                    return new PackageResponse("ac_type " + acType + ": missing required field " + field);
                }
            }
            for (Map.Entry<String, String> type : g.types.entrySet()) {
                String value = dcMap.get(type.getKey());
                if (!isEmpty(value) && "int".equals(type.getValue()) && !value.matches("-?\\d+")) {
                    return new PackageResponse("ac_type " + acType + ": field " + type.getKey()
                            + " must be int, not \"" + value + "\"");
                }
            }
        }
        return new PackageResponse(null);
    }

    private static void readGroup(JSONObject jo, Group group) throws JSONException {
        for (String kind : new String[]{"required", "optional"}) {
            JSONObject fields = object(jo, kind);
            for (String field : keys(fields)) {
                String type = fields.getString(field);
                if (!"string".equals(type) && !"int".equals(type)) {
                    throw new JSONException("unknown type " + type + " of field " + field);
                }
                group.types.put(field, type);
                if ("required".equals(kind)) {
                    group.required.add(field);
                } else {
                    group.required.remove(field);
                }
            }
        }
    }

    /** The object under key, or null when absent; a value of another kind is refused. */
    private static JSONObject object(JSONObject jo, String key) throws JSONException {
        return jo != null && jo.has(key) ? jo.getJSONObject(key) : null;
    }

    private static List<String> keys(JSONObject jo) {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = jo == null ? null : jo.keys(); it != null && it.hasNext(); ) {
            keys.add(it.next());
        }
        return keys;
    }

    private static String rename(Schema s, String name) {
        String newName = s.renames.get(name);
        return newName == null ? name : newName;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
