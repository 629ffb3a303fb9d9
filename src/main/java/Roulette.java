/*
 * Runs a table game for GameState.playerCount seats, each holding up to three chips spread over
 * six bet boxes, driven as a step machine on GameState.step. initialize allocates the per-seat
 * arrays and must run before the others; layout must also run before chips are placed, since
 * placeChips reads the table position and size it computes. Each update subtracts the current
 * step's duration from GameState.timer; when it reaches zero the step ends and the next one
 * starts. Steps 1–4 place bets, pick a number and roll in the wheel strip, then deactivate the
 * game. moveSelection or startBetting resume it, and steps 5–7 settle the chips and begin a new
 * round.
 */
import javax.microedition.lcdui.Graphics;

public final class Roulette
{
  // Pocket numbers in the order they appear around the wheel
  private static int[] wheelOrder = { 0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8, 23, 10, 5, 24, 16, 33, 1, 20, 14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26 };
  /**
   * Amount subtracted from GameState.timer on each update, indexed by GameState.step; entry 0 is
   * 0, so step 0 never advances, and initialize raises steps 1 and 3 to 200.
   */
  private static int[] phaseDurations = { 0, 60, 120, 50, 100, 100, 80, 100 };
  private static int[] displayNumbers;
  private static int[][] chipAmounts;
  private static int[][] betTypes;
  /**
   * Per seat and chip slot: field 0 is the chip's place inside its bet box (0–3, or -1 when
   * empty), then start x/y and target x/y at the indices below, so chipFieldCount must stay 5.
   */
  private static int[][][] chipCoords;
  private static int startXIndex = 1;
  private static int startYIndex = 2;
  private static int targetXIndex = 3;
  private static int targetYIndex = 4;
  private static int chipFieldCount = 5;
  /**
   * Set by nextBetPlacement for chips whose bet type does not match winningNumber; such chips fly
   * to the wheel and their amount is added to balance in step 6, while the others return to the
   * seat and are subtracted.
   */
  private static boolean[][] chipWon;
  /**
   * Chips in each of the six bet boxes across all seats; a box holds at most 4, laid out as a 2x2
   * grid.
   */
  private static int[] boxChipCounts;
  private static int winningNumber;
  private static int selectedSlot;
  private static int wheelPosition;
  private static int spinOrigin;
  private static int ballDx;
  private static int ballDy;
  /**
   * Horizontal distance the ball travels in step 5, set to -36 or 36 by moveSelection to match the
   * 36-pixel strip cells.
   */
  private static int ballTravel;
  private static int spinCounter;
  private static int tickCounter;
  private static int tableX;
  private static int tableY;
  private static int tableWidth;
  private static int tableHeight;
  public static int highlightedCell;
  private static boolean sfxPlayed;

  /**
   * Arrays are sized from GameState.playerCount here, so the player count must be set before this
   * call and not grow afterwards.
   */
  public static void initialize()
  {
    GameScreen.initLayout(1);
    GameState.speed = 100;
    chipAmounts = new int[GameState.playerCount][3];
    betTypes = new int[GameState.playerCount][3];
    chipCoords = new int[GameState.playerCount][3][chipFieldCount];
    chipWon = new boolean[GameState.playerCount][3];
    boxChipCounts = new int[6];
    displayNumbers = new int[3];
    phaseDurations[1] = 200;
    phaseDurations[3] = 200;
    resetRound();
  }

  public static void layout()
  {
    // Height of the area below the header, combining three image heights with fixed gaps of 4, 4
    // and 16 pixels.
    int panelHeight = 4 + FontUtil.imageHeight(34) + 4 + FontUtil.imageHeight(40) + 16 + FontUtil.imageHeight(44);
    int availableHeight = FontUtil.screenHeight - FontUtil.imageHeight(28) - panelHeight;
    for (int playerIndex = 0; playerIndex < GameState.playerCount; playerIndex++)
    {
      // (availableHeight << 1) / 12 is a sixth of the spare height, used as the gap between rows;
      // e.g. 120 spare pixels give 20. Every seat gets the same y.
      GameScreen.slotY[playerIndex] = FontUtil.imageHeight(28) + 4 + (availableHeight << 1) / 12;
    }
    tableWidth = FontUtil.imageWidth(40);
    tableHeight = FontUtil.imageHeight(40);
    tableX = FontUtil.screenWidth / 2 - tableWidth / 2;
    // The table sits one gap below the seat row and is centred horizontally, and topY lies 16
    // pixels plus another gap below the table.
    GameScreen.topY = (tableY = GameScreen.slotY[0] + FontUtil.imageHeight(34) + 4 + (availableHeight << 1) / 12) + tableHeight + 16 + (availableHeight << 1) / 12;
  }

  private static void clearBets()
  {
    for (int player = 0; player < GameState.playerCount; player++)
    {
      for (int slot = 0; slot < 3; slot++)
      {
        chipAmounts[player][slot] = 0;
        betTypes[player][slot] = -1;
        // -1 marks the slot as holding no chip within a box; paint also skips chips with no amount
        // or a negative bet type.
        chipCoords[player][slot][0] = -1;
        chipCoords[player][slot][startXIndex] = 0;
        chipCoords[player][slot][startYIndex] = 0;
        chipCoords[player][slot][targetXIndex] = 0;
        chipCoords[player][slot][targetYIndex] = 0;
        chipWon[player][slot] = false;
      }
    }
  }

  /**
   * The inner resets touch only shared arrays, so repeating them per player gives the same result
   * as doing them once.
   */
  private static void resetRound()
  {
    clearBets();
    for (int player = 0; player < GameState.playerCount; player++)
    {
      for (int slot = 0; slot < 3; slot++)
      {
        displayNumbers[slot] = -1;
      }
      for (int box = 0; box < 6; box++)
      {
        boxChipCounts[box] = 0;
      }
    }
    winningNumber = -1;
    selectedSlot = 1;
    spinCounter = 0;
    tickCounter = 0;
    sfxPlayed = false;
    GameState.setStep(1, 0);
  }

  /**
   * direction is both the strip cell index 0–2 and the side: 0 moves the wheel back one pocket and
   * the ball left, 2 moves it forward one pocket and the ball right.
   */
  public static void moveSelection(int direction)
  {
    selectedSlot = direction;
    winningNumber = displayNumbers[selectedSlot];
    if (direction == 0)
    {
      // Adding 37 before the modulo keeps the index non-negative; position 0 becomes 36.
      wheelPosition = (wheelPosition + 37 - 1) % 37;
      ballTravel = -36;
    }
    if (direction == 2)
    {
      wheelPosition = (wheelPosition + 37 + 1) % 37;
      ballTravel = 36;
    }
    GameState.setStep(5, 0);
    GameState.resultShown = false;
  }

  /**
   * Picks the middle strip cell and starts settlement at seat 0 without the step 5 ball animation.
   */
  public static void startBetting()
  {
    selectedSlot = 1;
    winningNumber = displayNumbers[selectedSlot];
    GameState.resultShown = false;
    GameState.currentSeat = 0;
    nextBetPlacement();
  }

  /**
   * Chooses chips for one seat from a budget and records each chip's flight from the seat's slot
   * to its spot in a bet box.
   */
  private static void placeChips(int playerIndex)
  {
    int row = MapObjects.objects[GameState.playerObjects[playerIndex]][0] - 100;
    int base;
    // With base b and n players, r is MathUtil.random(b + 10 + 3(n−1)), and the budget is 2r/3
    // plus (b + 10 + 3(n−1))/3 plus betBonus; b = 5 and n = 2 give range 18, so the fixed part is
    // 6.
    int budget = (MathUtil.random((base = PartyStats.guests[row][25] / 20) + 10 + (GameState.playerCount - 1) * 3) << 1) / 3 + (base + 10 + (GameState.playerCount - 1) * 3) / 3 + GameState.betBonus;
    int chipIndex = 0;
    boolean[] usedTypes = new boolean[6];
    for (int t = 0; t < 6; t++)
      usedTypes[t] = false;
    int betType;
    // First bet type is drawn at random among boxes that still have room for a chip.
    do
    {
      betType = MathUtil.random(6);
    } while (boxChipCounts[betType] >= 4);
    // Greedy denominations of 20, 10, 5, 2 and 1, at most three chips; a budget of 27 gives 20,
    // then 5, then 2.
    while ((chipIndex < 3) && (budget > 0))
    {
      int chipValue;
      if (budget >= 20)
      {
        chipValue = 20;
      }
      else if (budget >= 10)
      {
        chipValue = 10;
      }
      else if (budget >= 5)
      {
        chipValue = 5;
      }
      else if (budget >= 2)
      {
        chipValue = 2;
      }
      else
      {
        chipValue = 1;
      }
      chipAmounts[playerIndex][chipIndex] = chipValue;
      betTypes[playerIndex][chipIndex] = betType;
      chipCoords[playerIndex][chipIndex][0] = boxChipCounts[betType];
      boxChipCounts[betType]++;
      usedTypes[betType] = true;
      int cellW = tableWidth / 9;
      int cellH = tableHeight / 6;
      // Six boxes form 3 columns (betType / 2) by 2 rows (betType % 2), and the chip's place in
      // the box picks a cell of the 2x2 grid. For example, betType 3 with one chip already in it
      // lands at W/9 + W/3 + W/9 across and H/6 + H/2 down.
      int baseX = cellW + tableWidth / 3 * (betTypes[playerIndex][chipIndex] / 2);
      int baseY = cellH + tableHeight / 2 * (betTypes[playerIndex][chipIndex] % 2);
      int offX = baseX + chipCoords[playerIndex][chipIndex][0] % 2 * tableWidth / 9;
      int offY = baseY + chipCoords[playerIndex][chipIndex][0] / 2 * tableHeight / 6;
      chipCoords[playerIndex][chipIndex][targetXIndex] = offX + tableX;
      chipCoords[playerIndex][chipIndex][targetYIndex] = offY + tableY;
      // Chips start from the centre of the seat's image.
      chipCoords[playerIndex][chipIndex][startXIndex] = GameScreen.slotX[playerIndex] + FontUtil.imageWidth(34) / 2;
      chipCoords[playerIndex][chipIndex][startYIndex] = GameScreen.slotY[playerIndex] + FontUtil.imageHeight(34) / 2;
      budget -= chipValue;
      chipIndex++;
      // Keeps the same bet type when the random roll is at or above the seat's strategyChance and
      // the box has room. Otherwise, as long as chips and budget remain, it draws a new type whose
      // pair (0/1, 2/3 or 4/5) has no bet yet and whose box has room.
      if (((MathUtil.random(100) >= GameState.strategyChance[playerIndex]) && (boxChipCounts[betType] < 4)) || (budget <= 0) || (chipIndex >= 3))
        continue;
      // Switch to a bet type from a pair not yet used that still has room
      while ((usedTypes[(betType / 2 << 1)]) || (usedTypes[((betType / 2 << 1) + 1)]) || (boxChipCounts[betType] >= 4))
      {
        betType = MathUtil.random(6);
      }
    }
  }

  /**
   * Types 0 and 1 are 1–18 and 19–36, types 2 and 3 are even and odd, and types 4 and 5 are odd
   * and even positions in wheelOrder; 32 at index 1 matches type 4. Zero and -1 match no type.
   */
  private static boolean matchesBet(int betType, int number)
  {
    boolean matches = false;
    int oddIndex = 0;
    int evenIndex = 0;
    // Looking up the position only for positive numbers leaves both position flags clear for 0 and
    // for the unset value -1.
    if (number > 0)
    {
      for (int k = 0; k < wheelOrder.length; k++)
      {
        if (number == wheelOrder[k])
        {
          if (k % 2 == 1)
            oddIndex = 1;
          else
            evenIndex = 1;
        }
      }
    }
    if ((betType == 0) && (number <= 18) && (number > 0))
      matches = true;
    if ((betType == 1) && (number > 18))
      matches = true;
    if ((betType == 2) && (number % 2 == 0))
      matches = true;
    if ((betType == 3) && (number % 2 == 1))
      matches = true;
    if ((betType == 4) && (oddIndex != 0))
      matches = true;
    if ((betType == 5) && (evenIndex != 0))
      matches = true;
    if (number == 0)
      matches = false;
    return matches;
  }

  private static void nextBetPlacement()
  {
    if (GameState.currentSeat < GameState.playerCount)
    {
      for (int slot = 0; slot < 3; slot++)
      {
        int cur = GameState.currentSeat;
        chipWon[cur][slot] = false;
        // The flag is only set for slots that hold a chip, so empty slots are never paid or
        // charged.
        if ((chipAmounts[cur][slot] > 0) && (!matchesBet(betTypes[cur][slot], winningNumber)))
          chipWon[cur][slot] = true;
        if (chipWon[cur][slot])
        {
          // Flagged chips fly to the wheel centre, shifted by the ball's final horizontal offset.
          chipCoords[cur][slot][targetXIndex] = (FontUtil.screenWidth / 2 + ballDx);
          chipCoords[cur][slot][targetYIndex] = (GameScreen.topY + 16);
        }
        else
        {
          chipCoords[cur][slot][targetXIndex] = (GameScreen.slotX[cur] + FontUtil.imageWidth(34) / 2);
          chipCoords[cur][slot][targetYIndex] = (GameScreen.slotY[cur] + FontUtil.imageHeight(34) / 2);
        }
      }
      GameState.setStep(6, GameState.currentSeat);
    }
    else
    {
      // After the last seat, all chips are cleared and step 7 slides the strip away before the
      // round resets.
      clearBets();
      GameState.setStep(7, 0);
    }
  }

  /**
   * Step ends fall through the switch below: 1 places seat 0's chips, 2 moves on through the
   * seats, 3 picks the number, 4 stops the game, 5 settles seat 0, 6 settles each further seat and
   * 7 starts a new round.
   */
  public static void update()
  {
    if (GameState.active)
    {
      if ((GameState.timer -= phaseDurations[GameState.step]) > 0)
      {
        switch (GameState.step)
        {
        case 1:
          if (GameState.timer < 500)
          {
            if (!sfxPlayed)
            {
              sfxPlayed = true;
              Sound.playSfx(18);
            }
            highlightedCell = 0;
            // Once the timer is below 500, the interval between spinCounter increments grows from
            // 0 to 2 and then to 4 ticks, as speed is min(spinCounter / 2, 2) doubled.
            if (--tickCounter <= 0)
            {
              int speed;
              if ((speed = (spinCounter / 2)) >= 2)
                speed = 2;
              tickCounter = (speed << 1);
              spinCounter++;
            }
          }
          break;
        case 2:
          if (--tickCounter <= 0)
          {
            tickCounter = 2;
            spinCounter++;
          }
          break;
        case 3:
          if (--tickCounter <= 0)
          {
            tickCounter = 1;
            spinCounter++;
          }
          break;
        case 4:
          // The ball offset shrinks linearly to 0 as the timer runs down; at timer 500 it is (36,
          // 24).
          ballDx = (72 * GameState.timer / 1000);
          ballDy = (48 * GameState.timer / 1000);
          break;
        case 5:
          // The ball offset moves from 0 to ballTravel as the timer falls from 1000 to 0. It rises
          // through the first third, holds in the middle third, and falls in the last third; at
          // timer 700 its height is 72 × 300 / 1000 = 21.
          ballDx = (ballTravel * (1000 - GameState.timer) / 1000);
          if (GameState.timer > 666)
            ballDy = (72 * (1000 - GameState.timer) / 1000);
          if (GameState.timer < 333)
            ballDy = (72 * GameState.timer / 1000);
        }
      }
      if (GameState.timer <= 0)
      {
        switch (GameState.step)
        {
        case 1:
          GameState.currentSeat = 0;
          placeChips(0);
          GameState.setStep(2, 0);
          break;
        case 2:
          for (int slot = 0; slot < 3; slot++)
          {
            // Copying target into start pins landed chips in place, because paint blends start and
            // target by the timer in every later step.
            chipCoords[GameState.currentSeat][slot][startXIndex] = chipCoords[GameState.currentSeat][slot][targetXIndex];
            chipCoords[GameState.currentSeat][slot][startYIndex] = chipCoords[GameState.currentSeat][slot][targetYIndex];
          }
          if (GameState.currentSeat < GameState.playerCount - 1)
          {
            GameState.setStep(2, GameState.currentSeat + 1);
            placeChips(GameState.currentSeat);
          }
          else
          {
            GameState.setStep(3, 0);
          }
          break;
        case 3:
          // The strip shows the pockets before, at and after a random wheel position, and the
          // middle one wins by default.
          spinOrigin = wheelPosition = MathUtil.random(37);
          displayNumbers[0] = wheelOrder[((wheelPosition + 36) % 37)];
          displayNumbers[1] = wheelOrder[((wheelPosition + 37) % 37)];
          displayNumbers[2] = wheelOrder[((wheelPosition + 38) % 37)];
          winningNumber = displayNumbers[1];
          GameState.setStep(4, 0);
          break;
        case 4:
          // Counts the bet boxes that hold chips across all seats; a tip is shown only when every
          // chip is in one box, and each tip is shown once, tracked by its tile map flag.
          int count = 0;
          int lastSlot = 0;
          for (int slot = 0; slot < 6; slot++)
          {
            if (boxChipCounts[slot] > 0)
            {
              count++;
              lastSlot = slot;
            }
          }
          if (count == 1)
          {
            if ((!TileMap.hasTipFlag(32768)) && (matchesBet(lastSlot, winningNumber)))
            {
              TileMap.setTipFlag(32768);
              GameState.showTip(15);
            }
            if ((!TileMap.hasTipFlag(16384)) && (!matchesBet(lastSlot, winningNumber)))
            {
              TileMap.setTipFlag(16384);
              GameState.showTip(14);
            }
          }
          // Stops updates until moveSelection or startBetting calls setStep, and freezes the
          // winnings shown for this result.
          ballDy = 0;
          ballDx = 0;
          GameState.active = false;
          GameState.resultShown = true;
          GameState.shownWinnings = GameState.winnings;
          break;
        case 5:
          ballDx = ballTravel;
          ballDy = 0;
          GameState.currentSeat = 0;
          nextBetPlacement();
          break;
        case 6:
          // Seat amounts are settled and zeroed, so a later pass over the same seat changes
          // nothing.
          for (int slot = 0; slot < 3; slot++)
          {
            if (chipAmounts[GameState.currentSeat][slot] <= 0)
              continue;
            if (chipWon[GameState.currentSeat][slot])
            {
              GameState.balance += chipAmounts[GameState.currentSeat][slot];
            }
            if (!chipWon[GameState.currentSeat][slot])
            {
              GameState.balance -= chipAmounts[GameState.currentSeat][slot];
            }
            chipAmounts[GameState.currentSeat][slot] = 0;
          }
          GameState.currentSeat++;
          nextBetPlacement();
          break;
        case 7:
          GameState.round++;
          resetRound();
        }
      }
    }
  }

  /**
   * Chips are drawn by linear blending: x = (target × (1000 − timer) + start × timer) / 1000, so
   * at timer 250 a chip is 75% of the way to its target.
   */
  public static void paint(Graphics graphics)
  {
    int centerX = (GameScreen.leftX + GameScreen.rightX) / 2;
    int baseY = GameScreen.topY + 24;
    for (int row = 0; row < 3; row++)
    {
      for (int col = 0; col < 2; col++)
      {
        // Cell index (row << 1) + col equals the bet type, and highlightedCell is one higher. It
        // is lit when its bet matches, blinks every 6 frames while highlighted, or stays lit while
        // the message is visible.
        if ((matchesBet((row << 1) + col, winningNumber)) || ((highlightedCell == 1 + ((row << 1) + col)) && (GameState.frame % 12 >= 6)) || ((highlightedCell == 1 + ((row << 1) + col)) && (!GameState.messageHidden)))
        {
          // Cells are spaced 48 pixels apart and drawn before image 40, so the table image is
          // painted over them.
          FontUtil.drawImage(graphics, tableX + (row * 24 << 2) / 2, tableY + (col * 24 << 2) / 2, 41);
        }
      }
    }
    FontUtil.drawImage(graphics, tableX, tableY, 40);
    for (int player = 0; player < GameState.playerCount; player++)
    {
      FontUtil.drawImage(graphics, GameScreen.slotX[player], GameScreen.slotY[player], player + 34, 0, Graphics.TOP | Graphics.LEFT);
      for (int slot = 0; slot < 3; slot++)
      {
        if ((chipAmounts[player][slot] <= 0) || (betTypes[player][slot] < 0))
          continue;
        int drawFlag = 1;
        // Once the result is shown and the number is positive, chips on matching bets are hidden
        // for 10 of every 20 frames, so they blink.
        if ((GameState.resultShown) && (winningNumber > 0) && (GameState.frame % 20 >= 10))
        {
          drawFlag = 0;
          if (!matchesBet(betTypes[player][slot], winningNumber))
          {
            drawFlag = 1;
          }
        }
        if (drawFlag != 0)
        {
          // During the current seat's step 6, each matching chip is drawn twice: once on its own
          // path and once flying in from the wheel centre. The copies are spread by (slot − 1) × 8
          // pixels.
          if ((GameState.step == 6) && (matchesBet(betTypes[player][slot], winningNumber)) && (GameState.currentSeat == player))
          {
            GameScreen.drawNumber(graphics, (chipCoords[player][slot][targetXIndex] * (1000 - GameState.timer) + chipCoords[player][slot][startXIndex] * GameState.timer) / 1000, (chipCoords[player][slot][targetYIndex] * (1000 - GameState.timer) + chipCoords[player][slot][startYIndex] * GameState.timer) / 1000, chipAmounts[player][slot], player);
            GameScreen.drawNumber(graphics, ((chipCoords[player][slot][targetXIndex] + (slot - 1 << 3)) * (1000 - GameState.timer) + (centerX + (slot - 1 << 3)) * GameState.timer) / 1000, (chipCoords[player][slot][targetYIndex] * (1000 - GameState.timer) + baseY * GameState.timer) / 1000, chipAmounts[player][slot], player);
          }
          else
          {
            GameScreen.drawNumber(graphics, (chipCoords[player][slot][targetXIndex] * (1000 - GameState.timer) + chipCoords[player][slot][startXIndex] * GameState.timer) / 1000, (chipCoords[player][slot][targetYIndex] * (1000 - GameState.timer) + chipCoords[player][slot][startYIndex] * GameState.timer) / 1000, chipAmounts[player][slot], player);
          }
        }
      }
    }
    int ballOffsetY = 0;
    int xOffset = -36;
    // The strip slides up from half a screen below during step 4 and back down during step 7.
    if (GameState.step == 4)
      ballOffsetY = FontUtil.screenHeight / 2 * GameState.timer / 1000;
    if (GameState.step == 7)
      ballOffsetY = (FontUtil.screenHeight / 2 * (1000 - GameState.timer) / 1000);
    for (int cell = 0; cell < 3; cell++)
    {
      if (displayNumbers[cell] == -1)
        continue;
      // Uses the same indices step 3 used to fill displayNumbers, so each cell's colour follows
      // the parity of its wheel position, with zero given its own colour.
      int wheelIdx = ((spinOrigin + 36 + cell) % 37);
      if (displayNumbers[cell] == 0)
        graphics.setColor(32768);
      else if (wheelIdx % 2 == 0)
        graphics.setColor(0);
      else
        graphics.setColor(16711680);
      graphics.fillRect(centerX + xOffset - 18, baseY - 24 + ballOffsetY, 36, 48);
      FontUtil.drawNumber(graphics, centerX + xOffset, baseY - 14 + ballOffsetY, displayNumbers[cell], Graphics.VCENTER | Graphics.HCENTER, 64);
      xOffset += 36;
    }
    if (displayNumbers[0] != -1)
    {
      // Clips the ball sprites to the bounds of image 44 around the strip centre, so the moving
      // ball is hidden outside it.
      graphics.setClip(centerX - FontUtil.imageWidth(44) / 2, baseY + ballOffsetY - FontUtil.imageHeight(44) / 2, FontUtil.imageWidth(44), FontUtil.imageHeight(44));
      FontUtil.drawImage(graphics, centerX, baseY + ballOffsetY, 44, 0, Graphics.VCENTER | Graphics.HCENTER);
      FontUtil.drawImage(graphics, centerX + ballDx, baseY + 8 + ballOffsetY, 46, 0, Graphics.VCENTER | Graphics.HCENTER);
      FontUtil.drawImage(graphics, centerX + ballDx, baseY - ballDy + 8 + ballOffsetY, 45, 0, Graphics.VCENTER | Graphics.HCENTER);
      FontUtil.resetClip(graphics);
    }
    if ((GameState.resultShown) && (GameState.shownWinnings > 0) && (GameState.showWinnings))
    {
      FontUtil.drawImage(graphics, FontUtil.screenWidth / 2, tableY + tableHeight / 2, 57, 0, Graphics.VCENTER | Graphics.HCENTER);
      // The shown value is shownWinnings divided by 20, so 460 displays as 23.
      GameScreen.drawTwoDigits(graphics, FontUtil.screenWidth / 2, tableY + tableHeight / 2, GameState.shownWinnings / 2 / 10);
    }
  }
}
