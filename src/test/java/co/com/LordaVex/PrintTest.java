/*
 * Robolectric's Bluetooth adapter is switched on with one bonded device, named Printer, at MAC.
 * printed() reads back what the app wrote to that device's socket. The tests cover printing a csv
 * through the device list, which also saves the printer, and write failures in both print paths.
 * They also cover Bluetooth being off and the second screen printing straight to a saved address.
 * The rest check how txt and csv text is framed, the choice of csv separator and line centring.
 */
package co.com.LordaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Printing from both screens; Robolectric's Bluetooth is the printer. */
public class PrintTest extends AppTest {
	static final String MAC = "00:11:22:33:44:55";
	static final String CRLF = "\r\n";
	BluetoothDevice printer;
	File docs;

	@Before
	public void printer() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The same device is then given a name and made the only bonded one.
		printer = adapter.getRemoteDevice(MAC);
		shadowOf(printer).setName("Printer");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		docs = new File(storage, "docs");
		docs.mkdir();
	}

	String printed() throws Exception {
		BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		// The sink gives back, in order, the bytes written to the socket's output stream so far.
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return new String(bytes);
	}

	/** Opens docs and taps its file at index. */
	static <T extends ListFilesActivity7> T tapFile(Class<T> screen, int index) throws Exception {
		T activity = start(screen);
		tap(activity, 0);
		tap(activity, 0);
		tap(activity, index);
		return activity;
	}

	@Test
	public void aCsvPrintsThroughTheDeviceListToThePrinterTapped() throws Exception {
		write(docs, "prices.csv", "item;cost\npen;2\n");
		// Index 0 in docs is prices.csv; tapping it starts the device list.
		ListFilesActivity7 activity = tapFile(ListFilesActivity7.class, 0);

		// The device list is built from the intent that the screen started.
		ListDevicesActivity devices = Robolectric.buildActivity(ListDevicesActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView list = devices.getListView();
		shadowOf(list).populateItems();
		assertEquals("Printer", ((TextView) list.getChildAt(0).findViewById(R.id.lblTitulo)).getText().toString());
		assertEquals(MAC, ((TextView) list.getChildAt(0).findViewById(R.id.lblSubTitulo)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// 2000 ms covers the print thread's 1500 ms wait.
		settle(2000);

		String rows = "item cost " + CRLF + "pen    2  " + CRLF;
		// Four CRLF open the text, each 10-character row ends in CRLF, and five CRLF close it.
		assertEquals(CRLF + CRLF + CRLF + CRLF + rows + CRLF + CRLF + CRLF + CRLF + CRLF, printed());
		assertEquals("Printed on Printer", message());
		SharedPreferences saved = activity.getSharedPreferences(ListFilesActivity7.CONFIG_IMPRESORA, Context.MODE_PRIVATE);
		assertEquals(MAC, saved.getString(ListFilesActivity7.MAC_IMPRESORA, null));
		assertEquals("Printer", saved.getString(ListFilesActivity7.LABEL_IMPRESORA, null));
	}

	/** A socket whose writes fail, as when the printer goes away. */
	BluetoothSocket failing() throws Exception {
		BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		// An unconnected PipedOutputStream throws "Pipe not connected" on write.
		shadowOf(socket).setOutputStream(new PipedOutputStream());
		return socket;
	}

	@Test
	public void theDeviceListSaysWhyAWriteFailedAndClosesTheSocket() throws Exception {
		BluetoothSocket socket = failing();
		// No screen sets the text in this test, so it is set here.
		Main.textoImprimir = "hello";
		ListDevicesActivity devices = Robolectric.buildActivity(ListDevicesActivity.class).setup().get();
		ListView list = devices.getListView();
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		settle(500);
		assertEquals("Error: Pipe not connected", message());
		// The socket is closed after the failure.
		assertFalse(socket.isConnected());
	}

	@Test
	public void aFailedWriteInImprimiendoIsReportedAndClosesTheSocket() throws Exception {
		BluetoothSocket socket = failing();
		// Connected beforehand, so the failure comes from the write.
		socket.connect();
		ListFilesActivity7 activity = start(ListFilesActivity7.class);
		activity.printDelay = 1;
		// Imprimiendo is expected to dismiss this dialog when it fails.
		activity.progressDialog = ProgressDialog.show(activity, "", "connecting.....");
		activity.Imprimiendo(socket, "hello");
		settle(500);
		assertEquals("No se pudo Imprimir.\n\nMotivo: Pipe not connected", message());
		assertFalse(activity.progressDialog.isShowing());
		assertFalse(socket.isConnected());
	}

	@Test
	public void theDeviceListAsksForBluetoothWhenItIsOff() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

		ListDevicesActivity devices = Robolectric.buildActivity(ListDevicesActivity.class).setup().get();

		// With Bluetooth off the list is set but empty.
		assertEquals(0, devices.getListView().getAdapter().getCount());
		assertEquals("Please turn on Bluetooth to see the Printers", message());
	}

	@Test
	public void theSecondScreenPrintsStraightToTheSavedPrinter() throws Exception {
		write(docs, "notes.txt", "hello");
		// Only the address is saved; the second screen prints to it without the device list.
		RuntimeEnvironment.getApplication().getSharedPreferences(ListFilesActivity7.CONFIG_IMPRESORA, Context.MODE_PRIVATE)
				.edit().putString(ListFilesActivity7.MAC_IMPRESORA, MAC).commit();
		ListFilesActivity2 activity = start(ListFilesActivity2.class);
		activity.printDelay = 1;
		tap(activity, 0);
		tap(activity, 0);

		tap(activity, 0);
		settle(3500);

		// txt framing: three CRLF, the text with "\n" added, then four CRLF.
		assertEquals(CRLF + CRLF + CRLF + "hello\n" + CRLF + CRLF + CRLF + CRLF, printed());
	}

	@Test
	public void theSecondScreenWithNoPrinterSavedSaysWhy() throws Exception {
		write(docs, "notes.txt", "hello");
		tapFile(ListFilesActivity2.class, 0);
		settle(500);

		// The reason depends on how the print failed, so only the prefix is checked.
		assertTrue(message().startsWith("No se pudo Imprimir.\n\nMotivo: "));
	}

	@Test
	public void aTxtIsFramedByLineBreaksAndAnotherTypeLeavesNothingToPrint() throws Exception {
		write(docs, "a.txt", "one\ntwo");
		write(docs, "b.pdf", "%PDF");
		ListFilesActivity7 activity = tapFile(ListFilesActivity7.class, 0);
		// "one\ntwo" gains a trailing "\n" between the frames.
		assertEquals(CRLF + CRLF + CRLF + "one\ntwo\n" + CRLF + CRLF + CRLF + CRLF, Main.textoImprimir);

		tap(activity, 1);

		// A pdf leaves the print text empty.
		assertEquals("", Main.textoImprimir);
	}

	@Test
	public void theCsvSeparatorIsTheOneGivingMoreFieldsAndATieGoesToSemicolon() throws Exception {
		write(docs, "a.csv", "a,b,c;d\n");
		write(docs, "b.csv", "a,b;c\n");
		ListFilesActivity7 activity = tapFile(ListFilesActivity7.class, 0);
		// "a,b,c;d" gives 3 fields by comma and 2 by semicolon, so the comma wins.
		assertTrue(Main.textoImprimir.contains("a b c;d " + CRLF));

		tap(activity, 1);

		// "a,b;c" gives 2 fields either way, so the tie goes to semicolon: "a,b" and "c".
		assertTrue(Main.textoImprimir.contains("a,b c " + CRLF));
	}

	@Test
	public void centringPadsToTheWidthAndCutsLongerText() {
		for (String centred : new String[] {
				ListFilesActivity7.CentrarLinea("abc", 10) + ListFilesActivity7.CentrarLinea("toolong", 3) + ListFilesActivity7.CentrarLinea("", 2),
				ListFilesActivity2.CentrarLinea("abc", 10) + ListFilesActivity2.CentrarLinea("toolong", 3) + ListFilesActivity2.CentrarLinea("", 2)}) {
			// "abc" in 10 gets 7 spaces, 3 before and 4 after; "toolong" is cut to "too"; "" in 2
			// gives two spaces.
			assertEquals("   abc    " + "too" + "  ", centred);
		}
	}
}
