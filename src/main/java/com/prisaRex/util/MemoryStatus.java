package com.prisaRex.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * State and free space of the external storage.
 */
public class MemoryStatus {

	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Free bytes on the external storage, or -1 when it is not mounted. */
	public static long getAvailableExternalMemorySize() {
		if (!externalMemoryAvailable()) {
			return -1;
		}
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The multiply is done in long to avoid int overflow: 50000 free blocks of 4096 bytes give
		// 204800000 bytes.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
