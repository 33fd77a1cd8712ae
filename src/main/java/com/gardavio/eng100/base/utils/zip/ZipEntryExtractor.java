/*
 * Extracts a single zip entry into a destination directory, meant to run on its own thread. The
 * entry's input stream is opened when the object is built, then read, written out and closed in
 * run().
 */
package com.gardavio.eng100.base.utils.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ZipEntryExtractor implements Runnable {
	public static final int BUFFER_SIZE = 4096;
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private ZipEntry entry;
	private String destDir;
	private BufferedInputStream inputStream;

	public ZipEntryExtractor(ZipFile zipFile, ZipEntry entry, String destDir) throws IOException {
		this.entry = entry;
		this.destDir = destDir;
		// run() is what closes this stream, after extraction succeeds or fails.
		inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
	}

	@Override
	public void run() {
		try {
			lock.writeLock().lock();
			// An IOException becomes a RuntimeException so it leaves run() uncaught, where
			// ZipUtils' handler records it.
			extractEntry(entry, destDir);
		} catch (IOException e) {
			// 解压失败时向调用方抛出异常，下面仍会关闭输入流
			throw new RuntimeException(e);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				lock.writeLock().unlock();
			}
		}
	}

	public void extractEntry(ZipEntry entry, String destDir) throws IOException {
		int count;
		byte[] buf = new byte[BUFFER_SIZE];

		String fileName = entry.getName();
		BufferedOutputStream dest = null;
		File outFile = new File(destDir + File.separator + fileName);
		// Checked before creating anything, so an entry escaping destDir throws without writing.
		checkInsideDir(destDir, outFile);
		if (entry.isDirectory()) {
			outFile.mkdirs();
		} else {
			outFile.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(outFile);
			dest = new BufferedOutputStream(fos, BUFFER_SIZE);
			try {
				// Bytes come from the stream opened in the constructor, not from the entry
				// argument, so callers must pass that same entry.
				while ((count = inputStream.read(buf, 0, BUFFER_SIZE)) != -1) {
					dest.write(buf, 0, count);
				}
				dest.flush();
			} finally {
				dest.close();
			}
		}
	}

	private static void checkInsideDir(String baseDir, File file) throws IOException {
		String base = new File(baseDir + File.separator).getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		if (!path.equals(base) && !path.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: " + path);
		}
	}
}
