/*
 * Room DAO implementation over the purchase_record table. Each method runs through
 * performSuspending, prepares one SQL statement, binds arguments by position and closes the
 * statement with use. Reads go through readRecord, which maps a row by column name; writes go
 * through the insert adapter or a DELETE. Enums are stored by name, so renaming a ProductType or
 * Origin constant makes older rows fail to load.
 */
package dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import billing7.PurchaseRecord

class BillingDao_Impl(private val __db: RoomDatabase) : BillingDao {
    /**
     * Binds the ten values in the order of the column list in createQuery; changing one requires
     * changing the other.
     */
    private val __insertAdapterOfPurchaseRecord = object : EntityInsertAdapter<PurchaseRecord>() {
        // OR REPLACE makes an insert that conflicts with an existing key overwrite that row
        // instead of failing.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `purchase_record` (`id`,`order_id`,`purchase_token`,`purchase_time`,`expiry_time`,`verified_at`,`product_id`,`type`,`origin`,`db_version`) VALUES (?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: PurchaseRecord) {
            statement.bindText(1, entity.id)
            // Nullable fields bind SQL NULL explicitly.
            entity.orderId?.let { statement.bindText(2, it) } ?: statement.bindNull(2)
            entity.purchaseToken?.let { statement.bindText(3, it) } ?: statement.bindNull(3)
            statement.bindLong(4, entity.purchaseTime)
            entity.expiryTime?.let { statement.bindLong(5, it) } ?: statement.bindNull(5)
            statement.bindLong(6, entity.verifiedAt)
            entity.productId?.let { statement.bindText(7, it) } ?: statement.bindNull(7)
            statement.bindText(8, entity.type.name)
            statement.bindText(9, entity.origin.name)
            statement.bindLong(10, entity.dbVersion.toLong())
        }
    }

    /**
     * The flags mark a read-only call outside a transaction; the writes below pass false and true.
     */
    override suspend fun getAllDevices(): List<PurchaseRecord> = performSuspending(__db, true, false) { _connection ->
        _connection.prepare("SELECT * FROM purchase_record ORDER BY purchase_time").use { _stmt ->
            val _result = mutableListOf<PurchaseRecord>()
            while (_stmt.step()) {
                _result.add(readRecord(_stmt))
            }
            _result
        }
    }

    override suspend fun getDeviceLevel(sku: String, timestamp: Long): Int = performSuspending(__db, true, false) { _connection ->
        _connection.prepare("SELECT COUNT(*) FROM purchase_record WHERE product_id = ? AND purchase_time = ?").use { _stmt ->
            _stmt.bindText(1, sku)
            _stmt.bindLong(2, timestamp)
            // COUNT(*) always yields one row; the 0 fallback covers a step that returns no row.
            if (_stmt.step()) _stmt.getInt(0) else 0
        }
    }

    /**
     * Runs as a write in a transaction; because of OR REPLACE, a record with an existing key
     * replaces the stored one.
     */
    override suspend fun updateDevice(record: PurchaseRecord) = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfPurchaseRecord.insert(_connection, record)
    }

    /**
     * Returns the newest row of that type by purchase_time, and throws IllegalStateException when
     * there is none.
     */
    override suspend fun addDevice(productType: PurchaseRecord.ProductType): PurchaseRecord = performSuspending(__db, true, false) { _connection ->
        _connection.prepare("SELECT * FROM purchase_record WHERE type = ? ORDER BY purchase_time DESC LIMIT 1").use { _stmt ->
            _stmt.bindText(1, productType.name)
            if (_stmt.step()) {
                readRecord(_stmt)
            } else {
                error("The query result was empty, but expected a single row to return a NON-NULL object of type <PurchaseRecord>.")
            }
        }
    }

    /**
     * Deletes every row whose order_id equals the argument; no match is not an error.
     */
    override suspend fun removeDevice(gpa: String) = performSuspending(__db, false, true) { _connection ->
        _connection.prepare("DELETE FROM purchase_record WHERE order_id = ?").use { _stmt ->
            _stmt.bindText(1, gpa)
            _stmt.step()
            Unit
        }
    }

    /**
     * Compares the argument with order_id; EXISTS yields 1 or 0, which is read as a long.
     */
    override suspend fun hasDevice(sku: String): Boolean = performSuspending(__db, true, false) { _connection ->
        _connection.prepare("SELECT EXISTS(SELECT 1 FROM purchase_record WHERE order_id = ?)").use { _stmt ->
            _stmt.bindText(1, sku)
            _stmt.step() && _stmt.getLong(0) != 0L
        }
    }

    /**
     * Removes all rows, leaving the table empty.
     */
    override suspend fun refreshDevices() = performSuspending(__db, false, true) { _connection ->
        _connection.prepare("DELETE FROM purchase_record").use { _stmt ->
            _stmt.step()
            Unit
        }
    }

    /**
     * Looks columns up by name, so the column order of SELECT * does not matter; a missing column
     * throws.
     */
    private fun readRecord(_stmt: SQLiteStatement): PurchaseRecord {
        fun text(name: String) = getColumnIndexOrThrow(_stmt, name).let { if (_stmt.isNull(it)) null else _stmt.getText(it) }
        fun long(name: String) = getColumnIndexOrThrow(_stmt, name).let { if (_stmt.isNull(it)) null else _stmt.getLong(it) }
        // The fields marked !! are required: a NULL there throws NullPointerException, and an
        // unknown type or origin name throws from valueOf.
        return PurchaseRecord(
            text("id")!!,
            text("order_id"),
            text("purchase_token"),
            long("purchase_time")!!,
            long("expiry_time"),
            long("verified_at")!!,
            text("product_id"),
            PurchaseRecord.ProductType.valueOf(text("type")!!),
            PurchaseRecord.Origin.valueOf(text("origin")!!),
            long("db_version")!!.toInt(),
        )
    }
}
