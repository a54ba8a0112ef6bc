/*
 * Provides one shared Room database for billing data, opened from the application context as
 * emb.db. getDatabase uses double-checked locking on the volatile INSTANCE, so concurrent callers
 * get the same object, and a schema change without a migration wipes and recreates the tables.
 */
package com.belverel.sw.ion.billing.database

import android.content.Context
import dao.BillingDao
import androidx.room.Room
import androidx.room.RoomDatabase

abstract class BillingDatabase : RoomDatabase() {
    abstract fun getBillingDao(): BillingDao

    companion object {
        @Volatile
        private var INSTANCE: BillingDatabase? = null

        private fun buildDatabase(context: Context): BillingDatabase =
            Room.databaseBuilder<BillingDatabase>(
                context.applicationContext,
                BillingDatabase::class.java,
                "emb.db",
            ).fallbackToDestructiveMigration().build()

        fun getDatabase(context: Context): BillingDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
    }
}
