package net.openvpn.openvpn;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil {
    /**
     * Reads a whole file; throws IOException when it can't be read or is longer than maxSize.
     */
    public static byte[] readFile(final String path, final long maxSize) throws IOException {
        final File file = new File(path);
        if (file.length() > maxSize) {
            throw new IOException(path + " is longer than " + maxSize + " bytes");
        }
        return Files.readAllBytes(file.toPath());
    }
}
