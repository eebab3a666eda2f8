/* Stand-in for the PLM server's session of a login context: only its locale is used. */
package matrix.db;

import java.util.Locale;

public class Session
{
	public Locale getLocale()
	{
		// Always English in this stub, while the server gives the locale of the login's session.
		return Locale.ENGLISH;
	}
}
