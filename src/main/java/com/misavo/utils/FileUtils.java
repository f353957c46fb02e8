/*
 * Creates any missing parent folders, then the file; an IOException is only printed and is never
 * reported to the caller.
 */
package com.misavo.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	/** 创建文件，所在目录不存在时一并创建 */
	public static void createNewFile(File file) {
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
