/* Stand-in for the PLM server's relationship (connection): reserving it asks the recorded host. */
package matrix.db;

import matrix.util.MatrixException;

public class Relationship
{
	private final String id;

	public Relationship(String id)
	{
		this.id = id;
	}

	public void open(Context context)
	{
	}

	public void reserve(Context context, String comment) throws MatrixException
	{
		context.mql("reserve connection $1", id);
	}

	/**
	 * Does nothing in this stub, while the server's update saves the connection's changes.
	 */
	public void update(Context context)
	{
	}

	public void close(Context context)
	{
	}
}
