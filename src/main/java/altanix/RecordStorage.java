package altanix;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps values in the phone's record store: one store per key, holding one record.
 */
public final class RecordStorage {
    
    /**
     * Reads the value kept under the key, or returns the fallback when none has been saved.
     */
    public static String load(final String key, final String fallback) {
        try {
            final RecordStore store = RecordStore.openRecordStore(key, false);
            final String value = store.getNumRecords() == 0 ? fallback : new String(store.getRecord(1));
            store.closeRecordStore();
            return value;
        }
        catch (RecordStoreException ex) {
            return fallback;
        }
    }
    
    /**
     * Writes the value under the key, replacing an earlier value.
     */
    public static void save(final String key, final String value) {
        try {
            final RecordStore store = RecordStore.openRecordStore(key, true);
            final byte[] data = value.getBytes();
            // The first record of a store has ID 1, and the store only ever holds that record.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            }
            else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (RecordStoreException ex) {
            System.out.println(new StringBuffer().append("Exception saving ").append(key).append(" ").append(ex).toString());
        }
    }
}
