package co.com.LordaVex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: does Android's part under Robolectric. Each MAIN/LAUNCHER activity of the manifest
 * is started over the device storage folder -Dstorage names, and what its screen shows is
 * printed: the root list, then the storage opened.
 */
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(new File(System.getProperty("storage", ".")).getCanonicalFile().toPath());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("co.com.LordaVex");
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
			Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
			settle(500);
			System.out.println("== " + activity.getTitle() + " (" + info.activityInfo.name + ")");
			show(activity);
			tap(activity, 0);
			show(activity);
		}
	}

	static void show(Activity activity) {
		System.out.println("[" + ((EditText) activity.findViewById(R.id.txtTitulo)).getText() + "]");
		for (int i = 0; i < rows(activity); i++) {
			System.out.println("  " + activity.getResources().getResourceEntryName(icon(activity, i)) + "  " + row(activity, i, R.id.lblFilename) + "  " + row(activity, i, R.id.lblFileSpace));
		}
	}
}
