// Stand-in for the host's collector API (com.ibm.jac), which is not available here.
package com.ibm.jac;

/**
 * A checked exception carrying a message id, the catalog that holds its text, a default text
 * used when the catalog lacks it, and the arguments for the text's placeholders.
 */
public class LocalizedException extends Exception {

    /** The message id */
    private final String messageId;

    /** Name of the ResourceBundle that holds the text */
    private final String catalog;

    /** Text used when the catalog or the id is missing */
    private final String defaultText;

    /** Arguments for the text's placeholders */
    private final Object[] args;

    /**
     * Creates the exception from a message id, catalog, default text and arguments.
     */
    public LocalizedException(String messageId, String catalog, String defaultText,
                              Object[] args) {
        super(messageId + " " + defaultText);
        this.messageId = messageId;
        this.catalog = catalog;
        this.defaultText = defaultText;
        this.args = args;
    }

    /**
     * Returns the message id.
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * Returns the name of the catalog that holds the text.
     */
    public String getCatalog() {
        return catalog;
    }

    /**
     * Returns the default text.
     */
    public String getDefaultText() {
        return defaultText;
    }

    /**
     * Returns the arguments for the text's placeholders.
     */
    public Object[] getArgs() {
        return args;
    }
}
