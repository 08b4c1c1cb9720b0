/*
 * Static table that maps three Chinese category labels to an icon resource; all three map to
 * R.mipmap.image_file.
 */
package app.com.kk_doctor.bean;

import android.util.ArrayMap;

import app.com.kk_doctor.R;

public class FileClassification {
    public static ArrayMap<String,Integer> fileTypeIcons=new ArrayMap<>();
    static{
        fileTypeIcons.put("图片",R.mipmap.image_file);
        fileTypeIcons.put("文件",R.mipmap.image_file);
        fileTypeIcons.put("位置",R.mipmap.image_file);
    }
}
