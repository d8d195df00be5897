package example.reportflutterplugin.kinfoc;

import android.content.Context;

import java.io.File;

/**
 * Where the report client keeps its files, all under the app's files folder.
 */
public class PathUtils {

    /**
     * The folder of kctrl.dat.
     */
    public static String getDefaultPath(Context context) {
        File dir = context.getFilesDir();
        return dir == null ? null : dir.getAbsolutePath();
    }

    /**
     * The folder of the records that wait to be sent.
     */
    public static String getStorePath(Context context) {
        String root = getDefaultPath(context);
        return root == null ? null : root + File.separatorChar + "kinfoc";
    }
}
