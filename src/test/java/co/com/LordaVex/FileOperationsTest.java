/*
 * Drives copy, paste, delete, rename and share through a row's spinner, and runs Sync2 directly.
 * open() leaves the screen inside storage, where folders sort first: docs is row 0 and the files
 * follow by name. Some tests call screen methods directly, such as paste, listFiles and
 * mostrarDialogoRename. The last test runs each Sync2 op on the test thread and checks the reply
 * text together with the files on disk.
 */
package co.com.LordaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The file operations of a row's spinner, and Sync2 beneath them. */
public class FileOperationsTest extends AppTest {
	File docs;
	File notes;

	/** The storage holds docs/, notes.txt and the empty files named; the screen shows them. */
	<T extends ListFilesActivity7> T open(Class<T> screen, String... empty) throws Exception {
		docs = new File(storage, "docs");
		docs.mkdir();
		notes = write(storage, "notes.txt", "hello");
		for (String name : empty) {
			write(storage, name, "");
		}
		T activity = start(screen);
		// Row 0 at the root is Internal Memory.
		tap(activity, 0);
		return activity;
	}

	@Test
	public void copyThenPasteOnAFolderCopiesItThere() throws Exception {
		ListFilesActivity7 activity = open(ListFilesActivity7.class);

		pick(activity, 1, "Copy");
		assertEquals("File (notes.txt)  was copied. Please select destination to Paste.", message());
		// Row 0 is docs, which takes the paste.
		pick(activity, 0, "Paste");
		settle(500);

		assertEquals("hello", new String(Files.readAllBytes(new File(docs, "notes.txt").toPath())));
		assertEquals("File was Copied Correctly", message());
		assertFalse(activity.progressDialog.isShowing());
		// A finished paste clears the copied item.
		assertEquals(null, Main.origen);
	}

	@Test
	public void pasteNeedsACopyAnotherPlaceAndAWritableFolder() throws Exception {
		ListFilesActivity7 activity = open(ListFilesActivity7.class);

		pick(activity, 0, "Paste");
		assertEquals("Please Select a File to Copy", message());
		pick(activity, 0, "Copy");
		// docs was copied, so pasting it onto itself is refused.
		pick(activity, 0, "Paste");
		assertEquals("Please. Choose Another Folder Location to Copy", message());
		docs.setWritable(false);
		pick(activity, 0, "Paste");
		assertEquals("Can not be copied to this directory", message());
		// The unwritable folder received nothing.
		assertEquals(0, docs.list().length);
	}

	@Test
	public void theLongPressedFolderTakesAPasteToo() throws Exception {
		ListFilesActivity7 activity = open(ListFilesActivity7.class);
		pick(activity, 1, "Copy");
		ListView list = list(activity);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);

		// paste() is called straight after the long press, and the copy lands in docs, the
		// long-pressed folder.
		activity.paste();
		settle(500);

		assertTrue(new File(docs, "notes.txt").exists());
		assertEquals("File was Copied Correctly", message());
	}

	@Test
	public void deleteAsksFirstAndYesDeletesAFolderWithItsContents() throws Exception {
		ListFilesActivity2 activity = open(ListFilesActivity2.class);
		// docs is made non-empty after opening, so the delete has to remove its contents as well.
		write(docs, "inside.txt", "x");

		pick(activity, 0, "Delete");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete this file?\n(" + docs.getPath() + ")", shadowOf(confirm).getMessage().toString());
		// No leaves docs in place.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(docs.exists());
		pick(activity, 0, "Delete");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(500);

		assertFalse(docs.exists());
		assertEquals("File was Delete Correctly", message());
		// With docs gone, notes.txt moves up to row 0.
		assertEquals("notes.txt", row(activity, 0, R.id.lblFilename));
	}

	@Test
	public void renameKeepsTheExtensionAndRefusesATakenName() throws Exception {
		// taken.txt sorts after notes.txt, so row 1 is still notes.txt.
		ListFilesActivity7 activity = open(ListFilesActivity7.class, "taken.txt");

		pick(activity, 1, "Rename");
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText name = rename.findViewById(R.id.txtPassWoord);
		assertEquals("notes.txt", name.getText().toString());
		// A name of only spaces keeps the dialog open.
		name.setText("  ");
		rename.findViewById(R.id.btnAceptar).performClick();
		assertTrue(rename.isShowing());
		// "draft" gains notes.txt's extension and becomes draft.txt.
		name.setText("draft");
		rename.findViewById(R.id.btnAceptar).performClick();
		settle(500);
		assertTrue(new File(storage, "draft.txt").exists());
		assertEquals("The File was Renamed Correctlyy", message());

		// Row 1 is now draft.txt, ahead of taken.txt.
		pick(activity, 1, "Rename");
		rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.txtPassWoord)).setText("taken.txt");
		rename.findViewById(R.id.btnAceptar).performClick();
		// Typing the full taken name is refused and draft.txt stays.
		assertEquals("Error. This folder can not be renamed. Please try again", message());
		assertTrue(new File(storage, "draft.txt").exists());

		// A relist gives the rows a new adapter, whose rename is not held back 4000 ms.
		activity.listFiles();
		settle(500);
		pick(activity, 1, "Rename");
		rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.txtPassWoord)).setText("taken");
		rename.findViewById(R.id.btnAceptar).performClick();
		assertEquals("Error. This folder can not be renamed. Please try again", message());
		assertEquals("hello", new String(Files.readAllBytes(new File(storage, "draft.txt").toPath())));
		assertEquals(0, new File(storage, "taken.txt").length());
	}

	@Test
	public void theScreensOwnRenameDialogsRefuseANameTakenOnceTheExtensionIsAdded() throws Exception {
		// open() runs again per screen on the same storage, rewriting notes.txt and the empty
		// file.
		for (Class<? extends ListFilesActivity7> screen : Arrays.asList(ListFilesActivity7.class, ListFilesActivity2.class)) {
			ListFilesActivity7 activity = open(screen, "taken.txt");
			// A hand-built Item with the name and parent folder that the rename dialog reads.
			Item item = item(notes);
			item.titulo = notes.getName();
			item.path = storage.getPath();

			activity.mostrarDialogoRename(item);
			Dialog rename = ShadowDialog.getLatestDialog();
			((EditText) rename.findViewById(R.id.txtPassWoord)).setText("taken");
			rename.findViewById(R.id.btnAceptar).performClick();

			assertEquals("Error. This folder can not be renamed. Please try again", message());
			assertEquals("hello", new String(Files.readAllBytes(notes.toPath())));
			assertEquals(0, new File(storage, "taken.txt").length());
		}
	}

	@Test
	public void shareSendsTheFileInAChooserButNotAFolderOrAnUnknownType() throws Exception {
		// data.qqq sorts between docs and notes.txt, so notes.txt is row 2 and data.qqq is row 1.
		ListFilesActivity7 activity = open(ListFilesActivity7.class, "data.qqq");

		pick(activity, 2, "Share");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// A .txt file is sent as text/plain, as a file Uri.
		assertEquals("text/plain", send.getType());
		assertEquals(Uri.fromFile(notes), send.getParcelableExtra(Intent.EXTRA_STREAM));

		pick(activity, 0, "Share");
		// A folder gets a toast, not a dialog.
		assertEquals("Please Select a Single File", ShadowToast.getTextOfLatestToast());
		pick(activity, 1, "Share");
		// The .qqq extension maps to no type, so nothing can open it.
		assertEquals("There is no Application to open the File", message());
	}

	/**
	 * Holds the last RespSync reply as "ok mess code"; a success gives "true  7", with two spaces
	 * around the empty message.
	 */
	String[] reply = new String[1];

	Sync2 sync(int op) {
		Sync2 sync = new Sync2((ok, canal, mess, codeRequest) -> reply[0] = ok + " " + mess + " " + codeRequest);
		sync.op = op;
		return sync;
	}

	/**
	 * Sync2 reads only fileName.
	 */
	static Item item(File file) {
		Item item = new Item();
		item.fileName = file.getPath();
		return item;
	}

	@Test
	public void syncCopiesAndDeletesFoldersWithTheirContentsAndReportsErrors() throws Exception {
		File from = new File(storage, "from/inner");
		from.mkdirs();
		write(from, "a.txt", "a");
		File to = temp.newFolder("to");
		// origen is storage/from, which holds inner/a.txt.
		Main.origen = item(from.getParentFile());
		Main.itemPaste = item(to);

		// run() executes on the test thread, so reply is set when it returns.
		sync(7).run();
		assertEquals("true  7", reply[0]);
		// The whole tree is copied, nesting under to/from.
		assertEquals("a", new String(Files.readAllBytes(new File(to, "from/inner/a.txt").toPath())));

		Main.destino = item(to);
		// to/from already exists, so the copy is refused and the message names to.
		sync(1).run();
		assertEquals("false There is a File with the Same Name in " + to.getPath() + " 1", reply[0]);
		Main.destino = item(from);
		// The destination would be from/inner/from; with "/" appended, ".../from/inner/from/"
		// starts with ".../from/", so the copy is refused.
		sync(1).run();
		assertEquals("false A Folder can not be Copied into itself 1", reply[0]);

		Main.current = item(new File(to, "from"));
		sync(2).run();
		// to/from and its contents are gone, so to is empty.
		assertEquals("true  2", reply[0]);
		assertEquals(0, to.list().length);
		Main.current = item(new File(to, "gone"));
		sync(2).run();
		// A missing file lists nothing and cannot be deleted, so the error names it.
		assertEquals("false Can not Delete " + new File(to, "gone") + " 2", reply[0]);
	}
}
