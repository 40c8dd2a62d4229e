package game_engine;

import gui.GameCanvas;
import gui.KeyMap;
import gui.Menu;
import gui.MenuListener;
import gui.Panel;
import utilities.Utils;

/**
 * Eventos sobre los rumores que corren de boca en boca. Los hay de dos tipos:
 * -Los de popularidad de un disco. Durante unos días afectan a ese disco.
 * -Los de dancehall, que no tienen efecto sobre los discos.
 */
public class RumourEvent implements MenuListener {
    /* Posición del icono del evento */
    private final static byte[] iconPosition =            {  3,  4 };

    private int subjectIndex;          /* El disco afectado */
    private boolean dancehall;         /* Si es de dancehall o no */
    private GameCanvas screen;   /* Referencia al canvas */
    private boolean delivered;         /* Si el efecto ya se ha aplicado o no */
    private String[] lines;            /* El texto del mensaje */

    public RumourEvent(GameCanvas screen) {
	this.screen = screen;
    }

    /**
     * Picks the subject record, rolls the kind and prebuilds the text. Call it again before
     * reusing the event, because it always resets delivered to false.
     */
    public final void initialise() {
	GameEngine game = screen.getGame();
	RecordTradeScreen items = game.getRecordTrade();

	/* Se elige un disco aleatorio para la noticia que esté en venta */
	subjectIndex = items.findFreeIndex(game.getDay());

	// Values 71 to 99 give dancehall, so about 29 in 100 rumours are dancehall and the rest are
	// popularity rumours.
	dancehall = Utils.randomBelow(100) > 70;
	delivered = false;
	lines = buildLines();
    }

    public final Panel createMenu() {
	// The effect is applied when the panel is built, not in initialise, so a rumour that is never
	// shown has no effect.
	applyEffect();

	Panel menu = new Panel(screen);
	// A restored event has no text, since saveState does not store lines, so it is rebuilt here.
	// The pick is random, so after a restore the text may differ from what was first shown.
	if (lines == null)
	    lines = buildLines();
	menu.setTitle("RUMOURS");
	menu.setBody(lines);
	menu.setIcon(iconPosition[0], iconPosition[1]);
	// An empty select label leaves the left softkey blank, because this panel only reacts to the
	// back action.
	menu.setSelectLabel("");
	menu.setListener(this);
	return menu;
    }

    public final void onAction(final int keyActionCode, final Menu menu) {
	/* Acción 5: atrás, se vuelve al menú de acciones */
	if (KeyMap.toAction(keyActionCode) == 5) {
	    // Back always returns to the actions menu built by getActions, whatever menu opened this
	    // rumour.
	    Panel actions = screen.getGame().getActions().createActionsWindow();
	    screen.setMenu(actions);
	}
    }

    private final void applyEffect() {
	// Set once the effect is applied, so listening again the same day changes nothing.
	if (delivered) {
	    return;
	}
	/* Si es un rumor de dancehall, no hay efecto */
	if (dancehall) {
	    return;
	}
	GameEngine game = screen.getGame();
	int today = game.getDay();
	// Gives 2, 3 or 4 days, for example 2 + 2 = 4.
	int hotDays = 2 + Utils.randomBelow(3);
	RecordTradeScreen items = game.getRecordTrade();
	// The record turns hot two days from today.
	items.setRange(today, subjectIndex, 2, hotDays);
	delivered = true;
    }

    /**
     * Creando el mensaje a mostrar
     */
    private final String[] buildLines() {
	RecordTradeScreen items = screen.getGame().getRecordTrade();
	String[][] rumours;

	if (dancehall) {
	    rumours = new String[][] {
		{ "YOU HEAR SOMEONE SAY:",
			"",
			"\"I&I SHALL CONQUER AND",
			"BABYLON SHALL FALL!\""
		},

		{ "YOU HEAR SOMEONE SAY:",
		  "",
		  "\"WORKERS IN RUM FACTORIES",
		  "ARE ANGRY. THERE WILL BE",
		  "A MASSIVE STRIKE AND",
		  "DEMONSTRATIONS IN THE",
		  "STREETS.\""
		},

		{ "YOU HEAR SOMEONE SAY:",
		  "",
		  "\"POLICE ARE GOING IN WITH",
		  "BULLDOZERS IN TRENCHTOWN.",
		  "THE CITY COUNCIL WANTS TO",
		  "CLEAN UP THE AREA AND",
		  "THE POOR FOLKS WILL HAVE",
		  "TO MOVE OUT.\""
		},

		{ "YOU HEAR SOMEONE SAY:",
		  "",
		  "\"" + items.getArtistName(subjectIndex) + " WAS SEEN",
		  "PASSED OUT IN THE STREET",
		  "AFTER PARTYING WITH THE",
		  "FORMER DANCEHALL QUEEN.\""
		},

		{ "YOU HEAR SOMEONE SAY:",
		  "",
		  "\"FEEL SORRY FI MAGA DOG,",
		  "HIM TURN ROUND BITE YOU.\""
		},

		{ "YOU HEAR SOMEONE SAY:",
		  "",
		  "\"MAN, DID YOU SEE THE",
		  "NEW DANCEHALL QUEEN",
		  "COMPETITION WINNER? IS",
		  "SHE HOT OR WHAT?\""
		},

		{ "YOU HEAR SOMEONE SAY:",
		  "",
		  "\"THEY SAY HIP-HOP IS THE",
		  "NEW DANCEHALL MUSIC.\""
		},

		{ "YOU HEAR SOMEONE SAY:",
		  "",
		  "\"EVERYONE IS BUSY PRE-",
		  "PARING FOR THE JONKANOO",
		  "FESTIVAL.\""
		},

		{ "YOU HEAR SOMEONE SAY:",
		  "",
		  "\"ONE ONE COCO FILL BASKET.\""
		},

		{ "YOU HEAR SOMEONE SAY:",
		  "",
		  "\"WE LIKKLE BUT WE",
		  "TALLAWAH.\""
		},

		{ "YOU HEAR SOMEONE SAY:",
		  "",
		  "\"I HEARD " + items.getArtistName(subjectIndex),
		  "GOT RIPPED OFF WORKING",
		  "WITH A HIP-HOP GROUP!\""
		}
	    };
	} else {
	    // Every popularity rumour names the artist of subjectIndex, so the player can link the
	    // text to the affected record.
	    rumours = new String[][] {
		{ "YOU HEAR SOMEONE SAY:",
		  "",
		  "\"MAN, DID YOU HEAR THE NEW",
		  "TUNE BY WHAT'S THE NAME...",
		  items.getArtistName(subjectIndex) + "?",
		  "THAT'S REALLY HOT!\""
		},

		{ "YOU HEAR SOMEONE SAY:",
		  "",
		  "\"" + items.getArtistName(subjectIndex) + " IS",
		  "GONNA BUST THE CHARTS WITH",
		  "THAT NEW TUNE. MARK MY",
		  "WORDS!\""
		},

		{ "YOU HEAR SOMEONE SAY:",
		  "",
		  "\"EVERYBODY'S TALKING ABOUT",
		  "THIS VITAL NEW TUNE BY",
		  "" + items.getArtistName(subjectIndex) + ". I HEAR",
		  "IT'S REALLY HOT!\""
		},

		{ "YOU HEAR SOMEONE SAY:",
		  "",
		  "\"" + items.getArtistName(subjectIndex) + " IS",
		  "TOURING IN AFRICA! THAT'S",
		  "REALLY HOT!\""
		}
	    };
	}

	// The variant is chosen evenly: 1 of 11 for dancehall, 1 of 4 for popularity.
	return rumours[ Utils.randomBelow(rumours.length) ];
    }

    public int getSaveSize() {
	// The three bytes saveState writes.
	return 3;
    }

    /**
     * A continuación viene el código necesario para guardar/resturar el estado
     * interno de un acontecimiento. En esta ocasión, hay:
     * -Un entero con el disco al que hace referencia el acontecimiento
     * -Un booleano indicando si el acontecimiento es de dancehall o no
     * -Si el acontecimiento ha sido ya aplicado o no
     * -El texto a mostrar no hace falta guardarlo, es calculable desde los otros
     */
    public final void saveState(byte[] data, int offset) {
	// Takes exactly three bytes from offset. The index is cut to a byte, so only indices 0 to 127
	// come back unchanged, because the restoring constructor reads the byte signed.
	data[offset  + 0] = (byte)subjectIndex;
	data[offset + 1] = (byte)(dancehall ? 1 : 0);
	data[offset + 2] = (byte)(delivered ? 1 : 0);
    }

    /**
     * The field order must match saveState. The text is left null and createMenu builds it again.
     */
    public RumourEvent(byte[] data, int offset, GameCanvas screen) {
	this(screen);
	subjectIndex = data[offset + 0];
	dancehall = data[offset + 1] != 0;
	delivered = data[offset + 2] != 0;
    }
}
