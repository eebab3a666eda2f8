/* Stand-in for the PLM server's MQL command object: it asks the recorded host of the context. */
package matrix.db;

import matrix.util.MatrixException;

public class MQLCommand
{
	private String result = "";

	public boolean executeCommand(Context context, String command, String[] args) throws MatrixException
	{
		result = context.mql(command, args);
		return true;
	}

	public String getResult()
	{
		return result;
	}
}
