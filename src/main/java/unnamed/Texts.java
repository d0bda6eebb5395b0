/*
 * Loads key=value texts from a bundled UTF-8 resource into a hash table on the first lookup, and
 * answers every later lookup from that table.
 */
package unnamed;

import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The game's texts, read once from /texts.txt: UTF-8 lines of key=value, where \n in a value
 * stands for a line break.
 */
public final class Texts
{
	private static Hashtable table;

	public static final String get(String key)
	{
		// A failed load still leaves table non-null, so loading is never retried.
		if (table == null)
			load();
		return (String) table.get(key);
	}

	private static final void load()
	{
		table = new Hashtable();
		StringBuffer line = new StringBuffer();
		try
		{
			InputStreamReader in = new InputStreamReader(Texts.class.getResourceAsStream("/texts.txt"), "UTF-8");
			// The loop runs on after the end of the stream while the buffer holds text, so a last
			// line without a newline is still kept.
			for (int ch = in.read(); ch != -1 || line.length() > 0; ch = in.read())
			{
				if (ch != '\n' && ch != -1)
				{
					if (ch != '\r')
						line.append((char) ch);
					continue;
				}
				String s = line.toString();
				line.setLength(0);
				int eq = s.indexOf('=');
				// eq > 0 skips lines with no '=' and lines whose key would be empty.
				if (eq > 0)
					table.put(s.substring(0, eq), replace(s.substring(eq + 1), "\\n", "\n"));
				if (ch == -1)
					break;
			}
			in.close();
		}
		catch (Exception e) { }
	}

	private static final String replace(String s, String from, String to)
	{
		int i;
		while ((i = s.indexOf(from)) != -1)
			s = s.substring(0, i) + to + s.substring(i + from.length());
		return s;
	}
}
