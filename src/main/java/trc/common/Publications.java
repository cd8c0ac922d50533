/*
 * Maps the running package name to a publication type by the last segment after the final dot.
 */
package trc.common;

import java.util.Locale;

/**
 * The publications that share this code; each app is one of them, named by the last part of its package.
 */
public class Publications
{
    public enum PublicationType { PRL, PL, PTL, PRLC, PLC }

    // Set by LoginActivity from the running application.
    static String packageName;

    public static PublicationType currentPublicationType()
    {
        // For a package ending in .pl, the segment pl upper-cases to PL. A segment that matches no
        // constant makes valueOf throw IllegalArgumentException.
        return PublicationType.valueOf(packageName.substring(packageName.lastIndexOf('.') + 1).toUpperCase(Locale.US));
    }
}
