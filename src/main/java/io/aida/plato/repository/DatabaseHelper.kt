/*
 * Builds the SQLite schema from the TableSchemas groups. Group i holds the statements that take
 * the database from version i to i+1. Factory.get shares one helper per process.
 */
package io.aida.plato.repository

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import io.aida.plato.repository.TableSchemas

class DatabaseHelper private constructor(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, version) {

    // Each schema group holds the statements of one database version
    private fun runMigration(db: SQLiteDatabase, version: Int) {
        for (sql in TableSchemas.INSTANCE.tableGroups[version]) {
            db.execSQL(sql)
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // A fresh database replays every group in order: with three groups, groups 0, 1 and 2 run
        // and the database ends at version 3.
        for (i in 0 until version) {
            runMigration(db, i)
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Only the missing groups run, so upgrading from 2 to 4 runs groups 2 and 3.
        for (i in oldVersion until newVersion) {
            runMigration(db, i)
        }
    }


    companion object Factory {
        private val DB_NAME = "carrot_db"
        private val lock = Any()
        private var INSTANCE: DatabaseHelper? = null
        /**
         * Adding a group to TableSchemas raises this version, which makes the open helper call
         * onUpgrade on existing databases.
         */
        private val version = TableSchemas.INSTANCE.tableGroups.size

        fun get(context: Context): DatabaseHelper {
            if (INSTANCE != null)
                return INSTANCE as DatabaseHelper

            synchronized(lock) {
                INSTANCE = INSTANCE ?: DatabaseHelper(context)
            }
            return INSTANCE!!

        }
    }

}
