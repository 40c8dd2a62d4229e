package gui;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game_engine.GameEngine;
import midlet.GameMenu;
import midlet.JDMidlet;

import utilities.Utils;

/*
 * El canvas del juego. Contiene:
 * -El menú que se está mostrando en ese momento mientras estés en un menú, pero..
 * -El juego y su fondo mientras se está en el juego
 */
public class GameCanvas extends FullCanvas {

    private JDMidlet midlet;  /* Referencia al midlet */
    private Menu menu;          /* El menú que se está mostrando */
    private GameEngine game;        /* El juego */
    private Image background;        /* El fondo de los menús */
    private boolean showGame;      /* Si se está en juego o en un menú */
    private boolean inputEnabled;
    
    public GameCanvas(JDMidlet midlet) {
        this.midlet = midlet;

	this.menu = null;
	this.game = null;
	this.showGame = false;
        this.inputEnabled = true;

	loadBackground("/images/game-menu-background.png");
    }

    /**
     * Input stays off for the given number of milliseconds, and then the timer task turns it back
     * on and repaints. Each call starts a new Timer, which the task cancels once it has run.
     */
    public final void disableInputFor(long time) {
	synchronized(this) {
	    inputEnabled = false;
	    final Timer timer = new Timer();
	    // Release input after time has elapsed.
	    TimerTask ungrabTask = new TimerTask() {
		public void run() {
		    inputEnabled = true;
		    repaint();
		    serviceRepaints();
		    timer.cancel();
		}
	    };

	    try {
		timer.schedule(ungrabTask, time);
	    } catch (IllegalStateException ise) {
		// If scheduling fails, input is turned back on at once, so the canvas can never stay
		// locked.
		inputEnabled = true;
	    }
	}
    }

    public final void disableInput() {
        this.inputEnabled = false;
    }
    
    public final void enableInput() {
        this.inputEnabled = true;
    }
    
    /**
     * establecer una referencia al juego
     */
    public final void setGame(GameEngine game) {
	this.game = game;
    }

    /**
     * Obtener referencia al juego
     */
    public final GameEngine getGame() {
	return game;
    }

    /**
     * Si el juego sigue en marcha
     */
    public final boolean isGameRunning() {
	if (game != null) {
	    return !game.isLimitReached();
	} else {
	    return false;
	}
    }

    /**
     * Mostrar el juego, si sigue en marcha
     */
    public final void showGameView() {
	if (isGameRunning()) {
	    showGame = true;
	    // The menu background is dropped to free the image. openGameMenu must reload it
	    // before a menu is painted without the game.
	    background = null;
	    menu = null;
	}

        /* refresh in both cases */
	repaint();
        serviceRepaints();
    }

    /**
     * Mostrar un nuevo menú (O desactivarlo)
     */
    public final void setMenu(Menu menu) {
	this.menu = menu;
	repaint();
	serviceRepaints();
    }

    public final JDMidlet getMidlet() {
	return midlet;
    }

    /**
     * Bucle de refresco. Si se está mostrando el menú, se muestra. Si estamos
     * en el juego, se muestra el juego con su marcador
     */
    protected final void paint(Graphics graphics) {
	graphics.setClip(0, 0, getWidth(), getHeight());

	if (showGame) {
	    // Needs game to be non-null whenever showGame is true. showGameView makes sure of this
	    // through isGameRunning.
	    graphics.drawImage(game.getLocation().getBackground(), 0, 0, Graphics.TOP | Graphics.LEFT);
            HudPainter.paintHud(game, graphics);
	} else {
	    graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/* Pintando el menú */
	if (menu != null) {
	    menu.render(graphics);
            // Softkey labels are hidden while input is off, so the player can tell that key
            // presses will be ignored.
            if (inputEnabled) {
                drawSoftKeys(menu.getSelectLabel(), menu.isEnabled(),
                        menu.getBackLabel(), menu.isFocusable(), graphics);
            }
	} else {
            if (inputEnabled) {
                /* En el propio juego se utiliza el softkey Left para desplegar
                 * las opciones, y el Right para la pausa
                */
                drawSoftKeys("ACTIONS", true, "PAUSE", true, graphics);
            }
        }
    }

    /**
     * Pulsación de tecla
     */
    protected final void keyPressed(int keyCode) {
        if (!inputEnabled) {
            return;
        }

        // With a menu open, raw key codes go to its listener, which maps them itself through
        // KeyMap.
        if (menu != null) {
            MenuListener listener = menu.getListener();
            if (listener != null) {
                listener.onAction(keyCode, menu);
            }
        } else {
            int action = KeyMap.toAction(keyCode);

            /* Seleccionar: menú de acciones */
            if (action == 4) {
                // Opens the actions menu. Changing this menu also changes where the back key of
                // RumourEvent leads.
                setMenu(game.getActions().createActionsWindow());
            }

            /* Atrás: pausa, se vuelve al menú del juego */
            if (action == 5) {
                openGameMenu(0, 0);
                // The game menu is set up before endGame runs, so a menu is showing when the
                // game ends.
                midlet.endGame();
            }
        }

        repaint();
        serviceRepaints();
    }

    protected final void keyRepeated(int keyCode) {
        int action = KeyMap.toAction(keyCode);
        /* Sólo se repiten izquierda y derecha */
        if (action == 2 || action == 3) {
            // Holding a key repeats only left and right. This keeps select and back from firing
            // again and again.
            keyPressed(keyCode);
        }
    }

    public final void openGameMenu(int menuType, int selected) {
	/* Menú del juego */
	showGame = false;

	GameMenu menu = new GameMenu(this, menuType, selected);
	/* Se cargan imágenes */
	loadBackground("/images/game-menu-background.png");
	/* Se pone el menú */
	setMenu(menu);
    }

    private final void loadBackground(String resName) {
	background = Utils.loadImage(resName);
    }

    /**
     * Dibuja las etiquetas de las dos teclas
     */
    private final void drawSoftKeys(final String labelLeft, final boolean activeLeft,
                                    final String labelRight, final boolean activeRight, final Graphics graphics)
    {
        if (activeLeft) {
          Utils.drawStringPlain(labelLeft, 5, 195, graphics);
        }else{
          Utils.drawStringDisabled(labelLeft, 5, 195, graphics);
        }

        if (activeRight) {
          // Right labels are drawn with their right edge at x 171, and left labels start at x 5,
          // both on row 195.
          Utils.drawStringRight(labelRight, 171, 195, graphics);
        }else{
          Utils.drawStringRightDisabled(labelRight, 171, 195, graphics);
        }
    }

}
