package master;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the master app's content provider at "<master package>:OuterDateProvider". The
 * master app is a host program that is not rebuilt here. This provider keeps each call it gets and
 * answers with the Bundle it was given for that method, or null, as a master without that data.
 */
public class OuterDateProvider extends ContentProvider {

    /** One call that reached the provider. */
    public static class Call {
        public final String method;
        public final Bundle extras;

        Call(String method, Bundle extras) {
            this.method = method;
            this.extras = extras;
        }

        @Override
        public String toString() {
            return method + " " + extras;
        }
    }

    public final List<Call> calls = new ArrayList<>();
    private final Map<String, Bundle> answers = new HashMap<>();

    /** Makes the provider answer the method with that bundle. */
    public void answer(String method, Bundle bundle) {
        answers.put(method, bundle);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        calls.add(new Call(method, extras));
        return answers.get(method);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
