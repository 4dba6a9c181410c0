/*
 * Defines extraction of an input stream, reporting success as a boolean.
 */
package app.widget;

import java.io.InputStream;

public interface Extractor {
    boolean extract(InputStream source, String name);
}
