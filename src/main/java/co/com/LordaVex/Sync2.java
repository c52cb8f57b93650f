package co.com.LordaVex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Runs a file operation off the UI thread and reports it through RespSync with op as its code:
 * op 1 copies Main.origen into the folder Main.destino, op 7 into Main.itemPaste, and op 2 deletes
 * Main.current. Folders are copied and deleted with their contents.
 */
public class Sync2 extends Thread 
{
	Sincronizador sincronizador;
	int op;
	
	Sync2(Sincronizador sincronizador)
	{
		this.sincronizador = sincronizador;
	}
	
	public void run()
	{
		try
		{
			if (op == 2)
			{
				borrar(new File(Main.current.fileName));
			}
			else
			{
				File origen = new File(Main.origen.fileName);
				File destino = new File((op == 1 ? Main.destino : Main.itemPaste).fileName, origen.getName());
				if (destino.exists())
				{
					throw new IOException("There is a File with the Same Name in " + destino.getParent());
				}
				if ((destino.getPath() + "/").startsWith(origen.getPath() + "/"))
				{
					throw new IOException("A Folder can not be Copied into itself");
				}
				copiar(origen, destino);
			}
			sincronizador.RespSync(true, "", "", op);
		}
		catch (Exception e)
		{
			sincronizador.RespSync(false, "", e.getMessage(), op);
		}
	}
	
	static void copiar(File origen, File destino) throws IOException
	{
		if (origen.isDirectory())
		{
			if (!destino.mkdir())
			{
				throw new IOException("Can not Create " + destino);
			}
			String[] hijos = origen.list();
			if (hijos == null)
			{
				throw new IOException("Can not Read " + origen);
			}
			for (String hijo : hijos)
			{
				copiar(new File(origen, hijo), new File(destino, hijo));
			}
			return;
		}
		
		Files.copy(origen.toPath(), destino.toPath());
	}
	
	static void borrar(File file) throws IOException
	{
		// A link is deleted, not what it points to.
		File[] hijos = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
		if (hijos != null)
		{
			for (File hijo : hijos)
			{
				borrar(hijo);
			}
		}
		if (!file.delete())
		{
			throw new IOException("Can not Delete " + file);
		}
	}
}
