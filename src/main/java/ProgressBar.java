/*
 * Paints a horizontal slider whose fill reflects MenuData.sliderValue out of MenuData.sliderMax.
 * The slider has framed end caps (image 323), a black track with shaded fill and divider ticks,
 * and a centered number equal to sliderValue times 10. Position is given on each paint call rather
 * than fixed at construction.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
   private int x;
   private int width;
   /**
    * Overwritten on every paint; only width persists between calls.
    */
   private int y = 0;

   public ProgressBar(int width) {
      this.x = 0;
      this.width = width;
   }

   public final void paint(Graphics g, int x, int y) {
      this.x = x;
      this.y = y;
      FontUtil.drawFrame(g, this.x, this.y + 4, 323, 0);
      FontUtil.drawImage(g, this.x + this.width, this.y + 4, 323, 1, Graphics.TOP | Graphics.RIGHT);
      // The track starts past an 8-pixel gap and the left cap, and it loses that space on both
      // sides. For example, width 300 with a 20-pixel cap gives a track 300 - 16 - 40 = 244 wide.
      int bgX = this.x + 8 + FontUtil.imageWidth(323);
      int bgWidth = this.width - 16 - 2 * FontUtil.imageWidth(323);
      g.setColor(0);
      g.fillRect(bgX, this.y, bgWidth, 24);
      int barX = bgX + 4;
      int barY = this.y + 4;
      // Fill is proportional to the slider: with a track 244 wide, the inner width is 236, and
      // value 5 of 10 gives 236 * 5 / 10 = 118 pixels.
      int barWidth = (bgWidth - 8) * MenuData.sliderValue / MenuData.sliderMax;
      if (MenuData.sliderValue > 0) {
         g.setColor(2865664);
         g.fillRect(barX, barY, barWidth, 16);
         g.setColor(6999628);
         g.drawLine(barX, barY, barX + barWidth - 1, barY);
         g.setColor(1999360);
         g.drawLine(barX, barY + 16 - 1, barX + barWidth - 1, barY + 16 - 1);

         // Draws sliderValue - 1 dividers, splitting the fill into sliderValue equal segments. For
         // example, value 4 puts ticks at 1/4, 2/4 and 3/4 of barWidth.
         for (int i = 1; i < MenuData.sliderValue; i++) {
            g.setColor(6999628);
            g.drawLine(barX + i * barWidth / MenuData.sliderValue, barY + 2, barX + i * barWidth / MenuData.sliderValue, barY + 16 - 2);
         }
      }

      FontUtil.drawBar(g, bgX, this.y, bgWidth, 322);
      // The label is the digits of sliderValue * 10 (image 62 glyphs) followed by image 65. Its
      // total width is measured first so the pair can be centered on the whole control; value 5
      // gives "50", which is two digits.
      int labelWidth = FontUtil.imageWidth(65) + FontUtil.imageWidth(62) * MapRenderer.digitCount(MenuData.sliderValue * 10);
      int percentX = this.x + this.width / 2 - labelWidth / 2;
      FontUtil.drawNumber(g, percentX, this.y + 4, MenuData.sliderValue * 10, Graphics.TOP | Graphics.LEFT, 62);
      FontUtil.drawFrame(g, percentX + FontUtil.imageWidth(62) * MapRenderer.digitCount(MenuData.sliderValue * 10), this.y + 4, 65, 4);
   }
}
