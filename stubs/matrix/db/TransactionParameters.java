/* Stand-in for the PLM server's transaction parameters: values kept for the current transaction. */
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransactionParameters
{
	private final Map<String, String> data = new LinkedHashMap<String, String>();

	public Map<String, String> getData()
	{
		return data;
	}

	public void setData(Context context, String key, String value)
	{
		data.put(key, value);
	}
}
