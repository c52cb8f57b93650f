/*
 * Each test runs once for each screen class. Both are ListFilesActivity7 or its subclass
 * ListFilesActivity2. The tests cover the root listing, which has one storage row and the ad
 * banner, and entering folders with their icons and sizes. They also cover refusing an unreadable
 * folder, Back going up level by level and finishing at the root, and the New Folder dialog's
 * checks. The last one covers the Open and Close choices of the long-press dialog.
 */
package co.com.LordaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import com.google.android.gms.ads.AdView;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** Browsing, Back, New Folder and the File Options dialog, on both screens that the manifest starts. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BrowseTest extends AppTest {
	@Parameters(name = "{0}")
	public static List<Object[]> screens() {
		// Each Object[] holds the constructor arguments of one run.
		return Arrays.asList(new Object[][] {{ListFilesActivity7.class}, {ListFilesActivity2.class}});
	}

	final Class<? extends ListFilesActivity7> screen;

	public BrowseTest(Class<? extends ListFilesActivity7> screen) {
		this.screen = screen;
	}

	@Test
	public void launchListsTheStorageWithItsIconAndHiddenSizeAndTheAdBanner() throws Exception {
		ListFilesActivity7 activity = start(screen);

		// In this environment the root is expected to show one row, the internal memory.
		assertEquals(1, rows(activity));
		assertEquals("Internal Memory", row(activity, 0, R.id.lblFilename));
		// The storage row's size field is hidden, so row() gives "".
		assertEquals("", row(activity, 0, R.id.lblFileSpace));
		assertEquals(R.drawable.internalmemory, icon(activity, 0));
		LinearLayout banner = activity.findViewById(R.id.lypropaganda);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);
	}

	@Test
	public void tappingAFolderListsItsEntriesWithIconsAndSizes() throws Exception {
		File docs = new File(storage, "docs");
		new File(docs, "Music").mkdirs();
		// 1536 NUL characters become 1536 bytes, and 1536 / 1024 = 1.5, shown as "1.5 KBytes".
		write(docs, "notes.txt", new String(new char[1536]));
		// The icon follows the extension alone, so content that is not an archive still gets the
		// apk icon.
		write(docs, "setup.apk", "not an archive");
		ListFilesActivity7 activity = start(screen);

		// The first tap enters Internal Memory and the second enters docs, the only entry there.
		tap(activity, 0);
		tap(activity, 0);

		EditText title = activity.findViewById(R.id.txtTitulo);
		assertEquals(docs.getPath(), title.getText().toString());
		// The Music folder comes first, then notes.txt and setup.apk by name.
		assertEquals(3, rows(activity));
		assertEquals("Music", row(activity, 0, R.id.lblFilename));
		assertEquals(R.drawable.foldermusic, icon(activity, 0));
		assertEquals("notes.txt", row(activity, 1, R.id.lblFilename));
		assertEquals("Size: 1.5 KBytes", row(activity, 1, R.id.lblFileSpace));
		assertEquals(R.drawable.txt, icon(activity, 1));
		assertEquals(R.drawable.apk, icon(activity, 2));
	}

	@Test
	public void anUnreadableFolderIsNotEntered() throws Exception {
		new File(storage, "locked").mkdir();
		// Without read rights the folder cannot be listed, so entering it fails.
		new File(storage, "locked").setReadable(false);
		ListFilesActivity7 activity = start(screen);
		tap(activity, 0);

		tap(activity, 0);

		assertEquals("The Folder is Empty", message());
		// The title still shows storage, so the screen stayed where it was.
		assertEquals(storage.getPath(), ((EditText) activity.findViewById(R.id.txtTitulo)).getText().toString());
	}

	@Test
	public void backGoesUpOneLevelAndClosesTheScreenAtTheRoot() throws Exception {
		new File(storage, "docs").mkdir();
		ListFilesActivity7 activity = start(screen);
		tap(activity, 0);
		tap(activity, 0);

		// Back is sent straight to onKeyDown, as the key would be.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(500);
		assertEquals("docs", row(activity, 0, R.id.lblFilename));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(500);
		assertEquals("Internal Memory", row(activity, 0, R.id.lblFilename));
		// Back from the storage listing returns to the root instead of closing.
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Finishing is set during the call, so no settle is needed.
		assertTrue(activity.isFinishing());
	}

	/**
	 * Opens the dialog with the button, types the name and presses accept.
	 */
	static Dialog newFolder(ListFilesActivity7 activity, String name) throws Exception {
		activity.findViewById(R.id.btnNewFolder).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.txtFolderName)).setText(name);
		dialog.findViewById(R.id.btnAceptar).performClick();
		settle(500);
		return dialog;
	}

	@Test
	public void newFolderInsideAFolderIsMadeThereAndListed() throws Exception {
		write(storage, "notes.txt", "x");
		ListFilesActivity7 activity = start(screen);
		tap(activity, 0);

		Dialog dialog = newFolder(activity, "Reports");

		assertTrue(new File(storage, "Reports").isDirectory());
		assertFalse(dialog.isShowing());
		assertEquals("Folder Created Correctly in " + storage.getPath(), message());
		// Reports is row 0 because folders sort before notes.txt.
		assertEquals("Reports", row(activity, 0, R.id.lblFilename));
	}

	@Test
	public void newFolderAtTheRootIsMadeInTheLocationPicked() throws Exception {
		ListFilesActivity7 activity = start(screen);

		Dialog dialog = newFolder(activity, "Reports");

		// At the root the dialog asks for a location, and the default choice is Internal Memory.
		assertEquals("Internal Memory", ((Spinner) dialog.findViewById(R.id.spLocation)).getSelectedItem());
		assertTrue(new File(storage, "Reports").isDirectory());
		// The confirmation names the location's label instead of its path.
		assertEquals("Folder Created Correctly in Internal Memory", message());
	}

	@Test
	public void newFolderRefusesAnEmptyOrDuplicateNameAndAnUnwritableLocation() throws Exception {
		new File(storage, "Reports").mkdir();
		ListFilesActivity7 activity = start(screen);
		tap(activity, 0);

		Dialog dialog = newFolder(activity, "");
		assertEquals("Please enter the Name of the New Folder", message());
		((EditText) dialog.findViewById(R.id.txtFolderName)).setText("Reports");
		dialog.findViewById(R.id.btnAceptar).performClick();
		// A duplicate name is refused and the dialog stays open for another try.
		assertEquals("There is a Folder with the Same Name", message());
		assertTrue(dialog.isShowing());

		// With storage unwritable, the button refuses before any dialog.
		storage.setWritable(false);
		activity.findViewById(R.id.btnNewFolder).performClick();
		assertEquals("Can not Create a Folder in this Location", message());
	}

	@Test
	public void longPressOffersOpenAndClose() throws Exception {
		new File(storage, "docs").mkdir();
		ListFilesActivity7 activity = start(screen);
		ListView list = list(activity);

		// The long-press listener is called directly on row 0, the storage.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		Dialog options = ShadowDialog.getLatestDialog();
		options.findViewById(R.id.radioClose).performClick();
		assertFalse(options.isShowing());
		// Close leaves the screen at the root.
		assertEquals("Internal Memory", row(activity, 0, R.id.lblFilename));

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		options.findViewById(R.id.radioOpen).performClick();
		settle(500);
		assertFalse(options.isShowing());
		// Open enters the long-pressed storage, whose only entry is docs.
		assertEquals("docs", row(activity, 0, R.id.lblFilename));
	}
}
