/*
 * Shows a list of ItemListView entries, putting each entry's titulo and subTitulo in two labels
 * and the same icon resource on every row. The layout is list_item unless the five-argument
 * constructor names another one, which must hold the lblTitulo, lblSubTitulo and iconListView
 * views that getView looks up.
 */
package co.com.LordaVex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListViewPrinterAdapter extends ArrayAdapter<ItemListView> 
{
	ArrayList<ItemListView> listItems;
	Activity context;
	/**
	 * Icon resource id drawn on every row, whatever the entry.
	 */
	int icono;
	int colorTitulo;
	int layout_list_item = R.layout.list_item;
	
	ListViewPrinterAdapter(Activity context, ArrayList<ItemListView> listItems, int icono, int colorTitulo)
	{
	    super(context, R.layout.list_item, listItems);
	    this.listItems = listItems;
	    this.context = context;
	    this.icono = icono;
	    this.colorTitulo = colorTitulo;
	}
	
	ListViewPrinterAdapter(Activity context, ArrayList<ItemListView> listItems, int icono, int colorTitulo, int layout)
	{
	    super(context, layout, listItems);
	    this.layout_list_item = layout; 
	    this.listItems = listItems;
	    this.context = context;
	    this.icono = icono;
	    this.colorTitulo = colorTitulo;
	}
	
	
	/**
	 * Inflates a fresh row on every call, without reusing convertView.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View item = context.getLayoutInflater().inflate(layout_list_item, null);	
				
		((TextView)item.findViewById(R.id.lblTitulo)).setText(listItems.get(position).titulo);			
		((TextView)item.findViewById(R.id.lblSubTitulo)).setText(listItems.get(position).subTitulo);
		
		ImageView imaImagen = ((ImageView)item.findViewById(R.id.iconListView));
		imaImagen.setImageResource(icono);
		
		return item;
	}
	
	/**
	 * Reads from the same list the adapter was built on.
	 */
	public ItemListView getItem(int position) 
	{
	    return listItems.get(position);
	}
	
}
