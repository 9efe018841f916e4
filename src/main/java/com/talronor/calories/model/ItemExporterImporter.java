/*
 * Writes Item objects to, and reads them back from, a backup file of Java-serialized objects in a
 * fixed folder on external storage. Export runs openForExport, then exportItem for each item, then
 * closeForExport; import runs openForImport, then importItem repeatedly, then closeForImport. The
 * streams kept in fields tie each sequence to one instance. On import, each class named in the
 * stream must pass isImportableClass before it loads, and proxy classes are refused. Static
 * helpers list and count the backup files.
 */
package com.talronor.calories.model;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ItemExporterImporter {
	/**
	 * Appended to the external storage root path, hence the leading slash.
	 */
	private static final String EXPORT_PATH = "/Android/data/com.example.caloriequick.backups/files";
	private String fileName;

	private File exportFile;
	private File importFile;
	private ObjectOutputStream objectOutputStream;
	private ObjectInputStream objectInputStream;

	public ItemExporterImporter(String filename) {
		this.fileName = filename;
	}

	public void openForExport() throws IOException {
		File directoryFile = getDirectoryFile();
		directoryFile.mkdirs();

		exportFile = new File(directoryFile, fileName);
		Log.d("export", "exportFile: " + exportFile);
		exportFile.createNewFile();
		FileOutputStream fileExportStream = new FileOutputStream(exportFile);
		// The serialization stream header is written at once, so even an export with no items
		// leaves a file that openForImport can open.
		this.objectOutputStream = new ObjectOutputStream(fileExportStream);
	}

	public void exportItem(Item item) throws IOException {
		this.objectOutputStream.writeObject(item);
	}

	public void closeForExport() throws IOException {
		try {
			this.objectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	public void openForImport() throws IOException {
		File directoryFile = getDirectoryFile();
		importFile = new File(directoryFile, fileName);

		FileInputStream fileInputStream = new FileInputStream(importFile);
		try {
			// Overrides class lookup so that only allowed class names reach resolveClass; any
			// other name raises InvalidClassException, which importItem passes on.
			this.objectInputStream = new ObjectInputStream(fileInputStream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!isImportableClass(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"class not allowed in backup file");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces)
						throws IOException, ClassNotFoundException {
					throw new InvalidClassException("proxy class not allowed in backup file");
				}
			};
		} catch (IOException e) {
			// A file too short or damaged for a stream header is closed again.
			fileInputStream.close();
			throw e;
		}
	}

	/**
	 * Strips array brackets, accepts primitive arrays, and unwraps object-array element names,
	 * then allows the model package (taken from this class's own name), java.lang and java.util.
	 * For example, [Ljava.util.Date; becomes java.util.Date and passes on its package.
	 */
	private static boolean isImportableClass(String className) {
		String name = className;
		while (name.startsWith("[")) {
			name = name.substring(1);
		}
		// A single letter left after the brackets is a primitive element type code.
		if (name.length() == 1 && className.startsWith("[")) {
			return true;
		}
		if (className.startsWith("[") && name.startsWith("L")
				&& name.endsWith(";")) {
			name = name.substring(1, name.length() - 1);
		}
		int lastDot = name.lastIndexOf('.');
		String packageName = lastDot >= 0 ? name.substring(0, lastDot) : "";
		String ownName = ItemExporterImporter.class.getName();
		String modelPackage = ownName.substring(0, ownName.lastIndexOf('.'));
		return packageName.equals(modelPackage)
				|| packageName.equals("java.lang")
				|| packageName.equals("java.util");
	}

	/**
	 * readObject throws EOFException once the stream is used up, and the cast fails with
	 * ClassCastException if the next object is not an Item.
	 */
	public Item importItem() throws Exception {
		Item item = (Item) this.objectInputStream.readObject();
		return item;
	}

	/**
	 * Works even if import was never opened; close errors are printed, not rethrown.
	 */
	public void closeForImport() {
		try {
			if (this.objectInputStream != null) {
				this.objectInputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public File getExportFile() {
		return exportFile;
	}

	public File getImportFile() {
		return importFile;
	}

	public static File getDirectoryFile() {
		File externalStorageDirectoryFile = Environment
				.getExternalStorageDirectory();
		Log.d("export", "externalStorageDirectoryFile: "
				+ externalStorageDirectoryFile);
		String directoryPath = externalStorageDirectoryFile.getAbsolutePath()
				+ ItemExporterImporter.EXPORT_PATH;
		File directoryFile = new File(directoryPath);

		return directoryFile;
	}

	public static String[] getFileNames() {
		final File directoryFile = getDirectoryFile();
		String[] fileNames = directoryFile.list();
		// list() gives null when the folder is missing or unreadable, so this falls back to an
		// empty array.
		if (fileNames == null) {
			fileNames = new String[0];
		}
		// newest files first
		Arrays.sort(fileNames, new Comparator<String>() {
			// Compares file2 to file1 so the sort runs by descending modification time.
			public int compare(String fileName1, String fileName2) {
				File file1 = new File(directoryFile, fileName1);
				File file2 = new File(directoryFile, fileName2);
				return Long.valueOf(file2.lastModified()).compareTo(
						file1.lastModified());
			}
		});

		return fileNames;
	}

	/**
	 * Counts every entry in the folder, not only backup files, and gives zero when the folder is
	 * absent.
	 */
	public static int getImportFileCount() {
		File directoryFile = getDirectoryFile();
		if (!directoryFile.exists()) {
			return 0;
		} else {
			String[] fileNames = directoryFile.list();
			return fileNames.length;
		}
	}

}
