/*
 * Maps a file name's extension, ignoring case, to one of six known types. The type's index picks
 * both the label in column 0 of TYPES and the icon at the same position in ICONS. Extensions not
 * listed fall back to a generic label and icon.
 */
package unnamed;

import androidx.annotation.DrawableRes;

import com.blankj.utilcode.util.FileUtils;
import com.eldara.im.chat.R;

import java.util.Locale;

/** The label and icon of a file, by the type its extension names. */
public class FileTypeUtils {

    /**
     * Each row is a label followed by its extensions. ICONS must keep the same row order.
     */
    private static final String[][] TYPES = {
            {"PDF", "pdf"}, {"WORD", "doc", "docx"}, {"EXCEL", "xls", "xlsx"}, {"PPT", "ppt", "pptx"},
            {"ZIP", "zip", "rar", "7z"}, {"TXT", "txt"}};
    private static final int[] ICONS = {R.drawable.ic_file_pdf, R.drawable.ic_file_word, R.drawable.ic_file_excel,
            R.drawable.ic_file_ppt, R.drawable.ic_file_zip, R.drawable.ic_file_txt};

    private static int typeOf(String fileName) {
        // For example, "Report.DOCX" gives "docx", which matches row 1, so the result is WORD and
        // the word icon.
        String extension = FileUtils.getFileExtension(fileName).toLowerCase(Locale.ROOT);
        for (int i = 0; i < TYPES.length; i++) {
            for (int j = 1; j < TYPES[i].length; j++) {
                if (TYPES[i][j].equals(extension)) {
                    return i;
                }
            }
        }
        // -1 when no row lists the extension.
        return -1;
    }

    /** PDF, WORD, EXCEL, PPT, ZIP, TXT, else FILE. */
    public static CharSequence getExtensionLabel(String fileName) {
        int type = typeOf(fileName);
        return type < 0 ? "FILE" : TYPES[type][0];
    }

    @DrawableRes
    public static int getIconRes(String fileName) {
        int type = typeOf(fileName);
        return type < 0 ? R.drawable.ic_file_other : ICONS[type];
    }
}
