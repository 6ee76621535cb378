/*
 * Tests run PwComplexityV1 through executeV2, with the registry read from a file and passprop
 * replaced by shell scripts. Before each test, writeRegistry writes the Lsa key to the
 * REGISTRY_FILE file, and a test may overwrite it or write a passprop script. Each test then sets
 * PASSPROP_LOCATION through run and checks the single Message returned. assertRow checks that it
 * is a data row, and error checks that it is an error with the given id and returns its text.
 */
package win.nt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs PwComplexityV1 as the host does. Surefire puts stubs/bin on PATH, points REGISTRY_FILE
 * at target/registry.txt, sets SYSTEMROOT to C:\WINNT and PASSWORD_COMPLEXITY to 1, and runs in
 * target/.
 */
public class PwComplexityV1Test {

    /** Locations for passprop scripts written by the tests */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Registers PASSFILT among the Notification Packages.
     */
    @Before
    public void writeRegistry() throws IOException {
        // The \\ in the literal writes a backslash followed by 0, as reg prints it, so RegistryKey
        // reads the data as "scecli;PASSFILT".
        registry("    Notification Packages    REG_MULTI_SZ    scecli\\0PASSFILT");
    }

    @Test
    public void describesTheCollector() {
        PwComplexityV1 collector = new PwComplexityV1();
        assertEquals(5, collector.getReleaseNumber());
        assertEquals(Arrays.asList("Windows NT"), Arrays.asList(collector.getCompatibleOS()));
        assertTrue(collector.getDescription().startsWith("Description: Gathers information"));
        assertEquals(Arrays.asList("PASSPROP_LOCATION"), collector.getParameters());
        CollectorV2.CollectorTable[] tables = collector.getTables();
        assertEquals(1, tables.length);
        assertEquals("WINNT_PW_COMPLEX_V1", tables[0].getName());
        Vector columns = tables[0].getColumns();
        assertEquals(2, columns.size());
        // The order and the SMALLINT type match the two Shorts that assertRow expects in each data
        // row.
        String[] names = {"IS_PASSFILT", "IS_PASSPROP"};
        for (int i = 0; i < names.length; i++) {
            CollectorV2.CollectorTable.Column column =
                (CollectorV2.CollectorTable.Column) columns.get(i);
            assertEquals(names[i], column.getName());
            assertEquals(Types.SMALLINT, column.getType());
        }
    }

    @Test
    public void checksTheParameter() throws IOException {
        // Two values are rejected before any location is examined.
        assertEquals("Parameter PASSPROP_LOCATION cannot have more than one value.",
                     error("HCVHC0010E", run("a", "b")));
        File empty = folder.newFolder("empty");
        // Blank and empty values are expected not to count toward the one-value limit; only the
        // folder's path is checked, and it holds no passprop.
        assertEquals("The " + empty.getPath() + "\\passprop command was not found.",
                     error("HCVHC0005E", run("   ", empty.getPath(), "")));
        // %Windir% is expected to be reported as an incorrect value, not resolved.
        assertEquals("An incorrect value %Windir% for parameter PASSPROP_LOCATION was specified.",
                     error("HCVHC0030E", run("%Windir%")));
        File file = folder.newFile("file");
        // This message's text begins with its own id, unlike the other texts checked here.
        assertEquals("HCVWN0010E The path specified in the PASSPROP_LOCATION parameter, "
                     + file.getPath() + ", is not a directory.",
                     error("HCVWN0010E", run(file.getPath())));
        // With no closing percent sign the value is expected to stay literal and then fail as a
        // path that is not a directory.
        assertTrue(error("HCVWN0010E", run("%SystemRoot")).contains(", %SystemRoot, "));
    }

    @Test
    public void readsPassfiltFromTheRegistry() throws IOException {
        // The registry written by writeRegistry lists PASSFILT, so IS_PASSFILT is 1.
        assertRow(1, 1, run());
        // Quotes around the name are expected still to count as a match.
        registry("    Notification Packages    REG_MULTI_SZ    \"PASSFILT\"");
        assertRow(1, 1, run());
        // Lowercase passfilt is expected to give 0, unlike the value name, which RegistryKey
        // matches ignoring case.
        registry("    Notification Packages    REG_MULTI_SZ    scecli\\0passfilt");
        assertRow(0, 1, run());
    }

    @Test
    public void reportsAMissingRegistryValue() throws IOException {
        // Only another value exists, so reg finds no Notification Packages value.
        registry("    Authentication Packages    REG_MULTI_SZ    msv1_0");
        String text = error("HCVHC0004E", run());
        // The text names the whole command line, including the value name with its space.
        assertTrue(text, text.startsWith("The reg query HKEY_LOCAL_MACHINE\\System\\CurrentControlSet"
                                         + "\\Control\\Lsa /v Notification Packages command "));
        assertTrue(text, text.contains("unable to find the specified registry key or value."));
    }

    @Test
    public void readsPasspropFromALiteralLocation() throws IOException {
        assertRow(1, 1, run(new File(System.getProperty("basedir"), "stubs/bin").getPath()));
        File location = folder.newFolder("a location");
        // The folder name holds a space. A script that prints both the simple and the complex line
        // is expected to give IS_PASSPROP 0.
        passprop(location, "echo Password may be simple; echo Password must be complex");
        assertRow(1, 0, run(location.getPath()));
    }

    @Test
    public void resolvesSystemRoot() throws IOException {
        File system32 = new File("C:\\WINNT\\system32");
        // SYSTEMROOT is C:\WINNT for the run, so %systemroot% is expected to resolve, ignoring
        // case, to the directory made here.
        system32.mkdir();
        passprop(system32, "echo Password must be complex");
        assertRow(1, 1, run("%systemroot%\\system32"));
        assertTrue(error("HCVWN0010E", run("%SystemRoot%\\nothere")).contains("C:\\WINNT\\nothere"));
        // %SystemDrive% is resolved by running cmd /C set SYSTEMDRIVE. When that fails, the two
        // trailing spaces come from the space after the error line and the message text's own
        // trailing space.
        assertEquals("The cmd /C set SYSTEMDRIVE command returned the following error message: "
                     + "Environment variable SYSTEMDRIVE not defined  ",
                     error("HCVHC0004E", run("%SystemDrive%")));
    }

    @Test
    public void reportsAFailingPassprop() throws IOException {
        File location = folder.newFolder("location");
        // The script prints the complex line but then writes to standard error and exits 3, and
        // the failure is expected to win over the output.
        passprop(location, "echo Password must be complex; echo access denied >&2; exit 3");
        assertEquals("The " + location.getPath() + "\\passprop command returned the following "
                     + "error message: access denied  ", error("HCVHC0004E", run(location.getPath())));
    }

    /**
     * Runs the collector with the given PASSPROP_LOCATION values.
     */
    private static Message[] run(String... values) {
        PwComplexityV1 collector = new PwComplexityV1();
        // With no values the parameter is an empty Vector.
        collector.setParameterValues("PASSPROP_LOCATION", new Vector(Arrays.asList(values)));
        // Failures come back as error Messages, not as exceptions, which is why every test
        // inspects msgs.
        return collector.executeV2();
    }

    /**
     * Writes the Lsa key with the given value line to the registry file.
     */
    private static void registry(String valueLine) throws IOException {
        // Overwrites the whole file each call: the key path line, then the value line, laid out as
        // reg query prints them.
        Files.write(new File(System.getenv("REGISTRY_FILE")).toPath(), Arrays.asList(
            "HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Control\\Lsa", valueLine));
    }

    /**
     * Writes a passprop script where the collector looks for it: location\passprop.
     */
    private static void passprop(File location, String script) throws IOException {
        // Where '/' is the separator, the backslash stays part of the name, so this is a file
        // named location's path plus \passprop, not a file inside location.
        File file = new File(location.getAbsolutePath() + "\\passprop");
        Files.write(file.toPath(), Arrays.asList("#!/bin/sh", script));
        // Marked executable so the collector can run the script as a command through its #!/bin/sh
        // line.
        file.setExecutable(true);
    }

    /**
     * Checks that the only message holds the header row and the given data row.
     */
    private static void assertRow(int passfilt, int passprop, Message[] msgs) {
        assertEquals(1, msgs.length);
        // The message text is the assertion message, so an unexpected error shows its text.
        assertNull(msgs[0].getMessageText(), msgs[0].getMessageId());
        // One header row and exactly one data row; the data row at index 1 is an Object[] of
        // Shorts.
        assertEquals(2, msgs[0].getDataVector().size());
        assertEquals(Arrays.asList(Short.valueOf((short) passfilt), Short.valueOf((short) passprop)),
                     Arrays.asList((Object[]) msgs[0].getDataVector().get(1)));
    }

    /**
     * Checks that the only message is the given error, and returns its text.
     */
    private static String error(String id, Message[] msgs) {
        assertEquals(1, msgs.length);
        // The text is given as the assertion message, so a wrong id shows what the collector
        // reported.
        assertEquals(msgs[0].getMessageText(), id, msgs[0].getMessageId());
        return msgs[0].getMessageText();
    }
}
