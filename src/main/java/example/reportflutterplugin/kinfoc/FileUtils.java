/*
 * Small file-system helpers that create one directory, delete one regular file, and empty or
 * remove a directory tree. clearDirectory walks a directory's entries, deletes files and recurses
 * into subdirectories. deleteDirectory calls it before removing the now-empty directory itself.
 */
package example.reportflutterplugin.kinfoc;

import java.io.File;

public class FileUtils {

    /**
     * 创建文件夹
     *
     * @param pathName 文件夹名称
     */
    public static File createDir(String pathName) {

        File dirFile = new File(pathName);
        // mkdir creates only the last path element and its result is ignored, so the returned File
        // may not exist if the parent is missing.
        dirFile.mkdir();
        return dirFile;
    }

    /**
     * 删除文件
     *
     * @param pathName 文件路径
     */
    public static boolean deleteFile(String pathName) {

        boolean result = false;
        File file = new File(pathName);

        /** 判断目录或文件是否存在 */
        if (file.isFile() && file.exists()) {
            // 删除文件
            file.delete();
            // true only reports that a regular file was found; the result of delete itself is not
            // checked.
            result = true;
        }

        return result;
    }

    /**
     * 删除目录下所有文件 包括文件夹本身
     *
     * @param sPath 文件或文件夹路径
     */
    public static void deleteDirectory(String sPath) {
        try {
            // 先清除文件下所有文件
            clearDirectory(sPath);
            //后删除文件夹
            new File(sPath).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除目录下所有文件及子目录 不删除目录本身
     *
     * @param path 文件或文件夹路径
     */
    public static boolean clearDirectory(String path) {
        boolean flag = false;
        File dirFile = new File(path);

        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // 删除文件夹下的所有文件(包括子目录)
        String[] files = dirFile.list();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            File child;
            // Handles paths given with or without a trailing separator when building each child
            // path.
            if (path.endsWith(File.separator)) {
                child = new File(path + files[i]);
            } else {
                child = new File(path + File.separator + files[i]);
            }
            if (child.isFile()) {
                child.delete();
            }
            if (child.isDirectory()) {
                clearDirectory(path + File.separatorChar + files[i]);
                deleteDirectory(path + File.separatorChar + files[i]);
                // flag becomes true only when at least one subdirectory was found; deleting plain
                // files alone leaves it false.
                flag = true;

            }
        }

        return flag;
    }

}
