package gui;

import javax.microedition.lcdui.Graphics;

import utilities.Utils;

/**
 * Panel con título, icono, texto y opciones.
 */
public class Panel extends Menu {

    protected int fillColor;
    protected String title, body[];
    protected byte[] icon;           /* Posición del icono */
    protected int itemsTop;          /* Posición superior de los items */

    public Panel(GameCanvas screen) {
	// Fixed at (25, 40), size 126 by 120. The drawing in drawContent assumes exactly this size.
	super(screen, 25, 40, 126, 120);
	this.fillColor = 0x384D09;
	this.title = null;
	this.body = null;
	this.icon = null;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public String getTitle() {
	return title;
    }

    public void setBody(String[] body) {
	this.body = body;
    }

    public void setIcon(byte x, byte y) {
	this.icon = new byte[] { x, y };
    }

    public void setItems(String[] items) {
	super.setItems(items);
	// Items are placed 8 px apart so the last row ends at 110. For example, 3 items start at 86.
	// Passing null here throws, even though the base class accepts null.
	this.itemsTop = 110 - (items.length * 8);
    }

    public String getCurrentItem() {
	if (items == null) {
	    return null;
	}

	return items[selected];
    }

    public void setFillColor(int fillColor) {
	this.fillColor = fillColor;
    }

    protected final void drawContent(Graphics g) {
	/* El marco del menú */
	g.setColor(0);
	// Four nested round rectangles, each 1 px smaller, make a black, yellow, black border around
	// the fill.
	g.fillRoundRect(0, 0, 126, 120, 15, 15);

	/* Línea amarilla */
	g.setColor(0xF5EA6B);
	g.fillRoundRect(1, 1, 124, 118, 15, 15);

	/* Línea negra */
	g.setColor(0);
	g.fillRoundRect(2, 2, 122, 116, 15, 15);

	/* La parte de dentro con el color de relleno */
	g.setColor(fillColor);
	g.fillRoundRect(3, 3, 120, 114, 15, 15);

	/* A partir de aquí se empieza colocando el padding, respecto al panel */
	g.translate(5, 5);
	drawContents(g);
	g.translate(-5, -5);
    }
    /*
     * Se pintan el título, el icono, el texto y las opciones del menú
     */
    protected void drawContents(final Graphics g) {
        drawTitle(g);
        drawIcon(g);
        drawBody(g);
        drawItems(g);
    }

    protected void drawTitle(final Graphics g) {
        if (title != null) {
          if (icon != null) {
            // With an icon, the title is moved right to x 32 so it leaves room for the icon.
            // Without one, it is centred at 58.
            Utils.drawStringPlain(title, 32, 5, g);
          }else{
            Utils.drawStringCentered(title, 58, 5, g);
          }
        }
    }

    protected void drawIcon(final Graphics g) {
        if (icon != null) {
          Utils.drawEventIcon(icon[0], icon[1], g);
        }
    }

    protected void drawBody(final Graphics g) {
        if (body != null) {
          Utils.drawLines(body, 0, 21, g);
        }
    }

    protected void drawItems(final Graphics g) {
        if (items != null) {
            int top = itemsTop;
            if (body == null) {
                // With no body text, items start just under the title instead of being pinned to
                // the bottom.
                top = 21;
            }
            for (int i = 0; i < items.length; i++) {
                String item = items[i];
                int y = top + i * 8;
                if (i == selected) {
                    Utils.drawStringSelected(item, 0, y, g);
                } else {
                    if (itemEnabled[i]) {
                        Utils.drawStringPlain(item, 0, y, g);
                    } else {
                        Utils.drawStringDisabled(item, 0, y, g);
                    }
                }
            }
        }
    }
}
