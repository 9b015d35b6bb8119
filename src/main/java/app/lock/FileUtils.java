/*
 * Copies one file onto another path through java.nio.
 */
package app.lock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {
    /** Copies source to target, replacing target if it exists. */
    public static void copy(File source, File target) throws IOException {
        // A missing parent folder of target makes Files.copy throw; a directory source gives only
        // an empty directory at target.
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
