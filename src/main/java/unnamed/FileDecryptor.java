/*
 * Turns an encrypted file back into plain bytes. It skips the leading magic header, XORs every
 * remaining byte with one key byte, and streams the result into a copy in the cache. Each call
 * overwrites any earlier copy of the same name.
 */
package unnamed;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes the plain copy of a file in the EncryptFileUtils format to the app's cache. */
public class FileDecryptor {

    /** Returns the plain copy's path: decrypted/ in the cache, named as the file without ".enc". */
    public static String decrypt(String path) throws IOException {
        File source = new File(path);
        File target = new File(new File(Utils.getApp().getCacheDir(), "decrypted"), source.getName().replaceAll("\\.enc$", ""));
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            // A file shorter than the header is rejected. The header bytes are skipped, not
            // compared.
            if (in.skip(EncryptFileUtils.MAGIC.length) != EncryptFileUtils.MAGIC.length) {
                throw new IOException("not an encrypted file: " + path);
            }
            byte[] buffer = new byte[8192];
            // Reads up to 8 KB at a time. read returns -1 at end of stream, which ends the loop.
            for (int read; (read = in.read(buffer)) > 0; ) {
                for (int i = 0; i < read; i++) {
                    buffer[i] ^= EncryptFileUtils.KEY;
                }
                out.write(buffer, 0, read);
            }
        }
        return target.getPath();
    }
}
