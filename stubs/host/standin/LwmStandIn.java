package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.sonyericsson.j2.lwm.LwmContract;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LWM, the phone app that keeps the registry of host apps, extensions, sources and
 * events (not rebuilt here). A ContentProvider under LwmContract.AUTHORITY that stores in an
 * in-memory SQLite database whatever is inserted, updated, deleted and queried in the tables that
 * LwmContract names, and notifies changes. It is seeded from a plain data file, one row a line:
 * <pre>
 *   table&lt;TAB&gt;column=value&lt;TAB&gt;column=value ...
 *   lwm&lt;TAB&gt;versionCode=N      (installs LWM's package at that version)
 * </pre>
 * Lines starting with # and blank lines are skipped. A session changes it with {@link #change}.
 */
public class LwmStandIn extends ContentProvider {

    public static final String LWM_PACKAGE = "com.sonyericsson.extras.liveware";

    private SQLiteDatabase db;

    /**
     * Registers the stand-in provider with the context's content resolver and seeds it from the
     * file; a null file leaves it empty and LWM's package uninstalled.
     */
    public static LwmStandIn install(Context context, File seed) throws IOException {
        LwmStandIn provider = new LwmStandIn();
        ProviderInfo info = new ProviderInfo();
        info.authority = LwmContract.AUTHORITY;
        provider.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(LwmContract.AUTHORITY, provider);
        if (seed != null) {
            provider.seed(context, seed);
        }
        return provider;
    }

    /** Installs LWM's package at the given version in the package manager. */
    public static void installLwmPackage(Context context, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = LWM_PACKAGE;
        info.versionCode = versionCode;
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = LWM_PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private void seed(Context context, File file) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\t");
                ContentValues values = values(fields);
                String table = fields[0].trim();
                if (table.equals("lwm")) {
                    installLwmPackage(context, values.getAsInteger("versionCode"));
                } else {
                    db.insertOrThrow(table, null, values);
                }
            }
        }
    }

    /** The column values of a row, table&lt;TAB&gt;column=value&lt;TAB&gt;...; fields[0] is the table. */
    private static ContentValues values(String[] fields) {
        ContentValues values = new ContentValues();
        for (int i = 1; i < fields.length; i++) {
            int eq = fields[i].indexOf('=');
            values.put(fields[i].substring(0, eq).trim(), fields[i].substring(eq + 1));
        }
        return values;
    }

    /**
     * Changes LWM through the content resolver, as an extension publishing through LWM would, so
     * the app's observers see the change. The row is in the seed's form: "insert" adds it,
     * "delete" removes the rows whose columns hold its values. Returns what was done.
     */
    public static String change(ContentResolver resolver, String verb, String row) {
        String[] fields = row.split("\t");
        ContentValues values = values(fields);
        Uri uri = Uri.parse("content://" + LwmContract.AUTHORITY + "/" + fields[0].trim());
        if (verb.equals("insert")) {
            return "inserted " + resolver.insert(uri, values);
        }
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<String>();
        for (String column : values.keySet()) {
            where.append(where.length() == 0 ? "" : " AND ").append(column).append(" = ?");
            args.add(values.getAsString(column));
        }
        int count = resolver.delete(uri, where.toString(), args.toArray(new String[0]));
        return "deleted " + count + " row(s) of " + uri + " where " + values;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (Class<?> table : LwmContract.class.getClasses()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName(table))
                    .append(" (").append(LwmContract.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (String column : columns(table)) {
                sql.append(", ").append(column).append(" NUMERIC");
            }
            db.execSQL(sql.append(")").toString());
        }
        return true;
    }

    private static String tableName(Class<?> table) {
        try {
            return ((Uri) table.getField("URI").get(null)).getLastPathSegment();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The column names: every String constant of the table class, and each of a String[] one. */
    private static List<String> columns(Class<?> table) {
        List<String> columns = new ArrayList<String>();
        try {
            for (Field f : table.getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                if (f.getType() == String.class) {
                    columns.add((String) f.get(null));
                } else if (f.getType() == String[].class) {
                    for (String column : (String[]) f.get(null)) {
                        columns.add(column);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return columns;
    }

    /** content://authority/table or content://authority/table/id. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = LwmContract.ID + " = " + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = db.query(table(uri), projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow(table(uri), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table(uri), values, where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(table(uri), where(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
