/*
 * Tells whether a file starts with the MAGIC header by reading just its first bytes, without
 * reading the rest of the file.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Files sent encrypted: the bytes MAGIC, then the file's bytes each XORed with KEY. The server
 * keeps them that way; FileDecryptor writes the plain copy.
 */
public class EncryptFileUtils {

    static final byte[] MAGIC = "EFENC1".getBytes(StandardCharsets.US_ASCII);
    static final int KEY = 0x5A;

    public static boolean isEncrypted(String path) {
        try (InputStream in = new FileInputStream(path)) {
            byte[] head = new byte[MAGIC.length];
            // A file shorter than the header, or one that cannot be opened or read, counts as not
            // encrypted.
            return in.read(head) == MAGIC.length && Arrays.equals(head, MAGIC);
        } catch (IOException e) {
            return false;
        }
    }
}
