/*
 * Stores ad download records in the SQLite database "appicplay_ad.db", schema version 1, in a
 * single table named "ad". One helper instance is created lazily from APCore's context. Reads turn
 * each row map returned by DBUtils into a DownloadItem. Writes build content values from an item's
 * fields, and deletes match on the row id.
 */
package com.ap.android.trunk.sdk.ad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.DBUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AdDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBManager";
    /**
     * _id is the integer primary key, so SQLite assigns it on insert. The other six columns are
     * free text with no uniqueness, so one package can have several rows.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE ad (_id INTEGER PRIMARY KEY,file TEXT,pkg TEXT,downloadID TEXT,conversion TEXT,requestID TEXT,clickID TEXT)";
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "appicplay_ad.db";
    private static final String TABLE_NAME = "ad";
    private static AdDbHelper instance;

    private AdDbHelper(Context context) {
        super(context, "appicplay_ad.db", null, 1);
    }

    /**
     * Returns null while APCore has no context and no instance exists yet. Once created, the same
     * instance is returned even if APCore's context changes later.
     */
    public static synchronized AdDbHelper getInstance() {
        if (AdDbHelper.instance == null && APCore.getContext() != null) {
            AdDbHelper.instance = new AdDbHelper(APCore.getContext());
        }

        return AdDbHelper.instance;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    /**
     * Nothing migrates at version 1; raising the version without code here leaves the existing
     * table unchanged.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<DownloadItem> getAllItems() {
        Context context = APCore.getContext();
        AdDbHelper dbHelper = this;
        String s = "ad";
        List<Map<String, String>> items = DBUtils.queryTable(context, dbHelper, s);
        List<DownloadItem> ret_list = new ArrayList<>();
        for (Map<String, String> item : items) {
            DownloadItem ret_item = new DownloadItem();
            // Column names differ from field names (pkg to packageName, clickID to clickId), and a
            // key missing from the row map leaves that field null.
            ret_item.itemId = item.get("_id");
            ret_item.filePath = item.get("file");
            ret_item.packageName = item.get("pkg");
            ret_item.downloadId = item.get("downloadID");
            ret_item.conversion = item.get("conversion");
            ret_item.clickId = item.get("clickID");
            ret_item.requestId = item.get("requestID");
            ret_list.add(ret_item);
        }

        return ret_list;
    }

    private void insertItem(DownloadItem item) {
        // _id is left out so SQLite picks the key; the item's itemId is neither read nor updated
        // here.
        DBUtils.doInsert(APCore.getContext(), this, "ad", DBUtils.buildContentValues(new String[]{"file", "pkg", "downloadID", "conversion", "clickID", "requestID"}, new String[]{item.filePath, item.packageName, item.downloadId, item.conversion, item.clickId, item.requestId}));
    }

    public void deleteItem(DownloadItem item) {
        // Matches only on _id. A freshly constructed DownloadItem has a null itemId, while items
        // read back through this helper carry the stored id.
        DBUtils.del(APCore.getContext(), this, "ad", new String[]{"_id"}, new String[]{item.itemId});
    }

    public List<DownloadItem> getItemsByPackage(String packageName) {
        DownloadItem item;
        // Exact match on pkg: no match yields an empty list, and several rows for one package
        // yield several items.
        List<Map<String, String>> rows = DBUtils.queryTableWithWhere(APCore.getContext(), this, "ad", new String[]{"pkg"}, new String[]{packageName});
        List<DownloadItem> items = new ArrayList<>();
        Iterator<Map<String, String>> iterator = rows.iterator();

        while (iterator.hasNext()) {
            Map<String, String> row = iterator.next();
            item = new DownloadItem();
            item.itemId = row.get("_id");
            item.filePath = row.get("file");
            item.packageName = row.get("pkg");
            item.downloadId = row.get("downloadID");
            item.conversion = row.get("conversion");
            item.clickId = row.get("clickID");
            item.requestId = row.get("requestID");
            items.add(item);
        }

        return items;
    }
}
