package gui;

/**
 * Recibe las pulsaciones de tecla hechas sobre un menú.
 */
public interface MenuListener {

    /**
     * Gets the raw key code. Implementations map it with KeyMap.toAction.
     */
    public void onAction(int keyActionCode, final Menu menu);
}
