package com.baidu.appx.a;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 资源缓存管理类 提供不同版本资源下载、缓存、查找功能。
 * 
 */
public class u {

	/**
	 * The file names below are matched by substring in findFile, so the three icon names
	 * must not contain one another.
	 */
	private final String versionFileName = "ResourceVersion";
	private final String downloadIconName = "DownloadIcon";
	private final String closeIconName = "CloseIcon";
	private final String cornerIconName = "CornerIcon";

	private final String gifExtension = ".gif";
	private final String jpgExtension = ".jpg";
	private final String pngExtension = ".png";

	private String localVersion;
	private String remoteVersion;
	/**
	 * Shared count of saved files. It is reset to 0 when a download round starts and when the
	 * version is written.
	 */
	private static int savedCount = 0;

	u() {
		localVersion = readVersion();
		com.baidu.appx.g.q.a("local resouce version:" + localVersion);
	}

	public static u a() {
		return x.a;
	}

	/**
	 * Static bridges that let other classes reach its private methods.
	 */
	static String access$100(u cache, String filename) {
		return cache.extensionOf(filename);
	}

	static void access$200(u cache, InputStream is, String destFile) {
		cache.saveFile(is, destFile);
	}

	static void access$300(u cache, HashMap map) {
		cache.checkVersion(map);
	}

	/**
	 * Returns ".gif", ".jpg" or ".png" when filename ends with it, otherwise an empty string.
	 */
	private String extensionOf(String filename) {
		String extension = "";

		if (filename.endsWith(gifExtension)) {
			extension = gifExtension;
		} else if (filename.endsWith(jpgExtension)) {
			extension = jpgExtension;
		} else if (filename.endsWith(pngExtension)) {
			extension = pngExtension;
		}

		return extension;
	}

	/**
	 * 保存文件到本地目录。
	 * 
	 * @param is
	 *            文件流
	 * @param destFile
	 *            目标文件的完整路径名字
	 */
	private void saveFile(InputStream is, String destFile) {
		try {
			File resourceFile = new File(destFile);
			// 文件不存在则新建目录和文件
			if (!resourceFile.exists()) {
				File resFile = new File(resourceFile.getParent());
				resFile.mkdirs();
				resourceFile.createNewFile();
			}

			// Opening the stream truncates any existing file, so a new download fully replaces the
			// old copy.
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(resourceFile));
			byte[] buf = new byte[1024];
			int len = 0;

			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			bos.flush();
			bos.close();
			is.close();

			// Only a save that reaches this line is counted; any exception above skips it. After
			// the third save, the three icons asked for in downloadIcons are counted as present
			// and the remote version is written.
			savedCount++;
			// 全部下载完毕
			if (savedCount == 3) {
				saveVersion(remoteVersion);
			}

		} catch (Exception e) {
			// A failed save leaves no partial icon for d() or e() to return.
			new File(destFile).delete();
		}
	}

	/**
	 * 检查资源版本。
	 * <p>
	 * 如果本地版本小于远程版本，则需要清除本地资源，重新下载图标资源。
	 * 
	 * @param map
	 *            资源信息。
	 */
	private void checkVersion(HashMap map) {
		// Both versions are parsed as floats. For example, local "1.5" against remote "2.0" clears
		// the cache and downloads again. A value that is not a number throws out of this method.
		remoteVersion = (String) map.get("Version");
		float version = Float.parseFloat(localVersion);
		float newVersion = Float.parseFloat(remoteVersion);

		// 本地版本更新，则需要重新下载icon资源
		if (version < newVersion) {
			// Clearing also deletes the version file, so localVersion reads back as "0" until all
			// three downloads have been saved.
			c();
			downloadIcons(map);
		}
	}

	/**
	 * 保存版本信息到本地。
	 */
	private void saveVersion(String version) {
		savedCount = 0;
		String versionFile = g() + File.separator + versionFileName;

		try {
			File resourceFile = new File(versionFile);
			// 文件不存在则新建目录和文件
			if (!resourceFile.exists()) {
				File resFile = new File(resourceFile.getParent());
				resFile.mkdirs();
				resourceFile.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(resourceFile);
			fos.write(version.getBytes());
			fos.close();
			// The in-memory version changes only after the file write has succeeded.
			localVersion = version;
			com.baidu.appx.g.q.a("local resouce version update to:" + localVersion);
		} catch (Exception e) {

		}
	}

	/**
	 * 下载单个资源。
	 * 
	 * @param url
	 *            资源远程路径。
	 * @param resName
	 *            资源本地名字。
	 */
	private void download(String url, String resName) {
		com.baidu.appx.g.c.a().a(url, new w(this, resName));
	}

	/**
	 * 下载图标资源。
	 * 
	 * @param map
	 *            资源信息。
	 */
	private void downloadIcons(HashMap map) {
		// 下载图标
		savedCount = 0;
		download((String) map.get("downIconUrl"), downloadIconName); // 下载icon
		download((String) map.get("closeIconUrl"), closeIconName);
		download((String) map.get("cornerIconUrl"), cornerIconName); // logo
	}

	/**
	 * 读取本地版本信息。
	 */
	private String readVersion() {
		String versionFile = g() + File.separator + versionFileName;
		// Returned when the file is absent or unreadable, so any remote version above 0 starts a
		// download.
		String version = "0";

		try {
			File resourceFile = new File(versionFile);
			// 版本文件存在则读取
			if (resourceFile.exists()) {
				FileInputStream fis = new FileInputStream(resourceFile);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = 0;

				while ((len = fis.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				version = bos.toString(); // 读取版本号

				bos.close();
				fis.close();
			}
		} catch (Exception e) {

		}

		return version;
	}

	final String g() {
		String cacheDir;
		String sdcardDir = com.baidu.appx.g.k.b();

		// No cache directory when com.baidu.appx.g.k.b() returns null.
		if (sdcardDir == null) {
			return null;
		}

		cacheDir = sdcardDir + File.separator + "ImageCache";

		return cacheDir;
	}

	/**
	 * 查找包含share字符串的文件名。
	 * 
	 * @param dir
	 *            目录路径。
	 * @param share
	 *            所找字符串。
	 */
	private String findFile(String dir, String share) {
		File file = new File(dir);
		int length;
		String found = null;

		if (!file.exists() || !file.isDirectory()) {
			return null;
		}

		String fileNames[] = file.list();
		length = fileNames.length;

		// When several names contain share, the last one listed is returned. File.list gives no
		// fixed order.
		for (int i = 0; i < length; ++i) {
			if (fileNames[i].contains(share)) {
				found = fileNames[i];
			}
		}

		return found;
	}

	/** 检测并更新本地资源缓存 */
	public void b() {
		com.baidu.appx.f.a.a(localVersion, new v(this));
	}

	/**
	 * 清除缓存目录中所有资源。
	 */
	public void c() {
		// Nothing to delete when g() gives no directory.
		String cacheDir = g();
		File dir = cacheDir == null ? null : new File(cacheDir);

		if (dir != null && dir.exists() && dir.isDirectory()) {
			File enums[] = dir.listFiles();

			for (int i = 0; i < enums.length; ++i) {
				enums[i].delete();
			}
		}

		localVersion = readVersion();
		com.baidu.appx.g.q.a("clean local resource");
	}

	/** 获取下载图标路径 */
	public String d() {
		// Returns the cached file's full path, or the plain name "appx_download" when there is no
		// directory or matching file.
		String str = "appx_download";
		String dir = g();
		if (dir != null) {
			String filename = findFile(dir, downloadIconName);
			if (filename != null) {
				str = dir + File.separator + filename;
			}
		}
		return str;
	}

	/** 获得广告logo路径 */
	public String e() {
		// Same fallback rule as d(), with the plain name "appx_logo".
		String str = "appx_logo";

		String dir = g();
		if (dir != null) {
			String filename = findFile(dir, cornerIconName);
			if (filename != null) {
				str = dir + File.separator + filename;
			}
		}
		return str;
	}
}
