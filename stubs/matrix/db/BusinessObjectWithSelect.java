/* Stand-in for the PLM server's selected data of one business object. */
package matrix.db;

import java.util.Map;

public class BusinessObjectWithSelect
{
	private final Map<String, String> data;

	BusinessObjectWithSelect(Map<String, String> data)
	{
		this.data = data;
	}

	public String getSelectData(String select)
	{
		return data.getOrDefault(select, "");
	}
}
