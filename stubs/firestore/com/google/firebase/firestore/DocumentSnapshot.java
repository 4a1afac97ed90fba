/*
 * Stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore), which is not served
 * here. Holds the fields of one document read by DocumentReference.get().
 */
package com.google.firebase.firestore;

import org.json.JSONObject;

public class DocumentSnapshot {

    private final JSONObject fields;

    DocumentSnapshot(JSONObject fields) {
        this.fields = fields;
    }

    /** The field's value, or null when the document has no such field (or it is null). */
    public String getString(String field) {
        Object value = fields.opt(field);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (!(value instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        }
        return (String) value;
    }
}
