package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Firebase realtime database client, whose server can't be had here: one JSON
 * tree in memory, read at first use from the file that the system property firebase.database
 * names (empty when none is named). Listeners are called on the main looper, after the call that
 * registered them has returned, as the client's are.
 */
public class FirebaseDatabase {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static FirebaseDatabase instance;

    private final ObjectNode root;

    private FirebaseDatabase(ObjectNode root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            String file = System.getProperty("firebase.database");
            try {
                instance = new FirebaseDatabase(file == null ? MAPPER.createObjectNode()
                        : (ObjectNode) MAPPER.readTree(new File(file)));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read the database file " + file, e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** The node at path, or null where there is none. */
    JsonNode read(List<String> path) {
        JsonNode node = root;
        for (String key : path) {
            node = node == null ? null : node.get(key);
        }
        return node;
    }

    /** Replaces the node at path, making the parents that are missing. */
    void write(List<String> path, JsonNode value) {
        ObjectNode parent = root;
        for (String key : path.subList(0, path.size() - 1)) {
            parent = parent.get(key) instanceof ObjectNode ? (ObjectNode) parent.get(key) : parent.putObject(key);
        }
        parent.set(path.get(path.size() - 1), value);
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
