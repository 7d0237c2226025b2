/*
 * Holds a 32-byte and a 90-byte array; the constructor ignores its argument.
 */
package client;

final class CryptoKeys
{
	byte[] iv = new byte[32]; 
	byte[] key = new byte[10*9];

    CryptoKeys(final ChineseChessPanel game)
    {
    }
}
