/*
 * Reads one value of a registry key by running reg query and taking the data from the line it
 * prints for that value. Standard output is read to its end first, then standard error, and only
 * then does the code wait for the exit code. Any exception while running the command becomes
 * HCVHC0006E. A nonzero exit, or output with no line for the value, becomes HCVHC0004E, which
 * carries the collected error output.
 */
package win.utils;

import com.ibm.jac.LocalizedException;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * A key of the Windows registry, whose values are read through Windows' reg command.
 */
public class RegistryKey {

    /**
     * Catalog of the message ids used below.
     */
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

    /**
     * What reg prints between the name, the type and the data of a value.
     */
    private static final String SEPARATOR = "    ";

    /**
     * Full name of the key, for example HKEY_LOCAL_MACHINE\System\CurrentControlSet\Control\Lsa.
     */
    private final String keyPath;

    /**
     * Creates the key of the given full name.
     */
    public RegistryKey(String keyPath) {
        this.keyPath = keyPath;
    }

    /**
     * Returns the data of the named value as reg query prints it. The strings of a REG_MULTI_SZ
     * value, which reg joins by \0, are joined by ';'.
     */
    public String getStringValue(String name) throws LocalizedException {
        String[] command = new String[] {"reg", "query", keyPath, "/v", name};
        // The space-joined command line is used only in error messages. It is built before the try
        // so that both the catch and the final check can name it.
        StringBuffer commandLine = new StringBuffer(command[0]);
        for (int i = 1; i < command.length; i++) {
            commandLine.append(" ").append(command[i]);
        }
        // Stays null until a matching line is seen, so null after the loop means reg printed no
        // line for this value.
        String data = null;
        // Each error line is followed by one space. For example, "access denied" becomes "access
        // denied ", and the trailing space of the message text adds a second one.
        StringBuffer errorMessage = new StringBuffer("");
        // Assigned only inside the try; because the catch always throws, it is always set by the
        // time of the final check.
        int exitValue;
        try {
            // An argument array keeps names with spaces whole.
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader stdOut = new BufferedReader(
                                        new InputStreamReader(process.getInputStream()));
            String line = null;
            // The value's line is "<name>    REG_<type>    <data>".
            while ((line = stdOut.readLine()) != null) {
                // For "    Notification Packages    REG_MULTI_SZ    scecli\0PASSFILT", i points at
                // the four spaces before REG_, so the part before i trims to "Notification
                // Packages".
                int i = line.indexOf(SEPARATOR + "REG_");
                // Lines without the marker, such as the key path line, are skipped. The name is
                // compared ignoring case, and data == null keeps only the first match.
                if (data == null && i != -1 && line.substring(0, i).trim().equalsIgnoreCase(name)) {
                    // In the example this gives "REG_MULTI_SZ    scecli\0PASSFILT".
                    String typeAndData = line.substring(i + SEPARATOR.length());
                    int j = typeAndData.indexOf(SEPARATOR);
                    // A type with no separator after it gives empty data rather than null, so the
                    // value still counts as found. In the example the data is "scecli\0PASSFILT".
                    data = j == -1 ? "" : typeAndData.substring(j + SEPARATOR.length());
                    if (typeAndData.startsWith("REG_MULTI_SZ")) {
                        // Replaces the two characters backslash and zero, as reg prints them, so
                        // the example becomes "scecli;PASSFILT".
                        data = data.replace("\\0", ";");
                    }
                }
            }
            stdOut.close();
            BufferedReader stdError = new BufferedReader(
                                          new InputStreamReader(process.getErrorStream()));
            while ((line = stdError.readLine()) != null) {
                errorMessage.append(line).append(" ");
            }
            stdError.close();
            // Called only after both streams have been read to their end.
            exitValue = process.waitFor();
        } catch (Exception e) {
            // The exception's own detail is not carried into the message; only the command line
            // is.
            throw new LocalizedException("HCVHC0006E", COMMON_MESSAGE_CATALOG,
                                         "An error occurred running the {0} command.",
                                         new Object[] {commandLine.toString()});
        }
        // When reg exits 0 but prints no line for the value, the message still uses HCVHC0004E,
        // and the error text is whatever reg wrote to standard error, possibly nothing.
        if (exitValue != 0 || data == null) {
            throw new LocalizedException("HCVHC0004E", COMMON_MESSAGE_CATALOG,
                             "The {0} command returned the following error message: {1} ",
                             new Object[] {commandLine.toString(), errorMessage.toString()});
        }
        return data;
    }
}
