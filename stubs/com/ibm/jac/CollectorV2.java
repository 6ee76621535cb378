// Stand-in for the host's collector API (com.ibm.jac), which is not available here.
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Base class of the collectors the host runs: it holds the parameter values the host hands in,
 * builds error messages from message catalogs and writes the collector's trace.
 */
public abstract class CollectorV2 implements Collector {

    /** Parameter values handed in by the host, a Vector for each parameter name */
    private final Hashtable parameterValues = new Hashtable();

    /**
     * A virtual table that a collector populates: its name and its columns.
     */
    public static class CollectorTable {

        /** Name of the table */
        private final String name;

        /** The columns, in the order added */
        private final Vector columns = new Vector();

        /**
         * Creates a table with no columns.
         */
        public CollectorTable(String name) {
            this.name = name;
        }

        /**
         * Returns the name of the table.
         */
        public String getName() {
            return name;
        }

        /**
         * Adds a column after those already added.
         */
        public void addColumn(Column column) {
            columns.addElement(column);
        }

        /**
         * Returns the columns in the order added.
         */
        public Vector getColumns() {
            return columns;
        }

        /**
         * A column: its name and its java.sql.Types type. The host's size is not kept.
         */
        public static class Column {

            /** Name of the column */
            private final String name;

            /** SQL type, from java.sql.Types */
            private final int type;

            /**
             * Creates a column.
             */
            public Column(String name, int type, int size) {
                this.name = name;
                this.type = type;
            }

            /**
             * Returns the name of the column.
             */
            public String getName() {
                return name;
            }

            /**
             * Returns the SQL type of the column, from java.sql.Types.
             */
            public int getType() {
                return type;
            }
        }
    }

    /**
     * Runs the collector and returns its tables, or an error message.
     */
    public abstract Message[] executeV2();

    /**
     * Returns the virtual tables that the collector populates.
     */
    public abstract CollectorTable[] getTables();

    /**
     * Hands in the values the user gave for a parameter.
     */
    public void setParameterValues(String name, Vector values) {
        parameterValues.put(name, values);
    }

    /**
     * Returns a copy of the values handed in for a parameter, an empty Vector when none.
     */
    public Vector getParameterValues(String name) {
        Vector values = (Vector) parameterValues.get(name);
        return values == null ? new Vector() : new Vector(values);
    }

    /**
     * Returns an error message whose text is id's in the ResourceBundle named catalog, or
     * defaultText when the bundle or the id is missing, formatted with args.
     */
    protected Message errorMessage(String id, String catalog, String defaultText, Object[] args) {
        String text = defaultText;
        try {
            text = ResourceBundle.getBundle(catalog).getString(id);
        } catch (MissingResourceException mre) {
            // The default text is used.
        }
        return new Message(id, MessageFormat.format(text, args));
    }

    /**
     * Returns the error message that a LocalizedException carries.
     */
    protected Message errorMessage(LocalizedException le) {
        return errorMessage(le.getMessageId(), le.getCatalog(), le.getDefaultText(),
                            le.getArgs());
    }

    /**
     * Traces the entry into a method of the collector.
     */
    protected void entry(Object collector, String method) {
        Logger.getLogger(collector.getClass().getName())
            .entering(collector.getClass().getName(), method);
    }

    /**
     * Traces the exit from a method of the collector.
     */
    protected void exit(Object collector, String method) {
        Logger.getLogger(collector.getClass().getName())
            .exiting(collector.getClass().getName(), method);
    }

    /**
     * Traces an exception caught in a method of the collector.
     */
    protected void stackTrace(Throwable t, Object collector, String method) {
        Logger.getLogger(collector.getClass().getName())
            .throwing(collector.getClass().getName(), method, t);
    }
}
