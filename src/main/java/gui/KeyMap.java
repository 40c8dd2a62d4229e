package gui;

/**
 * Traduce un código de tecla a una acción:
 * 0 arriba, 1 abajo, 2 izquierda, 3 derecha, 4 seleccionar, 5 atrás.
 * Devuelve -1 si la tecla no tiene acción.
 */
public class KeyMap {

    /**
     * Both softkeys and the fire key are mapped, and so are the keypad digits. The '1' and '5'
     * keys both select, and '3' goes back.
     */
    public static final int toAction(int keyCode) {
	switch (keyCode) {
	    case -7:	// softkey derecha
		return 5;
	    case -6:	// softkey izquierda
		return 4;
	    case -5:	// fire
		return 4;
	    case -4:	// derecha
		return 3;
	    case -3:	// izquierda
		return 2;
	    case -2:	// abajo
		return 1;
	    case -1:	// arriba
		return 0;
	    case 49:	// '1'
		return 4;
	    case 50:	// '2'
		return 0;
	    case 51:	// '3'
		return 5;
	    case 52:	// '4'
		return 2;
	    case 53:	// '5'
		return 4;
	    case 54:	// '6'
		return 3;
	    case 56:	// '8'
		return 1;
	    default:
		return -1;
	}
    }
}
