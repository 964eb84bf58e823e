/*
 * Static helpers for a log directory and the files in it. getFileRootPath chooses a "log" folder:
 * in app-specific external storage when it is mounted writable, otherwise in the internal files
 * directory, with a StorageAdapter-based "optLog" folder when that result is null. writeFile and
 * getFilePath resolve file names against this root. The remaining helpers read a whole file as
 * UTF-8, list a folder's files by extension, check whether files exist, and delete single files or
 * whole trees. Most failures are logged or printed and turned into false, empty or null results
 * instead of being thrown.
 */
package com.dalrolio.optc.log;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.hcg.cok.StorageAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtil {
    private static final String TAG = "OPT.FILE";

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts; a read-only mount is treated as not writable.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        // Unlike the writable check, a read-only mount also counts here.
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }


    public static File getFileStorageDir(Context context, String albumName) {
        File file = null;
        try{
            // From API 19 the Documents subfolder of the app's external files directory is used;
            // earlier versions use its root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                file = new File(context.getExternalFilesDir(
                        Environment.DIRECTORY_DOCUMENTS), albumName);
            } else{
                file = new File(context.getExternalFilesDir(null), albumName);
            }
        }catch(Exception e){
            e.printStackTrace();
            LogUtil.e(TAG,"getFileStorageDir e : " + e.getMessage());
        }

        // mkdirs returns false when the directory already exists, as well as when it fails. Either
        // way the File is returned, and it is null only when building it threw.
        if (file == null || !file.mkdirs()) {
            LogUtil.e(TAG,"Directory not created");
        }
        return file;
    }


    public static File getFileInternalDir(Context context, String albumName) {
        File file = new File(context.getFilesDir(), albumName);
        // Same rule as above: false from mkdirs still returns the File.
        if (!file.mkdirs()) {
            LogUtil.e(TAG,"Directory internal not created");
        }
        return file;
    }

    public static boolean writeFile(Context context,String filename,String content,boolean append){
        FileOutputStream outputStream = null;
        boolean success = true;

        try {
            // The name is resolved under getFileRootPath. With append true, content is added to
            // the end of the file; with false, the file is truncated first.
            File file = new File(getFileRootPath(context), filename);
            LogUtil.d(TAG,"writeFile filename : " + filename + "  content : " + content);
            outputStream = new FileOutputStream(file,append);
            outputStream.write(content.getBytes());
            outputStream.flush();
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
            LogUtil.e(TAG,"writeFile e : " + e.getMessage());
        } finally {
            // The stream is closed in finally, even after a failed write. A failure on close does
            // not change the returned result.
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    public static String readFile(Context context,String path){
        String content = "";
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            // The buffer is sized by available() and filled by a single read, then decoded as
            // UTF-8. Any exception leaves the result as an empty string.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            content = new String(buffer,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return content;
    }


    public static File getFileRootPath(Context context) {
        File dir = null;
        try{
            // Writable external storage selects getFileStorageDir; otherwise the internal files
            // directory is used.
            if(isExternalStorageWritable()) {
                dir = FileUtil.getFileStorageDir(context, "log");
            }else{
                dir = FileUtil.getFileInternalDir(context, "log");
            }

            //第一个方法获取不到，则使用第二个
            if(dir == null){
                // Unlike the other two choices, this fallback directory is not created here.
                dir = new File(StorageAdapter.getExternalStorageDirectory(), "optLog");
            }

        }catch(Exception e){
            e.printStackTrace();
            LogUtil.e(TAG,"getFileRootPath e : " + e.getMessage());
        }

        return dir;
    }

    /**
     * 获取文件夹下所有指定格式的文件(只遍历第一层)
     */
    public static ArrayList<String> getFiles(String path, String suffix){
        // Only the top level of the folder is listed. The suffix is compared with the text after
        // the last dot, without the dot, so "a.log" matches "log". A file with no dot is compared
        // using its whole path.
        ArrayList<String> lstFile = new ArrayList<String>();
        File f = new File(path);
        File[] files = f.listFiles();
        // listFiles returns null for a non-directory or an I/O error, which gives an empty list.
        if (files==null){
            return lstFile;
        }
        for (int i=0; i<files.length; i++){
            File _file = files[i];

            if (_file.isFile() && _file.getPath().substring(_file.getPath().lastIndexOf(".") + 1).equals(suffix)) {
                lstFile.add(_file.getPath());
            }
        }
        return lstFile;
    }


    /**
     * 文件是否存在
     */
    public static boolean exists(String filePath) {
        // A null or empty path returns false without touching the file system.
        if(TextUtils.isEmpty(filePath)){
            return false;
        }
        return new File(filePath).exists();
    }

    /**
     * 文件是否存在
     */
    public static boolean exists(File file) {
        if(file == null){
            return false;
        }
        return file.exists();
    }

    /**
     * 删除文件(遍历子文件删除)
     */
    public static void deleteAll(File file) {
        if (!exists(file)) {
            return;
        }

        // Children are deleted depth-first before their directory, because File.delete only
        // removes empty directories.
        if(file.isFile()){
            file.delete();
        }else if(file.isDirectory()){
            File files[] = file.listFiles();
            if(files != null && files.length != 0) {
                for (int i = 0; i < files.length; i++) {
                    deleteAll(files[i]);
                }
                file.delete();
            }else{
                //空文件夹
                file.delete();
            }
        }
    }


    /**
     * 删除文件
     */
    public static boolean delete(File f) {
        if (!exists(f)) {
            return false;
        }
        boolean ret = false;
        // Directories are never deleted here, so passing one returns false.
        if (f.isFile()) {
            ret = f.delete();
        }
        return ret;
    }


    /**
     * 删除文件(注意，只删除文件，不删除文件夹)
     */
    public static boolean delete(String filePath) {
        if(TextUtils.isEmpty(filePath)){
            return false;
        }
        if (!exists(filePath)) {
            return false;
        }
        File f = new File(filePath);
        return delete(f);
    }


    public static String getFilePath(Context context, String filename){
        // The result is a plain string joined with "/" onto the root directory's path.
        return getFileRootPath(context) + "/" + filename;
    }



}
