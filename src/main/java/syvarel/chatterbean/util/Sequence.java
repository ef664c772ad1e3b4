package syvarel.chatterbean.util;

import syvarel.chatterbean.ChatterBeanException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A number kept in a file from run to run (with a ".backup" copy beside it). The file is created
 * with 0 when neither exists.
 */
public class Sequence {
    public final File file;
    public final long value;

    public Sequence(File file) {
        this.file = file;
        File backup = new File(file.getPath() + ".backup");
        Long read = read(file);
        if (read == null) {
            read = read(backup);
        }
        value = read == null ? 0 : read;
        if (!file.exists()) {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(value + "\n");
            } catch (IOException e) {
                throw new ChatterBeanException(e);
            }
        }
    }

    private static Long read(File file) {
        try {
            return Long.parseLong(new String(Files.readAllBytes(file.toPath()), "UTF-8").trim());
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }
}
