package co.com.LordaVex;

/**
 * A row of the file list: a storage location, a folder or a file.
 */
public class Item 
{
	String titulo;
	String fileName;
	String path;
	boolean isDirectory;
	boolean esUnidad;
	boolean esImagen;
	boolean esVideo;
	int imagen;
	double space;
	
	boolean showIconCopy;
	boolean showIconPaste;
	boolean showIconDelete;
	boolean showIconRenameFolder;
}
