// Stand-in for Firebase Realtime Database's FirebaseDatabase (not served here): one in-memory tree
// per process instead of the cloud service. The tree is loaded from the JSON file named by the
// system property "firebase.standin.data" when the instance is first asked for, else it starts
// empty. Value listeners get the current value when added and again when setValue changes their
// path. Callbacks run synchronously on the calling thread.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    static final String DATA_PROPERTY = "firebase.standin.data";

    private static FirebaseDatabase instance;

    /*
     * The tree: null (empty), a String, Long, Double or Boolean leaf, or an unmodifiable Map from
     * key to node. Nodes are never changed in place; a write builds new maps along its path, so a
     * snapshot can keep the node it was given.
     */
    private Object root;

    /* Listeners by path, the path's keys joined with '/', "" for the root. */
    private final Map<String, List<ValueEventListener>> listeners = new LinkedHashMap<>();

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(load(System.getProperty(DATA_PROPERTY)));
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        // Any path is accepted here; Firebase throws on paths holding '.', '#', '$', '[' or ']'.
        return new DatabaseReference(this, splitPath(path));
    }

    private static Object load(String file) {
        if (file == null || file.trim().isEmpty()) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            return fromJson(JsonParser.parseReader(reader));
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Firebase stand-in: cannot read " + DATA_PROPERTY + "=" + file, e);
        }
    }

    // ---- paths ----

    static List<String> splitPath(String path) {
        List<String> keys = new ArrayList<>();
        if (path != null) {
            for (String key : path.split("/")) {
                if (!key.isEmpty()) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    static List<String> join(List<String> parent, String childPath) {
        List<String> keys = new ArrayList<>(parent);
        keys.addAll(splitPath(childPath));
        return Collections.unmodifiableList(keys);
    }

    private static String pathKey(List<String> keys) {
        return String.join("/", keys);
    }

    static Object nodeAt(Object node, List<String> keys) {
        for (String key : keys) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    // ---- listeners and writes, used by DatabaseReference ----

    void addListener(List<String> keys, ValueEventListener listener) {
        Object current;
        synchronized (this) {
            listeners.computeIfAbsent(pathKey(keys), k -> new ArrayList<>()).add(listener);
            current = nodeAt(root, keys);
        }
        // As the real service does, a new listener is called at once with the current value.
        listener.onDataChange(new DataSnapshot(current));
    }

    synchronized void removeListener(List<String> keys, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(pathKey(keys));
        if (list != null) {
            list.removeIf(l -> l == listener);
            if (list.isEmpty()) {
                listeners.remove(pathKey(keys));
            }
        }
    }

    private synchronized boolean isRegistered(String path, ValueEventListener listener) {
        List<ValueEventListener> list = listeners.get(path);
        if (list == null) {
            return false;
        }
        for (ValueEventListener l : list) {
            if (l == listener) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the value at the path (null removes it) and tells the listeners of that path and of
     * its ancestors, plus those of any deeper path whose value the write changed.
     */
    void setValue(List<String> keys, Object value) {
        // Gson serializes the object's fields here, where Firebase reads its public fields and
        // getters.
        Object stored = value == null ? null : fromJson(new Gson().toJsonTree(value));
        String path = pathKey(keys);
        List<String> targets = new ArrayList<>();
        List<List<ValueEventListener>> targetListeners = new ArrayList<>();
        Object newRoot;
        synchronized (this) {
            Object oldRoot = root;
            newRoot = withValue(oldRoot, keys, 0, stored);
            root = newRoot;
            for (Map.Entry<String, List<ValueEventListener>> e : listeners.entrySet()) {
                String p = e.getKey();
                if (p.startsWith(path.isEmpty() ? "" : path + "/") && !p.equals(path)) {
                    List<String> pk = splitPath(p);
                    if (!Objects.equals(nodeAt(oldRoot, pk), nodeAt(newRoot, pk))) {
                        targets.add(p);
                        targetListeners.add(new ArrayList<>(e.getValue()));
                    }
                }
            }
            for (int n = keys.size(); n >= 0; n--) {
                String p = pathKey(keys.subList(0, n));
                List<ValueEventListener> list = listeners.get(p);
                if (list != null) {
                    targets.add(p);
                    targetListeners.add(new ArrayList<>(list));
                }
            }
        }
        for (int i = 0; i < targets.size(); i++) {
            String p = targets.get(i);
            DataSnapshot snapshot = new DataSnapshot(nodeAt(newRoot, splitPath(p)));
            for (ValueEventListener listener : targetListeners.get(i)) {
                // An earlier callback may have removed it.
                if (isRegistered(p, listener)) {
                    listener.onDataChange(snapshot);
                }
            }
        }
    }

    private static Object withValue(Object node, List<String> keys, int i, Object value) {
        if (i == keys.size()) {
            return value;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                map.put((String) e.getKey(), e.getValue());
            }
        }
        String key = keys.get(i);
        Object child = withValue(map.get(key), keys, i + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        // As in the real service, a node with no children does not exist.
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    // ---- JSON to tree ----

    /* Numbers become Long when integral, else Double; arrays become maps keyed "0", "1", ...; nulls and empty nodes vanish. */
    static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive p = element.getAsJsonPrimitive();
            if (p.isBoolean()) {
                return p.getAsBoolean();
            }
            if (p.isNumber()) {
                String text = p.getAsString();
                try {
                    return Long.parseLong(text);
                } catch (NumberFormatException e) {
                    return Double.parseDouble(text);
                }
            }
            return p.getAsString();
        }
        Map<String, Object> map = new LinkedHashMap<>();
        // Array nodes stay maps when read here; Firebase's getValue gives a List when the keys
        // look like indices.
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = fromJson(array.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
        } else {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                Object child = fromJson(e.getValue());
                if (child != null) {
                    map.put(e.getKey(), child);
                }
            }
        }
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }
}
