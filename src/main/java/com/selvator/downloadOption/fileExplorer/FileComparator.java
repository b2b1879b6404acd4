/*
 * Sorts File objects with directories ahead of regular files. Any other pairing, including entries
 * that are neither, is compared by name using case-sensitive String.compareTo.
 */
package com.selvator.downloadOption.fileExplorer;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {
	public int compare(File f1, File f2) {
        if (f1.isDirectory() && f2.isFile()) {
            return -1;// f1为目录，则在f2前面
        } else if (f1.isFile() && f2.isDirectory()) {
            return 1;//f2为目录，则f1在f2后面
        } else {
            return f1.getName().compareTo(f2.getName());//同类型则按文件名排序
        }
	}
}
