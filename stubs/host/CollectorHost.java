// Stand-in for the host program that loads collectors, which is not available here: it plays
// the host's part for win.nt.PwComplexityV1 and no more.
package host;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.sql.JDBCType;
import java.util.Arrays;
import java.util.Vector;

import win.nt.PwComplexityV1;

/**
 * Describes PwComplexityV1, hands it the PASSPROP_LOCATION values given on the command line
 * (each argument one value), runs it and prints what it returns.
 */
public class CollectorHost {

    /**
     * Runs the collector with the command line arguments as its PASSPROP_LOCATION values.
     */
    public static void main(String[] args) {
        CollectorV2 collector = new PwComplexityV1();
        System.out.println("Release: " + collector.getReleaseNumber());
        System.out.println("Compatible OS: " + Arrays.asList(collector.getCompatibleOS()));
        System.out.println(collector.getDescription());
        System.out.println("Parameters: " + collector.getParameters());
        CollectorV2.CollectorTable[] tables = collector.getTables();
        for (int i = 0; i < tables.length; i++) {
            System.out.println("Table " + tables[i].getName() + ":");
            Vector columns = tables[i].getColumns();
            for (int j = 0; j < columns.size(); j++) {
                CollectorV2.CollectorTable.Column column =
                    (CollectorV2.CollectorTable.Column) columns.elementAt(j);
                System.out.println("    " + column.getName() + " "
                                   + JDBCType.valueOf(column.getType()).getName());
            }
        }

        collector.setParameterValues("PASSPROP_LOCATION", new Vector(Arrays.asList(args)));
        Message[] msgs = collector.executeV2();
        for (int i = 0; i < msgs.length; i++) {
            if (msgs[i].getMessageId() != null) {
                System.out.println("Error " + msgs[i].getMessageId() + ": "
                                   + msgs[i].getMessageText());
                continue;
            }
            System.out.println(msgs[i].getTableName() + ":");
            Vector rows = msgs[i].getDataVector();
            for (int j = 0; j < rows.size(); j++) {
                System.out.println("    " + Arrays.asList((Object[]) rows.elementAt(j)));
            }
        }
    }
}
