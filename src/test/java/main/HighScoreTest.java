package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class HighScoreTest {
    @Test
    public void theRankTableComesFromTheRecordStore() throws Exception {
        Phone.boot();
        int[] stored = {90000, 70000, 50000, 30000, 100};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int[] settings = {2, 3, 1, 1, 90000, 0, 3, 0, 0, 1, 2, 1, 0};
        for (int i = 0; i < settings.length; i++) {
            out.writeInt(settings[i]);
        }
        for (int row = 0; row < 2; row++) {
            for (int i = 0; i < 5; i++) {
                out.writeInt(stored[i]);
            }
        }
        out.write(new byte[20]);
        RecordStore store = RecordStore.openRecordStore("BareKunckle", false);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        Phone.toTitle();
        Phone.toRow(2);
        Phone.press(Phone.FIRE);
        Phone.tick(1);
        assertEquals(8, Phone.field("menuState"));
        assertArrayEquals(stored, ((int[][]) Phone.get("rankScores"))[0]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.tick(1);
        assertEquals(2, Phone.field("menuState"));
    }
}
