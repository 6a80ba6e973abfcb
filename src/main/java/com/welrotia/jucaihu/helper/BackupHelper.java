/*
 * Copies the app's SQLite file to and from a folder on external storage. creatBackup writes a
 * timestamped copy there and getBackupList lists that folder's .db files newest first. restore
 * copies a chosen file back over the app's database path, and each copy goes through copyFile.
 */
package com.welrotia.jucaihu.helper;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class BackupHelper {

	public final static int SD_CARD_NO_AVAIABLE = -1;
	public final static int COPY_FILE_IO_FAILD = -2;

	private static String DB_NAME = "jucaihu.db"; // 保存的数据库文件名
	DatabaseHelper dbHelper;

	String dbVersion = "0";
	Context context;


	/**
	 * Overwrites the database file at the app's database path with the given file; returns false
	 * only when the copy throws an IOException.
	 */
	public static boolean restore(Context ct, String filePath) {
		boolean success = true;
		try {
			copyFile(filePath, ct.getDatabasePath(DB_NAME).getPath());
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		}
		return success;

	}

	// The backups' folder on the SD card.
	private static File getBackupDir() {
		return new File(Environment.getExternalStorageDirectory(), "jucaihu");
	}

	/**
	 * Returns 0 on success, SD_CARD_NO_AVAIABLE when external storage is not mounted, or
	 * COPY_FILE_IO_FAILD when the copy fails. The name carries the time to the second, so backups
	 * made in different seconds never overwrite each other.
	 */
	public static int creatBackup(Context ct)  {
		int success = 0;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			System.err.println("SD_CARD_NO_AVAIABLE");
			success = SD_CARD_NO_AVAIABLE;
		} else {
			SimpleDateFormat sd = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
			Date date = new Date();// 当前系统时间
			String dbName = "jucaihu" + sd.format(date) + ".db"; // 备份文件名

	
			File backupDir = getBackupDir();

			if(!backupDir.exists()){
				backupDir.mkdirs();
			}

			File backupFile = new File(backupDir, dbName);

			System.err.println(backupFile.getPath());


			try {
				copyFile(ct.getDatabasePath(DB_NAME).getPath(), backupFile.getPath());
			} catch (IOException e) {
				e.printStackTrace();
				System.err.println("COPY_FILE_IO_FAILD");
				success = COPY_FILE_IO_FAILD;
			}

		}

		return success;
	}

	/**
	 * Streams through a 5 KB buffer; the destination is created or truncated as soon as it is
	 * opened.
	 */
	private static void copyFile(String src, String des) throws IOException {
		FileInputStream fis = new FileInputStream(src);
		BufferedInputStream bis = new BufferedInputStream(fis);

		FileOutputStream fos = new FileOutputStream(des);
		BufferedOutputStream bos = new BufferedOutputStream(fos);

		byte[] buff = new byte[5 * 1024];
		int len;
		while ((len = bis.read(buff)) != -1) {
			bos.write(buff, 0, len);
		}
		bos.flush();
		bis.close();
		bos.close();
		fos.close();
		fis.close();

	}

	public static class DbFileFilter implements FileFilter {

		/**
		 * Matches the extension regardless of case, so a name ending in .DB is accepted too.
		 */
		public boolean accept(File file) {
			String name = file.getName().toLowerCase();
			return name.toLowerCase().endsWith(".db");
		}

	}
	
	// newest files first
	static class CompratorByLastModified implements Comparator {
		/**
		 * Sorts by modification time, descending: a file1 older than file2 gives 1 and is placed
		 * later.
		 */
		public int compare(Object o1, Object o2) {
			File file1 = (File) o1;
			File file2 = (File) o2;
			long diff = file1.lastModified() - file2.lastModified();
		if (diff < 0)
		return 1;
		else if (diff == 0)
		return 0;
		else
		return -1;
		}
		public boolean equals(Object obj) {
		return true;
		}
		}
	
	public static File[] getBackupList(){
        File path = getBackupDir();

   
        FileFilter filter = new DbFileFilter();
        File[] backups = path.listFiles(filter);
        // listFiles gives null when the folder is missing or unreadable, so an empty array is
        // returned instead.
        if(null==backups){
        	backups = new File[0];
        }else{
        	Arrays.sort(backups, new CompratorByLastModified());
        }
        
	return backups;
}
	
}
