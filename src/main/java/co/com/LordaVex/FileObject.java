package co.com.LordaVex;

/**
 * A listed entry: name is relative to path, the folder holding it; ext keeps its dot, as ".csv".
 */
public class FileObject 
{
	String name;
	String ext;
	String path;
}
