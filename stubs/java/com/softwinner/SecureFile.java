// Stand-in for the vendor's secure storage (com.softwinner.SecureFile), which only the box
// firmware has. Each name is a plain file in one folder: system property securefile.dir, else
// java.io.tmpdir/securefile.
package com.softwinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SecureFile {
	private File mFile;

	public SecureFile(String name) {
		String dir = System.getProperty("securefile.dir",
				new File(System.getProperty("java.io.tmpdir"), "securefile").getPath());
		mFile = new File(dir, name);
	}

	public boolean exists() {
		return mFile.exists();
	}

	/** Creates the empty file (and its folder); false if it could not be made or was there. */
	public boolean createFile() {
		try {
			mFile.getParentFile().mkdirs();
			return mFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Writes data over the file, or after its end when append is true; false on failure. */
	public boolean write(byte[] data, boolean append) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(mFile, append);
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
