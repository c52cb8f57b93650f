/*
 * Builds the rows of the file browser and shows its alert dialogs. listarArchivos fills the
 * caller's items vector and returns a FileObject vector built in step with it, so index i of each
 * refers to the same entry. At depth 0 the rows are storage roots, and below that they are a
 * filtered and sorted folder listing. The small helpers parse extensions, round numbers and fetch
 * video thumbnails. The three dialog variants differ only in title and icon and share mostrar.
 */
package co.com.LordaVex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Vector;

public final class Util 
{
	/**
	 * Adds a row to items for each entry and returns the entries' FileObjects in the same order.
	 * At depth 0 the rows are the storage locations; below it, the entries of path whose name
	 * contains filter, folders first. An unreadable folder gives no rows.
	 */
	public static Vector<FileObject> listarArchivos(int pos, String path, String filter, Vector<Item> items, Activity activity, EditText txtTitulo, HorizontalScrollView scroll, AutoCompleteTextView txtSearch)
	{
		Vector<FileObject> files = new Vector<FileObject>();
		// The title shows path even when nothing can be listed.
		txtTitulo.setText(path);
		
		if (pos == 0)
		{
			// The first is the internal memory; the others are removable volumes, whose root is
			// the part before Android/data.
			File[] dirs = activity.getExternalFilesDirs(null);
			for (int i = 0; i < dirs.length; i++)
			{
				// A null entry, such as a volume that is not mounted, gets no row; i still counts
				// it, so later volumes keep i > 0.
				if (dirs[i] == null)
				{
					continue;
				}
				
				Item item = new Item();
				// The internal row uses the external storage directory rather than dirs[0].
				File root = Environment.getExternalStorageDirectory();
				item.titulo = "Internal Memory";
				item.imagen = R.drawable.internalmemory;
				if (i > 0)
				{
					// The root is the prefix before "/Android/data";
					// "/storage/CARD/Android/data/app/files" gives "/storage/CARD".
					root = new File(dirs[i].getPath().substring(0, dirs[i].getPath().indexOf("/Android/data")));
					// getStorageVolume(File) exists from API 24 on; below that volume is null and
					// the row is labelled SD Card.
					StorageVolume volume = Build.VERSION.SDK_INT < 24 ? null : ((StorageManager) activity.getSystemService(Context.STORAGE_SERVICE)).getStorageVolume(root);
					// The description is matched in upper case, so "Usb drive" counts as USB.
					boolean usb = volume != null && volume.getDescription(activity).toUpperCase().contains("USB");
					item.titulo = (usb ? "USB " : "SD Card ") + root.getName();
					item.imagen = usb ? R.drawable.usb : R.drawable.sdcard;
				}
				item.fileName = root.getAbsolutePath();
				item.path = root.getParent();
				item.isDirectory = true;
				item.esUnidad = true;
				// Free space usable by the app, in bytes.
				item.space = root.getUsableSpace();
				item.showIconPaste = true;
				items.add(item);
				
				FileObject file = new FileObject();
				// The leading '/' is dropped: "/storage/emulated/0" gives "storage/emulated/0".
				file.name = item.fileName.substring(1);
				file.ext = "";
				file.path = path;
				files.add(file);
			}
			return files;
		}
		
		// listFiles gives null for an unreadable folder or a path that is not a folder.
		File[] entries = new File(path).listFiles();
		if (entries == null)
		{
			return files;
		}
		
		// Folders come before files, then names sort ignoring case: "b.txt", "Music", "a.txt"
		// gives Music, a.txt, b.txt.
		Arrays.sort(entries, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
		
		for (File entry : entries)
		{
			// A case-insensitive substring match; an empty filter keeps every entry.
			if (!entry.getName().toLowerCase().contains(filter.toLowerCase()))
			{
				continue;
			}
			
			// fileExt keeps its case for FileObject.ext, and the lowered copy drives the type
			// checks.
			String fileExt = getFileExt(entry.getName());
			String ext = fileExt.toLowerCase();
			Item item = new Item();
			item.titulo = entry.getName();
			item.fileName = entry.getAbsolutePath();
			item.path = path;
			item.isDirectory = entry.isDirectory();
			item.space = entry.length();
			item.showIconCopy = true;
			item.showIconDelete = true;
			item.showIconRenameFolder = true;
			// Only folders offer Paste.
			item.showIconPaste = item.isDirectory;
			
			if (item.isDirectory)
			{
				String name = item.titulo.toLowerCase();
				// Folder names are matched in lower case, so "DCIM" and "Pictures" both get the
				// images icon.
				item.imagen = name.equals("dcim") || name.equals("pictures") ? R.drawable.folderimagenes
						: name.equals("bluetooth") ? R.drawable.folderbluettoth
						: name.equals("music") ? R.drawable.foldermusic : R.drawable.folder;
			}
			else
			{
				item.esImagen = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp").contains(ext);
				item.esVideo = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi").contains(ext);
				item.imagen = ext.equals("apk") ? R.drawable.apk
						: Arrays.asList("mp3", "wav", "ogg", "m4a", "flac").contains(ext) ? R.drawable.music
						: ext.equals("html") || ext.equals("htm") ? R.drawable.html
						: ext.equals("txt") || ext.equals("csv") ? R.drawable.txt
						: ext.equals("db") || ext.equals("sqlite") ? R.drawable.database_file : R.drawable.file;
			}
			items.add(item);
			
			FileObject file = new FileObject();
			file.name = entry.getName();
			// "Report.CSV" gives ".CSV"; folders and names without an extension, including a name
			// ending in '.', give "".
			file.ext = entry.isDirectory() || ext.equals("") ? "" : "." + fileExt;
			file.path = path;
			files.add(file);
		}
		return files;
	}
	
	/**
	 * Rounds number to at most decimals places, with no trailing zeros: "1.5" stays "1.5" and
	 * "1536.0" gives "1536".
	 */
	public static String RedondearFit(String number, int decimals)
	{
		// HALF_UP gives "2.345" at 2 places as "2.35"; toPlainString keeps "1500.00" as "1500"
		// instead of "1.5E+3".
		return new BigDecimal(number).setScale(decimals, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
	}
	
	/**
	 * The text after the last '.', without the dot; "" for a name with none.
	 */
	public static String getFileExt(String name)
	{
		// "a.tar.gz" gives "gz" and ".bashrc" gives "bashrc".
		return name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
	}
	
	public static Bitmap getVideoThumbnail(String path)
	{
		// Returns null when no frame can be read.
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
	
	public static void MostrarAlertDialog(Context context, String message)
	{
		mostrar(context, "Message", message, 0);
	}
	
	public static void MostrarAlertDialog2(Context context, String message)
	{
		mostrar(context, "Information", message, 0);
	}
	
	public static void MostrarAlertDialog4(Context context, String message)
	{
		mostrar(context, "Error", message, R.drawable.alert);
	}
	
	private static void mostrar(Context context, String title, String message, int icon)
	{
		// The OK button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setIcon(icon).setPositiveButton("OK", null).show();
	}
}
