/*
 * Builds fixed storage paths, a MaYiXing folder under the external storage root and its download
 * subfolder, computed once when the class loads.
 */
package com.dalnovio.yimaxingtianxia.utils;

import android.os.Environment;

/**
 * 文件保存地址管理类
 */

public class PathResource {

    private static final String ROOT_PATH = "MaYiXing";
    /** 文件根目录 */
    public static final String ROOT_PUBLIC_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + ROOT_PATH;

    /** 下载目录 */
    public static final String DOWNLOAD_PUBLIC_PATH = ROOT_PUBLIC_PATH + "/download";
}
