/*
 * Names the provider authority, the table uris, the column names and the CREATE statements that
 * LDChatProvider runs when it first makes the database. Callers build their selections from these
 * constants, so a renamed column has to match both the CREATE text and each selection that uses
 * it.
 */
package com.zoho.livechat.android.provider

import android.net.Uri

/**
 * The contract of the library's database, which [LDChatProvider] serves: one table of conversations
 * and one of messages.
 */
object ZohoLDContract {
    /**
     * Has to equal the authority under which LDChatProvider is registered, or the resolver finds
     * no provider for these uris.
     */
    const val AUTHORITY = "com.zoho.livechat.android.ldprovider"

    private val BASE_URI: Uri = Uri.parse("content://$AUTHORITY")

    object ChatConversation {
        const val TABLE = "SIQ_CONVERSATIONS"

        @JvmField
        val contenturi: Uri = BASE_URI.buildUpon().appendPath(TABLE).build()

        // Named _id, the key column name that Android cursor adapters expect.
        const val PKID = "_id"
        const val CONVID = "CONVID"
        const val CHATID = "CHATID"
        const val VISITORID = "VISITORID"
        const val RCHATID = "RCHATID"
        const val VISITID = "VISITID"
        const val STATUS = "STATUS"
        const val DEPTID = "DEPTID"
        const val DEPARTMENTNAME = "DEPARTMENTNAME"
        const val QUESTION = "QUESTION"
        const val DRAFT = "DRAFT"
        const val ATTENDERNAME = "ATTENDERNAME"
        const val ATTENDERID = "ATTENDERID"
        const val ATTENDEREMAIL = "ATTENDEREMAIL"
        const val ATTENDERIMGKEY = "ATTENDERIMGKEY"
        const val ISBOTATTENDER = "ISBOTATTENDER"
        const val ISTRIGGEREDCHAT = "ISTRIGGEREDCHAT"
        const val TIME = "TIME"
        const val LASTMSGTIME = "LASTMSGTIME"
        const val QUEUEPOSITION = "QUEUEPOSITION"
        const val QUEUESTARTTIME = "QUEUESTARTTIME"
        const val QUEUEENDTIME = "QUEUEENDTIME"
        const val TIMERSTARTTIME = "TIMERSTARTTIME"
        const val TIMERENDTIME = "TIMERENDTIME"
        const val WAITINGTIMERSTARTTIME = "WAITINGTIMERSTARTTIME"
        const val TOPSYNCCOMPLETED = "TOPSYNCCOMPLETED"
        /** Operator messages that arrived since the visitor last saw the chat. */
        const val UNREADCOUNT = "UNREADCOUNT"

        // CHATID is UNIQUE, so the table holds at most one conversation per chat id and a second
        // insert for it fails. Boolean flags are INTEGER columns holding 1 or 0, and UNREADCOUNT
        // starts at 0 for new rows.
        internal const val CREATE = "CREATE TABLE $TABLE ($PKID INTEGER PRIMARY KEY AUTOINCREMENT, $CONVID TEXT, " +
            "$CHATID TEXT UNIQUE, $VISITORID TEXT, $RCHATID TEXT, $VISITID TEXT, $STATUS INTEGER, $DEPTID TEXT, " +
            "$DEPARTMENTNAME TEXT, $QUESTION TEXT, $DRAFT TEXT, $ATTENDERNAME TEXT, $ATTENDERID TEXT, " +
            "$ATTENDEREMAIL TEXT, $ATTENDERIMGKEY TEXT, $ISBOTATTENDER INTEGER, $ISTRIGGEREDCHAT INTEGER, " +
            "$TIME INTEGER, $LASTMSGTIME INTEGER, $QUEUEPOSITION INTEGER, $QUEUESTARTTIME INTEGER, " +
            "$QUEUEENDTIME INTEGER, $TIMERSTARTTIME INTEGER, $TIMERENDTIME INTEGER, $WAITINGTIMERSTARTTIME INTEGER, " +
            "$TOPSYNCCOMPLETED INTEGER, $UNREADCOUNT INTEGER DEFAULT 0)"
    }

    object ChatMessage {
        const val TABLE = "SIQ_MESSAGES"

        @JvmField
        val contenturi: Uri = BASE_URI.buildUpon().appendPath(TABLE).build()

        const val PKID = "_id"
        const val CHATID = "CHATID"
        /** The conversation's local key (its acknowledgement key). */
        const val ACKNOWLEDGEMENTKEY = "ACKNOWLEDGEMENTKEY"
        /** The chat service's conversation id. */
        const val CONVERSATIONID = "CONVERSATIONID"
        /** The client id the message was made with. */
        const val MESSAGEID = "MESSAGEID"
        /** The id the chat service gave the message, empty until it is sent. */
        const val UNIQUEID = "UNIQUEID"
        const val SERVERTIME = "SERVERTIME"
        const val CLIENTTIME = "CLIENTTIME"
        const val STATUS = "STATUS"
        const val TYPE = "TYPE"
        const val SEQUENCEID = "SEQUENCEID"
        const val SENDER = "SENDER"
        const val CONTENT = "CONTENT"
        /** Gson JSON of the message's meta, attachment, extras and responded message. */
        const val META = "META"
        const val ATTACHMENT = "ATTACHMENT"
        const val EXTRAS = "EXTRAS"
        const val RESPONDEDMESSAGE = "RESPONDEDMESSAGE"
        /** Gson JSON of the rest of the message. */
        const val DATA = "DATA"

        /**
         * CHATID and MESSAGEID may not be NULL and their pair is unique, so the same message id
         * can repeat only across different chats.
         */
        internal const val CREATE = "CREATE TABLE $TABLE ($PKID INTEGER PRIMARY KEY AUTOINCREMENT, $CHATID TEXT NOT NULL, " +
            "$ACKNOWLEDGEMENTKEY TEXT, $CONVERSATIONID TEXT, $MESSAGEID TEXT NOT NULL, $UNIQUEID TEXT, $SERVERTIME INTEGER, " +
            "$CLIENTTIME INTEGER, $STATUS TEXT, $TYPE TEXT, $SEQUENCEID INTEGER, $SENDER TEXT, $CONTENT TEXT, $META TEXT, " +
            "$ATTACHMENT TEXT, $EXTRAS TEXT, $RESPONDEDMESSAGE TEXT, $DATA TEXT, UNIQUE($CHATID, $MESSAGEID))"

        /**
         * Serves reads of one chat's messages filtered or ordered by server time.
         */
        internal const val CREATE_INDEX = "CREATE INDEX SIQ_MESSAGES_CHAT_TIME ON $TABLE ($CHATID, $SERVERTIME)"
    }
}
