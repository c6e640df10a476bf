/*
 * Static bridge that lets native code use libGDX file handles. Paths and names cross as byte
 * arrays converted by Utf8Utils, and file types cross as small ints. Failures come back as false,
 * 0 or null instead of exceptions. initialize must run first, because it stores the AndroidFiles
 * that newAndroidFileHandleForNative depends on.
 */
package com.evsalia.wild.files;

import android.util.Log;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.evsalia.wild.utils.Utf8Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AndroidFilesGlue {
	/**
	 * Set by initialize and volatile, so threads other than the initializing one see the stored
	 * instance.
	 */
	private static volatile AndroidFiles files;

	public static FileHandle child(FileHandle fileHandle, byte[] name) {
		return fileHandle.child(Utf8Utils.toString(name));
	}

	public static boolean copyTo(FileHandle src, FileHandle dst) {
		try {
			// Only GdxRuntimeException is turned into false; any other exception still reaches the
			// caller.
			src.copyTo(dst);
			return true;
		} catch (GdxRuntimeException ex) {
			Log.e("AndroidFileHandleGlue", "cannot copy file", ex);
			return false;
		}
	}

	public static boolean exists(FileHandle fileHandle) {
		return fileHandle.exists();
	}

	// 1 = internal, 2 = local, anything else = absolute
	private static final Files.FileType fileTypeFromInt(int i) {
		switch (i) {
			case 1:
				return Files.FileType.Internal;
			case 2:
				return Files.FileType.Local;
			default:
				return Files.FileType.Absolute;
		}
	}

	/**
	 * Internal gives 1, Local gives 2, and every other type gives 0. An External handle sent out
	 * through this and back through newAndroidFileHandleForNative therefore returns as Absolute.
	 */
	public static final int getTypeAsInt(FileHandle fileHandle) {
		switch (fileHandle.type()) {
			case Internal:
				return 1;
			case Local:
				return 2;
			default:
				return 0;
		}
	}

	public static void initialize(AndroidFiles files) {
		// Assigned before nativeInitialize runs, so any call back into
		// newAndroidFileHandleForNative made from there already finds it set.
		AndroidFilesGlue.files = files;
		nativeInitialize();
	}

	public static boolean isDirectory(FileHandle fileHandle) {
		return fileHandle.isDirectory();
	}

	public static long length(FileHandle fileHandle) {
		return fileHandle.length();
	}

	public static FileHandle[] list(FileHandle fileHandle) {
		return fileHandle.list();
	}

	public static native void nativeInitialize();

	public static FileHandle parent(FileHandle fileHandle) {
		return fileHandle.parent();
	}

	public static byte[] path(FileHandle fileHandle) {
		return Utf8Utils.toBytes(fileHandle.path());
	}

	/**
	 * Returns null for a null handle or when opening or reading throws; otherwise it returns the
	 * whole file. For example, a 20000-byte file takes reads of 8192, 8192 and 3616 bytes before
	 * read returns -1.
	 */
	public static byte[] readBytes(FileHandle fileHandle) {
		if (fileHandle == null) {
			return null;
		}
		try {
			InputStream inputStream = fileHandle.read();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				while (true) {
					int len = inputStream.read(buffer);
					if (len < 0) {
						break;
					} else {
						outputStream.write(buffer, 0, len);
					}
				}
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
				return outputStream.toByteArray();
			} catch (Exception e) {
				try {
					inputStream.close();
					return null;
				} catch (IOException ignored) {
					return null;
				}
			} catch (Throwable th) {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
				throw th;
			}
		} catch (Exception ignored) {
			return null;
		}
	}

	public static boolean remove(FileHandle fileHandle) {
		// libGDX's deleteDirectory deletes the handle together with all of its children.
		return fileHandle.deleteDirectory();
	}

	/**
	 * Returns data.length on success and 0 on any failure, so a successful write of an empty array
	 * also yields 0. The append flag chooses between appending and truncating.
	 */
	public static int write(FileHandle fileHandle, byte[] data, boolean append) {
		try {
			OutputStream outputStream = fileHandle.write(append);
			if (outputStream == null) {
				return 0;
			}
			try {
				outputStream.write(data);
				outputStream.flush();
				try {
					outputStream.close();
				} catch (IOException ignored) {
				}
				return data.length;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					outputStream.close();
					return 0;
				} catch (IOException ignored) {
					return 0;
				}
			} catch (Throwable th) {
				try {
					outputStream.close();
				} catch (IOException ignored) {
				}
				throw th;
			}
		} catch (Exception ignored) {
			return 0;
		}
	}

	public static FileHandle[] list(FileHandle fileHandle, byte[] suffix) {
		return fileHandle.list(Utf8Utils.toString(suffix));
	}

	public static boolean moveTo(FileHandle fileHandle, FileHandle dst) {
		try {
			fileHandle.moveTo(dst);
			return true;
		} catch (GdxRuntimeException ex) {
			Log.e("AndroidFileHandleGlue", "cannot move file", ex);
			return false;
		}
	}

	/**
	 * Requires initialize to have stored the AndroidFiles first.
	 */
	public static final FileHandle newAndroidFileHandleForNative(byte[] path, int type) {
		String pathStr = Utf8Utils.toString(path);
		switch (fileTypeFromInt(type)) {
			case Absolute:
				return files.absolute(pathStr);
			case Internal:
				return files.internal(pathStr);
			case Local:
				return files.local(pathStr);
		}
		return files.absolute(pathStr);
	}


	public static boolean mkdirs(FileHandle fileHandle) {
		fileHandle.mkdirs();
		// Reports whether a directory exists afterwards, so it is true when the directory was
		// already there and false when creation failed.
		return fileHandle.isDirectory();
	}

}
