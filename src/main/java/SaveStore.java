import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class SaveStore
{
	private String storeName;
	private RecordStore store;

	public SaveStore(String name)
	{
		storeName = name;
	}

	/**
	 * Creates the store if missing; false means the store reference was never set.
	 */
	public boolean open()
	{
		// Try to open a connection to record store
		try
		{
			store = RecordStore.openRecordStore(storeName, true);
		}
		catch (Exception e) {}

		// Check for errors
		if (store == null)
		{
			return false;
		}

		else
		{
			// Ok
			return true;
		}
	}

	public void close()
	{
		try
		{
			store.closeRecordStore();
		}
		catch (Exception e) {}
	}

	/**
	 * RMS record IDs start at 1. Any index above the count appends, taking the next ID rather than
	 * index, so index 5 on an empty store becomes record 1; save indices in order 1, 2, 3.
	 */
	public void saveRecord(int index, byte[] record)
	{
		int numRecords = 0;

		try
		{
			numRecords = store.getNumRecords();

			// Does the element exist?
			if (index > numRecords)
			{
				// No, so add a new entry
				store.addRecord(record, 0, record.length);
			}

			else
			{
				// Update record
				store.setRecord(index, record, 0, record.length);
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Each int takes four big-endian bytes, so three ints make a 12-byte record.
	 */
	public void saveInts(int index, int[] data)
	{
		byte[] saveData;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		int numItems = data.length;

		// Convert supplied data integers into byte array
		for (int i = 0; i < numItems; i++)
		{
			try
			{
				dataStream.writeInt(data[i]);
			}
			catch (Exception e) {}
		}

		// Get byte array representation
		saveData = byteStream.toByteArray();

		// Save to given array index
		saveRecord(index, saveData);
	}

	/**
	 * Each string is stored as a two-byte length followed by modified UTF-8.
	 */
	public void saveStrings(int index, String[] data)
	{
		byte[] saveData;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		int numItems = data.length;

		// Convert supplied data strings into byte array
		for (int i = 0; i < numItems; i++)
		{
			try
			{
				dataStream.writeUTF(data[i]);
			}
			catch (Exception e) {}
		}

		// Get byte array representation
		saveData = byteStream.toByteArray();

		// Save to given array index
		saveRecord(index, saveData);
	}

	/**
	 * Returns null if the record is missing or reading fails.
	 */
	public byte[] loadRecord(int index)
	{
		byte[] loadData = null;

		// Try load
		try
		{
			loadData = store.getRecord(index);
		}
		catch (Exception e) {}

		// Ok
		return loadData;
	}

	/**
	 * Fills data in order; if the record is shorter, failed reads leave the remaining entries
	 * unchanged.
	 */
	public void loadInts(int index, int[] data)
	{
		byte[] loadData = loadRecord(index);
		int numItems;

		// Do we have any data?
		if (loadData != null)
		{
			// Yes, we do
			ByteArrayInputStream byteStream = new ByteArrayInputStream(loadData);
			DataInputStream dataStream = new DataInputStream(byteStream);
			numItems = data.length;

			// Read integers from byte array into supplied data
			for (int i = 0; i < numItems; i++)
			{
				try
				{
					data[i] = dataStream.readInt();
				}
				catch (Exception e) {}
			}
		}
	}

	public void loadStrings(int index, String[] data)
	{
		byte[] loadData = loadRecord(index);
		int numItems;

		// Do we have any data?
		if (loadData != null)
		{
			// Yes, we do
			ByteArrayInputStream byteStream = new ByteArrayInputStream(loadData);
			DataInputStream dataStream = new DataInputStream(byteStream);
			numItems = data.length;

			// Read strings from byte array into supplied data
			for (int i = 0; i < numItems; i++)
			{
				try
				{
					data[i] = dataStream.readUTF();
				}
				catch (Exception e) {}
			}
		}
	}
}
