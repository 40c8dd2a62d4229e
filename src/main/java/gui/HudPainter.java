/*
 * Draws the in-game status overlay: money, record count over capacity, days left, a coloured
 * coolness bar and status icons. paintHud calls each painter in turn on the same Graphics, and
 * each reads the game's Player stats or day count. paintIcons undoes the translation it applies,
 * so the painters do not shift one another.
 */
package gui;

import javax.microedition.lcdui.Graphics;

import game_engine.GameEngine;
import game_engine.Player;

import utilities.FixedPoint;
import utilities.Utils;

public class HudPainter {

  public static final void paintHud(final GameEngine game, final Graphics g) {
    paintMoney(game, g);
    paintStats(game, g);
    paintDaysLeft(game, g);
    paintCoolness(game, g);
    paintIcons(game, g);
  }

  private static final void paintMoney(final GameEngine game, final Graphics g) {
    // Right-aligned at x 28.
    Utils.drawStringRight(
            "" + game.getStats().getMoney(),
            28, 9, g);
  }

  private static final void paintStats(final GameEngine game, final Graphics g) {
    Player stats = game.getStats();
    int total = stats.getTotalRecords();
    int capacity = stats.getCapacity();

    Utils.drawNumber(total, 98, 9, g);
    int digits = (total + "").length();
    // Finds where the slash goes after the record count. Example: total 42 has 2 digits, so w = 6
    // + 2 - 1 + 98 + 1 = 106; the slash runs from x 109 to 106, and capacity is drawn at x 111.
    int w = digits * 3 + digits - 1 /* negative space in fonts */ + 98 + 1 /* padding */;

    g.setColor(0x000000);
    g.drawLine(w + 3, 9, w, 13);

    Utils.drawNumber(capacity, w + 5, 9, g);
  }

  private static final void paintDaysLeft(final GameEngine game, final Graphics g) {
    int left = game.getDaysLeft();

    // A negative count draws nothing.
    if (left < 0) {
      return;
    }

    Utils.drawNumber(left,
            168, 9, g);

  }

  private static final void paintCoolness(final GameEngine game, final Graphics g) {
    Player stats = game.getStats();
    int cool = stats.getCoolness();

    if (cool <= 0) {
      return;
    }

    // Past the goal, one red bar spans all three segment widths.
    if (cool > Player.GOAL_COOL) {
      paintBar(0xFF0000, 0, FixedPoint.toFixed(3), g);
      return;
    }

    int tier = stats.getCoolTier();

    if (tier == 2) {
      paintBar(0xBB00, 0, FixedPoint.toFixed(1), g);
      paintBar(0xFFFF00, 1, FixedPoint.toFixed(1), g);
      // The first two segments are drawn full, and the third shows only the part of cool beyond
      // two.
      paintBar(0xFF0000, 2, cool - FixedPoint.toFixed(2), g);
    } else if (tier == 1) {
      paintBar(0xBB00, 0, FixedPoint.toFixed(1), g);
      paintBar(0xFFFF00, 1, cool - FixedPoint.toFixed(1), g);
    } else {
      paintBar(0xBB00, 0, cool, g);
    }
  }

  private static final void paintBar(int color, int n, int fixed_up, Graphics g) {
    int start_x = 21;
    final int len = 51;
    int gap = 51;
    // Each segment starts 51 pixels after the previous one, which equals its full length, so the
    // segments join end to end.
    int x = start_x + n * gap;

    int total = FixedPoint.multiply(fixed_up, FixedPoint.toFixed(len));
    // Keeps a very small value visible as at least one pixel.
    int barLen = Math.max(1, FixedPoint.toInt(total));
    g.setColor(color);
    g.fillRect(x, 1, barLen, 5);
  }

  private static final void paintIcons(final GameEngine game, final Graphics g) {
    Player stats = game.getStats();
    int width = 0;

    g.translate(0, 17);

    if (stats.isPromoting()) {
      Utils.drawPromotionIcon(g);
      width = 13;
      g.translate(width, 0);
    }

    if (stats.hasDubPlate()) {
      Utils.drawDubPlateIcon(g);
    }

    g.translate(-width, -17);
  }
}
