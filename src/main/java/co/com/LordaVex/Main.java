/*
 * Static fields shared across the app; origen, destino and current hold the pending copy, paste
 * and delete items.
 */
package co.com.LordaVex;

import android.content.Context;

public final class Main 
{
	static int finalWidth;
	static int finalHeight;
	
	static Context contexto;
	static DeviceInterface deviceInterface;
	static boolean primerVez=false;
	
	static Item current;
	static Item origen;
	static Item destino;
	static Item itemPaste;
	
	static String textoImprimir="";
}
