/*
 * Adapts an array of Item entries into file-browser rows, each with a name, a size line, an icon
 * chosen from the item's flags or content, and a spinner of actions. Picking an action either
 * calls back into ListFilesActivity7 to open or share, opens a rename dialog, or shows a progress
 * dialog and starts a Sync2 job for paste (op 1) or delete (op 2). The pending copy source, paste
 * target and delete item travel through the static fields of Main. Sync2 is handed this adapter as
 * its Sincronizador, and RespSync takes codeRequest 1 or 2, clears those fields and, on the UI
 * thread, closes the progress dialog, reports and relists.
 */
package co.com.LordaVex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Date;
import java.util.Vector;

public class ListViewFiles2 extends ArrayAdapter<Item> implements Sincronizador 
{
	/**
	 * Backing array, also given to ArrayAdapter; getView and every spinner action index it by row
	 * position.
	 */
	Item[] listItems;
	ListFilesActivity7 context;
	/**
	 * Time in milliseconds when the rename dialog last opened; it starts at 0, so the first
	 * request passes the 4000 ms gap.
	 */
	long tiempoClick1=0;
	/**
	 * Scratch text for the size line; getView resets it to empty for each row before building it.
	 */
	String txtSpaceFile = "";
	/**
	 * Held as a field so the dialog's own button listeners can read its text box and close it.
	 */
	Dialog dialogRename;
	/**
	 * Fades a view from full to 80% opacity when onClick plays it.
	 */
	private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
	/**
	 * Kept on the adapter so RespSync can close the dialog that the paste or delete branch opened.
	 */
	ProgressDialog progressDialog;
	
	ListViewFiles2(ListFilesActivity7 context, Item[] listItems)
	{
		super(context, R.layout.list_item_file2, listItems);
	    this.listItems = listItems;
	    this.context = context;
	}
	
	ListViewFiles2(ListFilesActivity7 context, Item[] listItems, int id)
	{
		super(context, R.layout.list_item_file2,listItems);
	    this.listItems = listItems;
	    this.context = context;
	    
	}
	
	/**
	 * Builds a new row on every call without reusing convertView, so each row gets its own spinner
	 * adapter and listener bound to this position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View item = context.getLayoutInflater().inflate(R.layout.list_item_file2, null);	
		
		((TextView)item.findViewById(R.id.lblFilename)).setText(listItems[position].titulo+"");
		txtSpaceFile = "";
		
		// Files get a size line in the largest unit their byte count exceeds. Example: space 1536
		// is not above 1048576 but is above 1024, so 1536/1024 = 1.5 goes through
		// Util.RedondearFit with "KBytes". A count of exactly 1024 is not above 1024 and stays in
		// Bytes.
		if (!listItems[position].isDirectory)
		{
			if (listItems[position].space > 1073741824)
			{
				txtSpaceFile = txtSpaceFile+"Size: "+Util.RedondearFit(String.valueOf((listItems[position].space/1073741824)),2)+" GBytes";
			} 
			else 
			{
				if (listItems[position].space > 1048576)
				{
					txtSpaceFile = txtSpaceFile+"Size: "+Util.RedondearFit(String.valueOf((listItems[position].space/1048576)),2)+" MBytes";
				}
				else
				{
					if (listItems[position].space > 1024)
					{
						txtSpaceFile = txtSpaceFile+"Size: "+Util.RedondearFit(String.valueOf((listItems[position].space/1024)),2)+" KBytes";
					}
					else
					{
						txtSpaceFile = txtSpaceFile+"Size: "+Util.RedondearFit(String.valueOf(listItems[position].space),2)+" Bytes";
					}
				}
			}
		}
		else
		{
			// Storage units are directories flagged esUnidad; their size line is built in GBytes,
			// but the label is hidden below.
			if (listItems[position].esUnidad)
			{
				// space is a double, so the division keeps its fraction.
				txtSpaceFile = "Usable Size: "+Util.RedondearFit(String.valueOf(listItems[position].space/1073741824),2)+" GByte";
			}	
		}
		
		// Only file rows show the size label; every directory row, unit or not, hides it.
		if (!listItems[position].isDirectory)
		{
			((TextView)item.findViewById(R.id.lblFileSpace)).setText(txtSpaceFile);			
		}
		else
		{
			if (listItems[position].esUnidad)
			{
				((TextView)item.findViewById(R.id.lblFileSpace)).setVisibility(View.GONE);				
			}
			else
			{
				((TextView)item.findViewById(R.id.lblFileSpace)).setVisibility(View.GONE);
			}
		}
		
		ImageView imageFile = (ImageView)item.findViewById(R.id.imgFile);
		final Spinner spinner = ((Spinner)item.findViewById(R.id.spOptions));
		
		// The icon is chosen by testing the item in a fixed order, and the first match wins:
		// storage and special folder ids, apk, music, images, html, txt, database, then any
		// folder, video, and finally the generic file icon.
		if (listItems[position].imagen == R.drawable.usb)
		{
			imageFile.setImageResource(R.drawable.usb);
		}
		else
		{
			if (listItems[position].imagen == R.drawable.sdcard)
			{
				imageFile.setImageResource(R.drawable.sdcard);
			}
			else
			{
				if (listItems[position].imagen == R.drawable.internalmemory)
				{
					imageFile.setImageResource(R.drawable.internalmemory);
				}
				else
				{
					if (listItems[position].imagen == R.drawable.folderimagenes)
					{
						imageFile.setImageResource(R.drawable.folderimagenes);
					}
					else
					{
						if (listItems[position].imagen == R.drawable.folderbluettoth)
						{
							imageFile.setImageResource(R.drawable.folderbluettoth);
						}
						else
						{
							if (listItems[position].imagen == R.drawable.foldermusic)
							{
								imageFile.setImageResource(R.drawable.foldermusic);
							}
							else
							{
								if (listItems[position].imagen == R.drawable.apk)
								{
									// The row's fileName serves as the archive path for
									// PackageManager.
									String apkfile = listItems[position].fileName;
									PackageManager pm = context.getPackageManager();
									PackageInfo info = pm.getPackageArchiveInfo(apkfile, 0);
									
									// An archive that can't be read gives no info; the row then shows
									// the apk icon.
									if (info == null)
									{
										imageFile.setImageResource(R.drawable.apk);
									}
									else
									{
										// Both source paths are set to the archive so that
										// loadIcon reads the icon from this file.
										info.applicationInfo.sourceDir = apkfile;
										info.applicationInfo.publicSourceDir = apkfile;
										
										Drawable icon = info.applicationInfo.loadIcon(pm);
										imageFile.setImageDrawable(icon);
									}
								}
								else
								{
									// The music icon is used only when the item is not flagged as
									// video; a video carrying the music id falls through to the
									// thumbnail branch below.
									if (listItems[position].imagen == R.drawable.music && !listItems[position].esVideo)
									{
										imageFile.setImageResource(R.drawable.music);
									}
									else
									{
										if (listItems[position].esImagen)
										{
											try
											{
												// The whole image is decoded, then cut to a 64 by 64
												// thumbnail. If decoding returns null, the view
												// keeps the layout's image, and only a thrown
												// exception switches to the file icon.
												Bitmap imgImagen = BitmapFactory.decodeFile(listItems[position].fileName);	
						    		    		
												if (imgImagen != null)
												{
													imageFile.setImageBitmap(ThumbnailUtils.extractThumbnail(imgImagen,64,64));
												}
											}
											catch (Exception sd)
											{
												imageFile.setImageResource(R.drawable.file);
											}
						    		    	
										}	
										else
										{
											if (listItems[position].imagen == R.drawable.html)
											{
												imageFile.setImageResource(R.drawable.html);
											}
											else
											{
												if (listItems[position].imagen == R.drawable.txt)
												{
													imageFile.setImageResource(R.drawable.txt);
												}
												else
												{
													if (listItems[position].imagen == R.drawable.database_file)
													{
														imageFile.setImageResource(R.drawable.database_file);
													}
													else
													{
														if (listItems[position].isDirectory)
														{
															imageFile.setImageResource(R.drawable.folder);		
														}
														else
														{
															if (listItems[position].esVideo)
												    		{
																try
																{
																	// A null thumbnail leaves the layout's default
																	// image; only an exception falls back to the file
																	// icon.
																	Bitmap thumb = Util.getVideoThumbnail(listItems[position].fileName);
													    			if (thumb != null)
													    			{
													    				imageFile.setImageBitmap(thumb);
													    			}
																}
																catch (Exception eww)
																{
																	imageFile.setImageResource(R.drawable.file);
																}
												    		}
															else
															{
																imageFile.setImageResource(R.drawable.file);
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}	
		}
		
		
		
		Vector<String> valuesSpiner = new Vector <String>();
		// The empty first entry is the resting state. After "Open" come the actions the row's flags
		// allow, and "Share" on every row.
		valuesSpiner.add("");
		valuesSpiner.add("Open");
		if (listItems[position].showIconCopy) valuesSpiner.add("Copy");
		if (listItems[position].showIconPaste) valuesSpiner.add("Paste");
		if (listItems[position].showIconDelete) valuesSpiner.add("Delete");
		if (listItems[position].showIconRenameFolder) valuesSpiner.add("Rename");
		valuesSpiner.add("Share");
		
		String[] spinnerItems = new String[valuesSpiner.size()]; 
		valuesSpiner.copyInto(spinnerItems);
		
		// spinerAdapter draws the items with spinner_item_text, and the drop-down uses the
		// platform's plain item layout.
		ArrayAdapter<String> spinnerArrayAdapter = new spinerAdapter(context, R.layout.spinner_item_text, spinnerItems);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        
        // Selecting the blank entry before the listener is attached keeps the row at rest; a
        // selection event for this entry matches none of the action names, so it does nothing.
        spinner.setSelection(0);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view, final int posicion, long id) 
			{
            	// Actions are matched by their text, not their index, because the list's length
            	// changes with each item's flags. Example: with copy and delete allowed, the list
            	// is "", Open, Copy, Delete, Share, so Share sits at index 4.
            	if (spinner.getSelectedItem().toString().equals("Open"))
				{
					context.procesar(position);
				}
				else
				{
					if (spinner.getSelectedItem().toString().equals("Copy"))
					{
						// Copy only records the source in Main.origen and clears any earlier
						// target; nothing is copied until Paste is chosen on another row.
						if (new File(listItems[position].fileName).canRead())
						{
							Main.origen = listItems[position];	
							Main.destino = null;
							if (listItems[position].isDirectory)
							{
								Util.MostrarAlertDialog2(context, "Directory ("+listItems[position].titulo + ")  was copied. Please select destination to Paste.");
								
							}
							else
							{
								Util.MostrarAlertDialog2(context, "File ("+listItems[position].titulo + ")  was copied. Please select destination to Paste.");	
							}	
						}
						else
						{
							Util.MostrarAlertDialog4(context,"This file can not be copied");
						}
					}
					else
					{
						if (spinner.getSelectedItem().toString().equals("Paste"))
						{
							// Paste needs a source from an earlier Copy and a writable row that is
							// not the source itself, with path and fileName compared together.
							if (Main.origen != null)
							{
								if (new File(listItems[position].fileName).canWrite())
								{
									if (Main.origen.path.equals(listItems[position].path) && Main.origen.fileName.equals(listItems[position].fileName))
									{
										Util.MostrarAlertDialog4(context,"Please. Choose Another Folder Location to Copy");
									}
									else
									{
										// The row becomes the paste target, and the job runs as op
										// 1, which RespSync handles as codeRequest 1.
										Main.destino = listItems[position];
										
										progressDialog = new ProgressDialog(context);	
										progressDialog.setMessage("Copying please wait a moment....");
									    progressDialog.show();
										
									   	Sync2 sync = new Sync2(ListViewFiles2.this);
									   	sync.op = 1;
									   	sync.start();	  					   	
									}
								}
								else
								{
									Util.MostrarAlertDialog4(context,"Can not be copied to this directory");
								}
							}
							else
							{
								Util.MostrarAlertDialog(context, "Please Select a File to Copy");
							}
						}
						else
						{
							if (spinner.getSelectedItem().toString().equals("Delete"))
							{
								// Deletion first asks for confirmation in a dialog that can't be
								// cancelled, so the user must press Yes or No.
								if (new File(listItems[position].fileName).canWrite())
								{
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									builder.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() 
								    {
										public void onClick(DialogInterface dialog, int which) 
										{
											dialog.cancel();
											// Main.current names the item for the delete job, and
											// any pending copy source and target are dropped.
											Main.current = listItems[position];
											Main.origen = null;
	    			    					Main.destino = null;
	    			    					
	    			    					progressDialog = new ProgressDialog(context);		    			    	
		    			    				progressDialog.setMessage("Delete please wait a moment......");
		    			    			    progressDialog.show();
	    			    					
	    			    					Sync2 sync = new Sync2(ListViewFiles2.this);
	    			    				   	sync.op = 2; 
	    			    				   	sync.start();
	    			    					   						
										}			  					
								    }).setNegativeButton("No", new DialogInterface.OnClickListener() 
								    {	
			    						public void onClick(DialogInterface dialog, int which) 
			    						{
			    							dialog.cancel();	
			    						}
			    					}); 	
						  			AlertDialog alert = builder.create();
						  			alert.setMessage("Delete this file?\n("+listItems[position].fileName+")");
									alert.setIcon(R.drawable.alert);
									// The left-icon feature is requested before the dialog is
									// shown, and the alert icon is set for it alongside setIcon.
									alert.requestWindowFeature(Window.FEATURE_LEFT_ICON);
									alert.setTitle("Message");
									alert.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.alert); 
									alert.show();               
								}
								else
								{
									Util.MostrarAlertDialog4(context,"This File is not Writable");
								}
							}
							else
							{
								if (spinner.getSelectedItem().toString().equals("Rename"))
								{
									// Rename needs a writable item; even then, the dialog won't
									// open if one opened less than 4000 ms ago.
									if (new File(listItems[position].fileName).canWrite())
									{
										mostrarDialogoRename(listItems[position]);
									}
									else
									{
										Util.MostrarAlertDialog4(context,"This Folder can not be Renamed");
									}  									
								}
								else
								{
									if (spinner.getSelectedItem().toString().equals("Share"))
									{
										// Sharing is left to the activity, keyed by row position.
										context.shareFile(position);
									}
								}
							}
						}
					}
				}	
            
            	// Going back to the blank entry lets the same action be picked again, since
            	// choosing the entry that is already selected raises no new event.
            	spinner.setSelection(0);
			}

			public void onNothingSelected(AdapterView<?> parent) 
        	{
					
			}
		});
		
		
		
		return item;
	}
	
	/**
	 * Returns the array entry itself, the same object the row's actions use.
	 */
	public Item getItem(int position) 
	{
	    return listItems[position];
	}
	
	/**
	 * Tints the view's background while it is pressed and clears the tint on release; returning
	 * false leaves the event to the view's own click handling.
	 */
	public void buttonEffect(View button)
	{
		button.setOnTouchListener(new View.OnTouchListener() 
		{
      		   @SuppressWarnings("deprecation")
		public boolean onTouch(View v, MotionEvent event) 
      		   {
      			   switch (event.getAction())
      		   	   {
	      			   case MotionEvent.ACTION_DOWN: 
	      			   {
	      				   v.getBackground().setColorFilter(0x55883322,PorterDuff.Mode.SRC_ATOP);
	    	               v.invalidate();
	    	               break;
	      			   }
		      		   case MotionEvent.ACTION_UP: 
		      		   {
		    	           v.getBackground().clearColorFilter(); 
		    	           v.invalidate();
		    	           break;
		      		   }
      		   	   }
			   
      		   	   return false;
      		   }
		});
	}
	
	
	/**
	 * Plays the fade animation on the tapped view and performs no action of its own.
	 */
	public void onClick(View v) 
	{
	    v.startAnimation(buttonClick);
	}

	/**
	 * Handles the end of a Sync2 job. The shared Main selections are cleared first, whatever the
	 * outcome, so after a paste or delete a new Paste needs a fresh Copy.
	 */
	public void RespSync(final boolean ok,String canal,final String mess,final int codeRequest) 
	{	
		Main.origen = null;
		Main.destino = null;
		Main.current = null;
		
		// Dialogs and the relist touch views, so they are posted to the activity's UI thread; any
		// code other than 1 or 2 only clears the Main fields.
		context.runOnUiThread(new Runnable()
		{
			public void run()
			{	
				if (codeRequest == 1)
				{
					if (progressDialog != null)
					{
			    	  	progressDialog.cancel();
			       	}
					
					// Both outcomes relist the folder, so the rows show whatever the job managed
					// to change.
					if (ok)
                	{
						Util.MostrarAlertDialog2(context, "File was Copied Correctly");	
						context.listFiles();
                	}
					else
					{
	                   	Util.MostrarAlertDialog4(context, "Error: "+mess);	
	                   	context.listFiles();
					}
                }
				else
				{
					if (codeRequest == 2)
					{
						if (progressDialog != null)
						{
				    	  	progressDialog.cancel();
				       	}
						
						// As with copy, success and failure both relist the folder.
						if (ok)
	                	{
	                    	Util.MostrarAlertDialog2(context, "File was Delete Correctly");
	                    	context.listFiles();
	                	}
	                    else
	                    {
	                    	Util.MostrarAlertDialog4(context, "Error: "+mess);	
	                    	context.listFiles();
	                    }
					}
				}
			}
		});
	}
	
	public void mostrarDialogoRename(final Item item)
	{
		// The dialog opens only if more than 4000 ms have passed since it last opened. Example:
		// requests at 10000 and 12500 ms give a gap of 2500, so the second is ignored, while one
		// at 15000 gives 5000 and opens. The gap is taken as an absolute value, so a clock set
		// backwards still counts as elapsed time.
		long tiempoClick2 = new Date().getTime();
		long tiempoTranscurrido = tiempoClick2-tiempoClick1;
		if (tiempoTranscurrido < 0)
		{
			tiempoTranscurrido = tiempoTranscurrido*-1;
		}
		
		if (tiempoTranscurrido > 4000)
		{
			tiempoClick1 = tiempoClick2;
			
			dialogRename = new Dialog(context);	
			// requestWindowFeature has to come before setContentView, or the platform rejects it.
			dialogRename.requestWindowFeature(Window.FEATURE_LEFT_ICON);
			dialogRename.setContentView(R.layout.dialog_rename);
			dialogRename.setTitle("Rename File");
			
			((Button)dialogRename.findViewById(R.id.btnAceptar)).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{			
					// Trailing whitespace is stripped and trim clears both ends; an empty name
					// does nothing and leaves the dialog open.
					String nuevoTitulo = ((EditText)dialogRename.findViewById(R.id.txtPassWoord)).getText().toString().replaceAll("\\s+$", "").trim();
					
					if (!nuevoTitulo.equals(""))
	   		        {
	   		        	if (!item.isDirectory)
	   		        	{
	   		        		String ext = Util.getFileExt(item.titulo);
	   		        		// Example with an extension of "txt": "notes" becomes
	   		        		// "notes.txt". "notes.TXT" is kept as is. "notes.Txt" matches
	   		        		// neither case and becomes "notes.Txt.txt". The name is checked
	   		        		// once the extension is on it.
	   		        		if (!(nuevoTitulo.endsWith(ext.toLowerCase()) || nuevoTitulo.endsWith(ext.toUpperCase())))
	   		        		{
	   		        			nuevoTitulo = nuevoTitulo+"."+ext;
	   		        		}
	   		        	}
	   		        	
	   		        	// The new name goes in the item's path folder, and the rename is refused
	   		        	// if a file of that name already exists there.
	   		        	File newFileName = new File(item.path+"/"+nuevoTitulo);	
	   		        	if (!newFileName.exists())
	   		        	{
	   		        		// The old file is rebuilt from path and titulo, not taken from
	   		        		// fileName.
	   		        		File file = new File(item.path+"/"+item.titulo);
	   		        		boolean rename = file.renameTo(newFileName);
	    					// Either way the dialog closes.
	    					if (rename) 
	    					{
	    						Util.MostrarAlertDialog2(context, "The File was Renamed Correctlyy");
	    						context.listFiles();
	    					}
	    					else
	    					{
	    						Util.MostrarAlertDialog4(context, "Error. This folder can not be renamed. Please try again");
	    					}
	   		        	}
	   		        	else
	   		        	{	   		        		
	   		        		Util.MostrarAlertDialog4(context, "Error. This folder can not be renamed. Please try again");	   		        		
	   		        	}	
						dialogRename.cancel();	
					}	
				}
			 });
			 
			 ((Button)dialogRename.findViewById(R.id.btnCancelara)).setOnClickListener(new View.OnClickListener()
			 {
				 public void onClick(View v)
				 {					
					 dialogRename.cancel();		
				 }
			 });
			 
			((EditText)dialogRename.findViewById(R.id.txtPassWoord)).setText(item.titulo);
			dialogRename.show(); 
			dialogRename.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.rename_folder); 
		}	
	}
	
}
