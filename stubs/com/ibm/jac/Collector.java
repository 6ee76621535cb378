// Stand-in for the host's collector API (com.ibm.jac), which is not available here.
package com.ibm.jac;

import java.util.Vector;

/**
 * The interface the host knows a collector by: what it reads to describe one.
 */
public interface Collector {

    /**
     * Returns the release number of the collector.
     */
    int getReleaseNumber();

    /**
     * Returns the OS platforms on which the collector is expected to run.
     */
    String[] getCompatibleOS();

    /**
     * Returns the description shown to the user.
     */
    String getDescription();

    /**
     * Returns the names of the parameters the collector takes.
     */
    Vector getParameters();
}
