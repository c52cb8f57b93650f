/*
 * Pairs a row's title with its subtitle; the device list stores each device's name and address
 * here.
 */
package co.com.LordaVex;

public class ItemListView 
{
	String titulo;
	String subTitulo;
}
