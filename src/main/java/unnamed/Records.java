package unnamed;

import javax.microedition.rms.RecordStore;

/**
 * Keeps Game.highscores (8 name and score pairs) and Player.name in one record of a RecordStore.
 */
public final class Records
{
	private static final String STORE = "records";

	/**
	 * The row of the newest score in the table, or -1 when none was entered.
	 */
	public static int lastRank = -1;

	public static final void init()
	{
		lastRank = -1;
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// With no record yet, the table and Player.name keep what they already hold.
			if (store.getNumRecords() > 0)
			{
				byte[] data = store.getRecord(1);
				short offset = 0;
				for (int i = 0; i < 8; i++)
				{
					String name = ByteStrings.readString(data, offset);
					// Two length bytes, then one byte per char, as this step shows.
					offset += 2 + name.length();
					// Big-endian, the order save writes it in.
					int score = ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
							| ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
					offset += 4;
					Game.highscores.setElementAt(name, i * 2);
					Game.highscores.setElementAt(new Integer(score), i * 2 + 1);
				}
				Player.name = ByteStrings.readString(data, offset);
			}
			store.closeRecordStore();
		}
		catch (Exception e) { }
	}

	public static final void save()
	{
		// 48 + 2 + 256 + 32 = 338 bytes; only the first offset bytes are stored.
		byte[] data = new byte[8 * 6 + 2 + 2 * 8 * 16 + 2 * 16];
		short offset = 0;
		for (int i = 0; i < 8; i++)
		{
			offset = ByteStrings.writeString(data, offset, (String) Game.highscores.elementAt(i * 2));
			int score = ((Integer) Game.highscores.elementAt(i * 2 + 1)).intValue();
			for (int shift = 24; shift >= 0; shift -= 8)
				data[offset++] = (byte) (score >> shift);
		}
		offset = ByteStrings.writeString(data, offset, Player.name);
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE, true);
			// The one record is always id 1, because the first addRecord in a store gets id 1.
			if (store.getNumRecords() > 0)
				store.setRecord(1, data, 0, offset);
			else
				store.addRecord(data, 0, offset);
			store.closeRecordStore();
		}
		catch (Exception e) { }
	}

	/**
	 * Returns the row a score would take, or -1 when it doesn't enter the table.
	 */
	public static final int rankOf(int score)
	{
		for (int i = 0; i < 8; i++)
			if (score > ((Integer) Game.highscores.elementAt(i * 2 + 1)).intValue())
				return i;
		return -1;
	}

	/**
	 * Inserts the score in order, pushing the last row out, and saves the table.
	 */
	public static final void insert(String name, int score)
	{
		// rankOf needs a strictly higher score, so a tie ranks below the older entry.
		lastRank = rankOf(score);
		if (lastRank == -1)
			return;
		// Rows are name and Integer pairs. Index 14 holds row 7, so removing it twice drops that
		// row.
		Game.highscores.removeElementAt(14);
		Game.highscores.removeElementAt(14);
		Game.highscores.insertElementAt(new Integer(score), lastRank * 2);
		// Both go in at the same index, so the name ends up before its score.
		Game.highscores.insertElementAt(name, lastRank * 2);
		save();
	}
}
