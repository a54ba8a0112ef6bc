// Stand-in for Firebase Cloud Firestore's DocumentSnapshot (not served): the fields of one stored
// document, or none when it does not exist.
package com.google.firebase.firestore;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() { return id; }

    public boolean exists() { return data != null; }

    public Map<String, Object> getData() { return data; }

    private Object get(String field) { return data == null ? null : data.get(field); }

    public String getString(String field) { return (String) get(field); }

    public Long getLong(String field) { return get(field) == null ? null : ((Number) get(field)).longValue(); }

    public Boolean getBoolean(String field) { return (Boolean) get(field); }

    public Date getDate(String field) { return (Date) get(field); }
}
