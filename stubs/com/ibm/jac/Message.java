// Stand-in for the host's collector API (com.ibm.jac), which is not available here.
package com.ibm.jac;

import java.util.Vector;

/**
 * What a collector returns to the host: either the rows of a table, or an error.
 */
public class Message {

    /** Name of the table, null for an error */
    private String tableName;

    /** The header row of column names, then the data rows */
    private final Vector dataVector = new Vector();

    /** The error's message id, null for a table */
    private String messageId;

    /** The error's text, null for a table */
    private String messageText;

    /**
     * Creates the result of the named table, with no rows yet.
     */
    public Message(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Creates an error message.
     */
    public Message(String messageId, String messageText) {
        this.messageId = messageId;
        this.messageText = messageText;
    }

    /**
     * Returns the table name, or null for an error.
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Returns the rows: the header row of column names first, then the data rows.
     */
    public Vector getDataVector() {
        return dataVector;
    }

    /**
     * Returns the error's message id, or null for a table.
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * Returns the error's text, or null for a table.
     */
    public String getMessageText() {
        return messageText;
    }
}
