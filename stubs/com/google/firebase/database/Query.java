package com.google.firebase.database;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

/**
 * Stand-in for the Firebase client's query: a read of the node at a path of the in-memory tree.
 */
public class Query {

    final FirebaseDatabase database;
    final List<String> path;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** Children always come in key order (see DataSnapshot), so this query is already ordered. */
    public Query orderByKey() {
        return this;
    }

    /** Calls back once, on the main looper, with the node as it is then. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        FirebaseDatabase.post(() -> {
            JsonNode node = database.read(path);
            listener.onDataChange(new DataSnapshot(node == null ? null : node.deepCopy()));
        });
    }
}
