package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * One record store per category. Record 1 of each store is a directory
 * "key:recordId:key:recordId:..." that maps item keys to the ids of the data records after it.
 */
public final class RecordStoreManager {

	/** Stands for a ':' of an item key in the directory, where ':' separates the fields. */
	private static final char KEY_COLON = '\u0001';

	/**
	 * Only a store that exists and has more than 1024 bytes free, or a store that does not exist
	 * yet, counts as having room. Any other store error gives false.
	 */
	public final boolean isRoomForOneMore(String categoryId) {
		String storeName = toStoreName(categoryId);
		RecordStore rs = null;
		boolean isRoomForMore = false;
		int availableBytes = 0;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
			availableBytes = rs.getSizeAvailable();
			isRoomForMore = (availableBytes>1024);
			Log.log("MidpStore.isRoomForOneMore: "+storeName+" available bytes: "+availableBytes);
		} catch (RecordStoreNotFoundException e) {
			// a missing store is created when storing, so there is room
			isRoomForMore = true;
		} catch(RecordStoreException e) {
			e.printStackTrace();
		} finally {
			if(rs!=null) {
				try {
					rs.closeRecordStore();
				} catch(Exception e) {
					e.printStackTrace();					
				}
			}
		}
		return isRoomForMore;
	}

	/**
	 * Returns 0 when the store is missing or cannot be opened.
	 */
	public final int getSize(String categoryId) {
		String storeName = toStoreName(categoryId);
		RecordStore rs = null;
		int size = 0;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
			size = rs.getSize();
		} catch (RecordStoreNotFoundException e) {
			// ignore
		} catch(RecordStoreException e) {
			// ignore
		} finally {
			if(rs!=null) {
				try {
					rs.closeRecordStore();
				} catch(Exception e) {
					e.printStackTrace();					
				}
			}
		}
		return size;
	}

	/**
	 * Returns 0 when the store is missing or cannot be opened, so 0 does not mean the store is
	 * full.
	 */
	public final int getSizeAvailable(String categoryId) {
		String storeName = toStoreName(categoryId);
		RecordStore rs = null;
		int sizeAvailable = 0;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
			sizeAvailable = rs.getSizeAvailable();
		} catch (RecordStoreNotFoundException e) {
			// ignore
		} catch(RecordStoreException e) {
			// ignore
		} finally {
			if(rs!=null) {
				try {
					rs.closeRecordStore();
				} catch(Exception e) {
					e.printStackTrace();					
				}
			}
		}
		return sizeAvailable;
	}

	/**
	 * The subtitle picks the store and the title is the directory key. Saving an existing key
	 * overwrites its data record.
	 */
	public final void save(TextSource record) {
		String categoryId = record.getSubtitle();
		String storeName = toStoreName(categoryId);
		Log.log("MidpStore.save: "+storeName);
		String data = record.getDescription();
		// Encoded with the platform default charset, the same one load decodes with.
		byte[] recByteArray = data.getBytes();
		Log.log("Storing record of size(bytes): "+recByteArray.length);
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			Log.log("Store size(no of records): "+rs.getNumRecords());
			// try if there is a dictionary
			if(rs.getNumRecords()>0) {
				// Record 1 is always the directory, because the first record added to a store gets
				// id 1.
				byte[] recordDir = rs.getRecord(1);
				if(recordDir==null) {
					recordDir = new byte[0];
				}
				String dictionaryString = new String(recordDir);
				Hashtable dictionary = new Hashtable(); 
				StringTokenizer st = new StringTokenizer(dictionaryString, ':');
				String key = st.nextToken();
				String itemId = st.nextToken();
				// Keys and ids are read in pairs, and the loop stops once key comes back null.
				while(key!=null) {
					dictionary.put(key, itemId);
					key = st.nextToken();
					itemId = st.nextToken();
				}
				// check to see if key already exists
				String oldItemId = (String)dictionary.get(record.getTitle().replace(':', KEY_COLON));
				// A known key keeps its record id, so the directory is left unchanged.
				if(oldItemId!=null) {
					// ok, replace the old entry
					rs.setRecord(Integer.parseInt(oldItemId),recByteArray,0,recByteArray.length);
				} else {
					Log.log("3");
					// store data and create new entry in dictionary
					int id = rs.addRecord(recByteArray, 0, recByteArray.length);
					// The directory ends with ':', so appending keeps the format, e.g. "A:2:" plus
					// "B:5:" gives "A:2:B:5:".
					StringBuffer sb = new StringBuffer(dictionaryString);
					sb.append(record.getTitle().replace(':', KEY_COLON)).append(":").append(Integer.toString(id)).append(":");
					String newDir = new String(sb);
					byte[] recordDirData = newDir.getBytes();
					rs.setRecord(1, recordDirData, 0, recordDirData.length);
					
					Log.log("4");
				}
			} else {
				Log.log("MidpStore.save: There was no dictionary available, create one");
				// create a dictionary
				StringBuffer sb = new StringBuffer("");
				// In a new store the directory is added first and gets id 1, so the data record
				// added next gets id 2.
				sb.append(record.getTitle().replace(':', KEY_COLON)).append(":").append(Integer.toString(2)).append(":");
				String newDir = new String(sb);
				byte[] recordDirData = newDir.getBytes();
				rs.addRecord(recordDirData, 0, recordDirData.length);
				// store record
				rs.addRecord(recByteArray, 0, recByteArray.length);
			}
		} catch(RecordStoreException e) { 
			e.printStackTrace();
		} finally {
			if(rs!=null) {
				try {
					rs.closeRecordStore();
				} catch(Exception e) {
					e.printStackTrace();					
				}
			}
		}
	}

	private static String toStoreName(String categoryId) {
		// Keeps the dot, so "no.syneria.wegolf.common.Picture" gives ".Picture". An id with no dot
		// gives lastIndexOf -1, and substring then throws.
		return categoryId.substring(categoryId.lastIndexOf('.'));
	}

	/**
	 * A missing store or an unknown key leaves everything unchanged.
	 */
	public final void delete(String itemId, String categoryId) {
		String storeName = toStoreName(categoryId);
		Log.log("MidpStore.delete: "+storeName+" Key: "+itemId);
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
			Log.log("Store size(no of records): "+rs.getNumRecords());
			// try to read the dictionary
			if(rs.getNumRecords()>0) {
				byte[] recordDir = rs.getRecord(1);
				if(recordDir==null) {
					recordDir = new byte[0];
				}
				String dictionaryString = new String(recordDir);
				Log.log("MidpStore.delete: There was a dictionary available: "+dictionaryString);
				Hashtable dictionary = new Hashtable(); 
				StringTokenizer st = new StringTokenizer(dictionaryString, ':');
				String key = st.nextToken();
				String recordId = st.nextToken();
				while(key!=null) {
					dictionary.put(key, recordId);
					key = st.nextToken();
					recordId = st.nextToken();
				}
				// see if we have an entry for the key, as the directory holds it
				String dirKey = itemId.replace(':', KEY_COLON);
				String itemIdString = (String)dictionary.get(dirKey);
				if(itemIdString!=null) {
					// we have an entry, get id
					int itemIdInt = Integer.parseInt(itemIdString);
					// create a copy of the directory, but leave out the deleted
					StringBuffer sb = new StringBuffer();
					// The directory is tokenized again to rebuild it without the deleted key.
					st = new StringTokenizer(dictionaryString, ':');
					key = st.nextToken();
					recordId = st.nextToken();
					while(key!=null) {
						if(!key.equals(dirKey)) {
							sb.append(key).append(":").append(recordId).append(":");
						}
						key = st.nextToken();
						recordId = st.nextToken();
					}
					// The directory is rewritten before the data record is deleted, so a failed
					// deleteRecord leaves no entry pointing at a missing record.
					String newDir = new String(sb);
					byte[] recordDirData = newDir.getBytes();
					Log.log("MidpStore.delete: old directory: "+dictionaryString);
					Log.log("MidpStore.delete: new directory: "+newDir);
					// store new directory
					rs.setRecord(1, recordDirData, 0, recordDirData.length);
					// delete the entry from the record store
					rs.deleteRecord(itemIdInt);
				}
			}
		} catch(RecordStoreException e) { 
			e.printStackTrace();
		} finally {
			if(rs!=null) {
				try {
					rs.closeRecordStore();
				} catch(Exception e) {
					e.printStackTrace();					
				}
			}
		}		
	}

	/**
	 * Returns null when the store or the key is missing, or when the store name has no parser
	 * below.
	 */
	public final TextSource load(String itemId, String categoryId) {
		String storeName = toStoreName(categoryId);
		Log.log("MidpStore.load: "+storeName+" Key: "+itemId);
		RecordStore rs = null;
		TextSource source = null;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
			if(rs.getNumRecords()>0) {
				// get the directory
				byte[] recordDir = rs.getRecord(1);
				if(recordDir!=null) {
					// get the dictionary
					String dictionaryString = new String(recordDir);
					Hashtable dictionary = new Hashtable(); 
					StringTokenizer st = new StringTokenizer(dictionaryString, ':');
					String key = st.nextToken();
					String recordId = st.nextToken();
					while(key!=null) {
						dictionary.put(key, recordId);
						key = st.nextToken();
						recordId = st.nextToken();
					}
					String itemIdString = (String)dictionary.get(itemId.replace(':', KEY_COLON));
					if(itemIdString!=null) {
						int itemIdInt = Integer.parseInt(itemIdString);
						byte[] record = rs.getRecord(itemIdInt);
						String recordText = new String(record);
						// The parser is chosen by store name, which is the category suffix with
						// its leading dot.
						if(storeName.equals(".Course")) {
							Log.log("About to load Course");
							source = HoleLayout.parse(recordText);
						} 
						if(storeName.equals(".Player")) {
							source = PlayerRecord.parse(recordText);
						}
						if(storeName.equals(".Round")) {
							source = Round.parse(recordText);
						}
						if(storeName.equals(".Config")) {
							source = no.syneria.wegolf.client.Config.fromString(recordText);
						}
						if(storeName.equals(".Picture")) {
							Log.log("About to load Picture");
							source = Picture.deserialize(recordText);
						}
						if(storeName.equals(".Track")) {
							Log.log("About to load track");
							source = Track.parse(recordText);
						}
						if(storeName.equals(".I18NStrings")) {
							Log.log("About to load I18NStrings");
							source = I18nStrings.decodeFromString(recordText);
						}
					}
				}
			}
		} catch(RecordStoreException e) { 
			// nothing to load
		} finally {
			if(rs!=null) {
				try {
					rs.closeRecordStore();
				} catch(Exception e) {
					e.printStackTrace();					
				}
			}
		}
		return source;
	}

	/**
	 * Returns only keys, in directory order. A missing store or an empty directory gives null,
	 * never an empty array.
	 */
	public final String[] list(String categoryId) {
		Log.log("MidpStore.list");
		String storeName = toStoreName(categoryId);
		RecordStore rs = null;
		String[] ids = null;
		try {
			rs = RecordStore.openRecordStore(storeName, false);
			Log.log("MidpStore.list: returned from RecordStore.openRecordStore");
			if(rs==null) {
				return null;
			}
			// get the directory
			byte[] recordDir = rs.getRecord(1);
			Log.log("MidpStore.list: returned from RecordStore.getRecord");
			if(recordDir!=null) {
				// get the dictionary
				String dictionaryString = new String(recordDir);
				Hashtable dictionary = new Hashtable(); 
				StringTokenizer st = new StringTokenizer(dictionaryString, ':');
				String key = st.nextToken();
				// The record id is skipped because only keys are listed.
				st.nextToken();
				Vector dictionaryVector = new Vector();
				while(key!=null) {
					dictionaryVector.addElement(key.replace(KEY_COLON, ':'));
					key = st.nextToken();
					st.nextToken();
					Log.log("itemId: "+key);
				}
				ids = new String[dictionaryVector.size()];
				if(ids.length>0) {
					for(int i = 0; i < dictionaryVector.size(); ++i) {
						ids[i] = (String)dictionaryVector.elementAt(i);
					}
				} else {
					ids = null;
				}
			} else {
				// there is no dictionary in the store, and so we don't have any entries
				ids = null;
			}
		} catch(RecordStoreException e) {
		} finally {
			if(rs!=null) {
				try {
					rs.closeRecordStore();
				} catch(Exception e) {
					e.printStackTrace();					
				}
			}
		}
		return ids;
	}
}
