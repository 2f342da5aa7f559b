/*
 * Round-trips the record-store helpers: single ints, pairs, eight-int arrays and lists of best
 * times.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;
import org.junit.Test;

public class RecordsTest {
    @Test
    public void storesRoundTripAndMissingOnesReadMinusOne() {
        Game.start();
        // A key that was never written reads back as -1.
        assertEquals(-1, GameUtils.loadInt("nothing0006"));
        GameUtils.saveInt(12345, "score0006");
        // A second save under the same key replaces the first.
        GameUtils.saveInt(700, "score0006");
        assertEquals(700, GameUtils.loadInt("score0006"));
        GameUtils.saveTwoInts(7, 2, 3);
        assertArrayEquals(new int[] {7, 2}, GameUtils.loadTwoInts(3));
        int[] roles = {1, -1, -1, 1, -1, -1, -1, 1};
        GameUtils.saveIntArray(roles, "unlockRole0006");
        assertArrayEquals(roles, GameUtils.loadEightInts("unlockRole0006"));
    }

    @Test
    public void bestTimesComeBackFastestFirstAndAtMostFive() {
        Game.start();
        // Seven times saved under (2, 5) come back ascending and cut to five, 10 through 50; 60
        // and 70 are dropped.
        int[] seconds = {50, 20, 70, 10, 60, 30, 40};
        for (int i = 0; i < seconds.length; i++) {
            DateInfo record = new DateInfo();
            record.seconds = seconds[i];
            record.year = 26;
            GameUtils.saveRecord(record, 2, 5);
        }
        Vector best = GameUtils.loadRecords(2, 5);
        assertEquals(5, best.size());
        for (int i = 0; i < 5; i++) {
            assertEquals((i + 1) * 10, ((DateInfo) best.elementAt(i)).seconds);
        }
        assertEquals(26, ((DateInfo) best.elementAt(0)).year);
        // Another second key, 6, has its own list, which is empty.
        assertEquals(0, GameUtils.loadRecords(2, 6).size());
    }
}
