/*
 * Lays out and paints a game table screen from shared static state. initLayout must run before
 * draw, because draw reads the slot arrays and text panel fields it fills. In between, the
 * game-specific layout runs, and pickBottomY is then derived from topY, which this class never
 * sets itself. showText rebuilds GameEngine.textList and sizes the text panel to fit it. draw
 * paints in order: background, game content, player seats, message panel, selection arrows, and a
 * status bar with round, balance and suspicion meter.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen
{
	/**
	 * Inset in pixels around the text panel, also subtracted from the meter width.
	 */
	private static int padding;
	private static int textHeight;
	private static int textMinHeight;
	private static int textMaxHeight;
	private static int textWidth;
	private static int textX;
	private static int textY;
	public static int topY;
	private static int pickBottomY;
	public static int leftX;
	public static int rightX;
	public static int[] slotX;
	public static int[] slotY;

	public static void initLayout(int gameType)
	{
		padding = 4;
		// The panel is at least three text lines tall; its maximum fills the screen below the
		// image-28 top bar and above image 2's height, with padding on both sides.
		textMinHeight = 3 * FontUtil.fontHeight(1);
		textMaxHeight = FontUtil.screenHeight - (FontUtil.imageHeight(28) + padding * 2 + FontUtil.imageHeight(2));
		textHeight = textMinHeight;
		textY = FontUtil.imageHeight(28) + padding;
		textX = padding;
		textWidth = FontUtil.screenWidth - padding * 2;

		slotX = new int[GameState.playerCount];
		slotY = new int[GameState.playerCount];

		int slotWidth = FontUtil.imageWidth(34);
		// Equal gaps between and around the slots: for a screen 176 wide, slots 40 wide and 3
		// players, (176-120)/4 = 14, so slots start at 14, 68 and 122.
		int slotSpacing = (FontUtil.screenWidth - slotWidth * GameState.playerCount) / (GameState.playerCount + 1);
		int slotXPos = slotSpacing;

		// This runs before pickBottomY is computed, since that value reads topY, which is not
		// assigned here.
		if(gameType == 2)
			Blackjack.layout();

		if(gameType == 1)
			Roulette.layout();

		// The arrow area ends 64 px below topY, but never closer than 4 px to the screen bottom.
		pickBottomY = Math.min(topY + 64, FontUtil.screenHeight - 4);
		leftX = FontUtil.screenWidth / 2 - 24;
		rightX = FontUtil.screenWidth / 2 + 24;

		for(int i = 0; i < GameState.playerCount; i++, slotXPos += slotWidth + slotSpacing)
			slotX[i] = slotXPos;
	}

	public static void showText(String text)
	{
		// The list is 16 px smaller than the panel each way, matching the 8 px inset at which draw
		// paints it; each call replaces the previous list.
		GameEngine.textList = new ScrollableList(textWidth - 16, textHeight - 16, 0);
		GameEngine.textList.setDelay(0);
		GameEngine.textList.scrollBarOffset = textWidth - 24 + FontUtil.imageWidth(298) * 2 / 2 - 3;

		int[] textStyle = new int[7];
		textStyle[0] = Graphics.TOP | Graphics.HCENTER;
		textStyle[2] = FontUtil.fontHeight(1);
		textStyle[3] = 2;
		textStyle[4] = 0;
		textStyle[5] = FontUtil.color(27);
		textStyle[6] = 0;
		GameEngine.textList.appendText(text, textStyle);
		// The height is reset to the minimum, then grows to the content and is capped at the
		// maximum: for minimum 45, content 120 and maximum 100, it becomes 100.
		textHeight = textMinHeight;

		if(GameEngine.textList.contentHeight > textHeight)
			textHeight = GameEngine.textList.contentHeight;

		if(textHeight > textMaxHeight)
			textHeight = textMaxHeight;

		GameEngine.textList.height = textHeight;
	}

	public static void draw(Graphics g)
	{
		FontUtil.fillScreen(g, 2972989);

		// Game content is painted first so the seats and bars below appear over it.
		if(GameState.gameType == 2)
			Blackjack.paint(g);

		if(GameState.gameType == 1)
			Roulette.paint(g);

		for(int i = 0; i < GameState.playerCount; i++)
		{
			FontUtil.drawImage(g, slotX[i], slotY[i], i + 34, 0, Graphics.TOP | Graphics.LEFT);
			int headX = slotX[i] + 10;
			int headY = slotY[i] + 12;
			// Both the hat frame and the look variant come from field 22 of the seat owner's
			// object record.
			int hatFrame = MapObjects.getHatFrame(MapObjects.objects[GameState.playerObjects[i]][22]);
			int variant = MapObjects.getLookVariant(MapObjects.objects[GameState.playerObjects[i]][22]);
			int hatSprite = -1;
			int headSprite = -1;

			// Only variants 0 and 1 pick sprites; variant 1 draws the head 3 px higher.
			switch(variant)
			{
				case 0:
					hatSprite = 216;
					headSprite = 220;
					break;

				case 1:
					hatSprite = 217;
					headSprite = 221;
					headY -= 3;
					break;
			}

			FontUtil.drawImage(g, headX, headY, headSprite, 0, Graphics.VCENTER | Graphics.HCENTER);
			int hatIndex;

			// Hat frame 0 means no hat; frame n draws hat image frame n-1, 2 px above the head.
			if((hatIndex = hatFrame - 1) >= 0)
				FontUtil.drawImage(g, headX, headY - 2, hatSprite, hatIndex, Graphics.VCENTER | Graphics.HCENTER);

			if(GameState.gameType == 2)
			{
				// Totals from 0 to 41 are drawn as a number, and totals from 22 to 41 also get
				// image 53 centred on it; exactly 42 shows image 55 instead, and negative totals
				// show nothing.
				if(GameState.seatTotals[i] >= 0 && GameState.seatTotals[i] < 42)
					FontUtil.drawNumber(g, slotX[i] + 24, slotY[i] + 6, GameState.seatTotals[i], Graphics.TOP | Graphics.HCENTER, 64);

				if(GameState.seatTotals[i] >= 22 && GameState.seatTotals[i] < 42)
					FontUtil.drawImage(g, slotX[i] + 24, slotY[i] + 6 + FontUtil.imageHeight(64) / 2 - FontUtil.imageHeight(53) / 2, 53, 0, Graphics.TOP | Graphics.HCENTER);

				if(GameState.seatTotals[i] == 42)
					FontUtil.drawImage(g, slotX[i] + 24, slotY[i] + 6 + FontUtil.imageHeight(64) / 2 - FontUtil.imageHeight(55) / 2, 55, 0, Graphics.TOP | Graphics.HCENTER);
			}
		}

		// The panel is drawn 16 px taller than the list so the 8 px inset fits above and below.
		if(GameState.messageShown && !GameState.messageHidden)
		{
			FontUtil.drawPanel(g, textX, textY, textWidth, textHeight + 16, 298, 16316141, true);

			if(GameEngine.textList != null)
				GameEngine.textList.paint(g, textX + 8, textY + 8, Graphics.TOP | Graphics.LEFT);
		}

		// bouncing selection arrows
		if(!GameState.active && GameState.resultShown && !GameState.messageShown)
		{
			// Cycles 0 to 4, changing every second frame: frame 13 gives 13/2 = 6, and 6 % 5 = 1.
			int shakeOffset = 0 + GameState.frame / 2 % 5;

			// The side arrows are centred vertically between topY and pickBottomY; the third arrow
			// sits just above topY.
			FontUtil.drawImage(g, leftX - shakeOffset, (topY + pickBottomY) / 2, 33, 1, Graphics.VCENTER | Graphics.RIGHT);
			FontUtil.drawImage(g, rightX + shakeOffset, (topY + pickBottomY) / 2, 33, 2, Graphics.VCENTER | Graphics.LEFT);
			FontUtil.drawImage(g, (leftX + rightX) / 2, topY - shakeOffset, 33, 0, Graphics.BOTTOM | Graphics.HCENTER);
		}

		// top status bar: round counter, balance and progress meter
		int rectX = 0;
		int rectY = 0;
		int rectWidth = FontUtil.screenWidth;
		int rectHeight = 28;
		FontUtil.drawBar(g, rectX, rectY, rectWidth, rectHeight);
		// The round is shown 1-based and capped at totalRounds, then separator frame 8, then the
		// total.
		FontUtil.drawNumber(g, 4, 12, Math.min(GameState.round + 1, GameState.totalRounds), Graphics.VCENTER | Graphics.LEFT, 62);
		FontUtil.drawImage(g, 4 + FontUtil.imageWidth(62), 12, 65, 8, Graphics.VCENTER | Graphics.LEFT);
		FontUtil.drawNumber(g, 4 + FontUtil.imageWidth(62) + FontUtil.imageWidth(65), 12, GameState.totalRounds, Graphics.VCENTER | Graphics.LEFT, 62);
		// The balance is drawn by magnitude; xOffset then steps left past its digits plus 2 px, so
		// the minus sign (frame 5) and icon 30 sit to their left.
		FontUtil.drawNumber(g, FontUtil.screenWidth - 4, 12, Math.abs(GameState.balance), Graphics.VCENTER | Graphics.RIGHT, 62);
		int xOffset = FontUtil.screenWidth - 4 - (MapRenderer.digitCount(Math.abs(GameState.balance)) * FontUtil.imageWidth(62) + 2);

		if(GameState.balance < 0)
		{
			FontUtil.drawImage(g, xOffset, 12, 65, 5, Graphics.VCENTER | Graphics.RIGHT);
			xOffset -= FontUtil.imageWidth(65);
		}

		FontUtil.drawImage(g, xOffset, 12, 30, 0, Graphics.VCENTER | Graphics.RIGHT);
		// The meter has a 4 px border on each side, so its inner width is progressWidth minus 8.
		int progressX = FontUtil.screenWidth / 4 + FontUtil.imageWidth(30) - 2 * 4;
		int progressY = 12 - FontUtil.imageHeight(31) / 2;
		int progressWidth = FontUtil.screenWidth / 2 - padding - FontUtil.imageWidth(30);
		int progressHeight = FontUtil.imageHeight(31) - 2 * 4;
		int innerX = progressX + 4;
		int innerY = progressY + 4;
		FontUtil.drawBar(g, progressX, progressY, progressWidth, 31);
		FontUtil.drawImage(g, progressX - padding / 2, 12, 30, 1, Graphics.VCENTER | Graphics.RIGHT);
		// The clip ends at suspicionMark's share of the inner width, so the fill, gradient and
		// remainder below show only up to the mark.
		g.setClip(innerX, innerY, GameState.suspicionMark * (progressWidth - 2 * 4) / GameState.maxSuspicion, progressHeight);
		// Red grows and green shrinks with the percent: at 25, red is 25*255/100 = 63 and green is
		// 192*75/100 = 144.
		int r = Math.max(GameState.suspicionPercent, 0);
		int gr = 100 - r;

		g.setColor(r * 255 / 100, (0 * r + 192 * gr) / 100, (0 * r + 0 * gr) / 100);

		// The fill is proportional to suspicion: for an inner width of 80 and suspicion 30 of 100,
		// it is 24 px.
		g.fillRect(innerX, innerY, (progressWidth - 2 * 4) * GameState.suspicion / GameState.maxSuspicion, progressHeight);
		int progressFill = (progressWidth - 2 * 4) * GameState.suspicion / GameState.maxSuspicion;

		// colour gradient right after the filled part
		for(int i = 0; i < 8; i++)
		{
			// Up to eight 4 px stripes follow the fill, each shifting from green toward red; at
			// percent 0 the first is (64,192,0) and the eighth is (232,24,0). The loop stops early
			// once it passes the inner width.
			g.setColor((r * 255 + gr * (64 + i * 24)) / 100, (0 * r + gr * (192 - i * 24)) / 100, (0 * r + 0 * gr) / 100);

			g.fillRect(innerX + progressFill, innerY, 4, progressHeight);
			progressFill += 4;

			if(progressFill > progressWidth - 2 * 4)
				i = 8;
		}

		// Any inner width still left is filled in red, tinted paler as the percent rises.
		if(progressFill < progressWidth - 2 * 4)
		{
			g.setColor(255, 63 * r / 100, 63 * r / 100);

			g.fillRect(innerX + progressFill, innerY, (progressWidth - 2 * 4) - progressFill, (progressWidth - 2 * 4));
		}

		// With the clip reset, a black line marks suspicionMark and image 32 marks the current
		// suspicion.
		FontUtil.resetClip(g);
		g.setColor(0, 0, 0);
		g.drawLine(innerX + GameState.suspicionMark * (progressWidth - 2 * 4) / GameState.maxSuspicion, innerY, innerX + GameState.suspicionMark * (progressWidth - 2 * 4) / GameState.maxSuspicion, innerY + progressHeight - 1);
		FontUtil.drawImage(g, innerX + GameState.suspicion * (progressWidth - 2 * 4) / GameState.maxSuspicion, 12, 32, 0, Graphics.VCENTER | Graphics.HCENTER);
	}

	public static void drawNumber(Graphics g, int leftX, int midY, int value, int badgeType)
	{
		int i = 0;
		// Badge image badgeType+37 is centred on the point; a one-digit value is centred on it,
		// while a two-digit value puts its tens about half a digit left and its units half a digit
		// right, so 37 draws frames 3 and 7.
		FontUtil.drawImage(g, leftX, midY, badgeType + 37, 0, Graphics.VCENTER | Graphics.HCENTER);

		if(value >= 10)
		{
			FontUtil.drawImage(g, leftX + (-FontUtil.imageWidth(63) / 2 + 1), midY - 1, 63, value / 10, Graphics.VCENTER | Graphics.HCENTER);
			i = FontUtil.imageWidth(63) / 2 - 1;
		}

		FontUtil.drawImage(g, leftX + i, midY - 1, 63, value % 10, Graphics.VCENTER | Graphics.HCENTER);
	}

	public static void drawTwoDigits(Graphics g, int centerX, int centerY, int value)
	{
		// The group is a zero digit, separator frame 7, then the tens and units of value, all
		// centred on centreX: value 5 shows 0, separator, 0, 5.
		int currX = centerX - (FontUtil.imageWidth(62) * 2 + FontUtil.imageWidth(65)) / 2;
		FontUtil.drawImage(g, currX, centerY - 2, 62, 0, Graphics.VCENTER | Graphics.HCENTER);
		int textX = currX;
		textX += FontUtil.imageWidth(62);
		FontUtil.drawImage(g, textX + (FontUtil.imageWidth(65) - FontUtil.imageWidth(62)) / 2, centerY - 2, 65, 7, Graphics.VCENTER | Graphics.HCENTER);
		textX += FontUtil.imageWidth(65);
		FontUtil.drawImage(g, textX, centerY - 2, 62, value / 10, Graphics.VCENTER | Graphics.HCENTER);
		textX += FontUtil.imageWidth(62);
		FontUtil.drawImage(g, textX, centerY - 2, 62, value % 10, Graphics.VCENTER | Graphics.HCENTER);
	}
}
