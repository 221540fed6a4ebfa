/*
 * Opens the app's SQLite database as one shared instance per process, creating the recent,
 * favorites and seasonal tables itself and loading the remaining schema and data from the db.sql
 * asset. On upgrade it carries favorites over from older layouts, rebuilds recent and seasonal
 * only below certain versions, and always drops templates and groups before replaying db.sql, all
 * inside one transaction. If any upgrade step throws, it falls back to onCreate, which drops and
 * recreates every table. The constructor opens the database at once; if that fails, it kills other
 * processes running under this app's UID and retries once.
 */
package com.norvenia.photolab.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.norvenia.photolab.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Package-private, so other classes obtain it through getInstance, which holds one instance built
 * on the application context.
 */
class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = AppUtils.getTag(DatabaseHelper.class);

    /**
     * onCreate and onUpgrade share this statement so both paths build the same table.
     */
    private static final String CREATE_FAVORITES_SQL = "CREATE TABLE favorites (_id integer PRIMARY KEY)";

    /**
     * Has no primary key, so one template id can have several rows, one for each day-of-year
     * window.
     */
    private static final String CREATE_SEASONAL_SQL = "CREATE TABLE seasonal (_id integer,start_day integer,end_day integer)";

    /**
     * volatile so the double-checked locking in getInstance never publishes a partly constructed
     * helper.
     */
    private static volatile DatabaseHelper instance;

    /**
     * runScript uses this to open the db.sql asset.
     */
    private final Context context;

    private DatabaseHelper(Context context) {
        // The database file name and schema version 39; an existing file with a lower version is
        // passed to onUpgrade.
        super(context, "photolab.db", null, 39);
        this.context = context;
        try {
            // Forces creation or upgrade now rather than on the first query, and any failure here
            // is treated as a locked database.
            super.getWritableDatabase();
        } catch (Throwable throwable) {
            Log.i(TAG, "Database is locked, trying to kill any zombie processes.", throwable);
            killZombieProcesses();
            // This second attempt is not caught, so a failure propagates out of getInstance.
            super.getWritableDatabase();
        }
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized(DatabaseHelper.class) {
                if (instance == null)
                    instance = new DatabaseHelper(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Column positions in the ps header, parsed on the first call and reused for later calls in
     * the same process.
     */
    static int pidColumn = -1;
    static int userColumn = -1;
    /**
     * Kills every process listed by ps whose USER maps to this app's UID, except the ps process
     * itself and the current process.
     */
    private static void killZombieProcesses() {
        InputStream is = null;
        InputStreamReader isw = null;
        BufferedReader br = null;
        try {
            Process psProcess = Runtime.getRuntime().exec("ps");
            is = psProcess.getInputStream();
            isw = new InputStreamReader(is);
            br = new BufferedReader(isw, 2048);
            // The first line of ps output is the header row.
            String line = br.readLine();

            if (pidColumn == -1 || userColumn == -1) {
                int psColumn = 0;
                StringTokenizer st = new StringTokenizer(line);
                while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    // For example, the header "USER PID PPID NAME" gives userColumn 0 and
                    // pidColumn 1.
                    if ("PID".equalsIgnoreCase(token)) {
                        pidColumn = psColumn;
                    } else if ("USER".equalsIgnoreCase(token)) {
                        userColumn = psColumn;
                    }
                    psColumn++;
                }
            }

            int myPID = android.os.Process.myPid();
            int myUserID = android.os.Process.myUid();
            while ((line = br.readLine()) != null) {
                // Splitting on runs of whitespace lines the fields up with the header token
                // positions.
                String[] process = line.split("\\s+");
                if (process.length > pidColumn) {
                    if (process.length > userColumn) {
                        if (android.os.Process.getUidForName(process[userColumn]) == myUserID) {
                            // The last column holds the process name, which keeps the ps child out
                            // of the kill list.
                            if (!"ps".equalsIgnoreCase(process[process.length - 1])) {
                                int pid = Integer.parseInt(process[pidColumn]);
                                if (pid != myPID) {
                                    android.os.Process.killProcess(pid);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any failure, including a number that does not parse, ends the scan; the constructor
            // then retries regardless.
            Log.i(TAG, "Finding zombie processes throws", throwable);
        } finally {
            // Each reader is closed in its own try so a failure on one still lets the others
            // close.
            if (br != null) {
                try {
                    br.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            if (isw != null) {
                try {
                    isw.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping all five tables first lets onCreate also serve as a full reset when onUpgrade
        // fails.
        db.execSQL(String.format(Locale.US, "DROP TABLE IF EXISTS %s;", "templates"));
        db.execSQL(String.format(Locale.US, "DROP TABLE IF EXISTS %s;", "groups"));
        db.execSQL(String.format(Locale.US, "DROP TABLE IF EXISTS %s;", "recent"));
        db.execSQL(String.format(Locale.US, "DROP TABLE IF EXISTS %s;", "favorites"));
        db.execSQL(String.format(Locale.US, "DROP TABLE IF EXISTS %s;", "seasonal"));

        db.execSQL("CREATE TABLE recent (_id TEXT PRIMARY KEY,uri TEXT NOT NULL,file TEXT,date TIMESTAMP DEFAULT CURRENT_TIMESTAMP,is_hidden BOOLEAN DEFAULT 0)");
        db.execSQL(CREATE_FAVORITES_SQL);
        db.execSQL(CREATE_SEASONAL_SQL);

        // The templates and groups tables come only from this asset.
        runScript(db, "db.sql");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        boolean success = false;

        try {
            db.beginTransaction();

            // Before version 7 favorites lived in an is_favorite column of templates; they must be
            // copied here, before templates is dropped below.
            if (oldVersion < 7) {
                db.execSQL(CREATE_FAVORITES_SQL);

                db.execSQL("insert into favorites select _id from templates WHERE is_favorite>0;");
            }

            if (oldVersion < 10) {
                // Recent history from versions before 10 is discarded and the table recreated
                // empty.
                db.execSQL(String.format(Locale.US, "DROP TABLE IF EXISTS %s;", "recent"));

                db.execSQL("CREATE TABLE recent (_id TEXT PRIMARY KEY,uri TEXT NOT NULL,file TEXT,date TIMESTAMP DEFAULT CURRENT_TIMESTAMP,is_hidden BOOLEAN DEFAULT 0)");
            }

            if (oldVersion < 38) {
                // The seasonal table is recreated empty; TemplateDao refills it the first time the
                // seasonal query for a day finds no rows.
                db.execSQL(String.format(Locale.US, "DROP TABLE IF EXISTS %s;", "seasonal"));
                db.execSQL(CREATE_SEASONAL_SQL);
            }

            db.execSQL(String.format(Locale.US, "DROP TABLE IF EXISTS %s;", "templates"));
            db.execSQL(String.format(Locale.US, "DROP TABLE IF EXISTS %s;", "groups"));

            runScript(db, "db.sql");

            // Marked successful only after every statement ran; otherwise endTransaction rolls all
            // of them back.
            db.setTransactionSuccessful();

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        if (!success) {
            // Failure rebuilds from scratch, which also empties favorites and recent.
            onCreate(db);
        }
    }

    /**
     * Splits the asset into statements at lines ending with ";", skips empty lines and lines
     * starting with "--", and runs each statement on its own. For example, "CREATE TABLE t ("
     * followed by "a int);" becomes one statement. A statement that fails is logged and skipped,
     * and the rest still run.
     */
    private void runScript(SQLiteDatabase db, String assetName) {
        InputStream aStream;
        try {
            aStream = context.getAssets().open(assetName);

            BufferedReader br = new BufferedReader(new InputStreamReader(aStream));
            String line;
            do {
                StringBuilder sb = new StringBuilder(1000);
                while ((line = br.readLine()) != null) {
                    if (!TextUtils.isEmpty(line) && !line.startsWith("--")) {
                        sb.append(line);
                        sb.append("\n");
                    }
                    // A skipped "--" line that ends with ";" also ends the current statement.
                    if (line.endsWith(";")) break;
                }

                try {
                    String query = sb.toString();
                    if (!TextUtils.isEmpty(query)) {
                        db.execSQL(query);
                    }
                } catch (Throwable e) {
                    // Logs the last line read, which is null when the failing statement was the
                    // tail of the file.
                    Log.e(TAG, line, e);
                }

            } while (line != null);

            aStream.close();
        } catch (IOException e) {
            // An IOException ends the script; statements already run stay applied.
            Log.e(TAG, "runCreateScript", e);
        }
    }
}
