/* Stand-in for the PLM server's business object: reserving it and reading selects ask the recorded host. */
package matrix.db;

import java.util.HashMap;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * In this stub, open, update and close do nothing and reserve ignores its comment, unlike the
 * server's class, where these act on the stored object; reserving and reading selects only send
 * MQL to the recorded host.
 */
public class BusinessObject
{
	// the id, or the type, name, revision and vault
	private final String[] identity;

	public BusinessObject(String id)
	{
		identity = new String[] { id };
	}

	public BusinessObject(String type, String name, String revision, String vault)
	{
		identity = new String[] { type, name, revision, vault };
	}

	public void open(Context context)
	{
	}

	public void reserve(Context context, String comment) throws MatrixException
	{
		context.mql("reserve bus" + parameters(1, identity.length), identity);
	}

	public void update(Context context)
	{
	}

	public void close(Context context)
	{
	}

	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids, StringList selects)
			throws MatrixException
	{
		BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
		String command = "print bus $1 select" + parameters(2, selects.size()) + " dump $" + (selects.size() + 2);
		for (String id : ids) {
			String[] args = new String[selects.size() + 2];
			args[0] = id;
			for (int i = 0; i < selects.size(); i++) {
				args[i + 1] = selects.get(i);
			}
			args[args.length - 1] = "|";
			String[] values = context.mql(command, args).split("\\|", -1);
			Map<String, String> data = new HashMap<String, String>();
			for (int i = 0; i < selects.size() && i < values.length; i++) {
				data.put(selects.get(i), values[i].trim());
			}
			list.add(new BusinessObjectWithSelect(data));
		}
		return list;
	}

	// " $first $first+1 ..." for count parameters
	static String parameters(int first, int count)
	{
		StringBuilder text = new StringBuilder();
		for (int i = first; i < first + count; i++) {
			text.append(" $").append(i);
		}
		return text.toString();
	}
}
