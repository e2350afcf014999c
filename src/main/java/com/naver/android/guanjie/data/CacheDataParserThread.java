/*
 * Reads the bundled cache-folder list on its own thread and turns each data line into one
 * encrypted {package, app name, folder} row per folder. It hands all the rows to
 * NCPKGSQLiteDAO.insertIfEmpty, which stores them only into an empty table.
 */
package com.naver.android.guanjie.data;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.db.NCPKGSQLiteDAO;
import com.naver.android.guanjie.util.StringCrypto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Loads the cache-folder data that ships in assets (DATA_FILE) into NCPKGSQLiteDAO, once.
 * Each line is "package|app name|folder|folder...", folders relative to external storage;
 * '#' starts a comment line. Everything is stored encrypted.
 */
public class CacheDataParserThread extends Thread {

    private static final String DATA_FILE = "cache_folders.txt";

    @Override
    public void run() {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(NCleaner.context.getAssets().open(DATA_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#"))
                    continue;

                // The pipe is escaped because split takes a regex; "a.b|App|x/cache|y/tmp" gives
                // two rows, both with the same encrypted package and name.
                String[] fields = line.split("\\|");
                String pkg = StringCrypto.encrypt(fields[0]);
                String name = StringCrypto.encrypt(fields[1]);
                for (int i = 2; i < fields.length; i++) {
                    rows.add(new String[]{pkg, name, StringCrypto.encrypt(fields[i])});
                }
            }
        } catch (IOException e) {
            // On a read failure nothing is stored, so the table stays empty and a later run can
            // load the file again.
            return;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }

        NCPKGSQLiteDAO.getInstance().insertIfEmpty(rows);
    }
}
