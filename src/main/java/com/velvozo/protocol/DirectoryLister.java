/*
 * Lists one directory into items, with subdirectories first and then files, and records in
 * dirCount where the files begin. Each entry becomes a NamedIdEntry holding its name, a type code
 * and its length. Subdirectories get folderType as their code, and files get the code
 * FileTransferTask2 returns for their path.
 */
package com.velvozo.protocol;

import java.io.File;
import java.util.LinkedList;

public final class DirectoryLister {

	public static int folderType;

	private String[] extensions;

	public LinkedList items;
	public int dirCount;

	public DirectoryLister() {
		extensions = new String[] { "png", "jpg", "gif", "bmp", "oth" };

		items = new LinkedList();

		// folderType is static, so every new instance sets it again; with five extensions it is 6.
		folderType = extensions.length + 1;

		dirCount = 0;
	}

	public final void loadDirectory(String folder) {
		String entryName;
		long size;

		// The previous listing is dropped even when the new folder is missing or can't be read, so
		// items can end up empty.
		items.clear();

		LinkedList dirs = new LinkedList();
		LinkedList files = new LinkedList();

		File currentFile = new File(folder);
		// Any exception while listing, such as a path that is not a directory, ends the scan
		// quietly, and whatever was gathered before it is still published.
		try {
			if (currentFile.exists()) {
				File[] entries = currentFile.listFiles();
				for (int index = 0; index < entries.length; index++) {
					File entry = entries[index];

					size = entry.length();
					// Entries of 10,000,000 bytes or more are skipped, and zero-length files are
					// left out as well.
					if (size < 10000000) {
						if (!entry.isDirectory()) {
							if (size > 0) {
								entryName = entry.getPath();

								int icon = FileTransferTask2
										.imageTypeFromName(entryName);

								NamedIdEntry item = new NamedIdEntry(
										entry.getName(), icon, size);
								files.add(item);
							}
						} else {
							NamedIdEntry dir = new NamedIdEntry(entry.getName(),
									folderType, size);
							dirs.add(dir);
						}
					}
				}
			}
		} catch (Exception ex) {
		}

		int index = 0;
		for (index = 0; index < dirs.size(); index++) {
			NamedIdEntry dirEntry = (NamedIdEntry) dirs.get(index);
			items.add(dirEntry);
		}

		// Flag to let the users of this class know
		// when the files start
		dirCount = dirs.size();

		for (index = 0; index < files.size(); index++) {
			NamedIdEntry fileEntry = (NamedIdEntry) files.get(index);
			items.add(fileEntry);
		}

		dirs.clear();
		files.clear();

	}

}
