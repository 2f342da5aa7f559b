/*
 * Shows elapsed play time as minute, second and centisecond digits while the game state is 2,
 * subtracting allPausedTime from the time since construction. In state 5 it measures the current
 * pause from pauseTime.
 */
import javax.microedition.lcdui.Graphics;

import game.engine.gfx.Sprite;

public class Stopwatch {


    long now;
    long startTime = System.currentTimeMillis();
    long pausedTime;
    long allPausedTime;
    long pauseTime;

    int sec, centiSec, min;

    Sprite digitPainter;

    public void updateTimer(Graphics g, int gameState) {
        now = System.currentTimeMillis();
        if (gameState == 2) {
            // For example, 83456 ms of play gives min 1, sec 23 and centiSec 45.
            min = (int) (now - startTime - allPausedTime) / 1000 / 60;
            sec = (int) (now - startTime - allPausedTime) / 1000 % 60;
            centiSec = (int) (now - startTime - allPausedTime) / 10 % 100;
            drawTime(g, min, sec, centiSec);
        }

        if (gameState == 5) {
            pausedTime = (now - pauseTime);
        }
    }

    public void drawTime(Graphics g, int min, int sec, int centiSec) {
        // Each two-digit field is drawn as frames of sequence 9 on row 297, so digit d uses frame
        // d.
        digitPainter.drawFrame(52 + 4, 297, 9, min / 10, 0, g);
        digitPainter.drawFrame(52 + 10, 297, 9, min % 10, 0, g);
        digitPainter.drawFrame(105 - 32, 297, 9, sec / 10, 0, g);
        digitPainter.drawFrame(105 - 32 + 6, 297, 9, sec % 10, 0, g);

        digitPainter.drawFrame(105 - 15, 297, 9, centiSec / 10, 0, g);
        digitPainter.drawFrame(105 - 15 + 6, 297, 9, centiSec % 10, 0, g);
    }

    public long getTotalSeconds() {
        // Uses the values from the last state-2 update, not the current clock.
        return (min * 60 + sec);
    }
}
