/*
 * Browses the device file system one folder at a time, keeping the current folder and its depth
 * under "path" and "pos" in the private preferences named "persistencia", and rebuilding the list
 * from those stored values after every change. listFiles shows a progress dialog and then runs
 * listFiles_ on the UI thread; listFiles_ fills the parallel items2 and listFiles from
 * Util.listarArchivos and installs a new adapter. Tapping a row enters a folder (depth plus one)
 * or sends a file to printing, and back or the back key go up one level. Folder creation, rename
 * and the RespSync copy and delete results all end by listing again. Printing puts the text of a
 * .txt or .csv file into Main.textoImprimir and opens ListDevicesActivity, and Imprimiendo writes
 * the text to a Bluetooth socket on its own thread, which reports back through two Handlers.
 */
package co.com.LordaVex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

public class ListFilesActivity7 extends Activity implements Sincronizador {
	
	/**
	 * Found again and given a new adapter on every listing.
	 */
	ListView listviewFiles;
	
	private final String persistencia = "persistencia";
	/**
	 * Cached copy of the stored "path". listFiles_, the new-folder entry points and the new-folder
	 * button reload it, and procesar, shareFile and back build file paths from it.
	 */
	private String path;

	/**
	 * Depth below the top list. 0 is the top level, where back finishes the activity and a new
	 * folder's location comes from a spinner of the listed rows instead of from path.
	 */
	int pos = 0;
	ListViewFiles2 adapter = null;
	/**
	 * First visible row, saved before each relisting and restored afterwards, so the list keeps
	 * its scroll position. procesar resets it to 0 so an entered folder opens at the top.
	 */
	int posicionGlobal = 0;
	
	/**
	 * Error text written by the print thread just before it signals handlerError, which shows it
	 * on the UI thread.
	 */
	String mensaje = "";
	EditText txtTitulo;
	
	/**
	 * Built in the constructor with the no-argument Handler constructor, so they handle messages
	 * on the looper of the thread that creates the activity. That lets the print thread close
	 * dialogs and show alerts.
	 */
	private Handler handlerError, handlerFinish; 
	Thread printThread;
	
	/**
	 * Set by print and read by imprimirArchivo, so print has to run first.
	 */
	FileObject fileObjectToPrint;
	
	AutoCompleteTextView txtSearch;
	/**
	 * Milliseconds the print thread waits before it writes to the socket.
	 */
	protected int printDelay = 4000;		
	HorizontalScrollView scroll;
	Button btnNewFolder;
	ProgressDialog progressDialog;
	
	/**
	 * Parallel to items2. Row i of the list is described by items2[i] and read from disk as
	 * listFiles.elementAt(i).
	 */
	Vector<FileObject> listFiles;		
	
	Item[] items2;
	
	Vector<Item> items;
	ItemListView currentItem;
	/**
	 * Each is built once on first use and then reused.
	 */
	Dialog dialogoNewFolder, dialogoNewFolder2; 
	
	public ListFilesActivity7() {

		// Only closes the progress dialog, if there is one.
		handlerFinish = new Handler() {
 	 		 public void handleMessage(Message msg) {
				if(progressDialog!=null) {
					progressDialog.cancel();
				}
			}			
		};	
		
		// Shows mensaje in a non-cancelable alert whose single button closes it, after closing any
		// progress dialog.
		handlerError = new Handler() {
	 		 public void handleMessage(Message msg) {
				 final AlertDialog.Builder builder = new AlertDialog.Builder(ListFilesActivity7.this);
			    	builder.setCancelable(false)
						.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
			    	
			    	AlertDialog alertDialog = builder.create(); 
			    	// mensaje is read when the message is handled, so the alert shows whatever the
			    	// print thread last stored there.
			    	alertDialog.setMessage(mensaje);		
					
				 if(progressDialog!=null)
					progressDialog.cancel();
				
			    	alertDialog.show();
	 		 }			
		};
	}
	
	public void onClick(View v) {		
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_main2);
		
		// Stores root and depth 0 before anything is listed, so each new instance starts at the
		// top level whatever was stored before.
		inicializar();	
		
		txtTitulo = (EditText) findViewById(R.id.txtTitulo);
		txtSearch = (AutoCompleteTextView) findViewById(R.id.txtBusqueda);
		scroll = (HorizontalScrollView) findViewById(R.id.scrollFacturasCierreMasivo);		
		
		// Must follow setContentView, because it looks up the lypropaganda layout.
		addView();
	}	

	/**
	 * Publishes true before listFiles_ and false after it. onProgressUpdate only acts on false, by
	 * closing the progress dialog.
	 */
	private class tareaAsyncrona extends AsyncTask<Void, Boolean, Void> {
	     protected Void doInBackground(Void... params) {	    	
	    	 if (isCancelled()) {
	    		 return null;
	         }
	         
	         Boolean[] datos = new Boolean[1];
	         datos[0]=true;
	         publishProgress(datos);           
	         	         
	         listFiles_();
	         
	         datos[0]=false;
	         publishProgress(datos);     
	         
	         return null;
	     }

	     protected void onProgressUpdate(Boolean... values) {
	         if(values[0]==false) {	        	 
	        	 if(progressDialog!=null) {
	        		 progressDialog.cancel();
	        	 }	        	 
	         } 
	      }
	 }
	
	
	/**
	 * Listing happens here rather than in onCreate, so the list is rebuilt every time the activity
	 * comes back to the front, for example after ListDevicesActivity.
	 */
	protected void onResume() {
		super.onResume();		
		txtTitulo = (EditText) findViewById(R.id.txtTitulo);
		txtSearch = (AutoCompleteTextView) findViewById(R.id.txtBusqueda);
		scroll = (HorizontalScrollView) findViewById(R.id.scrollFacturasCierreMasivo);
		
		listFiles();
		
		// Both list listeners are set again on each resume, each replacing the one set before.
		SetListenerListView();		
		SetListenerListView2();
		
		listener();
	}
	
	protected void onPause() {
		super.onPause();
	}
	
	AdView adView;
	private static final String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
	public void addView(){			
		adView = new AdView(this);
		adView.setAdUnitId(MY_AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = (LinearLayout)findViewById(R.id.lypropaganda);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);		
	}	

	/**
	 * The dialog is built once, but both button listeners are replaced on every call, and the name
	 * field is cleared each time.
	 */
	public void mostrarDialogoNewFolder(){	
        if (dialogoNewFolder == null) {        	
        	dialogoNewFolder = new Dialog(this);
        	dialogoNewFolder.requestWindowFeature(Window.FEATURE_LEFT_ICON);         
        	dialogoNewFolder.setContentView(R.layout.dialog_new_folder);
        	dialogoNewFolder.setTitle("Create New Folder");
        }
        
      Button button = (Button) dialogoNewFolder.findViewById(R.id.btnAceptar);
      button.setOnClickListener( new OnClickListener() {	
		public void onClick(View v) {			
			// Path and depth are read again when the button is pressed, so the folder is created
			// in the stored location.
			SharedPreferences settings = getSharedPreferences(persistencia, Context.MODE_PRIVATE);
		    path = settings.getString("path", "/");
		    pos = settings.getInt("pos", 0);	    
		  
		    // At depth 0 the button does nothing; the top level uses mostrarDialogoNewFolder2
		    // instead.
		    if(pos!=0){
				String folder = "";
				EditText text = (EditText) dialogoNewFolder.findViewById(R.id.txtFolderName);
				folder = text.getText().toString();
				if (folder.equals("")){
					Util.MostrarAlertDialog(ListFilesActivity7.this, "Please enter the Name of the New Folder");
				}else
				{				
					File newdir = new File(path+"/"+folder);	
					// An existing file or folder with that name is rejected before mkdir is tried,
					// and the dialog stays open.
					if(newdir.exists()) {
						Util.MostrarAlertDialog4(ListFilesActivity7.this, "There is a Folder with the Same Name");
						return;
					}
					
					if(newdir.mkdir()) {
						Util.MostrarAlertDialog2(ListFilesActivity7.this, "Folder Created Correctly in "+path);		
						dialogoNewFolder.cancel();
						// The list is rebuilt only after a successful mkdir; on failure the dialog
						// just closes.
						listFiles();
					}else {
						Util.MostrarAlertDialog2(ListFilesActivity7.this, "Failure to Create the New Folder");
						dialogoNewFolder.cancel();
					}
				}
		    }
		}
      });
      
      
      Button button1 = (Button) dialogoNewFolder.findViewById(R.id.btnCancelara);
      button1.setOnClickListener( new OnClickListener() {		
		public void onClick(View v) {				
			dialogoNewFolder.cancel();
			
		}
      });   	      
     
     
        EditText text2 = (EditText) dialogoNewFolder.findViewById(R.id.txtFolderName);
        text2.setText("");
        
        // Not cancelable, so only the two buttons close it.
        dialogoNewFolder.setCancelable(false);
        dialogoNewFolder.show(); 
        dialogoNewFolder.setFeatureDrawableResource(
                Window.FEATURE_LEFT_ICON, R.drawable.new_folder);
    }
	
	/**
	 * Reloads path and depth from preferences on every call, so the stored values, not the fields,
	 * decide what is listed. items2 and listFiles are kept index-aligned, because procesar, print
	 * and shareFile index both with the same row number.
	 */
	public void listFiles_(){
		SharedPreferences settings = getSharedPreferences(persistencia, Context.MODE_PRIVATE);	    	    
	    path = settings.getString("path", "/");	    
	    pos = settings.getInt("pos", 0);	    
	    
	    // When listFiles_ is already running on the UI thread, runOnUiThread runs this at once.
	    // When it runs on another thread, as in proceso, this is posted.
	    runOnUiThread(new Runnable() {
	         public void run() {
		    if(pos==0) {
		    	txtSearch.setVisibility(View.GONE);
		    }
		    else {
		    	txtSearch.setVisibility(View.GONE);
		    }
	    }});
	    
	    Vector<Item> items = new Vector<Item>();
	 	 
	    // Util.listarArchivos fills items with the row descriptions and returns the matching
	    // FileObject vector, so the two stay in step.
	    listFiles = Util.listarArchivos(pos, path, "", items, this, txtTitulo, scroll, txtSearch);
	    
	    if(items.size()>0) {
			items2 = new Item[items.size()];		
			items.copyInto(items2);
	    }else {
			// With no rows, both the array and the vector are left empty, so no stale index
			// survives.
			items2 = new Item[0];
			if(listFiles!=null)
				listFiles.removeAllElements();
	    }		
	   	   
	    runOnUiThread(new Runnable() {
	         public void run() {	
	 
	        // A new adapter is made on every listing instead of updating the old one.
	        adapter = new ListViewFiles2(ListFilesActivity7.this, items2, R.layout.list_item_file2);
		    listviewFiles  = (ListView)findViewById(R.id.listFiles);
		    listviewFiles.setLongClickable(true);
		    listviewFiles.setClickable(true);		    
		    
		    listviewFiles.setAdapter(adapter); 
		    // Brings back the first visible row saved by listFiles.
		    listviewFiles.setSelection(posicionGlobal);
		    
		    adapter.notifyDataSetChanged();
		    
			// Scrolls the horizontal bar to its right end after the next layout, so the deepest
			// part stays in view; the listener then removes itself.
			scroll.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				public void onGlobalLayout() {
					scroll.fullScroll(View.FOCUS_RIGHT);					
					scroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
			
			// Closes the dialog opened by listFiles once the new adapter is in place.
			if(progressDialog!=null)
				progressDialog.cancel();		    
	         }
	    });
	}
	
	public void listFiles(){
		// The scroll position is read before the listing replaces the adapter.
		if(listviewFiles!=null)
			posicionGlobal = listviewFiles.getFirstVisiblePosition();		
		else posicionGlobal = 0;
			    
		// Any dialog still showing is dismissed first, so only one progress dialog is tracked in
		// the field.
		if (progressDialog!= null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		
		progressDialog = ProgressDialog.show(this, "", "Listing Databases. Please Wait a Moment..", true);				
		progressDialog.show();			
		
		// The thread only sleeps 200 ms and then posts listFiles_ back to the UI thread, so the
		// listing itself runs on the UI thread after the dialog has been shown.
		Thread thread = new Thread() {
            // Todo el trabajo lo realizo en el método run.
            public void run() {                
                try {
                    sleep(200);
                } catch (Exception e) { }
               
                runOnUiThread(new Runnable() {
                    public void run() {
                    	listFiles_();
                    }}
                );
            }
        };
        thread.start();
	}
		
	public void SetListenerListView(){
		
		ListView list = (ListView) findViewById(R.id.listFiles);			
		
		list.setOnItemClickListener(new OnItemClickListener() {			
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {			

				// index is the row position, which procesar uses in both items2 and listFiles.
				procesar(index);
			}
		});
	}
	
	/**
	 * Takes the text from the last '.' and lowercases it, e.g. "/sdcard/Report.PDF" gives ".pdf",
	 * which MimeTypeMap turns into "pdf" and then a MIME type. A name with no dot makes
	 * substring(-1) throw, and the catch leaves the extension empty. Returns null when no type is
	 * known.
	 */
	public static String getMimeType(String url) 
	{
		String extension = "";
		try {
			extension = url.substring(url.lastIndexOf('.'));
			extension  = extension.toLowerCase();
		}catch (Exception e) {
		}
		
		String extension2 = MimeTypeMap.getFileExtensionFromUrl(extension);
	    String type = null;
	    if (extension2 != null) {	        
	        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension2);
	    }
	    return type;
	}
	
	/**
	 * commit writes the values at once, so the first listing reads root and depth 0.
	 */
	public void inicializar() {
		SharedPreferences settings = getSharedPreferences(persistencia, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("path", "/");
		editor.putInt("pos", 0);
		editor.commit();
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {	    
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	// At the top level, back closes the activity. Deeper down it goes up one folder.
	    	if(pos==0) finish();
	    	else{	    		
	    		SharedPreferences settings = getSharedPreferences(persistencia, Context.MODE_PRIVATE);
		    	SharedPreferences.Editor editor = settings.edit();
		    	File file2 = new File(path);	    	
		    	// Pops one level. For path /storage/emulated/0/Download at depth 3, this stores
		    	// depth 2 and path /storage/emulated/0. Back at depth 0 the path is reset to "/"
		    	// instead of the parent.
		    	pos -= 1;
		    	if(pos==0) {
		    		editor.putString("path", "/");
		    		editor.putInt("pos", 0);
		    		editor.commit();	
		    	}else{
		    		editor.putString("path", file2.getParent()+"");
		    		editor.putInt("pos", pos);
		    		editor.commit();
		    	}
		        listFiles();   	
	    	}
	        // Returning true consumes the key, so the system does not also finish the activity.
	        return true;
	    }
	   
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Does the same checks as newFolder. Depth 0 opens the location picker; deeper down the
	 * current folder must be writable before the name dialog appears.
	 */
	public void onClickNewFolder(View v){
		SharedPreferences settings = getSharedPreferences(persistencia, Context.MODE_PRIVATE);	    
	    path = settings.getString("path", "/");	    
	    pos = settings.getInt("pos", 0);		
		
	    //Create New Folder
	    if (pos==0) {    	
	    	mostrarDialogoNewFolder2();
	    }else {	    	
	    	File newdir = new File(path);		 
	    	 if(newdir.canWrite()){	    	
	    		mostrarDialogoNewFolder();	 
	    	 }
	    	 else {
	    		 Util.MostrarAlertDialog(ListFilesActivity7.this, "Can not Create a Folder in this Location");
	    	 }
	    }		
	}
	
	/**
	 * Row last tapped or long-pressed. paste uses its fileName as the copy target and its path for
	 * the same-place check.
	 */
	Item itemPaste;
	
	/**
	 * index must be a row of the current listing, since it reads items2 and listFiles at that
	 * position.
	 */
	public void procesar(int index) {
		
		itemPaste = items2[index];		
		
		FileObject  file = listFiles.elementAt(index);		  
		
		String fileName = ""; 
		// Adds a separator only when path lacks one, e.g. "/" + "sdcard" gives "/sdcard", and
		// "/sdcard" + "Music" gives "/sdcard/Music".
		if(path.endsWith(File.separator)){
			fileName = path+file.name;
		}else{
			fileName = path+File.separator+file.name;
		}  
		
		//Es un Folder
		if(new File(fileName).isDirectory()){ 		 
		  // File.list() returns null when the folder cannot be read. That case shows the alert; a
		  // readable folder with no entries is still entered.
		  if(new File(fileName).list() != null ){
			  	SharedPreferences settings = getSharedPreferences(persistencia, Context.MODE_PRIVATE);			  	
			  	txtSearch.setText("");			  	
			  	
			  	SharedPreferences.Editor editor = settings.edit();
				editor.putString("path", fileName);
				// Stores the entered folder and one more level of depth before listing, since
				// listFiles_ reads both from preferences.
				pos+=1;
				editor.putInt("pos", pos);
				editor.commit();				
				
				posicionGlobal = 0;
				listFiles();			
		  }
		  else {	
		 	 Util.MostrarAlertDialog(ListFilesActivity7.this, "The Folder is Empty");
		      return;  
		  }
		}
		else {			
			// Anything that is not a folder goes to printing.
			print(index);
		}
	}	
	
	/**Funcionan como el botón derecho en windows*/
	public void SetListenerListView2(){		
			
		ListView list = (ListView) findViewById(R.id.listFiles);
				
		list.setOnItemLongClickListener(new OnItemLongClickListener(){

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int index, long arg3) {			
			
					// Saved so the dialog's Open option can call procesar on the same row later.
					positionPress = index;					
					Item item = items2[index];					
					itemPaste = item;					
					
					mostrarDialogoDeEditar_(true, item.showIconCopy, item.showIconPaste, item.showIconDelete, item.showIconRenameFolder);
					
					// Returning true consumes the long press, so no normal item click follows it.
					return true;
				}
			}
		);
	}
	
	/**
	 * Shared by both editor dialogs. Whichever method runs first builds it, with a title or
	 * without one, and the other then reuses that build.
	 */
	Dialog dialogEditar = null;
	int positionPress;
	
	/**
	 * visible goes straight to setVisibility, so it must be View.VISIBLE, View.INVISIBLE or
	 * View.GONE. The button listeners are attached only when the dialog is built.
	 */
	public void mostrarDialogoDeEditar(int visible, int copy, int paste, int delete, int rename){		
        if (dialogEditar == null) {        
        	dialogEditar = new Dialog(this);        	
        	dialogEditar.setContentView(R.layout.dialog_editar);
        	dialogEditar.setTitle("File Options");        	
        	
	        RadioButton rad = (RadioButton) dialogEditar.findViewById(R.id.radioOpen);
	        rad.setOnClickListener( new OnClickListener() {		
			public void onClick(View v) {
				
				procesar(positionPress);
				dialogEditar.cancel();
				
			}
	      });   
        
	        RadioButton rad2 = (RadioButton) dialogEditar.findViewById(R.id.radioClose);
	        rad2.setOnClickListener( new OnClickListener() {		
			public void onClick(View v) {				
				dialogEditar.cancel();				
			}
	      });
        }
	        
	    RadioButton rad = (RadioButton) dialogEditar.findViewById(R.id.radioOpen);
	    rad.setVisibility(visible); 	     
	    
	    RadioButton rad2 = (RadioButton) dialogEditar.findViewById(R.id.radioClose);
		// Close is focused and checked every time, so the dialog never opens with Open already
		// selected.
		rad2.requestFocus();
		rad2.setChecked(true);

	    dialogEditar.show();    
    }
	
	public void RespSync(boolean ok, String response, String msg, int codeRequest){
		// The shared copy state in Main is cleared for any code, before the result is looked at.
		Main.origen = null;
		Main.destino = null;
		Main.current = null;
		Main.itemPaste = null;	

		// The UI work is posted, so this callback can be called from any thread.
		runOnUiThread(new Runnable() {
		     public void run() {					
		 
		// Codes 1 and 7 both report a copy, and code 2 reports a delete. Each case closes the
		// dialog and lists again whether or not it succeeded. Any other code changes nothing on
		// screen.
		if(codeRequest == 1){
			
			if(progressDialog!=null)
				progressDialog.cancel();
			
			if(ok){
				Util.MostrarAlertDialog2(ListFilesActivity7.this, "File was Copied Correctly");
				listFiles();
			}else {
				Util.MostrarAlertDialog4(ListFilesActivity7.this, "Error: " + msg);
				listFiles();
			}
		} else if(codeRequest == 2){
			
			if(progressDialog!=null)
				progressDialog.cancel();
			
			if(ok){
				Util.MostrarAlertDialog2(ListFilesActivity7.this, "File was Delete Correctly");
				listFiles();
			}else {
				Util.MostrarAlertDialog4(ListFilesActivity7.this, "Error: " + msg);
				listFiles();
			}
		}
		else if(codeRequest == 7){ //Copiar
			
			if(progressDialog!=null)
				progressDialog.cancel();		
			
			if(ok){
				Util.MostrarAlertDialog2(ListFilesActivity7.this, "File was Copied Correctly");
				listFiles();
			}else {
				Util.MostrarAlertDialog4(ListFilesActivity7.this, "Error: " + msg);
				listFiles();
			}
		}
		
		
		}});
	}
	
	long tiempoClick1 = 0;
	Dialog dialogRename;
	/**
	 * After each edit of the search field, lists again when not at the top level.
	 */
	private class CustomTextWatcher implements TextWatcher {
		private EditText mEditText;
		
		   public CustomTextWatcher(EditText e) {
		      mEditText = e;
		   }
		   public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		   }
		   public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
		   }
		   
		   public void afterTextChanged(Editable s) {
			   if(pos!=0){
				   listFiles();
			   }
		   }
		}
		
	public void mostrarDialogoRename(final Item item){	
		// Ignores calls within 4000 ms of the last accepted one. With an accepted call at t=10000,
		// a call at 12500 (2500 ms later) returns at once, and one at 14001 (4001 ms) opens the
		// dialog and becomes the new reference. The absolute value covers a clock set back.
		long tiempoClick2 = new Date().getTime();
		long tiempoTranscurrido = tiempoClick2 - tiempoClick1;
		if(tiempoTranscurrido < 0) tiempoTranscurrido *= -1;
		if (tiempoTranscurrido > 4000) {
			tiempoClick1 = tiempoClick2;
		} else {
			return;
		}
		
        	// A new dialog is built on each accepted call, with new listeners.
        	dialogRename = new Dialog(this);
        	dialogRename.requestWindowFeature(Window.FEATURE_LEFT_ICON);          
        	dialogRename.setContentView(R.layout.dialog_rename);
        	dialogRename.setTitle("Rename File");        	
        	
	        Button btnAceptar = (Button) dialogRename.findViewById(R.id.btnAceptar);
	        btnAceptar.setOnClickListener( new OnClickListener() {		
			public void onClick(View v) {
				
				EditText text = (EditText) dialogRename.findViewById(R.id.txtPassWoord);
				// Trailing whitespace is removed, then trim takes what is left at both ends. A
				// blank name only closes the dialog.
				String nuevoTitulo = text.getText().toString().replaceAll("\\s+$", "").trim();
				
				if(!nuevoTitulo.equals("")){										
					
					if (!item.isDirectory){
						String ext = Util.getFileExt(item.titulo);
						// The original extension is added back unless the new name already ends
						// with it in all-lower or all-upper case. A mixed-case match gets a second
						// extension. The name is checked once the extension is on it.
						if(!nuevoTitulo.endsWith(ext.toLowerCase()) && !nuevoTitulo.endsWith(ext.toUpperCase())){
							nuevoTitulo = nuevoTitulo + '.' + ext;
						}
					}
					
					// The new name stays in the same folder, item.path.
					File file = new File(item.path+"/"+nuevoTitulo);
					
					// An existing target is never overwritten; the dialog closes with an error.
					if(file.exists()){
						Util.MostrarAlertDialog4(ListFilesActivity7.this, "Error. This folder can not be renamed. Please try again");
						dialogRename.cancel();
						return;
					}		
					
					if(new File(item.path+"/"+item.titulo).renameTo(file) == true){
						Util.MostrarAlertDialog2(ListFilesActivity7.this, "The File was Renamed Correctlyy");					
						listFiles();						
					}else {
						Util.MostrarAlertDialog4(ListFilesActivity7.this, "Error. This folder can not be renamed. Please try again");
					}				
				}
				
				dialogRename.cancel();	
			}
	      });   
        
	        Button btnCancelara = (Button) dialogRename.findViewById(R.id.btnCancelara);
	        btnCancelara.setOnClickListener( new OnClickListener() {		
			public void onClick(View v) {				
				dialogRename.cancel();				
			}
	      });  
	        
	        EditText text = (EditText) dialogRename.findViewById(R.id.txtPassWoord);     
	        
	        // Fills in the name without its last extension, e.g. "notes.txt" gives "notes" and
	        // "archive.tar.gz" gives "archive.tar".
	        if(item.titulo.contains("."))	text.setText(item.titulo.substring(0, item.titulo.lastIndexOf('.')));
	        else text.setText(item.titulo);  

	    dialogRename.show();  
        dialogRename.setFeatureDrawableResource(
                Window.FEATURE_LEFT_ICON, R.drawable.rename_folder);
    }
	
	/**
	 * When it builds the dialog, it has no title bar and a transparent window background. Only
	 * verVisible changes what is shown.
	 */
	public void mostrarDialogoDeEditar_(boolean verVisible, boolean showIconCopy, boolean showIconPaste, boolean showIconDelete, boolean showIconRenameFolder){		
        if (dialogEditar == null) {        
        	dialogEditar = new Dialog(this);
        	dialogEditar.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        	dialogEditar.getWindow().setBackgroundDrawableResource(android.R.color.transparent );
        	dialogEditar.setContentView(R.layout.dialog_editar);        
        	
	        RadioButton rad = (RadioButton) dialogEditar.findViewById(R.id.radioOpen);
	        rad.setOnClickListener( new OnClickListener() {		
			public void onClick(View v) {
				
				procesar(positionPress);
				dialogEditar.cancel();
				
			}
	      });   
      
	        RadioButton rad2 = (RadioButton) dialogEditar.findViewById(R.id.radioClose);
	        rad2.setOnClickListener( new OnClickListener() {		
			public void onClick(View v) {				
				dialogEditar.cancel();				
			}
	      });
        }	         	                     

            
        if (verVisible) {
			((RadioButton) dialogEditar.findViewById(R.id.radioOpen)).setVisibility(View.VISIBLE);	    	
		 }
		else {
			((RadioButton) dialogEditar.findViewById(R.id.radioOpen)).setVisibility(View.GONE);		
		}
		 		
		((RadioButton) dialogEditar.findViewById(R.id.radioClose)).requestFocus();
		((RadioButton) dialogEditar.findViewById(R.id.radioClose)).setChecked(true);	    

	    dialogEditar.show();    
    }
	
	/**
	 * The location spinner lists the title of each current row, and the chosen position picks the
	 * items2 entry whose fileName becomes the parent of the new folder.
	 */
	public void mostrarDialogoNewFolder2(){ //Desde la raíz de la SD	
        if (dialogoNewFolder2 == null) {   
        	dialogoNewFolder2 = new Dialog(this);
        	dialogoNewFolder2.requestWindowFeature(Window.FEATURE_LEFT_ICON);       	               	
        	dialogoNewFolder2.setContentView(R.layout.dialog_new_folder2);
        	dialogoNewFolder2.setTitle("Create New Folder");
        }
        
      Button button = (Button) dialogoNewFolder2.findViewById(R.id.btnAceptar);
      button.setOnClickListener( new OnClickListener() {	
		public void onClick(View v) {			
			
			String folder = "";
			EditText text = (EditText) dialogoNewFolder2.findViewById(R.id.txtFolderName);
			folder = text.getText().toString();
			if (folder.equals("")){
				Util.MostrarAlertDialog(ListFilesActivity7.this, "Please enter the Name of the New Folder");
			}else
			{		
				// The spinner is filled from items2 in order, so its selected position is an index
				// into items2.
				Spinner s = (Spinner) dialogoNewFolder2.findViewById(R.id.spLocation);
		 		int idx = s.getSelectedItemPosition();			
				Item object = items2[idx];
				
				File newdir = new File(object.fileName+"/"+folder);
					if(newdir.exists()) {
						Util.MostrarAlertDialog4(ListFilesActivity7.this, "There is a Folder with the Same Name");
						return;
					}
				
				if(newdir.mkdir()) {
					Util.MostrarAlertDialog2(ListFilesActivity7.this, "Folder Created Correctly in "+object.titulo);					
					dialogoNewFolder2.cancel();
					listFiles();
				}
				else {
					// After mkdir fails, an unwritable parent gets its own message. The dialog
					// stays open in both cases.
					if(!new File(object.fileName).canWrite()) 
						Util.MostrarAlertDialog2(ListFilesActivity7.this, "Can not Create a Folder in this Location");
					else
						Util.MostrarAlertDialog2(ListFilesActivity7.this, "Failure to Create the New Folder");
				}
			}
		}
      });
      
      Button button1 = (Button) dialogoNewFolder2.findViewById(R.id.btnCancelara);
      button1.setOnClickListener( new OnClickListener() {		
		public void onClick(View v) {				
			dialogoNewFolder2.cancel();			
		}
      });    	                
     
        EditText text2 = (EditText) dialogoNewFolder2.findViewById(R.id.txtFolderName);
        text2.setText("");        
        dialogoNewFolder2.setCancelable(false);
        dialogoNewFolder2.show(); 
        dialogoNewFolder2.setFeatureDrawableResource(
                Window.FEATURE_LEFT_ICON, R.drawable.new_folder);
 		
        // The spinner is filled after show on every call, so it always matches the current items2.
        String[] auxSpinner = new String[items2.length];
 		 
	    for (int i=0; i<items2.length; i++){
	    	Item item = items2[i];
	    	auxSpinner[i] = item.titulo;
	    }
	    
	    Spinner s = (Spinner) dialogoNewFolder2.findViewById(R.id.spLocation);
	    ArrayAdapter adapter = new ArrayAdapter (this, R.layout.spinner_item_text, auxSpinner);                           
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    s.setAdapter(adapter);		 		
	 	
	 	s.setSelection(0);
	    
    }
		
	public void paste(){		
		// Copying is only done below the top level.
		if (pos==0) {    								 		
		    	return;	    	
	    }
			
		// Main.origen is the source chosen earlier. Without it nothing is copied.
		if(Main.origen==null){
			Util.MostrarAlertDialog(ListFilesActivity7.this, "Please Select a File to Copy");
			return;
		}
		
		File dir = new File(itemPaste.fileName);
		if(!dir.canWrite()){
			Util.MostrarAlertDialog4(ListFilesActivity7.this, "Can not be copied to this directory");
			return;
		}
		
		// A target equal to the source in both path and fileName is refused.
		if(Main.origen.path.equals(itemPaste.path) && Main.origen.fileName.equals(itemPaste.fileName) ){
			Util.MostrarAlertDialog4(ListFilesActivity7.this, "Please. Choose Another Folder Location to Copy");
			return;
		}
		
		// The target goes through the static Main.itemPaste, and RespSync clears it again.
		Main.itemPaste = itemPaste;
		
		// This dialog stays up until a callback such as RespSync or RespSync2 cancels it.
		progressDialog = new ProgressDialog(this);               
		progressDialog.setMessage("Copying please wait a moment....");	
		progressDialog.show();	
		
		// Sync2 gets this activity and op 7 before start.
		Sync2 sync = new Sync2(this);
		sync.op = 7;
		sync.start();	
	}
	
	public void RespSync2(boolean ok){
		 // Closes the progress dialog on the UI thread, whatever ok is.
		 runOnUiThread(new Runnable() {
			     public void run() {	
			 
			if(progressDialog!=null)
				progressDialog.cancel();
			 
		 }});
	}
	
	TextWatcher watcher;
	
	/** Replaces the watcher added on an earlier resume. */
	public void listener() {
		txtSearch.removeTextChangedListener(watcher);
		watcher = new CustomTextWatcher(txtSearch);
		txtSearch.addTextChangedListener(watcher);
	}
	
	public void listener2() {
		// Only the first suggestion is handled. Its text is matched to a row title ignoring case,
		// and that row gets a simulated click, which leads to procesar.
		txtSearch.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {

				if (position == 0) {
					for (int i = 0; i < items2.length; i++) {
						TextView view = (TextView) arg1;
						if (view.getText().toString().toUpperCase()
								.equals(items2[i].titulo.toUpperCase())) {				
							
							ListView listView = (ListView)findViewById(R.id.listFiles);
							listView.performItemClick(listView, i, listView.getItemIdAtPosition(i));	
								
							break;
						}
					}
				}
			}
		});
	}
	
	/**
	 * Same checks and dialogs as onClickNewFolder.
	 */
	public void newFolder(){
		SharedPreferences settings = getSharedPreferences(persistencia, Context.MODE_PRIVATE);	    
	    path = settings.getString("path", "/");	    
	    pos = settings.getInt("pos", 0);		
		
	    //Create New Folder
	    if (pos==0) {    	
	    	mostrarDialogoNewFolder2();
	    }else {	    	
	    	File newdir = new File(path);		 
	    	 if(newdir.canWrite()){	    	
	    		mostrarDialogoNewFolder();	 
	    	 }
	    	 else {
	    		 Util.MostrarAlertDialog(ListFilesActivity7.this, "Can not Create a Folder in this Location");
	    	 }
	    }
	}
	
	/**
	 * Same steps as the back key in onKeyDown, without a return value.
	 */
	public void back(){
		if(pos==0) finish();
    	else{	    		
    		SharedPreferences settings = getSharedPreferences(persistencia, Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = settings.edit();
	    	File file2 = new File(path);	    	
	    	pos -= 1;
	    	if(pos==0) {
	    		editor.putString("path", "/");
	    		editor.putInt("pos", 0);
	    		editor.commit();	
	    	}else{
	    		editor.putString("path", file2.getParent()+"");
	    		editor.putInt("pos", pos);
	    		editor.commit();
	    	}
	        listFiles();   	
    	}
	}
	
	public void vibrar(){		
	}
	
	public void shareFile(int index) {	
		
		// Builds the full file path the same way procesar does.
		FileObject currentItem = listFiles.elementAt(index);
		String selectedItem = "";

		if (path.endsWith(File.separator)) {
			selectedItem = path + currentItem.name;
		} else {
			selectedItem = path + File.separator + currentItem.name;
		}

		File file = new File(selectedItem);		
		
		// Folders cannot be shared; a centered toast says so.
		if(file.isDirectory()) {					
			Toast toast = Toast.makeText(ListFilesActivity7.this, "Please Select a Single File", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}			
		
		String mime = getMimeType(file.getAbsolutePath());
						
		// With no MIME type, row 0 gets "Not Available" and any other row says no app can open the
		// file.
		if(mime == null) {
			if(index==0)
				Util.MostrarAlertDialog(ListFilesActivity7.this, "Not Available");					
			else
				Util.MostrarAlertDialog(ListFilesActivity7.this, "There is no Application to open the File");
			return;
		} 
		
	try {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(mime);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			
		startActivity(Intent.createChooser(share, "Share"));
	}catch(Exception ex) {
		Util.MostrarAlertDialog(ListFilesActivity7.this, "Can not Share this Type of File");
	}
	}
	
	public static final String CONFIG_IMPRESORA = "PRINTER";
	
	public static final String LABEL_IMPRESORA = "LABEL";
	public static final String MAC_IMPRESORA = "MAC";
	public static final String TIPO_PAPEL = "PAPEL";
	
	public void print(int index) {		
		
		// Stores the row's FileObject for imprimirArchivo to read.
		fileObjectToPrint = listFiles.elementAt(index);
		
		imprimirArchivo("");
		
	}
	
	/**
	 * Reads a file from the app's private files folder and joins its lines with no separator, e.g.
	 * "a\nb" gives "ab". An IOException ends the read, leaving what was read so far.
	 */
	public String readFileAsString(String fileName) {
		Context context = getApplicationContext();
		StringBuilder stringBuilder = new StringBuilder();
		String line;

		try {
			BufferedReader entrada = new BufferedReader(new FileReader(new File(context.getFilesDir(), fileName)));
			while ((line = entrada.readLine()) != null) {
				stringBuilder.append(line);
			}
			entrada.close();
		} catch (IOException e) {
		}

		return stringBuilder.toString();
	}
	
	/**
	 * Ends each line with "\n" and adds three CRLF before the text and four after. If the read
	 * fails, only that padding is returned.
	 */
	private String readFromFile(String fichero) {
		 String texto = "";
		  
		  try {
			File archivo = new File(fichero);
			FileInputStream in = new FileInputStream(archivo);
			BufferedReader entrada = new BufferedReader( new InputStreamReader(in));
			String s;

			while((s=entrada.readLine())!=null){
				texto+=s+"\n";
			}
			entrada.close();			

		  } 
		  catch (Exception e) {

		  }
		  
		  return enter() + enter() +  enter() + texto + enter() + enter() + enter() + enter();
		 }
	
	/**
	 * Only ".txt" and ".csv", matched case-sensitively with the dot, fill Main.textoImprimir. Other
	 * types leave it empty, and the device list still opens.
	 */
	private void imprimirArchivo(String textoImprimir2) {
		Main.textoImprimir = "";
		if (fileObjectToPrint.ext.equals(".txt")){
			Main.textoImprimir = readFromFile(fileObjectToPrint.path+"/"+fileObjectToPrint.name);
		}
		
		if (fileObjectToPrint.ext.equals(".csv")){	
			Main.textoImprimir = readFromFile2(fileObjectToPrint.path+"/"+fileObjectToPrint.name);
		}		
		
		Intent intent = new Intent(this, ListDevicesActivity.class);				
		startActivity(intent);
	}	
	
	/**
	 * The write starts only after waiting printDelay ms (4000). An interrupt ends the wait early,
	 * and the finally block still sends. The 1500 ms sleep comes before flush and close, so the
	 * bytes are out before the socket shuts.
	 */
	public void Imprimiendo(final BluetoothSocket socket, final String textoImprimir) {				
		
		printThread = new Thread() {
			@Override
			public void run() {
				try {					
					// wait needs the thread object's own monitor, so the call is made inside
					// synchronized (this).
					synchronized (this) {
						wait(printDelay);
					}

				} catch (InterruptedException ex) {
					
				}finally{
					
					try {
						OutputStream os = socket.getOutputStream();
						// getBytes uses the platform default charset.
						os.write(textoImprimir.getBytes());
						
						sleep(1500);
						
						os.flush();
						os.close();
						
						if (socket != null) {
							socket.close();
						}
						
						// Tells the UI thread to close the progress dialog.
						handlerFinish.sendEmptyMessage(0);
						
						if(progressDialog!=null)
							progressDialog.dismiss();						
					} catch (Exception exe) {
						// A failed write is reported, and the socket is let go.
						mensaje = "No se pudo Imprimir.";
						// The reason is added only when the exception has a message.
						if(exe.getMessage() != null)
							mensaje += "\n\nMotivo: " + exe.getMessage();
						handlerError.sendEmptyMessage(0);
						try {
							socket.close();
						} catch (IOException e) {
						}
					}
				}
			}
		};		
		
		printThread.start();
	}
		
	/**
	 * Lays a CSV file out as padded columns. Each field is centered in the width of the longest
	 * field in its column, with a space after each field and a CRLF after each row.
	 */
	private String readFromFile2(String fichero) {
		Vector rows = new Vector();
		Vector lineas = new Vector();		
		Vector row = null;
		// Column widths start with room for 100 fields per line and grow for a wider line.
		int[] len = new int[100];
		
		String texto = "";
		try {
			File archivo = new File(fichero);
			FileInputStream in = new FileInputStream(archivo);
			BufferedReader entrada = new BufferedReader( new InputStreamReader(in));
			String s;
	
			int contadorComa = 0;
			int contadorPuntoComa = 0;			

			while ((s = entrada.readLine()) != null) {

				// Counts fields, not separator characters. A line without the separator counts as
				// 1, and trailing empty fields are dropped by split, so "a;b;" counts 2.
				contadorComa+=s.split(",").length;				
				
				contadorPuntoComa+=s.split(";").length;				
			
				lineas.add(s); 								
			}
			entrada.close();
			
			// Use whichever separator splits the file into more fields
			String separador = "";
			
			// Ties go to ';'. For the lines "a,b" and "c;d,e", commas give 2+2=4 and semicolons
			// 1+2=3, so ',' is used.
			if(contadorPuntoComa>=contadorComa){
				separador = ";";
			}else{
				separador = ",";
			}									
			
			for (int j=0;j<lineas.size(); j++ ){
				String linea = (String) lineas.elementAt(j);
				
				row = new Vector<Object>();
				
				String[] registros = linea.split(separador);
				
				int columna = 0;
				for (String registro : registros) {
				    row.add(registro);
				    // The width array grows by one slot whenever a line has more fields than it
				    // holds so far.
				    if (columna == len.length) len = Arrays.copyOf(len, columna + 1);
				    // Keeps the longest field seen in each column over all lines.
				    if (registro.length() > len[columna])
				        len[columna] = registro.length();
				    columna++;
				}
	            
				rows.add(row);				              
			}
			
			// Starts with two CRLF; the return adds two more, so there are four before the first
			// row.
			texto = enter() + enter();
			
			try {
				
				for (int i=0; i<rows.size();i++){
					row = (Vector)rows.elementAt(i);
					
					for (int j=0; j<row.size();j++){						
						String registro = (String)row.elementAt(j);
						texto = texto + CentrarLinea(registro, len[j])+" ";				
					}					
					
					texto = texto + enter();
				}
				
				texto = texto + enter() + enter();
			}catch (Exception e2) {
				
			}

		} catch (Exception e) {

		}	
		
		// If the file cannot be read, texto stays empty and only five CRLF are returned.
		return enter() + enter() + texto + enter() + enter() + enter();
	}
	
	/**
	 * Cuts texto to longitud, then pads it on the left by longitud/2 minus half its length, with
	 * that half rounded up to an even number, and fills the right with spaces. For "abc" and 10:
	 * 3/2=1, odd so 2, 5-2=3 spaces, giving "   abc    ". The result is exactly longitud
	 * characters for any longitud of 0 or more.
	 */
	public static String CentrarLinea(String texto, int longitud){
		String res = "";
		
		if (texto.length()>longitud) texto = texto.substring(0, longitud);
		
		int cantidadLetras = (texto.length()/2);
        if (cantidadLetras % 2 != 0) {
            cantidadLetras++;
        }    	    	

        // Can be negative, e.g. "abcdef" in 6 gives 3-4=-1, and then no left padding is added.
        int espaciosEnBlanco = (longitud/2) - cantidadLetras;
	    for (int i=0; i<espaciosEnBlanco;i++){
	    	res = res + " ";
	    }		
		
		res = res+texto;
		
		while (res.length()<longitud){
			res += " ";
		}	
		
		return res;	 
	}
	
	/**
	 * Line break used in all printed text.
	 */
	public static String enter() {
		return "\r\n";
	}
	
	public void About() {
	}
	
	/**
	 * Runs listFiles_ off the UI thread; listFiles_ posts its view work itself. RespSync2(true) is
	 * then called on this same thread.
	 */
	public class proceso extends Thread {
		public Sincronizador2 sincronizador2;

		public proceso(Sincronizador2 sincronizador2) {
			this.sincronizador2 = sincronizador2;
		}

		@Override
		public void run() {
			listFiles_();
			sincronizador2.RespSync2(true);
		}
	}
}
