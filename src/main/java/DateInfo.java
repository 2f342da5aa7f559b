/*
 * Snapshots the current date at construction as a two-digit year, a 1-based month and the day; the
 * block that sets c runs first because it comes first in the text.
 */
import java.util.Calendar;

import game.engine.gfx.Sprite;

public class DateInfo {

    Sprite painter;
    private Calendar c;

    {
        c = Calendar.getInstance();
    }
    int year = c.get(Calendar.YEAR) % 100;
    int month = c.get(Calendar.MONTH) + 1;
    int day = c.get(Calendar.DAY_OF_MONTH);
    int seconds;

}
