/*
 * Stand-in for Cloud Firestore's DocumentReference (firebase-firestore), which is not served
 * here. get() reads <firestore.dir>/<path>.json (see FirebaseFirestore) and answers with a
 * completed Task: a DocumentSnapshot of its fields, or a FirebaseException when the property
 * is unset, the folder or file is missing, or the file is not a JSON object.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        String dirName = System.getProperty(FirebaseFirestore.DIR_PROPERTY);
        if (dirName == null || dirName.isEmpty()) {
            return Tasks.forException(new FirebaseException(
                    "No document folder: the system property " + FirebaseFirestore.DIR_PROPERTY + " is not set."));
        }
        File dir = new File(dirName);
        if (!dir.isDirectory()) {
            return Tasks.forException(new FirebaseException("The document folder " + dir + " does not exist."));
        }
        File file = new File(dir, path.replace('/', File.separatorChar) + ".json");
        if (!file.isFile()) {
            return Tasks.forException(new FirebaseException("The document " + path + " does not exist (" + file + ")."));
        }
        try {
            String text = readText(file);
            return Tasks.forResult(new DocumentSnapshot(new JSONObject(text)));
        } catch (IOException | JSONException e) {
            return Tasks.forException(new FirebaseException("The document " + path + " could not be read.", e));
        }
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
