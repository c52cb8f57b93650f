/*
 * Tests of Util's folder and root listings and its size and extension helpers, run under
 * Robolectric over the storage and temp folders inherited from AppTest. Each listing goes through
 * list, which fills the shared items vector and title field and returns FileObjects expected to
 * line up with items index by index.
 */
package co.com.LordaVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.widget.EditText;
import java.io.File;
import java.util.Vector;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.StorageVolumeBuilder;

public class UtilTest extends AppTest {
	Activity activity = Robolectric.setupActivity(Activity.class);
	EditText title = new EditText(activity);
	Vector<Item> items = new Vector<Item>();

	/**
	 * Position 1 with a path lists that folder and position 0 with "/" lists the storage roots;
	 * the filter is empty and the last two arguments are null.
	 */
	Vector<FileObject> list(int pos, String path) {
		return Util.listarArchivos(pos, path, "", items, activity, title, null, null);
	}

	@Test
	public void aFolderListsFoldersFirstWithIconsByTypeAndItsFileObjectsAligned() throws Exception {
		String[] names = {"Zdir", "dcim", "A.jpg", "b.csv", "clip.mp4", "d.db", "page.html", "plain", "song.mp3", "x.apk"};
		int[] icons = {R.drawable.folder, R.drawable.folderimagenes, R.drawable.file, R.drawable.txt, R.drawable.file,
				R.drawable.database_file, R.drawable.html, R.drawable.file, R.drawable.music, R.drawable.apk};
		// Entries are made in reverse, so the order asserted below cannot just follow creation
		// order.
		for (int i = names.length - 1; i >= 0; i--) {
			// The first two names become folders; every other name becomes a five-byte file.
			if (i < 2) {
				new File(storage, names[i]).mkdir();
			} else {
				write(storage, names[i], "12345");
			}
		}

		Vector<FileObject> files = list(1, storage.getPath());

		assertEquals(storage.getPath(), title.getText().toString());
		assertEquals(names.length, files.size());
		for (int i = 0; i < names.length; i++) {
			Item item = items.get(i);
			// Folders come first, and dcim sorts ahead of Zdir even though 'Z' (90) comes before
			// 'd' (100) in plain character order, so the expected folder order ignores case.
			String name = i == 0 ? "dcim" : i == 1 ? "Zdir" : names[i];
			assertEquals(name, item.titulo);
			assertEquals(name, files.get(i).name);
			assertEquals(storage.getPath(), files.get(i).path);
			assertEquals(storage.getPath() + "/" + name, item.fileName);
			assertEquals(i < 2, item.isDirectory);
			assertEquals(i < 2, item.showIconPaste);
			assertTrue(item.showIconCopy && item.showIconDelete && item.showIconRenameFolder);
			// For folders the expected value is the item's own space, so only files are checked,
			// against the five bytes of "12345".
			assertEquals(i < 2 ? item.space : 5, item.space, 0);
		}
		assertEquals(R.drawable.folderimagenes, items.get(0).imagen);
		assertEquals(R.drawable.folder, items.get(1).imagen);
		for (int i = 2; i < names.length; i++) {
			assertEquals(names[i], icons[i], items.get(i).imagen);
		}
		assertTrue(items.get(2).esImagen && items.get(4).esVideo);
		assertEquals(".csv", files.get(3).ext);
		// "plain" has no dot, so its extension is empty, and the folder dcim also gets an empty
		// one.
		assertEquals("", files.get(7).ext);
		assertEquals("", files.get(0).ext);
	}

	@Test
	public void anUnreadableFolderGivesNoRows() {
		// An unreadable folder must give an empty result rather than an error, with no rows added.
		storage.setReadable(false);

		assertEquals(0, list(1, storage.getPath()).size());
		assertEquals(0, items.size());
	}

	/** A device whose storage volumes answer as given. */
	public static class Volumes extends Activity {
		/**
		 * Robolectric builds the activity itself, so the answer is kept static and must be set
		 * before setupActivity.
		 */
		static File[] dirs;

		@Override
		public File[] getExternalFilesDirs(String type) {
			return dirs;
		}
	}

	static File appFiles(File volume) {
		return new File(volume, "Android/data/co.com.LordaVex/files");
	}

	@Test
	public void theRootListsEachMountedStorageLocationToPasteInto() throws Exception {
		File usb = temp.newFolder("usb1");
		File sd = temp.newFolder("sd1");
		// Four directories are given, one of them null, yet three rows are expected, so the null
		// entry is skipped. Only usb is registered as a volume, which makes it the USB row while
		// sd becomes the SD Card row.
		Volumes.dirs = new File[] {appFiles(storage), appFiles(usb), null, appFiles(sd)};
		activity = Robolectric.setupActivity(Volumes.class);
		StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
		shadowOf(storageManager).addStorageVolume(new StorageVolumeBuilder("usb1", usb, "SanDisk USB drive", UserHandle.CURRENT, "mounted").build());

		Vector<FileObject> files = list(0, "/");

		assertEquals(3, files.size());
		Item internal = items.get(0);
		assertEquals("Internal Memory", internal.titulo);
		assertEquals(R.drawable.internalmemory, internal.imagen);
		assertEquals(storage.getPath(), internal.fileName);
		// The wide tolerance allows free space to change between the listing and this call.
		assertEquals(storage.getUsableSpace(), internal.space, 1e9);
		assertTrue(internal.esUnidad && internal.isDirectory && internal.showIconPaste);
		assertTrue(!internal.showIconCopy && !internal.showIconDelete && !internal.showIconRenameFolder);
		// A root's FileObject name is its path without the leading slash.
		assertEquals("/" + files.get(0).name, internal.fileName);
		assertEquals("USB usb1", items.get(1).titulo);
		assertEquals(R.drawable.usb, items.get(1).imagen);
		assertEquals(usb.getPath(), "/" + files.get(1).name);
		assertEquals("SD Card sd1", items.get(2).titulo);
		assertEquals(R.drawable.sdcard, items.get(2).imagen);
		assertEquals(sd.getPath(), items.get(2).fileName);
	}

	@Test
	public void sizesRoundToAtMostTheDecimalsGiven() {
		// 1.23656 rounds up to 1.24, 1536.0 loses its trailing ".0", and 0.004 rounds to "0".
		String[] rounded = {Util.RedondearFit("1.5", 2), Util.RedondearFit("1.23656", 2), Util.RedondearFit("1536.0", 2), Util.RedondearFit("0.004", 2)};

		assertArrayEquals(new String[] {"1.5", "1.24", "1536", "0"}, rounded);
	}

	@Test
	public void theExtensionIsWhatFollowsTheLastDot() {
		// Only the last dot counts, so "notes.v2.TXT" gives "TXT", and ".hidden" gives "hidden".
		assertArrayEquals(new String[] {"TXT", "", "hidden"},
				new String[] {Util.getFileExt("notes.v2.TXT"), Util.getFileExt("plain"), Util.getFileExt(".hidden")});
	}
}
