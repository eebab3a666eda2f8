/* Stand-in for the PLM server's checked exception. */
package matrix.util;

public class MatrixException extends Exception
{
	public MatrixException(String message)
	{
		super(message);
	}
}
