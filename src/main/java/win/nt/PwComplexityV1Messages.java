package win.nt;

import java.util.ListResourceBundle;

/**
 * PwComplexityV1 Collector resource bundle.
 * Supplies the English message catalog for the PwComplexityV1 collector.
 */
public class PwComplexityV1Messages extends ListResourceBundle {
    
    /** The copyright statement */
    private static final String COPYRIGHT =
      "Example Corp Confidential OCO Source Materials 5724-F82 " +
      "(C) Copyright Example Corp. 2003, 2004 " +
      "The source code for this program is not published or otherwise divested of " +
      "its trade secrets, irrespective of what has been deposited with the U.S. " +
      "Copyright Office.";

    /** Class name to use in the resource bundle */
    public static final String CLASS_NAME =
                                      "win.nt.PwComplexityV1Messages";

    /** Keys for the contents */
    public static final String description = "description";
    /**
     * This key must match the id that PwComplexityV1 passes with its own catalog. The text must
     * keep the {0} placeholder that receives the path.
     */
    public static final String HCVWN0010E = "HCVWN0010E";

    /**
       returns a 2D table of the message key string names to the
       message body, using the keys that are defined above
       @return an Object[][].  Object[0][0] = the key, and Object[0][1] = the Object
     */
    public Object[][] getContents() {
        // The shared array is returned directly. Each entry pairs a key with its message text.
        return contents_;
    }

    /**
     *  Collector Message text keys:
     * Main collector description
     * Invalid directory error
     */

    private static final Object[][] contents_ = {
    {
        description,
        "Description: Gathers information associated with the enforcement of password " +
        "complexity on Windows NT.\n" +
        "Command: passprop\n" +
        "Default parameters: PASSPROP_LOCATION: %PATH%\n" +
        "Registry key : HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Control\\Lsa" 
    },
    {
        HCVWN0010E,
        "HCVWN0010E The path specified in the PASSPROP_LOCATION parameter, {0}, is not a directory."
    }
    
    };
}
