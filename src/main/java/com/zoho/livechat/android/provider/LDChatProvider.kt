/*
 * Serves the two tables of one SQLite database through content uris, with the table named by the
 * uri's first path segment. Each query registers its cursor for the uri. Each insert, delete or
 * update that changes rows notifies that uri, so open cursors and observers of a table see the
 * change.
 */
package com.zoho.livechat.android.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

/**
 * The library's database behind a content provider: each table of [ZohoLDContract] at
 * content://AUTHORITY/TABLE. Every change is told to the observers of its table's uri.
 */
class LDChatProvider : ContentProvider() {
    /**
     * Set in onCreate, which the system calls before any query or change reaches this provider.
     */
    private lateinit var helper: SQLiteOpenHelper

    private class Helper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(ZohoLDContract.ChatConversation.CREATE)
            db.execSQL(ZohoLDContract.ChatMessage.CREATE)
            db.execSQL(ZohoLDContract.ChatMessage.CREATE_INDEX)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    override fun onCreate(): Boolean {
        helper = Helper(context!!)
        return true
    }

    /**
     * Only the first segment counts: .../SIQ_MESSAGES/5 still names the whole messages table and
     * the selection alone picks rows; any other name throws.
     */
    private fun table(uri: Uri): String = uri.pathSegments.firstOrNull()?.takeIf { it in TABLES }
        ?: throw IllegalArgumentException("Unknown uri $uri")

    private fun notifyChange(uri: Uri) {
        context?.contentResolver?.notifyChange(uri, null)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? =
        helper.readableDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder).apply {
            setNotificationUri(context?.contentResolver, uri)
        }

    override fun getType(uri: Uri): String = "vnd.android.cursor.dir/" + table(uri)

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val id = helper.writableDatabase.insert(table(uri), null, values)
        // SQLiteDatabase.insert gives -1 on failure, such as a second conversation with an
        // existing chat id, and nothing is notified then.
        if (id < 0) return null
        notifyChange(uri)
        // The appended row id is what CursorUtility.syncConversation reads back as the chat's key.
        return uri.buildUpon().appendPath(id.toString()).build()
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        helper.writableDatabase.delete(table(uri), selection, selectionArgs).also { if (it > 0) notifyChange(uri) }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        helper.writableDatabase.update(table(uri), values, selection, selectionArgs).also { if (it > 0) notifyChange(uri) }

    companion object {
        private const val DATABASE_NAME = "siq_chat.db"
        private const val DATABASE_VERSION = 1
        private val TABLES = setOf(ZohoLDContract.ChatConversation.TABLE, ZohoLDContract.ChatMessage.TABLE)
    }
}
