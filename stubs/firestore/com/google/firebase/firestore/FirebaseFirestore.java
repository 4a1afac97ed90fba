/*
 * Stand-in for Cloud Firestore's FirebaseFirestore (firebase-firestore), which is not served
 * here, and whose server cannot be reached. It reads documents from a local folder instead:
 * the folder is named by the Java system property "firestore.dir", and the document at path
 * "a/b" is the file <firestore.dir>/a/b.json, a flat JSON object of string fields.
 * The property is read when a document is fetched, not when the instance is made.
 */
package com.google.firebase.firestore;

public class FirebaseFirestore {

    /** The system property naming the folder the documents are read from. */
    static final String DIR_PROPERTY = "firestore.dir";

    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * A document path is collection/document[/collection/document...]: an even number of
     * non-empty segments, as Firestore requires.
     */
    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty()) {
            throw new IllegalArgumentException("Provided document path must not be null or empty.");
        }
        String[] segments = documentPath.split("/", -1);
        if (segments.length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                    + documentPath + " has " + segments.length);
        }
        for (String segment : segments) {
            if (segment.isEmpty()) {
                throw new IllegalArgumentException("Invalid path (" + documentPath + "): it has an empty segment.");
            }
        }
        return new DocumentReference(documentPath);
    }
}
