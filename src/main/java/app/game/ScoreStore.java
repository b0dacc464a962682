/*
 * Saves the current level and a score for each level in the RMS store wfbScores. Two record kinds
 * share the store and are told apart by length and first byte: a 5-byte level record with tag 1
 * and the level, and a 13-byte score record with tag 2, the level, a score and an extra value,
 * each int stored big-endian. openStore must run first; saveLevel then writes the level record and
 * loads the matching score record into scoreBuffer, which saveScore overwrites and readScore
 * reads.
 */
package app.game;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

final class ScoreStore {
    private RecordStore store;

    /**
     * RMS record ids start at 1, so 0 marks that no level record exists yet and the next save must
     * add one.
     */
    private int levelRecordId = 0;
    private byte[] levelBuffer = new byte[5];

    private int scoreRecordId;
    private byte[] scoreBuffer;

    public ScoreStore() {
        // Both buffers start with their tag byte and level 0, so a score saved before any
        // saveLevel is stored under level 0.
        levelBuffer[0] = 1;
        writeInt(levelBuffer, 1, 0);
        scoreRecordId = 0;
        scoreBuffer = new byte[13];
        scoreBuffer[0] = 2;
        writeInt(scoreBuffer, 1, 0);
    }

    final int getRecordCount() {
        // -1 separates a missing or closed store from an empty one, which gives 0.
        if (store == null) {
            return -1;
        }

        try {
            return store.getNumRecords();
        } catch (RecordStoreNotOpenException e) {
            return -1;
        }
    }

    final boolean openStore() {
        try {
            // true creates the store on first run; an exception is dropped, and the null check
            // below reports the failure.
            store = RecordStore.openRecordStore("wfbScores", true);
        } catch (RecordStoreException e) {
        }

        if (store == null) {
            return false;
        }

        try {
            // Scans for the first 5-byte record tagged 1; when one is found its bytes stay in
            // levelBuffer and its id is kept. If none is found, levelRecordId stays 0 and true is
            // still returned.
            levelRecordId = 0;
            RecordEnumeration re = store.enumerateRecords(null, null, false);

            while (re.hasNextElement()) {
                int id = re.nextRecordId();

                if (store.getRecordSize(id) == 5) {
                    int bytesRead = store.getRecord(id, levelBuffer, 0);

                    if ((bytesRead == 5) && (levelBuffer[0] == 1)) {
                        levelRecordId = id;

                        return true;
                    }
                }
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();

            return false;
        }

        return true;
    }

    final boolean saveLevel(int level) {
        // Both buffers take the level before the store check, so they hold it even when nothing
        // can be written.
        writeInt(levelBuffer, 1, level);
        writeInt(scoreBuffer, 1, level);

        if (store == null) {
            return false;
        }

        try {
            if (levelRecordId == 0) {
                levelRecordId = store.addRecord(levelBuffer, 0,
                        levelBuffer.length);
            } else {
                store.setRecord(levelRecordId, levelBuffer, 0,
                        levelBuffer.length);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();

            return false;
        }

        // Loads this level's score record, or resets scoreBuffer for a new one, so later saveScore
        // calls reach the right record; its result is not passed on.
        findScoreRecord(level);

        return true;
    }

    final boolean findScoreRecord(int level) {
        if (store == null) {
            return false;
        }

        try {
            // Reset first so that, when no record matches, saveScore adds a new record instead of
            // overwriting another level's.
            scoreRecordId = 0;

            RecordEnumeration re = store.enumerateRecords(null, null, false);

            while (re.hasNextElement()) {
                int id = re.nextRecordId();

                if (store.getRecordSize(id) == 13) {
                    int bytesRead = store.getRecord(id, scoreBuffer, 0);

                    if ((bytesRead == 13) && (scoreBuffer[0] == 2)
                            && (readInt(scoreBuffer, 1) == level)) {
                        scoreRecordId = id;

                        return true;
                    }
                }
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();

            return false;
        }

        // no record for this level yet: start a fresh one
        scoreBuffer[0] = 2;
        writeInt(scoreBuffer, 1, level);

        // Score and extra start at 0, so readScore returns 0 for a level with no saved score.
        writeInt(scoreBuffer, 5, 0);

        writeInt(scoreBuffer, 9, 0);

        return true;
    }

    private final int readInt(byte[] b, int offset) {
        // Example: bytes 0, 0, 1, 44 give ((0*256+0)*256+1)*256+44 = 300; the & 0xFF stops
        // negative bytes from sign-extending.
        int n = b[offset] & 0xFF;
        n = (n << 8) + (b[offset + 1] & 0xFF);
        n = (n << 8) + (b[offset + 2] & 0xFF);
        n = (n << 8) + (b[offset + 3] & 0xFF);

        return n;
    }

    private final void writeInt(byte[] b, int offset, int v) {
        // Writes the most significant byte first, the reverse of readInt: 300 becomes 0, 0, 1, 44.
        b[offset] = ((byte) (0xFF & v >> 24));
        b[offset + 1] = ((byte) (0xFF & v >> 16));
        b[offset + 2] = ((byte) (0xFF & v >> 8));
        b[offset + 3] = ((byte) (0xFF & v));
    }

    final boolean saveScore(int score, int extra) {
        writeInt(scoreBuffer, 5, score);
        writeInt(scoreBuffer, 9, extra);

        if (store == null) {
            return false;
        }

        try {
            if (scoreRecordId == 0) {
                scoreRecordId = store.addRecord(scoreBuffer, 0,
                        scoreBuffer.length);
            } else {
                store.setRecord(scoreRecordId, scoreBuffer, 0,
                        scoreBuffer.length);
            }

            return true;
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        return false;
    }

    final int readScore() {
        // Reads the buffer, not the store, so it returns the last loaded or set score even if that
        // save failed.
        return readInt(scoreBuffer, 5);
    }
}
