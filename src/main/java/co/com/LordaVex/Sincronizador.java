package co.com.LordaVex;

/**
 * Receives the result of a Sync2 operation; codeRequest is the operation's op.
 */
public interface Sincronizador 
{
	void RespSync(boolean ok, String canal, String mess, int codeRequest);
}
