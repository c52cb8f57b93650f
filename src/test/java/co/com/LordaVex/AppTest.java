/*
 * Base class for the Robolectric tests. Before each test it points external storage at a fresh
 * temporary folder and clears Main's static selections, so that one test's state does not reach
 * the next. After each test it restores permissions recursively. The helpers start a screen and
 * pump the main looper while the app's threads run. They also read rows, icons and counts, tap
 * rows, pick spinner options and fetch the last alert's message.
 */
package co.com.LordaVex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The device's storage is a temporary folder; the screens are started as the manifest starts them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * JUnit creates the folder before each test and deletes it afterwards.
	 */
	@Rule public TemporaryFolder temp = new TemporaryFolder();
	File storage;

	@Before
	public void storage() throws Exception {
		storage = temp.newFolder("storage");
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		// These statics outlive a test in the same JVM, so they are reset here.
		Main.origen = Main.destino = Main.current = Main.itemPaste = null;
		Main.textoImprimir = "";
	}

	/** Gives back the rights a test took, so that the temporary folder can go. */
	@After
	public void allow() {
		allow(temp.getRoot());
	}

	static void allow(File file) {
		// Readability is restored before listing, so the children of a locked folder can be
		// reached.
		file.setReadable(true);
		file.setWritable(true);
		File[] inside = file.listFiles();
		for (int i = 0; inside != null && i < inside.length; i++) {
			allow(inside[i]);
		}
	}

	static File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	static <T extends Activity> T start(Class<T> screen) throws Exception {
		// setup() drives the activity from creation to visible.
		T activity = Robolectric.buildActivity(screen).setup().get();
		// Gives threads started during creation time to post their results.
		settle(500);
		return activity;
	}

	/** Runs the main looper for ms while the app's threads work. */
	static void settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// The loop runs at least once, so settle(0) still idles the looper one time.
		do {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end);
	}

	static ListView list(Activity activity) {
		ListView list = activity.findViewById(R.id.listFiles);
		// Lays the rows out so that getChildAt works; it is repeated on each call because a relist
		// can replace the adapter.
		shadowOf(list).populateItems();
		return list;
	}

	static String row(Activity activity, int index, int id) {
		TextView text = list(activity).getChildAt(index).findViewById(id);
		// Hidden text counts as "", so a test can check that a field is not shown.
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	/** The drawable resource a row's icon shows. */
	static int icon(Activity activity, int index) {
		ImageView image = list(activity).getChildAt(index).findViewById(R.id.imgFile);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	static int rows(Activity activity) {
		return list(activity).getAdapter().getCount();
	}

	static void tap(Activity activity, int index) throws Exception {
		ListView list = list(activity);
		// The index is passed as both position and id.
		list.performItemClick(list.getChildAt(index), index, index);
		settle(500);
	}

	/** Picks an option of a row's spinner, as a user does. */
	static void pick(Activity activity, int index, String option) throws Exception {
		Spinner spinner = list(activity).getChildAt(index).findViewById(R.id.spOptions);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(option)) {
				spinner.setSelection(i);
				settle(100);
				return;
			}
		}
		// Fails the test when the row's spinner does not offer the option.
		throw new AssertionError(option + " is not offered");
	}

	/** The message of the last dialog shown, past the progress dialogs. */
	static String message() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			// ProgressDialog is a subclass of AlertDialog, so it has to be skipped explicitly.
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
				return shadowOf((AlertDialog) shown.get(i)).getMessage().toString();
			}
		}
		// null when no alert has been shown yet.
		return null;
	}
}
