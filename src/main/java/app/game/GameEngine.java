/*
 * Runs the game loop and routes input and painting to the shared GameState. start stores the
 * canvas, measures the font, builds the GameState and starts a thread on run, which ticks about
 * every 100 ms, calling resumeMatch and repainting. Key handlers, called from the canvas classes,
 * turn key codes and game actions into static GameState flags: a held flag, cleared on release,
 * and a latched pressed flag that release leaves alone. Canvas and game are static, so start must
 * run before any handler or paint call reaches them.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class GameEngine implements Runnable {
    public static Font font = null;
    public static int fontHeight = 8; 
    public ww_Main midlet = null;
    public static GameState game = null;

    /**
     * Set by stop; the loop in run checks it once per 10 ms pass, so the thread ends shortly after
     * stop is called.
     */
    private boolean stopped = false; 
    static boolean fullCanvasMode = false;

    static Canvas canvas = null;
    public static String platform = null;

    /**
     * Counts loop ticks since start; its low bit decides which ticks repaint in plain-canvas mode.
     */
    public static long frameCount = 0L;

    GameEngine() {
        // May be null when the device reports no platform; CanvasFactory then skips the
        // full-canvas probe.
        platform = System.getProperty("microedition.platform");
    }

    final void start(ww_Main midlet, Canvas newCanvas) {
        this.midlet = midlet;
        canvas = newCanvas;
        // Bold small system font; its height is kept in fontHeight, and paintFrame sets the font
        // on every Graphics.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        game = new GameState(this);
        // The thread starts last, after canvas, font and game are in place, so the first tick
        // never finds them unset.
        new Thread(this).start();
    }

    public final void stop() {
        stopped = true;
    }
    public final int getCanvasWidth() {
        return canvas.getWidth();
    }
    public final int getCanvasHeight() {
        return canvas.getHeight();
    }

    // without a full-screen canvas only every second frame is drawn
    static final boolean canRepaint() {
        if (!fullCanvasMode) {
            // frameCount is incremented before this check, so ticks 2, 4, 6 repaint and ticks 1,
            // 3, 5 do not, giving about one repaint every 200 ms.
            if ((frameCount & 1L) == 0L) {
                return true;
            }
            return false;
        }

        return true;
    }

    public final void run() {
        long lastTime = System.currentTimeMillis();
        while (!stopped) {
            long now = System.currentTimeMillis();

            // lastTime holds the earliest time of the next tick. Example: a tick at 1000 ms sets
            // it to 1100, and the 10 ms sleeps skip passes until the clock reaches 1100, so ticks
            // start at least 100 ms apart.
            if (now >= lastTime) {
                frameCount += 1L;

                if (null != game) {
                    game.resumeMatch();
                }

                if (canRepaint()) {
                    canvas.repaint();
                    // serviceRepaints blocks until the pending paint has run, so drawing finishes
                    // before the next tick changes the game.
                    canvas.serviceRepaints();
                }

                lastTime = now + 100L;
            }

            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
        }
    }

    @SuppressWarnings("deprecation")
    static final void handleKeyReleased(int keyCode) {
        // Two independent switches follow, one on the raw key code for the number, star and pound
        // keys and one on the mapped game action, so a single key can clear flags in both.
        int gameAction = canvas.getGameAction(keyCode);

        switch (keyCode) {
        case Canvas.KEY_NUM1: {
            GameState.keyUpLeft = false;

            break ;
        }
        case Canvas.KEY_NUM2: {
            GameState.keyUpAlt = false;

            break ;
        }
        case Canvas.KEY_NUM3: {
            GameState.keyUpRight = false;

            break ;
        }
        case Canvas.KEY_STAR: {
            GameState.keyStar = false;

            break ;
        }
        case Canvas.KEY_NUM4: {
            GameState.keyLeftAlt = false;

            break ;
        }
        case Canvas.KEY_NUM6: {
            GameState.keyRightAlt = false;

            break ;
        }
        case Canvas.KEY_NUM7: {
            GameState.keyDownLeft = false;

            break ;
        }
        case Canvas.KEY_NUM9: {
            GameState.keyDownRight = false;

            break ;
        }
        case Canvas.KEY_NUM5: {
            GameState.keyCenter = false;

            break ;
        }
        case Canvas.KEY_NUM8: {
            GameState.keyDownAlt = false;

            break ;
        }
        case Canvas.KEY_POUND: {
            GameState.keyPound = false;
        }
        }

        // Arrow flags are cleared here only for the plain canvas; in full-canvas mode class c
        // clears them from raw key codes. FIRE is cleared in both modes.
        switch (gameAction) {
        case Canvas.DOWN: {
            if (!fullCanvasMode) {
                GameState.keyDown = false;
            }
            break ;
        }
        case Canvas.RIGHT: {
            if (!fullCanvasMode) {
                GameState.keyRight = false;
            }
            break ;
        }
        case Canvas.UP: {
            if (!fullCanvasMode) {
                GameState.keyUp = false;
            }
            break ;
        }
        case Canvas.LEFT: {
            if (!fullCanvasMode) {
                GameState.keyLeft = false;
            }
            break ;
        }
        case Canvas.FIRE: {
            GameState.keyFire = false;

            break ;
        }
        }
    }

    @SuppressWarnings("deprecation")
    static final void handleKeyPressed(int keyCode) {
        int gameAction = canvas.getGameAction(keyCode);

        // Same two-switch layout as handleKeyReleased, but each key also sets its latched pressed
        // flag; FIRE sets only keyFire, with no latch.
        switch (keyCode) {
        case Canvas.KEY_NUM1: {
            GameState.keyUpLeft = true;
            GameState.upLeftPressed = true;

            break ;
        }
        case Canvas.KEY_NUM2: {
            GameState.keyUpAlt = true;
            GameState.upAltPressed = true;

            break ;
        }
        case Canvas.KEY_NUM3: {
            GameState.keyUpRight = true;
            GameState.upRightPressed = true;

            break ;
        }
        case Canvas.KEY_STAR: {
            GameState.keyStar = true;
            GameState.starPressed = true;

            break ;
        }
        case Canvas.KEY_NUM4: {
            GameState.keyLeftAlt = true;
            GameState.leftAltPressed = true;

            break ;
        }
        case Canvas.KEY_NUM6: {
            GameState.keyRightAlt = true;
            GameState.rightAltPressed = true;

            break ;
        }
        case Canvas.KEY_NUM7: {
            GameState.keyDownLeft = true;
            GameState.downLeftPressed = true;

            break ;
        }
        case Canvas.KEY_NUM9: {
            GameState.keyDownRight = true;
            GameState.downRightPressed = true;

            break ;
        }
        case Canvas.KEY_NUM5: {
            GameState.keyCenter = true;
            GameState.centerPressed = true;

            break ;
        }
        case Canvas.KEY_NUM8: {
            GameState.keyDownAlt = true;
            GameState.downAltPressed = true;

            break ;
        }
        case Canvas.KEY_POUND: {
            GameState.keyPound = true;
            GameState.poundPressed = true;
        }
        }

        // Runs after the key-code switch, so for key 4 keyLeftAlt is already set when its LEFT
        // game action is examined below.
        switch (gameAction) {
        case Canvas.UP: {
            if (!fullCanvasMode) {
                GameState.keyUp = true;
                GameState.upPressed = true;
            }
            break ;
        }
        case Canvas.LEFT: {
            // on phones where key 4 also maps to LEFT, the number key wins
            if ((!fullCanvasMode) && (
                    (GameState.keyLeftAlt) || (GameState.leftAltPressed))) {
                break;
            }
            if (!fullCanvasMode) {
                GameState.keyLeft = true;
                GameState.leftPressed = true;
            }
            break ;
        }
        case Canvas.RIGHT: {
            if (!fullCanvasMode) {
                GameState.keyRight = true;
                GameState.rightPressed = true;
            }
            break ;
        }
        case Canvas.DOWN: {
            if (!fullCanvasMode) {
                GameState.keyDown = true;
                GameState.downPressed = true;
            }
            break ;
        }
        case Canvas.FIRE: {
            GameState.keyFire = true;

            break ;
        }
        }

        // Called after every press and, through keyRepeated in both canvases, after every repeat,
        // once the flags above are updated.
        if (null != game) {
            game.handleSelect();
        }
    }

    static final void paintFrame(Graphics g) {
        // Set on every call because each paint starts with the default font in its Graphics.
        g.setFont(font);

        // Draws nothing while the game has not been built.
        if (null != game) {
            game.paint(g);
        }
    }

    final void drawOutlinedText(Graphics g, String text, int x, int y,
            int anchor, int shadow, int shadowColor, int color) {
        // With shadow equal to 1, a copy in shadowColor is drawn one pixel right and down first,
        // so the main text covers it and leaves an offset shadow; any other value draws only the
        // main text.
        if (shadow == 1) {
            g.setColor(shadowColor);
            g.drawString(text, x + 1, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
}
