package com.belverel.sw.ion.billing.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.BillingDao;
import dao.BillingDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public final class BillingDatabase_Impl extends BillingDatabase {
    private volatile BillingDao billingDao_access;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `purchase_record` (`id` TEXT NOT NULL, `order_id` TEXT, `purchase_token` TEXT, `purchase_time` INTEGER NOT NULL, `expiry_time` INTEGER, `verified_at` INTEGER NOT NULL, `product_id` TEXT, `type` TEXT NOT NULL, `origin` TEXT NOT NULL, `db_version` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd9d24ad5508077bd5287a3b89b20c3be')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `purchase_record`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(10);
                _columns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columns.put("order_id", new TableInfo.Column("order_id", "TEXT", false, 0, null, 1));
                _columns.put("purchase_token", new TableInfo.Column("purchase_token", "TEXT", false, 0, null, 1));
                _columns.put("purchase_time", new TableInfo.Column("purchase_time", "INTEGER", true, 0, null, 1));
                _columns.put("expiry_time", new TableInfo.Column("expiry_time", "INTEGER", false, 0, null, 1));
                _columns.put("verified_at", new TableInfo.Column("verified_at", "INTEGER", true, 0, null, 1));
                _columns.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0, null, 1));
                _columns.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columns.put("origin", new TableInfo.Column("origin", "TEXT", true, 0, null, 1));
                _columns.put("db_version", new TableInfo.Column("db_version", "INTEGER", true, 0, null, 1));
                final TableInfo _info = new TableInfo("purchase_record", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existing = TableInfo.read(db, "purchase_record");
                if (!_info.equals(_existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "purchase_record(billing7.PurchaseRecord).\n"
                            + " Expected:\n" + _info + "\n"
                            + " Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "d9d24ad5508077bd5287a3b89b20c3be", "d9d24ad5508077bd5287a3b89b20c3be");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "purchase_record");
    }

    @Override
    public void clearAllTables() {
        super.performClear(false, "purchase_record");
    }

    @Override
    public BillingDao getBillingDao() {
        if (billingDao_access != null) {
            return billingDao_access;
        }
        synchronized(this) {
            if (billingDao_access == null) {
                billingDao_access = new BillingDao_Impl(this);
            }
            return billingDao_access;
        }
    }
}
