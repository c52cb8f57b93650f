/*
 * Declares an interface with no methods, so it carries no behaviour of its own.
 */
package co.com.LordaVex;

public interface DeviceInterface 
{
}
