/*
 * Lets a listener hook database configuration, and leaving the default unoverridden does nothing.
 */
package database.listener

import androidx.sqlite.db.SupportSQLiteDatabase as SqliteDatabase

interface DatabaseListener
{
	fun onConfigure(db: SqliteDatabase)
	{
		// no-op default
	}
}
