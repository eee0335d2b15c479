/*
 * Writes files under the app's external files directory: the base path is fixed at construction
 * with a trailing slash, and each name passed in is appended to it directly. write2SDFromInput
 * creates the directory, then the file, then copies the stream into it.
 */
package com.selbenor.guquan.appUtil;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private String SDPATH;
    private Context context;

    //得到SDCard路径
    public String getSDPATH() {
        return SDPATH;
    }

    public FileUtils(Context context) {
        this.context = context;
        SDPATH = context.getExternalFilesDir(null).getPath() + "/";
    }

    //创建一个文件
    public File creatSDFile(String fileName) throws IOException {
        // createNewFile leaves an existing file in place; the later FileOutputStream then
        // overwrites its contents.
        File file = new File(SDPATH + fileName);
        file.createNewFile();
        return file;
    }

    //创建文件夹
    public File creatSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);
        dir.mkdirs();
        return dir;
    }

    //判断文件是否存在
    public boolean isFileExist(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    //将inputSteam 写到SD卡中
    public File write2SDFromInput(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream outputStream = null;
        try {
            creatSDDir(path);
            // No separator is added, so path must end with '/'; e.g. "voice/" and "a.amr" give
            // SDPATH plus "voice/a.amr".
            file = creatSDFile(path + fileName);
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[4 * 1024];
            int length;
            // Copies in 4 KB chunks until read returns -1; the input stream is not closed here.
            while ((length = input.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the partial file is deleted and null is returned.
            if (file != null) {
                file.delete();
            }
            file = null;
        } finally {
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

}
