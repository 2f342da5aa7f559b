/*
 * Draws the start-up screens from twelve images loaded once: a sound prompt, a timed intro
 * animation, a promotion page and an exit confirmation. The intro counts its own calls in tick.
 * After enough calls it starts the menu music when sound is on, frees the images and moves the
 * canvas to step 0. Screen size is kept in static fields, so every instance shares the last size
 * passed in.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoScreen {

    private GameCanvas game;
    private Image[] images = null;
    private static int screenWidth;
    private static int screenHeight;
    private int tick = 0;
    private final int yesAnchor = Graphics.LEFT | Graphics.BOTTOM;
    private final int noAnchor = Graphics.RIGHT | Graphics.BOTTOM;
    private final int bottomAnchor = Graphics.HCENTER | Graphics.BOTTOM;
    private final int topAnchor = Graphics.HCENTER | Graphics.TOP;

    public LogoScreen(int screenWidth, int screenHeight, GameCanvas game) {
        LogoScreen.screenWidth = screenWidth;
        LogoScreen.screenHeight = screenHeight;
        this.game = game;
        // A failed load is only printed; images after the failing one stay null, and drawing them
        // later throws.
        try {
            images = new Image[12];
            images[0] = Image.createImage("/logoadd/000.png");
            images[1] = Image.createImage("/logoadd/001.png");
            images[2] = Image.createImage("/logoadd/002.png");
            images[3] = Image.createImage("/logoadd/003.png");
            images[4] = Image.createImage("/logoadd/004.png");
            images[5] = Image.createImage("/logoadd/005.png");
            images[6] = Image.createImage("/logoadd/006.png");
            images[7] = Image.createImage("/logoadd/007.png");
            images[8] = Image.createImage("/logoadd/008.png");
            images[9] = Image.createImage("/logoadd/soundAsk.png");
            images[10] = Image.createImage("/logoadd/logoback.png");
            images[11] = Image.createImage("/logoadd/logoword.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void paintLogo(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Draws the background centred near the top and places the title from the prompt and
        // background heights. The prompt goes on the bottom edge with image 6 above it.
        g.drawImage(images[10], screenWidth >> 1, 5, topAnchor);
        g.drawImage(images[11], screenWidth >> 1, images[9].getHeight() + 10 - images[10].getHeight(), topAnchor);
        g.drawImage(images[9], screenWidth >> 1, screenHeight, bottomAnchor);
        g.drawImage(images[6], screenWidth / 2, screenHeight - images[6].getHeight() * 2, bottomAnchor);
    }

    public void paintIntro(Graphics g) {
        tick += 1;
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // clipRect intersects with the current clip, so the extra pixel cannot enlarge the area
        // beyond the existing clip.
        g.clipRect(0, 0, screenWidth + 1, screenHeight + 1);
        g.drawImage(images[0], screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        // The left, middle and right slots start on images 6, 1 and 2 and later settle on 7, 6 and
        // 8.
        int image1 = 6, image2 = 1, image3 = 2;
        int image1Y = 0, image2Y = 0, image3Y = 0;
        // After tick 10 the left slot cycles images 3, 4 and 5. The middle and right slots each
        // run one step ahead of their left neighbour, from ticks 14 and 16, wrapping 5 to 3. At
        // tick 14 the left slot shows 3 + 14 % 3 = 5, the middle shows 3 and the right still shows
        // 2.
        if (tick > 10) {
            image1 = 3 + (tick % 3);
        }
        if (tick > (10 + 3)) {
            if (image1 == 5) {
                image2 = 3;
            } else {
                image2 = image1 + 1;
            }
        }
        if (tick > (10 + 5)) {
            if (image2 == 5) {
                image3 = 3;
            } else {
                image3 = image2 + 1;
            }
        }
        // The slots freeze in the order middle (tick 33), left (41), right (46).
        if (tick > (10 + 22)) {
            image2 = 6;
        }
        if (tick > (10 + 30)) {
            image1 = 7;
        }
        if (tick > (10 + 35)) {
            image3 = 8;
        }
        g.drawImage(images[image1], (screenWidth >> 1) - 53, (screenHeight >> 1) + image1Y, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(images[image2], (screenWidth >> 1) - 1, (screenHeight >> 1) + image2Y, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(images[image3], (screenWidth >> 1) + 51, (screenHeight >> 1) + image3Y, Graphics.VCENTER | Graphics.HCENTER);

        // The intro ends at tick 56, and a loop count of -1 repeats the menu music indefinitely.
        // The images are released before the step change, so this method must not run again on
        // this instance.
        if (tick > (10 + 45)) {
            this.tick = 0;
            if (game.soundOn) {
                game.musicPlayer.loadMidi("/menu.mid", -1);
                game.musicPlayer.play();
            }
            releaseImages();
            game.setStep(0);
        }
    }

    /**
     * Shows the shop image, three centred text lines and the two soft-key labels in the bottom
     * corners.
     */
    public void paintPromo(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);
        g.drawImage(game.shopImage, screenWidth >> 1, 0, topAnchor);
        g.drawString("更多精彩游戏", screenWidth >> 1, (screenHeight >> 1) - 60, topAnchor);
        g.drawString("尽在游戏频道", screenWidth >> 1, (screenHeight >> 1) - 30, topAnchor);
        g.drawString("wap.games.example", screenWidth >> 1, (screenHeight >> 1), topAnchor);
        g.drawString("是", 4, (screenHeight - 4), yesAnchor);
        g.drawString("否", (screenWidth - 4), (screenHeight - 4), noAnchor);
    }

    public void paintExitConfirm(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);

        // Screen states -2 and 31 draw the same confirmation; any other state leaves only the
        // black screen.
        switch (game.screenState) {
            case -2:
                g.drawImage(game.shopImage, screenWidth >> 1, 0, topAnchor);
                g.drawString("确认退出", screenWidth >> 1, (screenHeight >> 1), topAnchor);
                g.drawString("是", 4, (screenHeight - 4), yesAnchor);
                g.drawString("否", (screenWidth - 4), (screenHeight - 4), noAnchor);
                break;
            case 31:
                g.drawImage(game.shopImage, screenWidth >> 1, 0, topAnchor);
                g.drawString("确认退出", screenWidth >> 1, (screenHeight >> 1), topAnchor);
                g.drawString("是", 4, (screenHeight - 4), yesAnchor);
                g.drawString("否", (screenWidth - 4), (screenHeight - 4), noAnchor);
                break;
        }
    }

    /**
     * Dropping the array lets its images be collected; System.gc is only a request to the VM.
     */
    public void releaseImages() {
        if (images != null) {
            images = null;
        }
        System.gc();
    }
}
