/*
 * Browses the device's folders one level at a time and sends a chosen text or CSV file to a
 * Bluetooth printer. The current folder and depth live in private SharedPreferences under "path"
 * and "pos"; they are reset to "/" and 0 on create. Most refreshes call listFiles, which shows a
 * progress dialog and then runs listFiles_ on the UI thread to rebuild the parallel items2 and
 * listFiles from Util.listarArchivos. A tap goes through procesar: a folder is stored as the new
 * path with depth plus one, and a file goes to print, which connects to the printer address saved
 * in the PRINTER preferences and writes the text from worker threads. Back, new-folder, rename and
 * paste change the stored path or the disk and then call listFiles again; copy results arrive in
 * RespSync and are shown on the UI thread.
 */
package co.com.LordaVex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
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
import java.util.UUID;
import java.util.Vector;

/**
 * Receives copy, delete and paste results through RespSync from Sincronizador.
 */
public class ListFilesActivity2 extends ListFilesActivity7 implements Sincronizador{

    AdView adView;
   
    /**
     * Name of the preferences file that holds "path" and "pos"; every read and write of the
     * browsing position uses it.
     */
    private final String persistencia="persistencia";

    /**
     * Folder being shown, reloaded from the preferences in listFiles_, newFolder and the
     * new-folder dialogs; procesar and shareFile join entry names onto it.
     */
    private String path;
    /**
     * Depth below the top level; 0 is the top-level listing, not a real folder. procesar adds one
     * per folder entered, and back and onKeyDown take one off.
     */
    int pos=0;
    ListViewFiles2 adapter=null;
    Vector<FileObject> listFiles;
    Vector<Item> items;
    ItemListView currentItem;
    EditText txtTitulo;
    AutoCompleteTextView txtSearch;
    ListView listviewFiles;
    HorizontalScrollView scroll;
    ProgressDialog progressDialog;
    Button btnNewFolder;
    /**
     * First visible row to restore after a relist; procesar sets it to 0 so a newly entered folder
     * opens at its top.
     */
    int posicionGlobal=0;
	Dialog dialogoNewFolder;
	Dialog dialogoNewFolder2;
	Thread printThread;
	/**
	 * Error text built by the print threads and shown by handlerError, so it must be set before
	 * that handler is messaged.
	 */
	String mensaje="";
    Dialog dialogEditar;
    /**
     * Row of the last long press; the Open option of the options dialog opens this row.
     */
    int    positionPress;
    /**
     * Last tapped or long-pressed entry; paste uses it as the copy target.
     */
    Item   itemPaste;
    Item[] items2;
     	 
    public ListFilesActivity2() {
		
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
  	 // inicializar runs before anything is listed, so a fresh activity starts at "/" with depth 0
  	 // even if older preferences remain.
  	 super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main2);
      inicializar();
      txtTitulo   = (EditText) findViewById(R.id.txtTitulo);
      txtSearch   = (AutoCompleteTextView) findViewById(R.id.txtBusqueda);
      scroll      = (HorizontalScrollView) findViewById(R.id.scrollFacturasCierreMasivo);
  	  // The banner is attached once here, not on each resume.
  	  addView();
 	 }

 	/**
 	 * Views are looked up again and the list rebuilt on each resume. listener() first removes the
 	 * watcher it added before, so text watchers do not pile up.
 	 */
 	protected void onResume() {
   	 super.onResume();
   	       txtTitulo   = (EditText) findViewById(R.id.txtTitulo);
           txtSearch   = (AutoCompleteTextView) findViewById(R.id.txtBusqueda);
           scroll      = (HorizontalScrollView) findViewById(R.id.scrollFacturasCierreMasivo);
     		listFiles();
           SetListenerListView();
           listener();
    }

  protected void onPause() {
      super.onPause();
  }


    /**
     * Builds the banner at runtime, adds it to the lypropaganda container and starts loading one
     * ad request.
     */
    public void addView(){
      adView = new AdView(this);
      adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
      adView.setAdSize(AdSize.BANNER);
      LinearLayout lypropaganda = 
    	    (LinearLayout)findViewById(R.id.lypropaganda);
      lypropaganda.addView(adView);
     	 AdRequest adRequest = new AdRequest.Builder().build();
     	 adView.loadAd(adRequest);
    }

    
	/**
	 * The dialog is built once and reused, but both button listeners are set again on each call,
	 * replacing the previous ones. The name field is cleared before showing.
	 */
	public void mostrarDialogoNewFolder(){
		
	 if(dialogoNewFolder==null){
		 dialogoNewFolder=new Dialog(this); 
         dialogoNewFolder.requestWindowFeature(Window.FEATURE_LEFT_ICON);
         dialogoNewFolder.setContentView(R.layout.dialog_new_folder);
         dialogoNewFolder.setTitle("Create New Folder");
		 }
	    Button btnAceptar=(Button)dialogoNewFolder.findViewById(R.id.btnAceptar);
	    btnAceptar.setOnClickListener(new OnClickListener() {

         public void onClick(View arg0) {
 		    // path and pos are read back from the preferences at tap time rather than trusted from
 		    // the fields.
 		    SharedPreferences sharedPref = getSharedPreferences(persistencia, Context.MODE_PRIVATE);
 		    path= sharedPref.getString("path", "/");
 		    pos= sharedPref.getInt("pos", 0);
        	// At depth 0 there is no current folder, so nothing happens. newFolder() sends that
        	// case to mostrarDialogoNewFolder2 instead.
        	if(pos==0){
            }else{
            // The typed name is used as entered, without trimming. Example: path "/sdcard" and
            // name "Docs" give "/sdcard/Docs". File.mkdir makes only that last level.
            String nombre=((EditText)dialogoNewFolder.findViewById(R.id.txtFolderName)).getText().toString();
            if(nombre.equals("")){
               Util.MostrarAlertDialog(ListFilesActivity2.this, "Please enter the Name of the New Folder");
            }else{
         	   File dir = new File(path+"/"+nombre);
               if(dir.exists()){
                  Util.MostrarAlertDialog4(ListFilesActivity2.this, "There is a Folder with the Same Name");
               }else{
               // On success the dialog closes and the list is rebuilt; on failure it closes
               // without a relist.
               if(dir.mkdir()){
        	    Util.MostrarAlertDialog2(ListFilesActivity2.this, "Folder Created Correctly in "+path);
        	    dialogoNewFolder.cancel();
                listFiles();
            }else{
         	Util.MostrarAlertDialog2(ListFilesActivity2.this, "Failure to Create the New Folder");
         	dialogoNewFolder.cancel();
           }
           }
          }
          }
            }
         });
      
	    Button btnCancelara=(Button)dialogoNewFolder.findViewById(R.id.btnCancelara);
	    btnCancelara.setOnClickListener(new OnClickListener() {
           public void onClick(View arg0) {
            dialogoNewFolder.cancel();
        }
        });
	        ((EditText)dialogoNewFolder.findViewById(R.id.txtFolderName)).setText("");
        	// Not cancelable, so only Cancel or a finished attempt closes it.
        	dialogoNewFolder.setCancelable(false);
        	dialogoNewFolder.show();
        	dialogoNewFolder.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
        	   R.drawable.new_folder);
       }

	
	/**
	 * Every tap on a row goes to procesar with the row's position.
	 */
	public void SetListenerListView(){
	    ListView listviewFiles = (ListView)findViewById(R.id.listFiles);
	    listviewFiles.setOnItemClickListener(new OnItemClickListener()
	    { public void onItemClick(AdapterView<?> parent, View view, int position, long id)
              { procesar(position);
	    } });
	}

       /**
        * Keeps the current scroll row so the rebuilt list can return to it. Any progress dialog
        * already showing is dismissed first, so only one is open at a time.
        */
       public void listFiles(){
   		if(listviewFiles!=null){
   			posicionGlobal = listviewFiles.getFirstVisiblePosition();
   		}else{
   			posicionGlobal = 0;
   		}
   		if(progressDialog!=null && progressDialog.isShowing()){
   			progressDialog.dismiss();
   		}
    	   progressDialog  = ProgressDialog.show(ListFilesActivity2.this, "", "Listing Databases. Please Wait a Moment..", true);
   		progressDialog.show();
   		
   		// The worker only sleeps 200 ms and then posts listFiles_ back to the UI thread, so the
   		// listing starts after the dialog has had that time to appear.
   		Thread thread = new Thread(){
            public void run(){
            try {
                sleep(200);
            } catch (Exception e) {  }
            runOnUiThread(new Runnable(){ public void run() { listFiles_();}});
            }
            };
            thread.start();
       }

    /**
     * Rebuilds the listing from the path and depth stored in the preferences, which overwrite the
     * path and pos fields. Besides the UI-thread call from listFiles, tareaAsyncrona and proceso
     * call it from background threads, which is why its view work is posted with runOnUiThread.
     */
    public void listFiles_(){
     	SharedPreferences sharedPref = getSharedPreferences(persistencia, Context.MODE_PRIVATE);
	    path= sharedPref.getString("path", "/");
	    pos= sharedPref.getInt("pos", 0);
 	    runOnUiThread(new Runnable(){public void run(){
 	    if(pos==0){
          txtSearch.setVisibility(View.GONE);
        }else{
 	   	  txtSearch.setVisibility(View.GONE);
        }
 	 }
		});  
 	
        Vector<Item> v=new Vector<Item>();
        // items2 and listFiles are filled from the same listing and are indexed by the same list
        // position. procesar, print and shareFile rely on that.
        listFiles=Util.listarArchivos(pos,path,"",v,this,txtTitulo,scroll,txtSearch);
        // An empty listing leaves items2 empty and empties listFiles too, so both stay the same
        // length.
        if(v.size()>0) {
           items2 = new Item[v.size()];
           v.copyInto(items2);
        }else{
           items2=new Item[0];
           if(listFiles!=null)
              listFiles.removeAllElements();
         }

         runOnUiThread(new Runnable(){public void run(){

         // A new adapter is built on each relist and the list is returned to posicionGlobal.
         adapter    =new  ListViewFiles2(ListFilesActivity2.this,items2,R.layout.list_item_file2);
         listviewFiles=(ListView)findViewById(R.id.listFiles);
         listviewFiles.setLongClickable(true);
         listviewFiles.setClickable(true);
         listviewFiles.setAdapter(adapter);
         listviewFiles.setSelection(posicionGlobal);
         adapter.notifyDataSetChanged();

         // After the next layout, scrolls the HorizontalScrollView to its right end; the
         // listener then removes itself.
         ViewTreeObserver vto = scroll.getViewTreeObserver();
         vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
             public void onGlobalLayout() {
                 scroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                 scroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
             }
         });

         // The progress dialog shown by listFiles closes here, once the adapter is in place.
         if(progressDialog!=null){progressDialog.cancel();}
         }});

        }


   /**
    * Takes the text from the last dot, lowercases it so "PDF" matches "pdf", and asks MimeTypeMap
    * for a type. Example: "/sdcard/Report.PDF" gives ".pdf", then "pdf", then "application/pdf". A
    * name without a dot throws inside the try, leaves the extension empty, and returns null.
    */
   public static String getMimeType(String url)
  {
      String extension="";
      try{
   	      extension = url.substring(url.lastIndexOf('.'));
   	      extension=extension.toLowerCase();
      }catch(Exception e){}
      String type = null;
      String extension2 = MimeTypeMap.getFileExtensionFromUrl(extension);
      if (extension2 != null) {
          MimeTypeMap mime = MimeTypeMap.getSingleton();
          type = mime.getMimeTypeFromExtension(extension2);
      }
      return type;
  }
   

   /**
    * commit writes synchronously, so the listing that onResume starts next already sees "/" and 0.
    */
   public void inicializar(){
   	 SharedPreferences.Editor editor=
             getSharedPreferences(persistencia, Context.MODE_PRIVATE).edit();
   	     editor.putString("path","/");
   	     editor.putInt("pos",0);
             editor.commit();
   }
   

   
    /**
     * Back is consumed at every depth. At depth 0 back() finishes the activity; deeper, it moves
     * one level up.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
    if (keyCode == KeyEvent.KEYCODE_BACK){
    	if(pos==0)
    		back();
    	else{
    		// Same steps as back(): depth goes down one. Reaching 0 stores "/"; otherwise the
    		// parent of path is stored. Example: "/sdcard/Music" at depth 2 becomes "/sdcard" at
    		// depth 1.
    		SharedPreferences.Editor editor= getSharedPreferences (persistencia,Context.MODE_PRIVATE).edit();
            File dir=new File(path);
            pos--;
            if(pos==0){
              editor.putString("path","/");
              editor.putInt("pos",0);
              editor.commit();
            }else{
              editor.putString("path","" +dir.getParent());
              editor.putInt("pos",pos);
              editor.commit();
                }
            listFiles();
    	 	}
    return true;
          }
    // Keys other than Back keep the superclass behaviour.
    return super.onKeyDown(keyCode, event);
    }

    public void onClick(View v) { }
    
    /**
     * Row position indexes both items2 and listFiles, so the two must come from the same listing.
     * The separator is added only when path lacks one. Example: "/" with "sdcard" gives "/sdcard",
     * and "/sdcard" with "Music" gives "/sdcard/Music".
     */
    public void procesar(int position){
  	  itemPaste=items2[position];

 		FileObject fo = listFiles.elementAt(position);
	     String path2 = "";
	      if (path.endsWith(File.separator)) {
	         path2 = path + fo.name;
	      } else {
	       path2 = path + File.separator + fo.name;
	      }
 	  File file=new File(path2);
 	  if(file.isDirectory()){
       // File.list returns null when the folder cannot be listed. An empty but readable folder
       // gives an empty array and is entered normally.
       String [] f=file.list();
       if(f!=null){
    	SharedPreferences sharedPref = getSharedPreferences(persistencia, Context.MODE_PRIVATE);
        txtSearch.setText("");
        // The new path and the increased depth must be committed before listFiles, because
        // listFiles_ reads them back from the preferences.
        SharedPreferences.Editor editor= sharedPref.edit();
        editor.putString("path",path2);
        pos++;
        editor.putInt("pos",pos);
        editor.commit();
        posicionGlobal = 0;
        listFiles();
        }else{
    	 Util.MostrarAlertDialog(this, "The Folder is Empty");
       }
 	  }else{
 		  // Any entry that is not a folder is sent to the printer.
 		  print(position);
 	  }
   }
    
    
    public void vibrar(){
    }

    public void About(){}
    /**
     * At depth 0 Back closes the screen; otherwise it moves one level up with the same preference
     * updates as onKeyDown.
     */
    public void back(){
    	if(pos==0)
  		  finish();
  	else{
  		SharedPreferences.Editor editor= getSharedPreferences (persistencia,Context.MODE_PRIVATE).edit();
          File dir=new File(path);
          pos--;
          if(pos==0){
            editor.putString("path","/");
            editor.putInt("pos",0);
            editor.commit();
          }else{
            editor.putString("path","" +dir.getParent());
            editor.putInt("pos",pos);
            editor.commit();
              }
          listFiles();
  	 	}
    }

   
    /**
     * Runs listFiles_ off the UI thread and publishes true before and false after. Only the false
     * update does anything: it cancels the progress dialog on the UI thread.
     */
    private class tareaAsyncrona extends AsyncTask<Void,Boolean,Void>{

        @Override
        protected Void doInBackground(Void... params) {

            if(isCancelled()) return null;
            Boolean [] Publish ={Boolean.valueOf(true)};
            publishProgress(Publish);
            listFiles_();
            Publish[0]= Boolean.valueOf(false);
            publishProgress(Publish);
            return null;
        }

        @Override
        protected void onProgressUpdate(Boolean... values) {
            if(!values[0] && progressDialog!=null){
                progressDialog.cancel();
            }
            super.onProgressUpdate(values);
        }

    }
    

    /**
     * Thread that rebuilds the listing and then reports true to the given Sincronizador2.
     */
    public class proceso extends Thread{

         public Sincronizador2 sincronizador2;
         
         public proceso(Sincronizador2 _sincronizador2){
        	 sincronizador2=_sincronizador2;
         }

   	 public void run(){
   	    listFiles_();
        sincronizador2.RespSync2(true);
   	 }
       }
    
    @Override
    public void RespSync(boolean resp2,String cad,String error,int tipo) {
 	   Main.origen=null;
      Main.destino=null;
      Main.current=null;
   	 Main.itemPaste=null;
   	 
   	 runOnUiThread(new Runnable(){
   		public void run(){
   			if(tipo==1){
   			 if(progressDialog!=null){progressDialog.cancel();}
             if(resp2){
   	        Util.MostrarAlertDialog2(ListFilesActivity2.this,"File was Copied Correctly");
   	        listFiles();
          }else{
          Util.MostrarAlertDialog4(ListFilesActivity2.this,"Error: "+error);//copiar
          listFiles();
          }
   	 }else if(tipo==2){
   		if(progressDialog!=null){progressDialog.cancel();}
   		if(resp2){
      	 Util.MostrarAlertDialog2(ListFilesActivity2.this,"File was Delete Correctly");
      	 listFiles();
        }else{
        Util.MostrarAlertDialog4(ListFilesActivity2.this,"Error: "+error);//borrar
        listFiles();   
        }
   	 }else if(tipo==7){
   		 if(progressDialog!=null){progressDialog.cancel();}
         if(resp2){
   		 Util.MostrarAlertDialog2(ListFilesActivity2.this,"File was Copied Correctly");//pegar
   		 listFiles();
         }else{
       	 Util.MostrarAlertDialog4(ListFilesActivity2.this,"Error: "+error);//pegar
         listFiles();  
         }
       }
   		}});
         }

    /**
     * Time in ms of the last rename dialog actually opened.
     */
    long     tiempoClick1 = 0;
    Dialog   dialogRename;

    /**
     * Opens only when more than 4000 ms have passed since the last opening. The absolute
     * difference also covers a clock set backwards. Example: a first call against 0 opens; a
     * second one 3 s later is ignored. A new dialog is built on each opening.
     */
    public void mostrarDialogoRename(final Item item){
	   long  tiempoClick2 = new Date().getTime();
       long  tiempoTranscurrido=tiempoClick2-tiempoClick1;
       if(tiempoTranscurrido<0)
       tiempoTranscurrido*=(-1);
 	   if(tiempoTranscurrido>4000){
   	   tiempoClick1 = tiempoClick2;	
       dialogRename=new Dialog(this);
       dialogRename.requestWindowFeature(Window.FEATURE_LEFT_ICON);
       dialogRename.setContentView(R.layout.dialog_rename);
       dialogRename.setTitle("Rename File");
       Button btnAceptar=(Button)dialogRename.findViewById(R.id.btnAceptar);
       btnAceptar.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
          // Trailing whitespace is stripped, then both ends are trimmed. An empty result does
          // nothing and leaves the dialog open.
          String nuevoTitulo=((EditText)dialogRename.findViewById(R.id.txtPassWoord)).getText().toString();
          nuevoTitulo = nuevoTitulo.replaceAll("\\s+$", "");
          nuevoTitulo = nuevoTitulo.trim();
          if(nuevoTitulo.equals("")){
          }else{
             // Files keep the extension Util.getFileExt gives for the old name unless the typed
             // name already ends with it in lower or upper case. Example: "notes.txt" renamed to
             // "draft" becomes "draft.txt". The name is checked once the extension is on it.
             if(!item.isDirectory){
                String ext=Util.getFileExt(item.titulo);
                if(!nuevoTitulo.endsWith(ext.toLowerCase()) && !nuevoTitulo.endsWith(ext.toUpperCase())){
                    nuevoTitulo=nuevoTitulo+"."+ext;
                }
            }
           // The new name stays in the item's own folder. If that name exists nothing is renamed.
           // Every non-empty attempt ends by closing the dialog.
           File newFileName = new File(item.path+"/"+nuevoTitulo);
           if(newFileName.exists()){
              Util.MostrarAlertDialog4(ListFilesActivity2.this,"Error. This folder can not be renamed. Please try again");
            }else{
            File file = new File(item.path+"/"+item.titulo);
            boolean result=file.renameTo(newFileName);
            if(result){
             Util.MostrarAlertDialog2(ListFilesActivity2.this,"The File was Renamed Correctlyy");
             listFiles();
            }else{
             Util.MostrarAlertDialog4(ListFilesActivity2.this,"Error. This folder can not be renamed. Please try again");
            }
            }
           dialogRename.cancel();
          }
            }
      });
      
      Button btnCancelara=(Button)dialogRename.findViewById(R.id.btnCancelara);
      btnCancelara.setOnClickListener(new OnClickListener() {
           public void onClick(View arg0) {
            dialogRename.cancel();
        }
        });
        EditText txtPassWoord=((EditText)dialogRename.findViewById(R.id.txtPassWoord));
        
        // Prefills the text before the last dot, so "archive.tar.gz" shows "archive.tar"; the
        // extension step on accept puts an extension back for files.
        if(item.titulo.contains("."))
           txtPassWoord.setText(item.titulo.substring(0,item.titulo.lastIndexOf('.')));
        else
           txtPassWoord.setText(item.titulo);
           dialogRename.show();
           dialogRename.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
           R.drawable.rename_folder);
       }
    }
   

      /**
       * The boolean is not read; this only closes the progress dialog on the UI thread.
       */
      public void RespSync2(boolean resp) {
  	     runOnUiThread(new Runnable(){public void run(){
  	    	 if(progressDialog!=null){
  	    		 progressDialog.cancel();
  	    	 }
  	     }});
    }


    /**
     * Shares dialogEditar with mostrarDialogoDeEditar. Whichever runs first builds it and sets its
     * listeners, and the other reuses it as built, with or without a title. Only verVisible
     * changes what is shown.
     */
    public void mostrarDialogoDeEditar_(boolean verVisible,
       boolean showIconCopy,boolean showIconPaste,boolean showIconDelete,boolean showIconRenameFolder){

    if(dialogEditar==null){
     dialogEditar =  new Dialog(this);
     dialogEditar.requestWindowFeature(Window.FEATURE_NO_TITLE);
     dialogEditar.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
     dialogEditar.setContentView(R.layout.dialog_editar);
    

      RadioButton radio=(RadioButton)dialogEditar.findViewById(R.id.radioOpen);
      radio.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
    	 // Open goes through procesar for the long-pressed row, so a folder is entered and a file
    	 // is printed.
    	 procesar(positionPress);
    	 dialogEditar.cancel();
      }
     });

      RadioButton radio1=(RadioButton)dialogEditar.findViewById(R.id.radioClose);
       radio1.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
    	 dialogEditar.cancel();
      }
     });
    }

    
    
    // Open is offered only when verVisible is set. Close is pre-checked and focused, so opening
    // needs an explicit tap.
    RadioButton radio=(RadioButton)dialogEditar.findViewById(R.id.radioOpen);
 	if(verVisible){
	 radio.setVisibility(View.VISIBLE);
 	}else{
 	 radio.setVisibility(View.GONE);
 	}
     RadioButton radio1=(RadioButton)dialogEditar.findViewById(R.id.radioClose);
     radio1.requestFocus();
   	 radio1.setChecked(true);
     dialogEditar.show();
    }

    
    
    /**
     * visible is passed straight to setVisibility, so it must be View.VISIBLE, View.INVISIBLE or
     * View.GONE.
     */
    public void mostrarDialogoDeEditar(int visible,final int copy,final int paste
    		,final int delete,final int rename){
    	
	if(dialogEditar==null){
     dialogEditar =  new Dialog(this);
     dialogEditar.setContentView(R.layout.dialog_editar);
     dialogEditar.setTitle("File Options");

     RadioButton radio=(RadioButton)dialogEditar.findViewById(R.id.radioOpen);
      radio.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
		procesar(positionPress);
    	dialogEditar.cancel();
        }
      });

      RadioButton radio1=(RadioButton)dialogEditar.findViewById(R.id.radioClose);
            radio1.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
    	dialogEditar.cancel();
         }
      });
    }

 	    RadioButton radio=(RadioButton)dialogEditar.findViewById(R.id.radioOpen);

 	        radio.setVisibility(visible);
     
            RadioButton radio1=(RadioButton)dialogEditar.findViewById(R.id.radioClose);
     	    radio1.requestFocus();
       	    radio1.setChecked(true);
       	    dialogEditar.show();
  }



     /**
      * Used at depth 0, where there is no current folder. A spinner lists the titles of items2 in
      * order, so its position is also the index into items2. The folder is made under the chosen
      * entry's fileName. On failure this dialog stays open, and an unwritable location gets its
      * own message.
      */
     public void mostrarDialogoNewFolder2(){
     
     if(dialogoNewFolder2==null){
    	 dialogoNewFolder2=new Dialog(this); 
    	 dialogoNewFolder2.requestWindowFeature(Window.FEATURE_LEFT_ICON);
    	 dialogoNewFolder2.setContentView(R.layout.dialog_new_folder2);
    	 dialogoNewFolder2.setTitle("Create New Folder");
         }
    	 Button btnAceptar=(Button)dialogoNewFolder2.findViewById(R.id.btnAceptar);
    	 btnAceptar.setOnClickListener(new OnClickListener() {

          public void onClick(View arg0) {
            String nombre=((EditText)dialogoNewFolder2.findViewById(R.id.txtFolderName)).getText().toString();
    	    if(nombre.equals("")){
    	      Util.MostrarAlertDialog(ListFilesActivity2.this, "Please enter the Name of the New Folder");
            }else{
    	    Spinner s=(Spinner)dialogoNewFolder2.findViewById(R.id.spLocation);
    	    Item item=items2[s.getSelectedItemPosition()];
    	    File dir = new File(item.fileName+"/"+nombre);
    	    if(dir.exists()){
    	      Util.MostrarAlertDialog4(ListFilesActivity2.this,"There is a Folder with the Same Name");
            }else{
              if(dir.mkdir()){
    		   Util.MostrarAlertDialog2(ListFilesActivity2.this, "Folder Created Correctly in "+item.titulo);
    	       dialogoNewFolder2.cancel();
               listFiles();
            }else if(!new File(item.fileName).canWrite()){ 
      	    	Util.MostrarAlertDialog2(ListFilesActivity2.this, "Can not Create a Folder in this Location");
      	    }else{
           	Util.MostrarAlertDialog2(ListFilesActivity2.this, "Failure to Create the New Folder");
           	}
            }
           }
          }});
    	    Button btnCancelara=(Button)dialogoNewFolder2.findViewById(R.id.btnCancelara);
    	    btnCancelara.setOnClickListener(new OnClickListener() {
               public void onClick(View arg0) {
                dialogoNewFolder2.cancel();
            }
            });
            ((EditText)dialogoNewFolder2.findViewById(R.id.txtFolderName)).setText("");
        	dialogoNewFolder2.setCancelable(false);
        	dialogoNewFolder2.show();
        	dialogoNewFolder2.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
        	   R.drawable.new_folder);
            // The spinner choices are rebuilt from the current items2 on each call and reset to
            // the first entry.
            String [] nombres=new String[items2.length];
            for(int i=0;i<items2.length;i++)
               nombres[i]=items2[i].titulo;
        	 Spinner s=(Spinner)dialogoNewFolder2.findViewById(R.id.spLocation);
        	 ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item_text,nombres);
        	 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	 s.setAdapter(adapter);
        	 s.setSelection(0);
       }

    /** Replaces the watcher added before, so that one resume adds one. */
    public void listener(){
    	  txtSearch.removeTextChangedListener(watcher);
    	  watcher=new CustomTextWatcher(txtSearch);
    	  txtSearch.addTextChangedListener(watcher);
    }

    /**
     * Only the first suggestion is handled. The first items2 entry whose title matches its text,
     * ignoring case, gets a programmatic click, so it goes through procesar like a tap.
     */
    public void listener2(){   
   	 txtSearch.setOnItemClickListener(new OnItemClickListener() {
   	    @Override
   	    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
   	    	if(position==0){
   	    	 for(int i=0;i<items2.length;i++){ 
   	    	  String tituloItem2=((TextView)view).getText().toString().toUpperCase();
   	    	  String tituloItem3=items2[i].titulo.toUpperCase();
             if(tituloItem2.equals(tituloItem3)) {
	           ListView listviewFiles=(ListView)findViewById(R.id.listFiles);
	     	   long id2 = listviewFiles.getItemIdAtPosition(i);
	     	   listviewFiles.performItemClick(listviewFiles, i,id2);
	     	   return;
   	    	}
   	      }
   	    }
   	   }
   	 });
    }   

    /**
     * Every edit below the top level rebuilds the listing; at depth 0 edits are ignored.
     */
    private class CustomTextWatcher implements TextWatcher {
    private EditText mEditText;
    
    public CustomTextWatcher(EditText mEditText) {
        this.mEditText = mEditText;
    }
    
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    
    public void afterTextChanged(Editable s) {
      if(pos!=0){   	
      listFiles();
     }
    }
  }   

    /**
     * Works only below the top level and needs a source in Main.origen. The target is the folder
     * at itemPaste.fileName, which must be writable and must differ from the source by both path
     * and fileName. Sync2 runs the copy on its own thread with op 7, and RespSync shows tipo 7
     * results with the copy messages.
     */
    public void paste(){
      if(pos!=0){
      if(Main.origen!=null){
      File file=new File(itemPaste.fileName);
        if(file.canWrite()){ 
  	      if (Main.origen.path.equals(itemPaste.path) && Main.origen.fileName.equals(itemPaste.fileName))
  	      Util.MostrarAlertDialog4(ListFilesActivity2.this,"Please. Choose Another Folder Location to Copy");
          else{
        	 Main.itemPaste=itemPaste;
  	    progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Copying please wait a moment....");
        progressDialog.show();
        Sync2 sync = new Sync2(ListFilesActivity2.this);
     	sync.op=7;//copiar
     	sync.start();
        }
        }else
  	    Util.MostrarAlertDialog4(this, "Can not be copied to this directory");
  	}else{
  	Util.MostrarAlertDialog(ListFilesActivity2.this,"Please Select a File to Copy");
  	}
    }
    }

    
    /**
     * A long press records the row and its item and opens the options dialog with Open shown.
     * Returning true consumes the press, so the ordinary item click does not also fire.
     */
    public void SetListenerListView2(){
        ListView listviewFiles = (ListView)findViewById(R.id.listFiles);
        listviewFiles.setOnItemLongClickListener(new OnItemLongClickListener(){
           @Override
           public boolean onItemLongClick(AdapterView<?> parent,View yourView,final int position, long id) {
           positionPress=position;
           final Item item=items2[position];
           itemPaste=item;
           mostrarDialogoDeEditar_(true,item.showIconCopy,item.showIconPaste,item.showIconDelete,
        		item.showIconRenameFolder);
            return true;
  	     }
        });
  }


    /**
     * Preferences are read again first. Depth 0 opens the location picker; deeper, the current
     * folder must be writable before the plain new-folder dialog opens.
     */
    public void  newFolder(){
  	  SharedPreferences sharedPref = getSharedPreferences(persistencia, Context.MODE_PRIVATE);
  	   path= sharedPref.getString("path", "/");
  	   pos= sharedPref.getInt("pos", 0);
  	 if(pos==0){
           mostrarDialogoNewFolder2();
         }else{
           File file=new File(path);
           if(file.canWrite())  
              mostrarDialogoNewFolder();
           else
              Util.MostrarAlertDialog(ListFilesActivity2.this, "Can not Create a Folder in this Location");
         } 
  }

    /**
     * Same logic as newFolder, with the View parameter that a layout onClick attribute needs.
     */
    public void onClickNewFolder(View view){
  	  SharedPreferences sharedPref = getSharedPreferences(persistencia, Context.MODE_PRIVATE);
  	   path= sharedPref.getString("path", "/");
  	   pos= sharedPref.getInt("pos", 0);
  	 if(pos==0){
           mostrarDialogoNewFolder2();
         }else{
           File file=new File(path);
           if(file.canWrite())  
              mostrarDialogoNewFolder();
           else
              Util.MostrarAlertDialog(ListFilesActivity2.this, "Can not Create a Folder in this Location");
         } 
  }
  
    /**
     * Builds the entry's path as procesar does. Folders are refused with a centred toast, and a
     * file with no known MIME type gets a message that depends on whether it is row 0. Otherwise
     * an ACTION_SEND chooser is started with a file Uri; any exception there is shown as a
     * message.
     */
    public void shareFile(int position){
  	  FileObject fo = listFiles.elementAt(position);
  	     String path2 = "";
  	      if (path.endsWith(File.separator)) {
  	         path2 = path + fo.name;
  	      } else {
  	       path2 = path + File.separator + fo.name;
  	      }
  	  File file=new File(path2);
  	  if(file.isDirectory()){
  		Toast toast=Toast.makeText(this,"Please Select a Single File",Toast.LENGTH_LONG);
  		toast.setGravity(Gravity.CENTER|Gravity.CENTER_HORIZONTAL, 0,0);
          toast.show(); 
         }else{
      	  String mime = getMimeType(file.getAbsolutePath());
      	  if(mime==null){
      		if(position==0)
      		Util.MostrarAlertDialog(this,"Not Available");
      		else
      		Util.MostrarAlertDialog(this,"There is no Application to open the File");
      		}else{
      		 try{
      	     //Create new Intent	
      		 Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
             shareIntent.setType(mime);
             //Add file to the intent
             shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
             //Start Activity
             startActivity(Intent.createChooser(shareIntent,"Share")); 
      		 }catch(Exception e){
      			 Util.MostrarAlertDialog(this, "Can not Share this Type of File"); 
         } 
       }
   	  }
    }
    
    
  /**
   * Set by print on the UI thread and read by the printing worker thread.
   */
  FileObject fileObjectToPrint;
  /**
   * The printer address comes from the PRINTER preferences under "MAC". The dashed default is not
   * a valid Bluetooth address, so getRemoteDevice throws and the error dialog appears.
   */
  public void print(int position){
	fileObjectToPrint = listFiles.elementAt(position);
    progressDialog=new ProgressDialog(ListFilesActivity2.this,AlertDialog.THEME_HOLO_LIGHT);
    progressDialog.setMessage("connecting.....");
    progressDialog.show();
    SharedPreferences sharedPref = getSharedPreferences(CONFIG_IMPRESORA, Context.MODE_PRIVATE);
    String MAC   = sharedPref.getString(MAC_IMPRESORA, "----------");
    imprimirArchivo(MAC);    
  }
  
    
  public static final String CONFIG_IMPRESORA = "PRINTER";
  public static final String LABEL_IMPRESORA =  "LABEL";
  public static final String MAC_IMPRESORA= "MAC";
  public static final String TIPO_PAPEL= "PAPEL";

    /**
     * Reads a file from the app's private files folder and joins its lines with no separator, so
     * "a" and "b" become "ab". An IOException returns what was read so far.
     */
    public String readFileAsString(String fileName){
	    Context f = this.getApplicationContext();
	    StringBuilder returnString = new StringBuilder();
	    BufferedReader input = null;
	    try {
	        input = new BufferedReader
	                (new FileReader(new File(f.getFilesDir(),fileName)));
	        String line = null;
	        while ((line = input.readLine()) != null) {
	            returnString.append(line);
	        }
	        input.close();
	} catch (IOException e) {
	}
	    return returnString.toString();   
	}
  
  
  /**
   * Each line gets "\n", and the text is padded with three CRLF before and four after. Example: a
   * file holding "hi" gives three CRLF, "hi\n", then four CRLF. If the file cannot be read, only
   * the seven CRLF are returned.
   */
  private String readFromFile(String caminoD) {

    String ret = "";

    try {
      File f=new File(caminoD);
      FileInputStream inputStream = new FileInputStream(f);
      InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
      BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
      String receiveString = "";
      StringBuilder stringBuilder = new StringBuilder();
      
      while ( (receiveString = bufferedReader.readLine()) != null ) {
          stringBuilder.append(receiveString+"\n");
      }
      inputStream.close();
      bufferedReader.close();
      ret = stringBuilder.toString();
    }
    catch (Exception e) { }
   
    ret=enter()+enter()+enter()+ret+enter()+enter()+enter()+enter();
    return ret;

    }
  
		    	
     public static String enter(){
	    return "\r\n";
     }
     
     /**
      * A Handler made with no Looper argument binds to the creating thread, here the activity's
      * main thread. Messages from the print threads therefore run on the UI thread.
      */
     private Handler handlerFinish = new Handler() {
         @Override
         public void handleMessage(Message msg) {
             if(progressDialog!=null){
             progressDialog.cancel();
             }
         }
     };

     /**
      * Shows whatever mensaje holds when the message arrives, in a dialog with a single button,
      * and closes the progress dialog.
      */
     private Handler handlerError = new Handler() {
         @Override
         public void handleMessage(Message msg) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ListFilesActivity2.this);
                builder.setCancelable(false)
                       .setPositiveButton("Aceptar",new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog,int id){dialog.cancel();}
                                });
                AlertDialog alert = builder.create();
                alert.setMessage(mensaje);
            if(progressDialog!=null){
                progressDialog.cancel();
            }
                alert.show();
                
        }
     };
     
     protected int printDelay = 4000; // delay in ms before sending the text to the printer

       /**
        * Runs the whole connection on a new thread. It returns without a message if there is no
        * adapter, the adapter is off, or no device is returned.
        */
       private void imprimirArchivo(final String printer){
         Thread t = new Thread(new Runnable() {
         public void run() {
           BluetoothSocket socket = null;
           try {
             Looper.prepare();	
             BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
               if (defaultAdapter==null) {return;}
               if (!defaultAdapter.isEnabled())return;
               BluetoothDevice device = defaultAdapter.getRemoteDevice(printer);
               if(device==null){return;}
               // serial port profile
               socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
               if (socket!=null){
                   // connect blocks until the link is up or fails. The 1500 ms pause follows
                   // before the text is handed to Imprimiendo.
                   socket.connect();
                 	Thread.sleep(1500);
                	 // Only .txt and .csv files are sent. For any other extension the socket is
                	 // opened and then closed.
                	 if(fileObjectToPrint.ext.equals(".txt")){
                	    // The file path is rebuilt from the FileObject's own path and name.
                	    Imprimiendo(socket,readFromFile(fileObjectToPrint.path+"/"+fileObjectToPrint.name));
                     }
                	 else if(fileObjectToPrint.ext.equals(".csv")){
                     Imprimiendo(socket,readFromFile2(fileObjectToPrint.path+"/"+fileObjectToPrint.name));
                     }
                	 else socket.close();
               }else{
                 handlerError.sendEmptyMessage(0);	
               }
                   Thread.sleep(500);
                   // Fires about 500 ms after Imprimiendo starts, so the progress dialog closes
                   // while that thread is still in its printDelay wait, before anything has been
                   // written.
                   handlerFinish.sendEmptyMessage(0);
                   // Ends the looper prepared at the start of this thread.
                   Looper.myLooper().quit();
                   } catch (Exception e) {
                   // The error text is the fixed Spanish line plus the exception message when
                   // there is one, for example "No se pudo Imprimir." then a blank line and
                   // "Motivo: ...".
                   String txt= e.getMessage();
                   mensaje="No se pudo Imprimir.";
                   if(txt!=null)
                   mensaje+="\n\nMotivo: "+txt;
                   handlerError.sendEmptyMessage(0);
                   try{if(socket!=null)socket.close();}catch(IOException e2){}
              }
          }
           });
          t.start();
     }
     
     /**
      * Writes on a separate thread. The write sits in finally, so it also runs if the wait is
      * interrupted. On success the progress dialog is closed through handlerFinish.
      */
     public void Imprimiendo(final BluetoothSocket socket,final String textoImprimir){
         
         printThread = new Thread() {
             @Override
             public void run() {
                  try {
                  synchronized(this){
                  // Waits on this thread's own monitor, which nothing notifies, so this is a plain
                  // delay of printDelay ms.
                  wait(printDelay);
                  }
                 } catch(InterruptedException e) {
                 } finally {
                   try {
                      OutputStream outputStream =socket.getOutputStream();
                      // Uses the platform default charset. The socket is closed here, after the
                      // extra 1500 ms pause before flush; a failure in this block is reported and
                      // closes it too.
                      outputStream.write(textoImprimir.getBytes());
                      Thread.sleep(1500);
                      outputStream.flush();
                      outputStream.close();
                        if(socket!=null){socket.close();}
                        handlerFinish.sendEmptyMessage(0);
                        if(progressDialog!= null)
                        progressDialog.dismiss();
                   } catch (Exception e) {
                      mensaje="No se pudo Imprimir.";
                      if(e.getMessage()!=null)
                      mensaje+="\n\nMotivo: "+e.getMessage();
                      handlerError.sendEmptyMessage(0);
                      try{socket.close();}catch(IOException e2){}
                   } 
                 }
             }
          };
          printThread.start();
    }
     
  	/**
  	 * Lays out a CSV as text columns. All lines are read first so the separator can be chosen.
  	 * Each field is then centred in its column's widest width, followed by one space. Example:
  	 * "a,bb" and "ccc,d" count 4 comma fields and 2 semicolon fields, so "," is used with widths 3
  	 * and 2; the first row prints " a  bb ".
  	 */
  	private String readFromFile2(String path) {
    String story="";
    Vector<Vector<String>> rows=new Vector<Vector<String>>();
    Vector<String> lineas=new Vector<String>();
    
    try {
      File f=new File(path);
      FileInputStream inputStream = new FileInputStream(f);
      InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
      BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
      String receiveString = "";
      int contadorPuntoComa=0;
      int contadorComa=0;
      
      while ( (receiveString = bufferedReader.readLine()) != null ) {
          // split always returns at least one field, so a line with neither separator adds 1 to
          // both counts, and such a file ends with ";".
          contadorComa+=receiveString.split(",").length;
          contadorPuntoComa+=receiveString.split(";").length;
          lineas.add(receiveString);
      }
      inputStream.close();
      bufferedReader.close();
    
      // use whichever separator splits the lines into more fields
      String separador=",";
      if(contadorPuntoComa>=contadorComa)
    	 separador=";";
      
      // widest value of each column
      int len[]=new int[100];
      
      for(int i=0;i<lineas.size();i++){
      String linea=  lineas.elementAt(i);
      String registros[]= linea.split(separador);
      Vector<String> row=new Vector<String>();
 
      int j=0;
      for(String registro:registros){
        row.add(registro);
        // len grows for a line of more than 100 fields. String.split drops trailing
        // empty fields, so "a,b,," counts as two columns.
        if(j==len.length) len=Arrays.copyOf(len,j+1);
        if(registro.length()>len[j])	
         len[j]=registro.length();
         j++;
      }
      rows.add(row);
      }

      // Two CRLF open the table and each row ends with one. The outer padding at the end is added
      // even when reading fails, leaving just blank lines.
      story=enter()+enter();
          int x=0;
          int y=0;
          for(x=0;x<rows.size();x++){
        	  Vector<String> row=rows.elementAt(x);
        	  for(y=0;y<row.size();y++){
        	 // len has a slot for every column seen, so len[y] exists for every field of every
        	 // row.
        	 story+=CentrarLinea(row.elementAt(y),len[y])+" ";
        	  }
        	  story+=enter();
          }
    	 story+=enter()+enter();
    	 
    } catch (Exception e) { }
    story=enter()+enter()+story+enter()+enter()+enter();
    return story;
    }
  	
    /**
     * Truncates to the width. Half the length is rounded up to an even number, the left padding is
     * half the width minus that, and the right side is filled to the width. Example: "abc" at
     * width 7 gives 1, then 2, then one left space: " abc   ". A negative pad adds nothing on the
     * left.
     */
    public static String CentrarLinea(String TextoACentrar,int maximoCaracteres){
	   String textoRetorno = "";
	   if(TextoACentrar.length() > maximoCaracteres){ TextoACentrar = TextoACentrar.substring(0,maximoCaracteres);}
	   int cantidadLetras = TextoACentrar.length() / 2;
	   if((cantidadLetras%2) != 0){ cantidadLetras++; }
	   int espaciosEnBlanco = (maximoCaracteres / 2) - cantidadLetras ;
	   for(int i = 0;i<espaciosEnBlanco;i++){ textoRetorno=textoRetorno+ " "; }
	   textoRetorno = textoRetorno +TextoACentrar;
	   for(int i = textoRetorno.length();i<maximoCaracteres;i++){ textoRetorno=textoRetorno+ " "; }
	   return textoRetorno;
	 }

}
