/*
 * Helpers for the installer: copying an asset tree into the app's files directory, running one
 * command in a fresh shell process, and checks for root and for two system files.
 * extractAssetFiles clears its target through deleteDir and recurses into asset sub-directories,
 * while isRoot builds on execute by running id under su. I/O failures are printed rather than
 * thrown, so callers see only an empty result or missing files.
 */
package com.main.recoveryinstaller;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
	final static String TAG = "RecoveryInstaller";

	public static void extractAssetFiles(Context context, String path) {
		String targetPath = context.getFilesDir() + "/" + path;
		File targetDir = new File(targetPath);
		// Clearing the old copy first keeps files dropped from the assets from lingering; a nested
		// call works because its parent directory was already made, and mkdir makes just one
		// level.
		deleteDir(targetDir);
		targetDir.mkdir();
		try {
			String assets[] = context.getResources().getAssets().list(path);
			for (String item : assets) {
				InputStream is = null;
				try {
					is = context.getAssets().open(path + "/" + item);
				} catch (IOException e) {
					// not openable as a file, so treat it as a sub-directory
					extractAssetFiles(context, path + "/" + item);
				}
				if (is != null) {
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(targetPath
								+ "/" + item);
						byte[] buffer = new byte[4096];
						// Copies in 4096-byte chunks while the stream reports bytes available; a
						// read returning -1 ends the loop early.
						while (is.available() > 0) {
							int count = is.read(buffer, 0, buffer.length);
							if (count < 0) {
								break;
							}
							fos.write(buffer, 0, count);
						}
					} finally {
						is.close();
						if (fos != null) {
							fos.close();
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes depth-first because File.delete removes only empty directories, and returns false at
	 * the first child that won't go.
	 */
	private static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Writes the command and then "exit" to the shell's stdin so the shell ends. Output, with
	 * stderr merged in so that no pipe fills and stalls the shell, is read before waitFor and
	 * returned, or "" on failure. destroy then closes the shell's streams.
	 */
	public static String execute(String shell, String command) {
		String res = "";
		Process sh = null;
		try {
			sh = new ProcessBuilder(shell).redirectErrorStream(true).start();
			if (sh != null) {
				DataOutputStream os = new DataOutputStream(sh.getOutputStream());
				os.writeBytes(command + "\n");
				os.flush();
				os.writeBytes("exit\n");
				os.flush();
				DataInputStream in = new DataInputStream(sh.getInputStream());
				String line;

				while ((line = in.readLine()) != null) {
					res += line;
					res += "\n";
				}
				sh.waitFor();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (sh != null) {
				sh.destroy();
			}
		}
		return res;
	}

	/**
	 * Root means the id output under su contains both uid 0 and gid 0 named root; without su,
	 * execute gives "" and this is false.
	 */
	public static boolean isRoot() {
		String result = execute("su", "id");
		String key = "uid=0(root) gid=0(root)";
		return result.contains(key);
	}

	public static boolean isInstalled() {
		File recovery = new File("/system/xbin/recovery");
		File hook = new File("/system/etc/install-recovery.sh");
		// Both files must exist; either one alone counts as not installed.
		if (recovery.exists() && hook.exists()) {
			return true;
		}
		return false;
	}

}
