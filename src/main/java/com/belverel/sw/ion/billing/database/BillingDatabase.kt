package com.belverel.sw.ion.billing.database

import android.content.Context
import dao.BillingDao
import w1.r_2
import w1.s_2

abstract class BillingDatabase : s_2() {
    abstract fun getBillingDao(): BillingDao

    companion object {
        @Volatile
        private var INSTANCE: BillingDatabase? = null

        /**
         * The application context is used so the singleton never keeps a reference to whichever
         * Activity or Service called first.
         */
        private fun buildDatabase(context: Context): BillingDatabase =
            r_2.a<BillingDatabase>(
                context.applicationContext,
                BillingDatabase::class.java,
                "emb.db",
            ).e().d()

        /**
         * Double-checked locking: the second null check inside synchronized stops two racing
         * callers from each building a database.
         */
        fun getDatabase(context: Context): BillingDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
    }
}
