package com.google.firebase.database;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Firebase client's snapshot: a copy of a node of the in-memory tree.
 */
public class DataSnapshot {

    /**
     * Firebase's key order: keys that are 32-bit integers first, by number, then the others as
     * strings.
     */
    static final Comparator<String> KEY_ORDER = Comparator
            .comparing(DataSnapshot::integerKey, Comparator.nullsLast(Comparator.<Integer>naturalOrder()))
            .thenComparing(Comparator.naturalOrder());

    private final JsonNode node;

    DataSnapshot(JsonNode node) {
        this.node = node;
    }

    /** The key's number where it is a 32-bit integer, else null. */
    private static Integer integerKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (Integer) (int) value : null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<String> keys = new ArrayList<>();
        if (node != null) {
            node.fieldNames().forEachRemaining(keys::add);
        }
        keys.sort(KEY_ORDER);
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : keys) {
            children.add(new DataSnapshot(node.get(key)));
        }
        return children;
    }

    /** Maps the node onto the class by its properties; null where there is no node. */
    public <T> T getValue(Class<T> valueType) {
        return node == null ? null : FirebaseDatabase.MAPPER.convertValue(node, valueType);
    }
}
