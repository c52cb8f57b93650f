/*
 * A callback that gets only a success flag, with no message or code.
 */
package co.com.LordaVex;

public interface Sincronizador2 
{
	void RespSync2(boolean ok);
}
