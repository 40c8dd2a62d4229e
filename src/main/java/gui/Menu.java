package gui;

import javax.microedition.lcdui.Graphics;

/**
 * Clase base para un menú. Contiene:
 * -Una referencia al canvas
 * -Coordenadas en las que se encuentra el menú
 * -Las opciones del menú y cuál está seleccionada
 * -Texto de los botones principal y de cancelación
 * -Si es focusable o no
 *
 * Además, implementa unas coordenadas locales, para que cada menú sea capaz
 * de dibujarse allá donde se le ha indicado, colocando el origen en su esquina
 * superior izquierda. Con esto se consigue que en el drawContent de los hijos
 * se pueda pintar independiente de la localización de la pantalla
 */

public abstract class Menu {
    protected GameCanvas screen;  /* Referencia al canvas */

    private MenuListener listener;  /* Un listener para las acciones */
    protected byte style;              /* Estilo del menú */

    private int left, top;             /* Coordenadas globales del menú */
    protected int width, height;       /* Dimensiones del menú */

    /**
     * Default labels are "SELECT" and "BACK". A subclass or caller replaces them through the
     * setters.
     */
    protected String selectLabel, backLabel;    /* Etiquetas para los softkeys. */
    protected boolean enabled;                  /* Habilitado o no */
    protected boolean focusable;                /* Si acepta foco o no */

    protected String[] items;    /* Los elementos que tiene el menú. Pueden ser textos o pueden no estar */
    protected boolean[] itemEnabled;     /* Pueden estar activos o no */
    /**
     * Held as a byte, so menus with more than 127 items would wrap to negative indices.
     */
    protected byte selected;         /* La opción actualmente seleccionada */

    public Menu(GameCanvas screen, int left, int top, int width, int height) {
	this.screen = screen;
	this.left = left;
	this.top = top;
	this.width = width;
	this.height = height;
	this.selectLabel = "SELECT";
	this.backLabel = "BACK";
	this.enabled = true;
	this.focusable = true;
	this.listener = null;
	this.items = null;
    }

    public String getSelectLabel() {
	return selectLabel;
    }

    public String getBackLabel() {
	return backLabel;
    }

    public void setSelectLabel(String selectLabel) {
	this.selectLabel = selectLabel;
    }

    public void setBackLabel(String backLabel) {
	this.backLabel = backLabel;
    }

    public boolean isEnabled() {
	return enabled;
    }

    public boolean isFocusable() {
	return focusable;
    }

    public void setStyle(byte style) {
	this.style = style;
    }

    public byte getStyle() {
	return style;
    }

    /**
     * Para colocar o eliminar el listener
     */
    public void setListener(MenuListener listener) {
	this.listener = listener;
    }

    public MenuListener getListener() {
	return listener;
    }

    public void setItems(String[] items) {
	if (items == null) {
	    this.items = null;
	    this.itemEnabled = null;
	} else {
	    this.items = items;
	    // Every item starts enabled. A new list keeps the old selected index while it is still
	    // in range; past the end of a shorter list it goes back to the first item.
	    if (selected >= items.length) {
		selected = 0;
	    }
	    this.itemEnabled = new boolean[items.length];
	    for (int i = 0; i < itemEnabled.length; i++) {
		itemEnabled[ i ] = true;
	    }
	}
    }

    /**
     * Disabling the selected item moves the selection forward, so the cursor never rests on a
     * disabled entry. This throws if no items are set, because itemEnabled is then null.
     */
    public void setItemEnabled(int index, boolean enabled) {
	itemEnabled[ index ] = enabled;
	if (selected == index && !enabled) {
	    selectNext();
	}
    }

    /**
     * Mueve la selección a otras opciones. Si llegas al principio, vuelve al
     * final y viceversa. Puede que algunos estén inválidos
     */
    public void selectPrevious() {
	if (items == null)
	    return;

	/* Si todos están desactivados, salir */
	if (allItemsDisabled()) {
	    // Without this check, the recursion below would never stop when every item is disabled.
	    return;
	}

	selected--;
	if (selected < 0) {
	    // Wraps from the first item to the last. For example, with 4 items, 0 - 1 becomes 3.
	    selected = (byte)(items.length - 1);
	}
	if (!itemEnabled[ selected ]) {
	    // Recurses until it finds an enabled item. The check above makes sure at least one exists.
	    selectPrevious();
	}
    }

    public void selectNext() {
	if (items == null)
	    return;

	/* Si todos están desactivados, salir */
	if (allItemsDisabled()) {
	    return;
	}

	selected++;
	if (selected == items.length) {
	    selected = 0;
	}
	if (!itemEnabled[ selected ]) {
	    selectNext();
	}
    }

    /**
     * Obtener el elemento seleccionado
     */
    public byte getSelected() {
	return selected;
    }

    /**
     * Final and not range-checked. An index outside 0 to items.length - 1 throws here.
     */
    public final void setSelected(int selected) {
	this.selected = (byte)selected;
	if (!itemEnabled[ selected ]) {
	    selectNext();
	}
    }

    /**
     * Renderizado del menú. Se ajustan las coordenadas a las locales, se llama
     * a drawContent (de los hijos) y luego se deshace la traslación
     */
    public final void render(final Graphics g) {
	// Children draw with their origin at the menu's top-left corner. The translation is undone
	// afterwards so the next caller sees the origin it expects.
	g.translate(left, top);
	drawContent(g);
	g.translate(-left, -top);
    }

    protected abstract void drawContent(final Graphics g);

    private boolean allItemsDisabled() {
	for (int i = 0; i < itemEnabled.length; i++) {
	    if (itemEnabled[i]) {
		return false;
	    }
	}
	return true;
    }
}
