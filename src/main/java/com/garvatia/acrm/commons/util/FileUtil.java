package com.garvatia.acrm.commons.util;

import java.io.File;

/**
 * 本地文件操作
 */
public class FileUtil {

	/**
	 * 删除文件; 文件不存在时返回false
	 */
	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);
		return file.isFile() && file.delete();
	}

	/**
	 * 创建目录(含上级目录); 已存在时返回true
	 */
	public static boolean createDir(String dirName) {
		File dir = new File(dirName);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean isFileExists(String fileName) {
		return fileName != null && new File(fileName).exists();
	}
}
