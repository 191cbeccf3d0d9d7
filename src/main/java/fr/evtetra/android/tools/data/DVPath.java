package fr.evtetra.android.tools.data;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class DVPath
{
	
	/**
	 * concatene path et newSegment, chacun termine par '/' ; renvoie null si l'un des deux est null
	 */
	public static final String appendFolderToPath(String path, String newSegment)
	{
		if (path == null || newSegment == null) return null;
		// Example: ("a", "b/") gives "a/b/".
		return formatFolder(path) + formatFolder(newSegment);
	}
	
	public static final String formatFolder(String folder)
	{
		if (folder == null) return null;
		// Adds a trailing '/' only when one is missing.
		return folder.charAt(folder.length()-1) == '/' ? folder : folder+'/';
	}
	
	/**
	 * renvoie l'extension du fichier sans le point
	 * 
	 * ok getExtensionWithoutDot("ini") : retourne null car il n'y a pas de point
	 * 
	 * ok getExtensionWithoutDot("") : retourne null 
	 * ok getExtensionWithoutDot(".louloute.piot.ext.") : retourne null
	 * ok getExtensionWithoutDot(".louloute.piot.ext") : retourne "ext"
	 * ok getExtensionWithoutDot("ini.") : retourne null
	 * 
	 * ok getExtensionWithoutDot("/mnt/ouhf..tntntnt.prez") retourne "prez" ! 
	 * 
	 * @param pathAndFilename
	 * @return
	 */
	public static final String getExtensionWithoutDot(String pathAndFilename)
	{
		if (pathAndFilename == null) return null;
		int dotIdx = pathAndFilename.lastIndexOf(".");
		return dotIdx == -1 || dotIdx == pathAndFilename.length()-1 ? null : pathAndFilename.substring(dotIdx +1);
	}
	
	
	public static String getInternalAppDir(Context c)
	{
		return "/data/data/"+c.getPackageName()+'/';
	}
	
	public static String getExternalStorageDirectory()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static String getAssetUri(String filename)
	{
		return "file:///android_asset/" + filename;
	}
	
	public static long getInternalSdcardFreeSpace(Context c)
	{
		StatFs localStatFs = new StatFs(getInternalAppDir(c));
		localStatFs.restat(getInternalAppDir(c));
		// The cast to long comes before the multiply so the product cannot overflow int. Example:
		// 1,000,000 blocks x 4096 is above Integer.MAX_VALUE.
		return (long) localStatFs.getAvailableBlocks() * localStatFs.getBlockSize();
	}
	
	public static long getExternalSdcardFreeSpace()
	{
		StatFs localStatFs = new StatFs(getExternalStorageDirectory());
		localStatFs.restat(getExternalStorageDirectory());
		return (long) localStatFs.getAvailableBlocks() * localStatFs.getBlockSize();
	}
	
	/**
	 * DVPath utils
	 */
	
	public static final boolean hasExtension(String file)
	{
		// A dot counts only if it comes after the last slash. "a.b/c" gives false. With neither
		// character, -1 > -1 is false.
		return file.lastIndexOf(".") > file.lastIndexOf("/");
	}
	
	public static final String fileWithoutExtension(String file)
	{
		if (hasExtension(file))
		{
			int idxOfDot = file.lastIndexOf(".");
			file = file.substring(0, idxOfDot);
		}
		return file;
	}
	
	public static final String extractFilename(String fullpath, boolean withExtension)
	{
		fullpath = withExtension ? fullpath : fileWithoutExtension(fullpath);
		// Example: ("/x/y.tar.gz", false) gives "y.tar", because only the last extension is
		// removed.
		String[] segments = fullpath.split(File.separator);
		return segments[segments.length-1];
	}
	
	public static final String extractDirectory(String fullpath)
	{
		// Keeps the trailing separator: "a/b.txt" gives "a/". Without a separator it returns "".
		return ! fullpath.contains(File.separator) ? "" : fullpath.substring(0, fullpath.lastIndexOf(File.separator)+1);
	}
	
}
