/*
 * Local file helpers: delete a regular file, create a directory with its parents, test whether a
 * path exists, and check whether a path resolves under a base directory.
 */
package com.garvatia.acrm.commons.util;

import java.io.File;
import java.io.IOException;

/**
 * 本地文件操作
 */
public class FileUtil {

	/**
	 * 删除文件; 文件不存在时返回false
	 */
	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);
		// Directories and missing paths return false and are never deleted.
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

	/**
	 * 判断文件是否位于指定目录之下
	 */
	public static boolean isInsideFolder(String baseDir, String fileName) throws IOException {
		String basePath = new File(baseDir).getCanonicalPath();
		String filePath = new File(fileName).getCanonicalPath();
		// The added separator keeps base /data/up from matching /data/upload/a, and makes the base
		// directory itself count as outside; canonical paths have already resolved ".." segments.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
}
