/*
 * MIDlet entry point: the constructor records a static instance, builds one GameCanvas and shows
 * it. Pausing forwards to the canvas's hideNotify, while start and destroy do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;


public class MainMidlet extends MIDlet {

    GameCanvas canvas;

    static MainMidlet instance;

    public MainMidlet() {
        instance = this;

        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);

    }

    protected void startApp() throws MIDletStateChangeException {
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }
}
