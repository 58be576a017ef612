/*
 * Keeps one positive user id in the record store named "_somaUser". save writes the id as 8
 * big-endian bytes into the store's single record, creating the store if needed. load reads that
 * record back and raises SomaException when the store is missing, holds no record, or holds a
 * value of zero or less. Each call opens the store and closes it in its finally block, so no
 * handle stays open between calls.
 */
package unnamed;

import com.smaato.soma.SomaException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SomaUserId{
    // == class ============================================================
    
    private static final String RECORD_STORE_NAME = "_somaUser";
    
    
    // -- variables -------------------------------------------------------

    private final long userId;


    // -- constructors ----------------------------------------------------

    public SomaUserId(long userId){
        this.userId = userId;
    }


    // -- public methods --------------------------------------------------
    
    public static SomaUserId load() throws SomaException{
        RecordStore recordStore = null;
        try{
            // Passing false means a missing store is not created; openRecordStore then throws a
            // RecordStoreException, which the catch below wraps in a SomaException.
            recordStore =
                RecordStore.openRecordStore(RECORD_STORE_NAME, false);
                
            final RecordEnumeration enumeration = 
                recordStore.enumerateRecords(null, null, false);

            final long userId;
            if(enumeration.hasNextElement())
                userId = decodeLong(enumeration.nextRecord());
            else
                throw new SomaException();

            // A stored first byte of 0x80 or more decodes to a negative value, so it is rejected
            // here along with zero.
            if(userId <= 0)
                throw new SomaException();

            return new SomaUserId(userId);

        }catch(RecordStoreException e){
            throw new SomaException(e);
        }finally{
            // This runs on success and on every exception, including the SomaExceptions thrown
            // inside the try.
            close(recordStore);
        }
    }


    public final void save(){
        RecordStore recordStore = null;
        try{
            // Passing true creates the store on the first save, so save works before any load has
            // succeeded.
            recordStore =
                RecordStore.openRecordStore(RECORD_STORE_NAME, true);

            final byte[] buffer = encodeLong(this.userId);
            // one record: the id saved last replaces the one before
            if(recordStore.getNumRecords() > 0)
                recordStore.setRecord(recordStore.enumerateRecords(null, null, false).nextRecordId(),
                    buffer, 0, buffer.length);
            else
                recordStore.addRecord(buffer, 0, buffer.length);

        }catch(RecordStoreException e){
            throw new SomaException(e);
        }finally{
            close(recordStore);
        }
    }


    public final long getUserId(){
        return this.userId;
    }


    // -- private helpers -------------------------------------------------
    
    private static void close(final RecordStore recordStore){
        try{
            if(recordStore != null)
                recordStore.closeRecordStore();
        }catch(RecordStoreException e){
            // closing again would not help
        }
    }

    // reads 8 bytes as a big-endian long
    private static long decodeLong(final byte[] buffer){
        long value = 0;
        for(int i = 0; i < 8; i++)
            value = (value << 8) | ((long)(((int)buffer[i]) & 0xff));
        return value;
    }


    // writes a long as 8 big-endian bytes
    private static byte[] encodeLong(final long value){
        final byte[] buffer = new byte[8];
        for(int i = 0; i < 8; i++)
            buffer[7 - i] = (byte)(value >>> (i << 3));
        return buffer;
    }
}
