package game.engine.gfx;

import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

/**
 * One sprite resource: an image and, for each action, its frames. load("/Name") reads the text
 * file "/Name.spr": its first word is the path of the image, then each line
 * "action count sx sy w h dx dy [left top right bottom]" adds count frames to that action. A frame
 * is the rectangle (sx, sy, w, h) of the image drawn at (dx, dy) from the anchor; its bounding box,
 * relative to the anchor, is the drawn rectangle unless four more numbers give it. A count of 0
 * only makes the action exist, empty.
 */
public class Resource {

    int[][] frames;
    int[][] rects;
    Image image;

    public void load(String name) {
        try {
            InputStream in = getClass().getResourceAsStream(name + ".spr");
            if (in == null) {
                throw new IOException(name + ".spr");
            }
            StringBuffer buffer = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                buffer.append((char) c);
            }
            in.close();
            String text = buffer.toString();
            int[] pos = new int[1];
            image = Image.createImage(word(text, pos));
            int[][] lines = new int[64][];
            int lineCount = 0, actionCount = 0, frameCount = 0;
            String w;
            while ((w = word(text, pos)) != null) {
                int[] line = new int[12];
                line[0] = Integer.parseInt(w);
                int n = 1;
                while (n < 12 && nextOnLine(text, pos)) {
                    line[n++] = Integer.parseInt(word(text, pos));
                }
                if (n < 12) {
                    line[8] = line[6];
                    line[9] = line[7];
                    line[10] = line[6] + line[4];
                    line[11] = line[7] + line[5];
                }
                if (lineCount == lines.length) {
                    int[][] more = new int[lineCount * 2][];
                    System.arraycopy(lines, 0, more, 0, lineCount);
                    lines = more;
                }
                lines[lineCount++] = line;
                actionCount = Math.max(actionCount, line[0] + 1);
                frameCount += line[1];
            }
            frames = new int[actionCount][];
            int[] counts = new int[actionCount];
            for (int i = 0; i < lineCount; i++) {
                counts[lines[i][0]] += lines[i][1];
            }
            for (int a = 0; a < actionCount; a++) {
                frames[a] = new int[counts[a]];
                counts[a] = 0;
            }
            rects = new int[frameCount][];
            int id = 0;
            for (int i = 0; i < lineCount; i++) {
                int[] line = lines[i];
                int[] rect = new int[10];
                System.arraycopy(line, 2, rect, 0, 10);
                for (int k = 0; k < line[1]; k++) {
                    rects[id] = rect;
                    frames[line[0]][counts[line[0]]++] = id++;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("cannot load " + name + ": " + e);
        }
    }

    /** Skips spaces and tabs; true when a word follows on the same line. */
    private static boolean nextOnLine(String text, int[] pos) {
        while (pos[0] < text.length() && (text.charAt(pos[0]) == ' ' || text.charAt(pos[0]) == '\t')) {
            pos[0]++;
        }
        return pos[0] < text.length() && text.charAt(pos[0]) > ' ';
    }

    private static String word(String text, int[] pos) {
        while (pos[0] < text.length() && text.charAt(pos[0]) <= ' ') {
            pos[0]++;
        }
        int start = pos[0];
        while (pos[0] < text.length() && text.charAt(pos[0]) > ' ') {
            pos[0]++;
        }
        return start == pos[0] ? null : text.substring(start, pos[0]);
    }

    /** Image n of the resource; a resource holds one, so n is 0. */
    public Image getFrames(int n) {
        return image;
    }

    /** Drops the resource's references; sprites built from it keep their own. */
    public void release() {
        image = null;
        frames = null;
        rects = null;
    }
}
