import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One record store of fixed ids: 1 settings, 2 high scores, 3 saved game. The store is opened for
 * each call and closed again.
 */
public class Record {
    private String name;

    public Record(String name) {
        this.name = name;
    }

    /**
     * An id that was never written reads null, as does one only made to reach a higher id.
     */
    public byte[] readRecord(int id) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            return store.getRecord(id);
        } catch (RecordStoreException e) {
            return null;
        } finally {
            close(store);
        }
    }

    /**
     * Ids are handed out in order from 1, so empty records are added until id exists: writing id
     * 3 before id 2 leaves 2 empty.
     */
    public void writeRecord(int id, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            while (store.getNextRecordID() <= id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            close(store);
        }
    }

    private void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }
}
