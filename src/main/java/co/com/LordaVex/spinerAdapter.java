package co.com.LordaVex;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The options of a row's spinner.
 */
public class spinerAdapter extends ArrayAdapter<String> 
{
	spinerAdapter(Context context, int layout, String[] values)
	{
		super(context, layout, values);
	}
}
