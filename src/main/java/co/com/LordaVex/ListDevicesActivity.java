/*
 * On creation it fills listItems with the name and address of each bonded device, or shows an
 * error dialog when there is no adapter or it is off. A tap stores that device's address and name
 * in shared preferences. A background thread then connects, writes the text, waits, flushes and
 * closes. avisar carries the outcome back to the UI thread as an information or error dialog.
 */
package co.com.LordaVex;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Lists the paired Bluetooth devices. The one tapped is saved as the printer and gets
 * Main.textoImprimir over the serial port profile.
 */
public class ListDevicesActivity extends ListActivity 
{
	ArrayList<ItemListView> listItems = new ArrayList<ItemListView>();
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled())
		{
			Util.MostrarAlertDialog4(this, "Please turn on Bluetooth to see the Printers");
		}
		else
		{
			for (BluetoothDevice device : adapter.getBondedDevices())
			{
				ItemListView item = new ItemListView();
				item.titulo = device.getName();
				item.subTitulo = device.getAddress();
				listItems.add(item);
			}
		}
		// With Bluetooth off or absent the adapter is still set, so the list shows no rows.
		setListAdapter(new ListViewPrinterAdapter(this, listItems, android.R.drawable.stat_sys_data_bluetooth, Color.BLACK));
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		final ItemListView item = listItems.get(position);
		getSharedPreferences(ListFilesActivity7.CONFIG_IMPRESORA, MODE_PRIVATE).edit()
			.putString(ListFilesActivity7.MAC_IMPRESORA, item.subTitulo)
			.putString(ListFilesActivity7.LABEL_IMPRESORA, item.titulo)
			.commit();
		
		// Read once on the UI thread, so a later assignment to Main.textoImprimir does not change
		// this print.
		final String texto = Main.textoImprimir;
		new Thread() 
		{
			public void run() 
			{
				BluetoothSocket socket = null;
				try 
				{
					BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(item.subTitulo);
					socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
					socket.connect();
					OutputStream os = socket.getOutputStream();
					// getBytes uses the platform default charset.
					os.write(texto.getBytes());
					// The printer gets time to take the bytes before the socket shuts.
					sleep(1500);
					os.flush();
					socket.close();
					avisar(true, "Printed on " + item.titulo);
				} 
				catch (Exception e) 
				{
					// Any failure in connect, write or the sleep lands here, and the socket is
					// closed if it was created; a null message prints as "Error: null".
					avisar(false, "Error: " + e.getMessage());
					try 
					{
						if (socket != null) socket.close();
					} 
					catch (IOException e2) 
					{
					}
				}
			}
		}.start();
	}
	
	void avisar(final boolean ok, final String mensaje)
	{
		// Dialogs have to be shown on the UI thread, and the print thread is the caller here.
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				if (ok)
				{
					Util.MostrarAlertDialog2(ListDevicesActivity.this, mensaje);
				}
				else
				{
					Util.MostrarAlertDialog4(ListDevicesActivity.this, mensaje);
				}
			}
		});
	}
}
