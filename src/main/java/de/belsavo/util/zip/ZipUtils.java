package de.belsavo.util.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads single entries of zip archives.
 */
public final class ZipUtils {

	private ZipUtils() {
	}

	/**
	 * An entry of a zip archive; closing its stream closes the archive.
	 */
	public static final class ZipEntryStream {
		public final InputStream stream;

		private ZipEntryStream(InputStream stream) {
			this.stream = stream;
		}
	}

	public static ZipEntryStream grabFileFromZIP(File zipFile, String entryName) throws IOException {
		return grabFileFromZIP(new FileInputStream(zipFile), entryName);
	}

	/**
	 * @throws FileNotFoundException if the archive has no such entry; the stream is closed then
	 */
	public static ZipEntryStream grabFileFromZIP(InputStream zip, String entryName) throws IOException {
		final ZipInputStream entries = new ZipInputStream(zip);
		for (ZipEntry entry = entries.getNextEntry(); entry != null; entry = entries.getNextEntry()) {
			if (entry.getName().equals(entryName)) {
				return new ZipEntryStream(entries);
			}
		}
		entries.close();
		throw new FileNotFoundException("no entry " + entryName + " in zip archive");
	}
}
