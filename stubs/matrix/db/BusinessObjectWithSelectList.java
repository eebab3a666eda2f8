/* Stand-in for the PLM server's list of selected business object data. */
package matrix.db;

import java.util.ArrayList;
import java.util.List;

public class BusinessObjectWithSelectList
{
	private final List<BusinessObjectWithSelect> list = new ArrayList<BusinessObjectWithSelect>();

	void add(BusinessObjectWithSelect object)
	{
		list.add(object);
	}

	public int size()
	{
		return list.size();
	}

	public BusinessObjectWithSelect elementAt(int index)
	{
		return list.get(index);
	}
}
