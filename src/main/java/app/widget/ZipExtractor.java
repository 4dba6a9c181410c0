package app.widget;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * Extractor for 'zip' extension.
 */
public class ZipExtractor implements Extractor {

    /**
     * Extract zip input stream to output directory.
     *
     * @param input
     *            input stream
     * @param outputDir
     *            output directory
     * @return success or failure
     */
    @Override
    public boolean extract(InputStream input, String outputDir) {
        boolean result = false;
        final int BUFFER_SIZE = 1024 * 4;
        ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(
                input));
        // If directory doesn't exists, create it
        File dir = new File(outputDir);
        // The output root is created up front; entry directories come from their own entries.
        if (!dir.exists())
            dir.mkdirs();
        try {
            // Get first entry in zip
            ZipEntry entry = zipIn.getNextEntry();
            if (entry == null)
                throw new ZipException("not a zip archive");
            while (entry != null) {
                // Get entry name
                String name = entry.getName();
                // Entry names are appended directly, so outputDir must end with a separator, e.g.
                // "/w/" + "a/b.html".
                String filePath = outputDir + name;
                File curFile = new File(filePath);
                // If it's a directory, create it
                if (entry.isDirectory()) {
                    curFile.mkdirs();
                } else {
                    // Parent folders are not created here; a file entry needs its directory entry
                    // earlier in the archive, or an existing folder.
                    try (FileOutputStream fos = new FileOutputStream(curFile)) {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        while (true) {
                            // -1 marks the end of the current entry only, not of the archive.
                            int readBytes = zipIn.read(buffer);
                            if (readBytes == -1) {
                                break;
                            }
                            fos.write(buffer, 0, readBytes);
                        }
                    }
                }
                // Go to the next entry
                entry = zipIn.getNextEntry();
            }
            // Reached only after every entry is written; on any exception it stays false, and
            // files already written are kept.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the zip stream also closes the caller's input stream.
                zipIn.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

}
