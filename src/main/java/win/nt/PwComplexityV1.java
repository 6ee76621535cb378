package win.nt;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import win.utils.RegistryKey;

/**
 * Gathers information associated with password complexity on Windows NT.
 * This release uses the command passprop to gather information.
 * The output from the command is compared with the string 
 * "Password must be complex".  
 */

// begin main code section (do not modify or delete this line)

public class PwComplexityV1 extends CollectorV2 {

    /**
     * Release number of this collector.
     */
    private static final int RELEASE = 5;

    /**
     * Name of the virtual table populated by this collector
     */
    private static final String[] TABLENAME = new String[]
    {"WINNT_PW_COMPLEX_V1"};

    /**
     * Specifies the location of the registry key from which this collector
     * reads information.  The value "Notification Packages" 
     * is checked for the existance of the word "passfilt".
     */
    private static final String REGISTRY_KEY =
    "HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Control\\Lsa";

    /**
     * Contains a descriptive message used by the User Interface (UI).
     * Plain text may be used for the UI display, but the UI also supports
     * HTML formatting of descriptions.
     */
    private static final String DESCRIPTION =
    "Description: Gathers information associated with the enforcement of password " +
    "complexity on Windows NT.\nCommand: passprop.\nDefault parameters: " +
    "PASSPROP_LOCATION: %PATH%.\nRegistry key : " +
    REGISTRY_KEY;

    /**
     * Single dimension array identifying the names of the parameters which 
     * are required by this collector.  The parameters which can be passed to 
     * this collector have their values specified by the user in the 
     * collector UI.
     */
    private static final String[] PARAMETERS = new String[]
    {"PASSPROP_LOCATION"};

    /**
     * An array used to identify the OS platforms on which this version of the
     * collector is expected to run.  This information is used to determine
     * compatibility between the target system's OS and collectors.
     */
    private static final String[] COMPATIBLE_OS = new String[]
    {"Windows NT"};

    /**
     * Column definitions - Name and SQL data type
     */
    private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION = 
    {
        {
            // Flags for whether passfilt is registered and whether passprop
            // reports that passwords must be complex.
            new CollectorV2.CollectorTable.Column("IS_PASSFILT",java.sql.Types.SMALLINT, 0),
            new CollectorV2.CollectorTable.Column("IS_PASSPROP",java.sql.Types.SMALLINT, 0)
        }
    };
        
    //  value to search the registry for
    private static final String KEY_VALUE = "Notification Packages";

    // command being run
    private static final String COMMAND = "passprop";

    // Value to check for in command output.
    private static final String DEF_PASSPROP = "Password must be complex";

    // short meaning true and false
    private static final short TRUE = 1;
    private static final short FALSE = 0;

    //// end global code section (do not modify or delete this line) ////

    //// begin methods/functions code section (can append methods/functions,
    //// but do not modify or delete this line) //////////////////////////////
    private final String COLLECTOR_NAME = this.getClass().getName();
    /**
     * Shared catalog for the HCVHC message ids used below. Ids specific to this collector come
     * from COLLECTOR_MESSAGE_CATALOG.
     */
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
    /**
     * Built from the runtime class name, so for this class it names win.nt.PwComplexityV1Messages,
     * the bundle that defines HCVWN0010E. A subclass would look up its own bundle instead.
     */
    private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME+"Messages";
    private static final String EXECUTE_METHOD_NAME = "executeV2()";

    
    /**
     * Returns a list of OSs with which this version of this collector
     * is compatible.
     */
    public String[] getCompatibleOS() {
        // The shared static array is returned, not a copy, so a caller that writes into it changes
        // what every later call sees.
        return COMPATIBLE_OS;
    }

    public int getReleaseNumber() {
    return RELEASE;
    }

    /**
     * Returns the description of this collector
     */
    public String getDescription() {
        return DESCRIPTION;
    }

        /**
     * Returns a Vector of the parameter names used by this collector.
     */
    public Vector getParameters() {
        // A new Vector is built on each call, so callers may add or remove entries without
        // touching PARAMETERS.
        Vector params = new Vector();
        params.addAll(Arrays.asList(PARAMETERS));
        return params;
    }

    /**
     * Returns the virtual tables that this collector populates.
     */
    public CollectorV2.CollectorTable[] getTables() {
        // One table per TABLENAME entry. TABLE_DEFINITION[i] must hold the columns of
        // TABLENAME[i], in the order that data rows fill them.
        CollectorV2.CollectorTable[] t = new CollectorV2.CollectorTable[TABLENAME.length];
        for (int i = 0; i < TABLENAME.length; i++) {
            t[i] = new  CollectorV2.CollectorTable(TABLENAME[i]);
            for (int j=0; j < TABLE_DEFINITION[i].length; j++) {
                t[i].addColumn(TABLE_DEFINITION[i][j]);
            }
        }
        return t;
    }
    
    /**
     * Executes the WINNT_PW_COMPLEX_V1 collector.
     */
    public Message[] executeV2() {
        // collector log method, prints out a entry message in trace file
        entry(this, EXECUTE_METHOD_NAME);

        // Construct the table metadata and populate each table
        CollectorTable[] tables = getTables();
        // Vector to hold the columns that require data to be set
        Vector[] dataCols = new Vector[TABLENAME.length];

        // Construct the message from the table definition and only
        // include the columns for which data is being gathered.
        Message[] msgs = new Message[TABLENAME.length];
        for (int i = 0; i < TABLENAME.length; i++) {
            // Each message starts with a header row of column names. The data row added later must
            // put its values in this same order.
            msgs[i] = new Message(TABLENAME[i]);            
            // Init the Vector of columns to be included
            dataCols[i] = tables[i].getColumns();
            String[] buffer = new String[dataCols[i].size()];
            // Populate the column names into the buffer
            for (int j =0 ; j<dataCols[i].size(); j++) {
                buffer[j] = ((CollectorTable.Column)(dataCols[i].elementAt(j))).getName();
            }
            // Insert the column names into the message
            msgs[i].getDataVector().addElement(buffer);
        }

        // Get the Parameter Values    
        Vector vals = getParameterValues(PARAMETERS[0]);
        // Remove any parameter strings with only blanks
        for (int i = vals.size()-1;i >= 0;i--) {
            // Walking from the end lets remove(i) drop an entry without skipping the one that
            // shifts into its slot. Null, empty and all-blank values are dropped, so a field of
            // spaces counts as no parameter.
            String str = (String) vals.elementAt(i);
            if (str != null) {
                str = str.trim();
            }
            if (str == null || str.length() == 0) {
                vals.remove(i);
            }
        }
        
        // This is checked after blanks are removed, so one real value plus blank entries is still
        // accepted.
        if (vals.size() > 1) {
            exit(this, EXECUTE_METHOD_NAME);
            return new Message[] { errorMessage("HCVHC0010E",
                                                  COMMON_MESSAGE_CATALOG,
                                                  "Parameter {0} cannot have more than one value.",
                                                        new Object[] {PARAMETERS[0]}
                                                        )};
        }
            

        // get the values entered
        String dir;
        // init
        File directory = null;
        BufferedReader stdOut = null;
        BufferedReader stdError = null;
        Process process = null;
        // Needed for the message in the error handling
        // IOException
        StringBuffer commandInfo = null;

        // Only one parameter is allowed and it's the location of passprop.
        // If it contains a '%' variable, a command is run to resolve
        // SystemRoot or SystemDrive.
        //
        if (!vals.isEmpty()) {
            int start = -1;
            int end = -1;
            // check the parameter value for a variable.  For now all variables
            // are bounded by '%' characters.  If any variable is specified
            // the returned path value must be interpreted to determine if
            // the variable value is a directory value.  The only variables
            // currently checked for are SystemRoot and SystemDrive.
            dir = (String) vals.get(0);
            // Only the first pair of '%' marks is read. For "%SystemRoot%\system32", start is 0,
            // end is 11, the name is "SystemRoot" and the remainder kept after the variable is
            // "\system32".
            if ((start = dir.indexOf("%")) != -1 && 
                (end = dir.indexOf("%", start+1)) != -1) {
                // The name is compared without regard to case, and it is upper-cased before being
                // passed to set.
                String varName = dir.substring(start+1,end);
                // currently only SystemRoot and SystemDrive are valid
                if (!("SYSTEMROOT".equalsIgnoreCase(varName) || 
                    "SYSTEMDRIVE".equalsIgnoreCase(varName))) {
                    return new Message[] {errorMessage("HCVHC0030E", 
                                                   COMMON_MESSAGE_CATALOG, 
                                      "An incorrect value {0} for parameter {1} was specified.",
                                      new Object[] {dir, PARAMETERS[0]})};
                }

                // The only variables checked for are SystemRoot and
                // SystemDrive currently, so use cmd /c set command to get these
                // values.
                //
                try {
                    // The command text is kept in commandInfo so the error messages below can name
                    // it.
                    commandInfo = new StringBuffer("cmd /C set ");
                    commandInfo.append(varName.toUpperCase());
                    process = Runtime.getRuntime().exec(commandInfo.toString());

                    // Create a handle on the process output
                    stdOut = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line = null;

                    // Read the first line of the output, set and move to the
                    // next line if no data is returned.  First read is the only
                    // one checked.  This assures nothing more should be returned
                    // from this command in the input stream.
                    if ((line = stdOut.readLine()) != null) {
                        // Only the first output line is used to build the path.
                        line = line.trim();
                        // The whole line is upper-cased, so the resolved part of the path is upper
                        // case while the remainder taken from dir keeps its own case. For example,
                        // "SystemRoot=C:\Winnt" plus "\system32" gives "C:\WINNT\system32".
                        line = line.toUpperCase();

                        // Data should be in the format, VALUE=text, extract
                        // the data from after the '=' and append the rest
                        // of the parameter value to it.
                        StringBuffer temp = new StringBuffer(
                                                line.substring(line.indexOf("=")+1));
                        // If the line has no '=', indexOf gives -1, so the whole line becomes the
                        // path prefix.
                        temp.append(dir.substring(end+1));
                        directory = new File(temp.toString());
                        // Make sure that file location is a directory if it's not
                        // then an error will return because this is a bad command.
                        if (!directory.isDirectory()) {
                            return new Message[] {errorMessage("HCVWN0010E",
                                            COLLECTOR_MESSAGE_CATALOG, 
                                    "The path specified in the PASSPROP_LOCATION parameter, {0}, is not a directory.",
                                    new Object[] {directory.getAbsolutePath()})};
                        }
                    }

                    // Don't care if the var doesn't return set a value, 
                    // reading here won't hurt.
                    while ((line = stdOut.readLine()) != null) {
                        // do nothing with the value read
                    }

                    // the command isn't returning correctly have to assume that
                    // something is wrong.
                    int exitValue = process.waitFor();
                    // All of stdout has been read before waitFor, so the child is not left blocked
                    // on a full output pipe. stderr is read only when the exit code is non-zero.
                    if (exitValue != 0) {
                        stdError = new BufferedReader(
                                        new InputStreamReader(process.getErrorStream()));
                        StringBuffer errorMessage = new StringBuffer("");
                        String errorLine = null;

                        while ((errorLine = stdError.readLine()) != null) {
                            errorMessage.append(errorLine).append(" ");
                        }
                        return new Message[] {errorMessage("HCVHC0004E", 
                                  COMMON_MESSAGE_CATALOG, 
                                  "The {0} command returned the following error message: {1} ",
                                  new Object[] { commandInfo.toString(), errorMessage.toString() })};
                    }
                } catch (IOException ioe) {
                    stackTrace(ioe,this,EXECUTE_METHOD_NAME);
                    return new Message[] {errorMessage("HCVHC0007E",COMMON_MESSAGE_CATALOG,
                                                         "An error occurred while reading the output from the {0} command.",
                                                         new Object[] {commandInfo.toString()}
                                                         )}; 
                } catch (Exception e) {
                    // Collector log methods, prints out exception information in trace file
                    stackTrace(e,this,EXECUTE_METHOD_NAME);
                    return new Message[] { errorMessage("HCVHC0000E",
                                                        COMMON_MESSAGE_CATALOG,
                                                        "The {0} collector encountered an exception in the {1} method.  The exception that was not handled: {2}.",
                                                        new Object[] { COLLECTOR_NAME, 
                                                                       EXECUTE_METHOD_NAME, 
                                                                       e.getClass().getName() }
                                                        ) };
                } finally {
                    // A failure while closing is ignored so it cannot replace the message already
                    // chosen. exit() is traced here on every path through this block, including
                    // the normal one.
                    try {
                        if (stdOut != null) {
                            stdOut.close();
                        }
                        if (stdError != null) {
                            stdError.close();
                        }
                    } catch (Exception e) {
                        // Not much can be done at this point.  The streams didn't
                        // close.  Just proceed.
                    }
                    // Collector log methods, prints out exit message in trace file
                    exit(this, EXECUTE_METHOD_NAME);
                }
            } else if (start != -1) {
                // An opening '%' without a closing one is not a valid path.
                return new Message[] {errorMessage("HCVWN0010E",
                                              COLLECTOR_MESSAGE_CATALOG, 
                                "The path specified in the PASSPROP_LOCATION parameter, {0}, is not a directory.",
                                new Object[] {dir})};
            } else {
                // create a directory object from the dir value.  It will
                // only get this far if the value didn't blow up and
                // if the value isn't using a '%' variable to represent a value.
                directory = new File(dir);
                // A literal path must name an existing directory. A file or a missing path is
                // rejected before passprop is looked for.
                if (!directory.isDirectory()) {
                    return new Message[] {errorMessage("HCVWN0010E",
                                                  COLLECTOR_MESSAGE_CATALOG, 
                                    "The path specified in the PASSPROP_LOCATION parameter, {0}, is not a directory.",
                                    new Object[] {directory.getAbsolutePath()})};
                }
            }
        }        
        
        // Check the registry for passfilt, then look for passprop.
        // If no directory was entered and passprop is not found, IS_PASSPROP
        // is set to false.  If a directory was entered and passprop is not
        // found at this location, a not found message is returned.
        int status = -1;
        StringBuffer commandLine = null;
        
        // Check the registry to make sure that the passfilt library
        // is listed.  This collector doesn't verify that the DLL file
        // causing it to get loaded exists.
        try
        {
            // Any failure reading the key or its value lands in the catch blocks below, and no row
            // is produced.
            RegistryKey key = new RegistryKey(REGISTRY_KEY);
            String value = key.getStringValue(KEY_VALUE);
            // The value is split on ';' only. For A;"PASSFILT" the tokens are A and "PASSFILT",
            // and the second sets the flag once its quotes are blanked out.
            StringTokenizer st = new StringTokenizer(value,";");
            
            // Construct the data row and initialize the values
            // The order of this columns to set data for in this row is based
            // on the order columns are defined.
            Object[] aRow = new Object[dataCols[0].size()];
            // Index 0 is IS_PASSFILT and index 1 is IS_PASSPROP, matching TABLE_DEFINITION.
            // IS_PASSFILT defaults to FALSE here, and IS_PASSPROP is set below on every path that
            // reaches the add of this row.
            aRow[0] = new Short(FALSE);

            // Search for the word passfilt on this line.  
            String temp = null;
            while (st.hasMoreTokens()) {
                temp = st.nextToken().replace('"',' ');
                // The match is case-sensitive and must cover the whole token. Only PASSFILT
                // counts, after quotes become blanks and the ends are trimmed.
                if (temp.trim().equals("PASSFILT")) {
                     aRow[0] = new Short(TRUE);
                    break;
                }
            }
            
            // Construct the command we run.
            commandLine = new StringBuffer("");
            
            // either the user entered a directory or one was not entered.
            // It doesn't matter the user should have checked that the
            // directory is valid before setting it.
            commandLine.append((vals.size() == 1?
                new StringBuffer().append(directory.
                              getAbsolutePath().trim()).append("\\").toString():
                                      ""));
            
            // append the command to the command line.
            commandLine.append(COMMAND);
            
            // A missing passprop gives a FALSE value only when no location was given. With an
            // explicit location it is an error, and no row is returned. With no location, exec
            // looks for passprop on the search path, and so does this check. On Windows the file
            // is passprop.exe, which exec runs under the name passprop.
            File command = new File(commandLine.toString());
            String path = System.getenv("PATH");
            StringTokenizer pathDirs = new StringTokenizer(
                (vals.isEmpty() && path != null) ? path : "", File.pathSeparator);
            boolean found;
            while (!(found = command.exists() || new File(command.getPath() + ".exe").exists())
                   && pathDirs.hasMoreTokens()) {
                command = new File(pathDirs.nextToken(), COMMAND);
            }
            if (!found) {
                if (vals.isEmpty()) {
                    aRow[1] = new Short(FALSE);
                } else {                    
                    return new Message[]{errorMessage("HCVHC0005E",
                            COMMON_MESSAGE_CATALOG, "The {0} command was not found.",
                            new Object[]{new StringBuffer().append(directory.getAbsolutePath()).
                                append("\\").append(COMMAND).toString()})};
                }
            } else {                
                try {
                    // Run the passprop command, need to get the output
                    // from it.
                    // One argument, so a location with spaces stays one path.
                    process = Runtime.getRuntime().exec(new String[] {commandLine.toString()});
                    // Create a handle on the process output
                    stdOut = new BufferedReader(new InputStreamReader(process.getInputStream()));
                } catch (IOException ioe) {
                    stackTrace(ioe, this, "excecuteV2");
                    return new Message[]{errorMessage("HCVHC0006E",
                            COMMON_MESSAGE_CATALOG, "An error occurred running the {0} command.",
                            new Object[]{commandLine.toString()})};
                }
                // Only the first output line is examined, and the match against DEF_PASSPROP is a
                // case-sensitive substring search. Any other first line leaves FALSE.
                try {
                    // reset the value
                    aRow[1] = new Short(FALSE);
                    String line = null;
                    // Only the first line of the output is checked.
                    if ((line = stdOut.readLine()) != null
                            && line.indexOf(DEF_PASSPROP) != -1) {
                        aRow[1] = new Short(TRUE);
                    }
                } catch (IOException ioe) {
                    stackTrace(ioe,this,EXECUTE_METHOD_NAME);
                    return new Message[] {errorMessage("HCVHC0007E",COMMON_MESSAGE_CATALOG,
                                                         "An error occurred while reading the output from the {0} command.",
                                                         new Object[] {commandLine.toString()}
                                                         )};
                }
                // the command isn't returning correctly have to assume that 
                // something is wrong.
                status = process.waitFor();
                // A non-zero exit discards the row built so far, even when the first line matched,
                // and stderr is reported instead.
                if (status != 0) {
                    stdError = new BufferedReader(
                        new InputStreamReader(process.getErrorStream()));
                    StringBuffer errorMessage = new StringBuffer("");
                    String line = null;
                    while ((line = stdError.readLine()) != null) {
                        // collect the lines of stderr into the error message
                        errorMessage.append(line).append(" ");
                    }
                    return new Message[] {errorMessage("HCVHC0004E", 
                            COMMON_MESSAGE_CATALOG,
                            "The {0} command returned the following error message: {1} ",
                            new Object[] { commandLine.toString(),
                            errorMessage.toString()
                           }
                        )
                    };
                }                
            }
            
            // Add the row to the table
            msgs[0].getDataVector().addElement(aRow);                        
        }// try RegistryKey
        catch (LocalizedException le) {            
            // Collector log methods, prints out exception information in trace file
            stackTrace(le,this,EXECUTE_METHOD_NAME); 
            // A LocalizedException is passed to errorMessage as is, rather than being mapped to
            // the generic HCVHC0000E text.
            return new Message[]{errorMessage(le)};
    }        
        catch (Exception e)
        {
            // Collector log methods, prints out exception information in trace file    
            stackTrace(e,this,EXECUTE_METHOD_NAME);               
            return new Message[] { errorMessage("HCVHC0000E",
                                                COMMON_MESSAGE_CATALOG,
                                                "The {0} collector encountered an exception in the {1} method.  The exception that was not handled: {2}.",
                                                new Object[] { COLLECTOR_NAME, 
                                                               EXECUTE_METHOD_NAME, 
                                                               e.getClass().getName() }) };
        }
        finally 
        {
            try 
            {
                if (stdOut != null) 
                {
                     stdOut.close();
                }
                if (stdError != null) 
                {
                    stdError.close();
                }
                // The last process started, cmd or passprop, is destroyed here so it does not
                // outlive this call, whichever return was taken.
                if (process != null)
                {
                    process.destroy();
                }
            } 
            catch (Exception e) {}
            
            exit(this, EXECUTE_METHOD_NAME);
        }        
        
        exit(this, EXECUTE_METHOD_NAME);
        // On success the message holds the header row and exactly one data row.
        return msgs;
    }
    
}
