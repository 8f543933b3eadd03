/*
 * Keeps one AdViewInfo per product: a version plus a list of file entries, persisted as a version
 * file in TemplateManager's directory. load reads and parses that file into the cache, and setInfo
 * replaces the cache with valid info. save writes the cache back through a temporary file.
 * isVersionNewer compares a candidate version against the cached one, findFileInfo looks up a file
 * entry by name, and clear deletes the version file and every listed file before dropping the
 * cache.
 */
package com.ap.x.t.d.a.m.a.tmpldiff;

import android.text.TextUtils;

import com.ap.x.t.d.a.f.AdViewInfo;
import com.ap.x.t.d.m.FileNames;
import com.ap.x.t.ipc.util.Logger;
import com.ap.x.t.others.FieldConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class VersionStore {
	/**
	 * Created lazily per product by getStore.
	 */
	private static volatile Map<String,VersionStore> instances = new HashMap<>();
	private String productId;

	private VersionStore(String productId){
		this.productId = productId;
	}

	private static VersionStore getStore(String productId){
		if(instances.get(productId)==null){
			instances.put(productId,new VersionStore(productId));
		}
		return instances.get(productId);
	}

	private AdViewInfo versionInfo;

	public static void load(String productId) {

		InputStream inStream = null;
		try {
			File versionFile = new File(TemplateManager.getDir(productId), FieldConstants.VERSION_FILE);
			long length;
			// Read only when the file has a non-zero length and is a regular file; otherwise the
			// cached info stays as it was.
			if ((length = versionFile.length()) > 0 && versionFile.exists() && versionFile.isFile()) {
				// The whole file goes into one buffer sized from its length.
				byte[] buffer = new byte[(int) length];
				inStream = new FileInputStream(versionFile);
				inStream.read(buffer);

				AdViewInfo info;
				// The cache is replaced only when parsing yields non-null info; a parse failure is
				// logged and leaves the previous info in place.
				if((info=AdViewInfo.parse(new JSONObject(new String(buffer, "utf-8"))))!=null){
					getStore(productId).versionInfo = info;
				}
			}
		} catch (Throwable e) {
			Logger.error("Version", "version init error", e);
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static synchronized AdViewInfo getInfo(String productId) {
		return getStore(productId).versionInfo;
	}

	/**
	 * Null or invalid info is ignored, keeping what was cached.
	 */
	public static synchronized void setInfo(AdViewInfo info,String productId) {
		if (info != null && info.isValid()) {
			getStore(productId).versionInfo = info;
		}
	}

	/**
	 * Does nothing when nothing is cached or its JSON is empty. The content is written to a ".tmp"
	 * sibling first, then the old file is deleted and the temp file renamed over it, so a failed
	 * write leaves the existing file in place.
	 */
	public static void save(String productId) {
		if (getStore(productId).versionInfo == null) {
			return;
		}
		String content = getStore(productId).versionInfo.toJson();
		if (TextUtils.isEmpty(content)) {
			return;
		}
		File file = new File(TemplateManager.getDir(productId), FieldConstants.VERSION_FILE);
		File tmpFile = new File(file + ".tmp");
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tmpFile);
			fos.write(content.getBytes("utf-8"));
			if (file.exists()) {
				file.delete();
			}
			tmpFile.renameTo(file);
		} catch (Throwable e) {
			Logger.error("Version", "version save error", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns the first entry whose name equals fileName. Returns null for an empty name, missing
	 * info or file list, or info that is not valid.
	 */
	public static AdViewInfo.FileEntry findFileInfo(String fileName,String productId) {
		if (TextUtils.isEmpty(fileName) || getInfo(productId) == null || getInfo(productId).getFiles() == null) {
			return null;
		}
		if (getInfo(productId).isValid()) {
			for (AdViewInfo.FileEntry file : getInfo(productId).getFiles()) {
				if (file.name!=null && file.name.equals(fileName)) {
					return file;
				}
			}
		}
		return null;
	}

	/**
	 * Returns true when no local version is cached, even for an empty candidate, and false for an
	 * empty candidate otherwise. Parts split on dots are compared in order: a longer part wins,
	 * and parts of equal length compare as strings, which matches numeric order for digits. When
	 * all shared parts are equal, the candidate is newer only if it has more parts. "1.10" vs
	 * "1.9" is true, "1.2" vs "1.2.1" is false, and "1.2" vs "1.2" is false.
	 */
	public static boolean isVersionNewer(String version,String productId) {
		if (getInfo(productId) == null || TextUtils.isEmpty(getInfo(productId).version)) {
			return true;
		} else if (TextUtils.isEmpty(version)) {
			return false;
		}
		String local = getInfo(productId).version;
		String[] nv = version.split("\\.");
		String[] lv = local.split("\\.");
		int nvl = nv.length;
		int lvl = lv.length;
		// Only the parts both versions have are compared.
		int len = nvl > lvl ? lvl : nvl;
		for (int i = 0; i < len; i++) {
			int length = nv[i].length() - lv[i].length();
			if (length == 0) {
				int value = nv[i].compareTo(lv[i]);
				if (value > 0) {
					return true;
				} else if (value < 0) {
					return false;
				}
				if (i == len - 1) {
					if (nvl <= lvl) {
						return false;
					} else {
						return true;
					}
				}
			} else if (length > 0) {
				return true;
			} else {
				return false;
			}
		}
		// Reached only when one side splits into no parts, as a string of only dots does.
		return false;
	}

	/**
	 * Does nothing when no info is cached. Otherwise it deletes the version file and each listed
	 * file, passing names through FileNames.getSafeName and ignoring delete failures, then drops
	 * the cached info.
	 */
	public static void clear(String productId) {
		AdViewInfo info = getInfo(productId);
		if (info != null) {
			File dir = TemplateManager.getDir(productId);
			try {
				new File(dir, FieldConstants.VERSION_FILE).delete();
			} catch (Throwable ignored) {
			}
			if (info.getFiles() != null) {
				for (AdViewInfo.FileEntry entry : info.getFiles()) {
					try {
						new File(dir, FileNames.getSafeName(entry.name)).delete();
					} catch (Throwable ignored) {
					}
				}
			}
			getStore(productId).versionInfo = null;
		}
	}

}
