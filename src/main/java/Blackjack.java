/*
 * Runs a blackjack table where computer seats bet and play, and the dealer's hand is built from
 * cards the caller picks out of three face-up offers through pickCard or pickMiddleCard. update
 * drives a step machine held in GameState.step: shuffle (1), bets (2), dealing to seats and dealer
 * (3, 5), the picked dealer card (6), refilling the offers (7), settling each seat (8 to 10) and
 * starting a new round (12). Each change of step fires when GameState.timer, lowered by stepDelays
 * on every call, reaches zero. All state is static and shared with paint, which moves cards and
 * chips between their end points by reading the timer on a 0 to 1000 scale. init must run first,
 * and layout sets the row positions that both update and paint read.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Blackjack mini-game: seats, betting, dealing and drawing of the table.
 */
public final class Blackjack {

  /**
   * Three offer slots (left, middle, right), drawn 72 pixels apart around the table centre; -1
   * marks an empty slot.
   */
  private static int[] offeredCards;
  /**
   * Slot that the card now in flight will fill during step 7; it is -1 once all three slots are
   * full.
   */
  private static int offerSlot;
  /**
   * Sum of the chips actually placed on each seat's stacks; settlement adds this amount to
   * GameState.balance or subtracts it.
   */
  private static int[] chipTotals;
  private static int[] cardCounts;
  private static int[] aceCounts;
  /**
   * 0 while a seat is still in play; 1 is a two-card 21, 2 is over 21, 3 beats the dealer, 4 loses
   * to the dealer and 5 ties, as set in update and settleNextSeat. Only seats in state 0 reach
   * settlement.
   */
  private static int[] seatStates;
  /**
   * Up to 21 encoded cards per seat, with -1 in unused entries.
   */
  private static int[][] seatCards;
  /**
   * Up to three chip values per seat; paint skips entries that are zero.
   */
  private static int[][] chipStacks;
  /**
   * Sized for four decks, but resetRound fills only the first 84 entries, and shoeIndex walks
   * through them in order.
   */
  private static int[] shoe;
  /**
   * Four ordered 52-card decks; each entry becomes -1 once it has been copied into the shoe, so no
   * physical card is drawn twice.
   */
  private static int[] deckOrder;
  private static int[] dealerCards;
  /**
   * Counts aces as 11; when the total passes 21, one ace is demoted by subtracting 10, using
   * dealerAceCount.
   */
  private static int dealerTotal;
  /**
   * Card and offer slot chosen by the last pickCard or pickMiddleCard call, read by step 6 and by
   * the refill that follows it.
   */
  private static int pickedCard;
  private static int pickedSlot;
  private static int dealerAceCount;
  /**
   * The card being animated: it moves from (cardX, cardY) when the timer is 1000 to (targetX,
   * targetY) when it is 0.
   */
  private static int currentCard;
  private static int cardX;
  private static int cardY;
  private static int targetX;
  private static int targetY;
  private static int dealerCardCount;
  private static int shoeIndex;
  private static int cardHeight;
  private static int seatY;
  private static int dealerY;
  private static int offsetY;
  private static int tableHeight;
  /**
   * Amount subtracted from GameState.timer on each update call, indexed by step; on the 1000 scale
   * that paint uses, step 1 at 33 lasts about 31 calls and step 6 at 200 lasts 5.
   */
  private static int[] stepDelays = {
    0, 33, 120, 100, 100, 200, 200, 200, 90, 80, 90, 100, 100
  };
  /**
   * Makes the step 1 sound play only once per round.
   */
  private static boolean hintPlayed;

  /**
   * The per-seat arrays are sized from GameState.playerCount, so that count must be set before
   * this call and must stay fixed afterwards; resetRound then fills the shoe and enters step 1.
   */
  public static void init() {
    GameScreen.initLayout(2);
    GameState.speed = 100;
    offeredCards = new int[3];
    chipTotals = new int[GameState.playerCount];
    chipStacks = new int[GameState.playerCount][3];
    seatCards = new int[GameState.playerCount][21];
    cardCounts = new int[GameState.playerCount];
    seatStates = new int[GameState.playerCount];
    aceCounts = new int[GameState.playerCount];
    shoe = new int[208];
    shoeIndex = 0;
    deckOrder = new int[208];
    dealerCards = new int[21];
    pickedCard = 0;
    currentCard = 0;
    offerSlot = 0;
    resetRound();
  }

  /**
   * Lays out three card rows with 24-pixel gaps under a header image. Example with cardHeight 40,
   * header 20 and screen 180: the panel is 176, so spare is -16; offsetY is -8, shift is -16, topY
   * becomes 136 + 16 = 152, tableHeight shrinks to 56, and spare becomes 0, giving dealerY = 24 +
   * 40 + 24 = 88.
   */
  public static void layout() {
    cardHeight = FontUtil.imageHeight(48);
    tableHeight = cardHeight + 32;
    offsetY = 0;
    int panelHeight = 4 + cardHeight + 24 + cardHeight + 24 + cardHeight + 4;
    int spare = FontUtil.screenHeight - FontUtil.imageHeight(28) - panelHeight;
    GameScreen.topY = FontUtil.screenHeight - cardHeight - 4;
    // When the screen is too short, the offer row (topY) is pushed down by up to half a card plus
    // 4, and the leftover shortfall is applied to the dealer row below.
    if (spare < 0) {
      offsetY = Math.max(-24, spare / 2);
      int shift = Math.max(spare, -cardHeight / 2 - 4);
      GameScreen.topY -= shift;
      tableHeight += Math.max(spare, -16);
      spare -= shift;
    }
    seatY = 4 + FontUtil.imageHeight(28);
    dealerY = seatY + cardHeight + 24 + spare * 6 / 12;
    for (int seat = 0; seat < GameState.playerCount; seat++) {
      // Seat chip and label positions sit 40 pixels under the seat card row, raised by offsetY on
      // short screens.
      GameScreen.slotY[seat] = seatY + 40 + offsetY;
    }
  }

  /**
   * Cards are encoded as rank in the low 4 bits (0 to 12) plus suit times 16. Ranks 0 to 8 are
   * worth rank + 2 (2 to 10), ranks 9 to 11 are worth 10, and rank 12 is the ace at 11. For
   * example, card 0x2C has rank 12, so it is worth 11.
   */
  private static int cardValue(int card) {
    int value = 0;
    int rank;
    if ((rank = card & 15) < 9) {
      value = rank + 2;
    }
    if (rank >= 9 && rank < 12) {
      value = 10;
    }
    if (rank == 12) {
      value = 11;
    }
    return value;
  }

  /**
   * Clears every hand, offer and chip stack, builds a fresh 84-card shoe and restarts the step
   * machine at step 1.
   */
  private static void resetRound() {
    shoeIndex = 0;
    dealerCardCount = 0;
    dealerTotal = 0;
    dealerAceCount = 0;
    for (int slot = 0; slot < 3; slot++) {
      offeredCards[slot] = -1;
    }
    for (int slot = 0; slot < 21; slot++) {
      dealerCards[slot] = -1;
    }
    for (int seat = 0; seat < GameState.playerCount; seat++) {
      // A seat total of 42 from an earlier blackjack would otherwise carry into the next round.
      GameState.seatTotals[seat] = 0;
      seatStates[seat] = 0;
      chipTotals[seat] = 0;
      cardCounts[seat] = 0;
      aceCounts[seat] = 0;
      for (int chipSlot = 0; chipSlot < 3; chipSlot++) {
        chipStacks[seat][chipSlot] = 0;
      }
      for (int cardSlot = 0; cardSlot < 21; cardSlot++) {
        seatCards[seat][cardSlot] = -1;
      }
    }
    int deckPos = 0;
    for (int suit = 0; suit < 4; suit++) {
      for (int cardIndex = 0; cardIndex < 52; cardIndex++) {
        // With cardIndex at 27, for example, this gives rank 1 and suit 2, which is 0x21; the 13
        // ranks of each suit fill the low nibble, and four passes give four copies of every card.
        deckOrder[deckPos] = cardIndex % 13 + (cardIndex / 13 << 4);
        deckPos++;
      }
    }
    for (int shoeSlot = 0; shoeSlot < 84; shoeSlot++) {
      // Picks a random start, then steps forward (wrapping at 208) to the next card not yet taken.
      // 84 draws out of 208 entries always find one.
      int index = MathUtil.random(208);
      int card;
      for (card = deckOrder[index]; card == -1; card = deckOrder[index]) {
        if (++index >= 208) {
          index = 0;
        }
      }
      shoe[shoeSlot] = card;
      deckOrder[index] = -1;
    }
    hintPlayed = false;
    // Begins the shuffle animation; paint reads step 1 to fan the face-down cards.
    GameState.setStep(1, 0);
  }

  /**
   * Entry point for the dealer's draw: takes the offered card from slot hand (0 to 2), empties
   * that slot and starts step 6. The slot must hold a card, since -1 would be stored as the picked
   * card.
   */
  public static void pickCard(int hand) {
    pickedSlot = hand;
    pickedCard = offeredCards[pickedSlot];
    offeredCards[hand] = -1;
    startDealerDraw();
  }

  /**
   * Same as pickCard(1).
   */
  public static void pickMiddleCard() {
    pickedSlot = 1;
    pickedCard = offeredCards[pickedSlot];
    offeredCards[1] = -1;
    startDealerDraw();
  }

  /**
   * Reactivates update, which stops after step 7 fills all three offers. The card starts from its
   * offer slot, 72 pixels per slot away from the centre. The target is the new leftmost position
   * of the dealer's row: with 2 cards already dealt, the target is screenWidth/2 - 24, which is
   * where paint puts the third card once dealerCardCount reaches 3.
   */
  private static void startDealerDraw() {
    GameState.active = true;
    GameState.step = 6;
    GameState.timer = 1000;
    GameState.resultShown = false;
    currentCard = pickedCard;
    cardX = GameScreen.leftX / 2 + GameScreen.rightX / 2;
    cardY = GameScreen.topY + cardHeight / 2;
    cardX += (pickedSlot - 1) * 72;
    targetX = FontUtil.screenWidth / 2 - (dealerCardCount * 24) / 2;
    targetY = dealerY + cardHeight / 2;
  }

  /**
   * Takes the next shoe card and starts it at the offer-row centre; callers overwrite the target
   * afterwards. The target defaults to the start so that the card stays in place when no target is
   * set.
   */
  private static void drawFromShoe() {
    currentCard = shoe[shoeIndex++];
    cardX = GameScreen.leftX / 2 + GameScreen.rightX / 2;
    cardY = GameScreen.topY + cardHeight / 2;
    targetX = cardX;
    targetY = cardY;
  }

  /**
   * The bet comes from the seated guest's stat at column 25. Example: a stat of 100 gives level 5;
   * if the random value is 9, the amount is 9*2/3 + 15/3 + betBonus = 6 + 5 + betBonus.
   */
  private static void placeBet(int seat) {
    int row = MapObjects.objects[GameState.playerObjects[seat]][0] - 100;
    int level;
    int amount =
        (MathUtil.random((level = PartyStats.guests[row][25] / 20) + 10) * 2) / 3 + (level + 10) / 3 + GameState.betBonus;
    int stack = 0;
    int chip;
    // Splits the amount greedily into at most three chips of 20, 10, 5, 2 or 1. An amount of 11
    // gives 10 and 1, while 47 gives 20, 20 and 5; the remaining 2 is not staked, so chipTotals is
    // 45.
    for (; stack < 3 && amount > 0; amount -= chip, stack++) {
      if (amount >= 20) {
        chip = 20;
      } else if (amount >= 10) {
        chip = 10;
      } else if (amount >= 5) {
        chip = 5;
      } else if (amount >= 2) {
        chip = 2;
      } else {
        chip = 1;
      }
      chipStacks[seat][stack] = chip;
      chipTotals[seat] += chip;
    }
  }

  /**
   * Finds the first seat at or after currentSeat that is still in state 0 and compares it with the
   * final dealer total. Busted seats and blackjacks were already settled while dealing, so a total
   * of 42 never reaches this point. When no open seat is left, the round ends with step 12.
   */
  private static void settleNextSeat() {
    int s = GameState.currentSeat;
    int found = -1;
    for (; s < GameState.playerCount; s++) {
      if (seatStates[s] == 0) {
        found = s;
        s = GameState.playerCount;
      }
    }
    if (found != -1) {
      GameState.currentSeat = found;
      // Reached only when the seat does not exceed a dealer total of 21 or less; a busted dealer
      // falls through to the seat win below.
      if (GameState.seatTotals[GameState.currentSeat] <= dealerTotal && dealerTotal <= 21) {
        if (GameState.seatTotals[GameState.currentSeat] >= dealerTotal && GameState.seatTotals[GameState.currentSeat] <= 21) {
          // A tie at 21 still loses when the dealer's 21 came from exactly two cards.
          if (GameState.seatTotals[GameState.currentSeat] == 21 && dealerTotal == 21 && dealerCardCount == 2) {
            seatStates[GameState.currentSeat] = 4;
            GameState.setStep(8, GameState.currentSeat);
            return;
          }
          // Any other tie leaves the stake unchanged (step 10).
          seatStates[GameState.currentSeat] = 5;
          GameState.setStep(10, GameState.currentSeat);
          return;
        }
        seatStates[GameState.currentSeat] = 4;
        GameState.setStep(8, GameState.currentSeat);
        return;
      }
      // Seat total above the dealer's, or dealer over 21: step 9 pays the seat.
      seatStates[GameState.currentSeat] = 3;
      GameState.setStep(9, GameState.currentSeat);
      return;
    }
    GameState.setStep(12, 0);
  }

  /**
   * Moves dealing to the next seat. After the last seat, the offer phase begins if any seat is
   * still open, starting with the middle slot; otherwise the round ends.
   */
  private static void advanceSeat() {
    if (GameState.currentSeat < GameState.playerCount - 1) {
      GameState.setStep(3, GameState.currentSeat + 1);
      drawFromShoe();
      targetX = GameScreen.slotX[GameState.currentSeat] + 24;
      targetY = seatY + cardHeight / 2;
      // Places the new card 6 pixels left per card already held, which is its final spot in
      // paint's 12-pixel spacing once the count grows.
      targetX -= cardCounts[GameState.currentSeat] * 6;
      return;
    }
    int anyOpen = 0;
    for (int seat = 0; seat < GameState.playerCount; seat++) {
      if (seatStates[seat] == 0) {
        anyOpen = 1;
      }
    }
    if (anyOpen != 0) {
      offerSlot = 1;
      GameState.setStep(7, 0);
      drawFromShoe();
      return;
    }
    GameState.setStep(12, 0);
  }

  /**
   * Nothing happens while GameState.active is false, which is the pause after the three offers are
   * full. Each transition runs once, on the call where the timer first drops to zero or below.
   */
  public static void update() {
    if (GameState.active) {
      if ((GameState.timer -=
              stepDelays[GameState.step]) <= 0) {
        GameState.timer = 0;
        switch (GameState.step) {
          case 1:
            GameState.setStep(2, 0);
            // Bets are placed one seat per step, from seat 0 up to the last seat, before any card
            // is dealt.
            placeBet(GameState.currentSeat);
            break;
          case 2:
            if (GameState.currentSeat < GameState.playerCount - 1) {
              GameState.setStep(2, GameState.currentSeat + 1);
              placeBet(GameState.currentSeat);
            } else {
              GameState.setStep(3, 0);
              drawFromShoe();
              targetX = GameScreen.slotX[GameState.currentSeat] + 24;
              targetY = seatY + cardHeight / 2;
              targetX -= cardCounts[GameState.currentSeat] * 6;
            }
            break;
          case 3:
            // First pass: each seat gets one card, then the dealer gets one (step 5). A single
            // card cannot exceed 21, so no bust check is needed.
            if (cardCounts[GameState.currentSeat] == 0) {
              seatCards[GameState.currentSeat][cardCounts[GameState.currentSeat]] = currentCard;
              cardCounts[GameState.currentSeat]++;
              GameState.seatTotals[GameState.currentSeat] += cardValue(currentCard);
              if (cardValue(currentCard) == 11) {
                aceCounts[GameState.currentSeat]++;
              }
              if (GameState.currentSeat < GameState.playerCount - 1) {
                GameState.setStep(3, GameState.currentSeat + 1);
                drawFromShoe();
                targetX = GameScreen.slotX[GameState.currentSeat] + 24;
                targetY = seatY + cardHeight / 2;
                targetX -= cardCounts[GameState.currentSeat] * 6;
              } else {
                GameState.setStep(5, 0);
                drawFromShoe();
                targetX = FontUtil.screenWidth / 2 - (dealerCardCount * 24) / 2;
                targetY = dealerY + cardHeight / 2;
              }
            } else {
              // Second and later cards: step 5 always returns here with seat 0, so every seat
              // finishes its whole hand before the next seat gets its second card.
              seatCards[GameState.currentSeat][cardCounts[GameState.currentSeat]] = currentCard;
              cardCounts[GameState.currentSeat]++;
              GameState.seatTotals[GameState.currentSeat] += cardValue(currentCard);
              if (cardValue(currentCard) == 11) {
                aceCounts[GameState.currentSeat]++;
              }
              // Demotes at most one ace per card. Two aces give 22, which becomes 12.
              if (GameState.seatTotals[GameState.currentSeat] > 21 && aceCounts[GameState.currentSeat] > 0) {
                aceCounts[GameState.currentSeat]--;
                GameState.seatTotals[GameState.currentSeat] -= 10;
              }
              // The seat total is replaced by 42 so that a blackjack can never compare as a tie or
              // a loss; the seat is paid at once through step 9.
              if (cardCounts[GameState.currentSeat] == 2 && GameState.seatTotals[GameState.currentSeat] == 21) {
                seatStates[GameState.currentSeat] = 1;
                GameState.seatTotals[GameState.currentSeat] = 42;
                GameState.setStep(9, GameState.currentSeat);
                if (!TileMap.hasTipFlag(4194304)) {
                  GameState.showTip(34);
                  TileMap.setTipFlag(4194304);
                }
              } else if (GameState.seatTotals[GameState.currentSeat] > 21) {
                seatStates[GameState.currentSeat] = 2;
                Sound.playSfx(7);
                GameState.setStep(8, GameState.currentSeat);
                if (!TileMap.hasTipFlag(8388608)) {
                  GameState.showTip(35);
                  TileMap.setTipFlag(8388608);
                }
              } else {
                int seat = GameState.currentSeat;
                int shouldHit = 0;
                // Above the seat's strategyChance roll, the seat hits only if another card of the
                // value it just drew would not bust it. Otherwise it follows the table below
                // against the dealer's single upcard: hit on 11 or less, hit on 12 to 14 against 7
                // to 11, on 15 against 8 to 11 and on 16 against 9 to 11.
                if (MathUtil.random(100) > GameState.strategyChance[seat]) {
                  if (GameState.seatTotals[seat] + cardValue(currentCard) <= 21) {
                    shouldHit = 1;
                  }
                } else {
                  if (GameState.seatTotals[seat] > 16) {
                    shouldHit = 0;
                  }
                  if (GameState.seatTotals[seat] == 16
                      && (dealerTotal == 11 || dealerTotal == 10 || dealerTotal == 9)) {
                    shouldHit = 1;
                  }
                  if (GameState.seatTotals[seat] == 15
                      && (dealerTotal == 11
                      || dealerTotal == 10
                      || dealerTotal == 9
                      || dealerTotal == 8)) {
                    shouldHit = 1;
                  }
                  if (GameState.seatTotals[seat] == 14
                      && (dealerTotal == 11
                      || dealerTotal == 10
                      || dealerTotal == 9
                      || dealerTotal == 8
                      || dealerTotal == 7)) {
                    shouldHit = 1;
                  }
                  if (GameState.seatTotals[seat] == 13
                      && (dealerTotal == 11
                      || dealerTotal == 10
                      || dealerTotal == 9
                      || dealerTotal == 8
                      || dealerTotal == 7)) {
                    shouldHit = 1;
                  }
                  if (GameState.seatTotals[seat] == 12
                      && (dealerTotal == 11
                      || dealerTotal == 10
                      || dealerTotal == 9
                      || dealerTotal == 8
                      || dealerTotal == 7)) {
                    shouldHit = 1;
                  }
                  if (GameState.seatTotals[seat] <= 11) {
                    shouldHit = 1;
                  }
                }
                // From the third card onward, a failed hitChance roll makes the seat stand
                // whatever the choice above was.
                if (MathUtil.random(100) > GameState.hitChance && cardCounts[seat] > 2) {
                  shouldHit = 0;
                }
                if (shouldHit == 0) {
                  advanceSeat();
                } else {
                  GameState.setStep(3, GameState.currentSeat);
                  drawFromShoe();
                  targetX = GameScreen.slotX[GameState.currentSeat] + 24;
                  targetY = seatY + cardHeight / 2;
                  targetX -= cardCounts[GameState.currentSeat] * 6;
                }
              }
            }
            break;
          // Records the dealer's first card, then goes back to seat 0 for its second card.
          case 5:
            dealerCards[dealerCardCount] = currentCard;
            dealerTotal += cardValue(currentCard);
            dealerCardCount++;
            if (cardValue(currentCard) == 11) {
              dealerAceCount++;
            }
            GameState.setStep(3, 0);
            drawFromShoe();
            targetX = GameScreen.slotX[GameState.currentSeat] + 24;
            targetY = seatY + cardHeight / 2;
            targetX -= cardCounts[GameState.currentSeat] * 6;
            break;
          // Adds the picked card to the dealer. Below 17 the emptied slot is refilled and the
          // offers are shown again; at 17 or more, settlement starts from seat 0.
          case 6:
            dealerCards[dealerCardCount] = pickedCard;
            dealerTotal += cardValue(pickedCard);
            dealerCardCount++;
            if (cardValue(pickedCard) == 11) {
              dealerAceCount++;
            }
            if (dealerTotal > 21) {
              if (dealerAceCount > 0) {
                dealerAceCount--;
                dealerTotal -= 10;
              } else {
                if (!TileMap.hasTipFlag(2097152)) {
                  TileMap.setTipFlag(2097152);
                  GameState.showTip(37);
                }
                Sound.playSfx(7);
              }
            }
            if (dealerTotal == 21 && dealerCardCount == 2 && !TileMap.hasTipFlag(1048576)) {
              TileMap.setTipFlag(1048576);
              GameState.showTip(36);
            }
            if (dealerTotal < 17) {
              // Only the picked slot is refilled, because the other two offers stay on the table.
              offerSlot = pickedSlot;
              drawFromShoe();
              targetX += (offerSlot - 1) * 72;
              GameState.setStep(7, 0);
            } else {
              GameState.currentSeat = 0;
              settleNextSeat();
            }
            break;
          case 7:
            // Fills the slots in the order middle, left, right, so an empty middle slot is always
            // served first.
            offeredCards[offerSlot] = currentCard;
            offerSlot = -1;
            if (offeredCards[1] == -1) {
              offerSlot = 1;
            } else if (offeredCards[0] == -1) {
              offerSlot = 0;
            } else if (offeredCards[2] == -1) {
              offerSlot = 2;
            }
            if (offerSlot >= 0) {
              drawFromShoe();
              targetX += (offerSlot - 1) * 72;
              GameState.setStep(7, 0);
            } else {
              if (!TileMap.hasTipFlag(65536)) {
                TileMap.setTipFlag(65536);
                GameState.showTip(16);
              } else if (!TileMap.hasTipFlag(131072)) {
                // Shown once, for a single player. The tip fires when the middle offer would bust
                // the dealer or not beat the seat, while the left or right offer would give the
                // dealer a total from 17 to 21 that is above the seat's.
                int flag = 0;
                boolean[] winsOver = new boolean[3];
                boolean[] busted = new boolean[3];
                if (GameState.playerCount == 1) {
                  for (int card = 0; card < 3; card++) {
                    winsOver[card] = false;
                    busted[card] = false;
                    if (dealerTotal + cardValue(offeredCards[card]) <= 21
                        && (dealerTotal + cardValue(offeredCards[card]) <= 16
                        || dealerTotal + cardValue(offeredCards[card]) >= GameState.seatTotals[0])) {
                      if (dealerTotal + cardValue(offeredCards[card]) < 22
                          && dealerTotal + cardValue(offeredCards[card]) > 16
                          && dealerTotal + cardValue(offeredCards[card]) > GameState.seatTotals[0]) {
                        winsOver[card] = true;
                        busted[card] = false;
                      }
                    } else {
                      winsOver[card] = false;
                      busted[card] = true;
                    }
                  }
                  if ((busted[1] || !winsOver[1]) && (winsOver[0] || winsOver[2])) {
                    flag = 1;
                  }
                }
                if (flag != 0) {
                  TileMap.setTipFlag(131072);
                  GameState.showTip(17);
                }
              }
              // Stops the step machine until pickCard or pickMiddleCard is called.
              GameState.active = false;
              GameState.resultShown = true;
              GameState.shownWinnings = GameState.winnings;
            }
            break;
          case 8:
            // The seat loses: its stake goes to GameState.balance and its chips are cleared.
            GameState.balance += chipTotals[GameState.currentSeat];
            for (int slot = 0; slot < 3; slot++) {
              chipStacks[GameState.currentSeat][slot] = 0;
            }
            // A dealer with one card means this loss or win happened while dealing, so dealing
            // continues; with more cards, it is part of settlement.
            if (dealerCardCount > 1) {
              GameState.currentSeat++;
              settleNextSeat();
            } else {
              advanceSeat();
            }
            break;
          case 9:
            // The seat wins: GameState.balance pays out the seat's stake.
            GameState.balance -= chipTotals[GameState.currentSeat];
            for (int slot = 0; slot < 3; slot++) {
              chipStacks[GameState.currentSeat][slot] = 0;
            }
            if (dealerCardCount > 1) {
              GameState.currentSeat++;
              settleNextSeat();
            } else {
              advanceSeat();
            }
            break;
          case 10:
            for (int slot = 0; slot < 3; slot++) {
              chipStacks[GameState.currentSeat][slot] = 0;
            }
            GameState.currentSeat++;
            settleNextSeat();
            break;
          // Starts the next round; resetRound puts the machine back at step 1.
          case 12:
            GameState.round++;
            resetRound();
            break;
        }
      }
      if (GameState.timer > 0) {
        switch (GameState.step) {
          case 1:
            // During the shuffle, plays a sound once, and only while more rounds remain.
            if (!hintPlayed && GameState.round < GameState.totalRounds) {
              Sound.playSfx(17);
              hintPlayed = true;
            }
            break;
        }
      }
    }
  }

  /**
   * Draws a face-up card base, then, when highlight is set, a suit image from card / 16 and four
   * rank marks. Rank 8 draws frame 1 and then frame 0 as two copies side by side, each shifted by
   * half the width of image 63. Ranks above 8 use frame rank + 1, and lower ranks use rank + 2.
   */
  public static void drawCard(Graphics graphics, int x, int y, int card, boolean faceUp, boolean highlight) {
    if (faceUp) {
      FontUtil.drawImage(graphics, x, y, 47, 0, Graphics.VCENTER | Graphics.HCENTER);
      if (highlight) {
        FontUtil.drawImage(graphics, x, y, 49 + card / 16, 0, Graphics.VCENTER | Graphics.HCENTER);
        int offsetX = 16;
        int copies = 1;
        int shiftX = 0;
        int frame = (card & 15) + 2;
        if ((card & 15) == 8) {
          frame = 1;
          copies = 2;
          shiftX = -FontUtil.imageWidth(63) / 2;
          offsetX = 12;
        }
        if ((card & 15) > 8) {
          frame--;
        }
        for (int pass = 0; pass < copies; pass++) {
          FontUtil.drawImage(graphics, x - offsetX + shiftX, y - 24, 63, frame, Graphics.VCENTER | Graphics.HCENTER);
          FontUtil.drawImage(graphics, x + offsetX + shiftX, y - 24, 63, frame, Graphics.VCENTER | Graphics.HCENTER);
          FontUtil.drawImage(graphics, x - offsetX + shiftX, y + 24, 63, frame, Graphics.VCENTER | Graphics.HCENTER);
          FontUtil.drawImage(graphics, x + offsetX + shiftX, y + 24, 63, frame, Graphics.VCENTER | Graphics.HCENTER);
          shiftX = FontUtil.imageWidth(63) / 2;
          frame = 0;
        }
      }
    } else {
      FontUtil.drawImage(graphics, x, y, 48, 0, Graphics.VCENTER | Graphics.HCENTER);
    }
  }

  /**
   * Each animated item blends its positions as (start * timer + end * (1000 - timer)) / 1000, so
   * at timer 1000 it is at the start, and at 0 it is at the end.
   */
  public static void paint(Graphics graphics) {
    int centerX = GameScreen.leftX / 2 + GameScreen.rightX / 2;
    int centerY = GameScreen.topY + cardHeight / 2;
    int dealerCenterY = dealerY + cardHeight / 2;
    int panelWidth = FontUtil.screenWidth - 32;
    int panelX = (FontUtil.screenWidth - panelWidth) / 2;
    int showDealerBack = 1;
    int showMovingCard = 1;
    boolean faceUp = true;
    graphics.setColor(12042378);
    for (int frame = 0; frame < 2; frame++) {
      graphics.drawRect(panelX + frame + 4, dealerCenterY - tableHeight / 2 + frame + 4, panelWidth - (frame << 1) - 8, tableHeight - (frame << 1) - 8);
    }
    // At round end, every card is drawn face down while sliding back to the offer-row centre.
    if (GameState.step == 12) {
      faceUp = false;
    }
    // Shuffle animation: (1000 - timer) * 40 / 1000 cards are drawn, so at timer 500 there are 21.
    // Cards 0 to 9 fan to the right and cards 10 to 29 come back left. In the last 250 of the
    // timer the step shrinks to 0, so the fan folds together.
    if (GameState.step == 1) {
      showDealerBack = 0;
      int step = 20;
      if (GameState.timer < 250) {
        step = GameState.timer * 20 / 250;
      }
      for (int k2 = 0; k2 <= (1000 - GameState.timer) * 40 / 1000; k2++) {
        if (k2 >= 0 && k2 < 10) {
          drawCard(graphics, centerX + k2 * step, centerY, 0, false, false);
        }
        if (k2 >= 10 && k2 < 30) {
          drawCard(graphics, centerX + step * 10 - step / 2 - (k2 - 10) * step, centerY, 0, false, false);
        }
      }
    }
    if (GameState.step == 1 || GameState.step == 4 || GameState.step == 2 || GameState.step > 7) {
      showMovingCard = 0;
    }
    if (showDealerBack != 0) {
      int dealerOffset = 0;
      for (int pass = 0; pass <= 0; pass++) {
        drawCard(graphics, centerX, centerY + dealerOffset, 0, false, false);
        dealerOffset -= 4;
      }
    }
    for (int seat = 0; seat < GameState.playerCount; seat++) {
      // The seat being dealt to in step 3 is drawn further down at fixed 12-pixel spacing to match
      // its in-flight card; all other seats tighten to 8 pixels at three cards and to 4 beyond
      // that.
      if (GameState.step != 3 || GameState.currentSeat != seat) {
        int spacing = 12;
        if (cardCounts[seat] == 3) {
          spacing = 8;
        }
        if (cardCounts[seat] > 3) {
          spacing = 4;
        }
        int cardOffset = 24 + (cardCounts[seat] - 1) * (spacing / 2);
        for (int idx = 0; idx < cardCounts[seat]; idx++) {
          int cardPosX = GameScreen.slotX[seat] + cardOffset;
          int cardPosY = seatY + cardHeight / 2;
          if (GameState.step == 12) {
            cardPosX = (cardPosX * GameState.timer + centerX * (1000 - GameState.timer)) / 1000;
            cardPosY = (cardPosY * GameState.timer + centerY * (1000 - GameState.timer)) / 1000;
          }
          drawCard(graphics, cardPosX, cardPosY, seatCards[seat][idx], faceUp, true);
          cardOffset -= spacing;
        }
      }
    }
    if (GameState.step == 3) {
      int activeSeat = GameState.currentSeat;
      int cardOffset = 24 + (cardCounts[activeSeat] - 1) * 6;
      for (int idx = 0; idx < cardCounts[activeSeat]; idx++) {
        drawCard(graphics, GameScreen.slotX[activeSeat] + cardOffset, seatY + cardHeight / 2, seatCards[activeSeat][idx], faceUp, true);
        cardOffset -= 12;
      }
    }
    for (int slot = 0; slot < 3; slot++) {
      int handX = centerX + 72 * (slot - 1);
      int handY = centerY;
      if (offeredCards[slot] != -1) {
        if (GameState.step == 12) {
          handX = (handX * GameState.timer + centerX * (1000 - GameState.timer)) / 1000;
          handY = (centerY * GameState.timer + centerY * (1000 - GameState.timer)) / 1000;
        }
        drawCard(graphics, handX, handY, offeredCards[slot], faceUp, true);
      }
    }
    if (dealerCardCount > 0) {
      // Dealer cards are centred, running from right to left 24 pixels apart; with 3 cards, the
      // first is at screenWidth/2 + 24.
      int dealerCardX = FontUtil.screenWidth / 2 + (dealerCardCount - 1) * 24 / 2;
      for (int idx = 0; idx < dealerCardCount; idx++) {
        int posX = dealerCardX;
        int posY = dealerCenterY;
        if (GameState.step == 12) {
          posX = (posX * GameState.timer + centerX * (1000 - GameState.timer)) / 1000;
          posY = (dealerCenterY * GameState.timer + centerY * (1000 - GameState.timer)) / 1000;
        }
        drawCard(graphics, posX, posY, dealerCards[idx], faceUp, true);
        dealerCardX -= 24;
      }
    }
    // Steps 3, 5, 6 and 7 each have a card in flight between the end points set by drawFromShoe or
    // startDealerDraw.
    if (showMovingCard != 0) {
      drawCard(graphics, (cardX * GameState.timer + targetX * (1000 - GameState.timer)) / 1000, (cardY * GameState.timer + targetY * (1000 - GameState.timer)) / 1000, currentCard, true, true);
    }
    for (int seat = 0; seat < GameState.playerCount; seat++) {
      int seatCenterX = GameScreen.slotX[seat] + 24;
      int seatLabelY = GameScreen.slotY[seat] + 16;
      FontUtil.drawImage(graphics, GameScreen.slotX[seat], GameScreen.slotY[seat] + 20, 59, 0, Graphics.TOP | Graphics.LEFT);
      for (int chipSlot = 0; chipSlot < 3; chipSlot++) {
        if (chipStacks[seat][chipSlot] > 0) {
          int chipX = GameScreen.slotX[seat] + 10 + (chipSlot << 5) / 2;
          int chipY = GameScreen.slotY[seat] + 32;
          // Chips of the seat being handled slide to the dealer row when lost (step 8), back to
          // the seat label when paid or tied (9, 10), and out from the label when bet (step 2).
          if (GameState.currentSeat == seat) {
            if (GameState.step == 8) {
              int dropY = dealerY + cardHeight / 2 + 28 + offsetY;
              chipX = (chipX * GameState.timer + centerX * (1000 - GameState.timer)) / 1000;
              chipY = (chipY * GameState.timer + dropY * (1000 - GameState.timer)) / 1000;
            }
            if (GameState.step == 9 || GameState.step == 10) {
              chipX = (chipX * GameState.timer + seatCenterX * (1000 - GameState.timer)) / 1000;
              chipY = (chipY * GameState.timer + seatLabelY * (1000 - GameState.timer)) / 1000;
            }
            if (GameState.step == 2) {
              chipX = (seatCenterX * GameState.timer + chipX * (1000 - GameState.timer)) / 1000;
              chipY = (seatLabelY * GameState.timer + chipY * (1000 - GameState.timer)) / 1000;
            }
          }
          GameScreen.drawNumber(graphics, chipX, chipY, chipStacks[seat][chipSlot], seat);
          // Winning seats also get a matching row of chips moving from beside the dealer total
          // toward the seat, which shows the payout.
          if (seatStates[seat] == 1 || seatStates[seat] == 3) {
            int rowX = FontUtil.screenWidth / 2 + (chipSlot - 1) * 12;
            int rowY = dealerY + cardHeight / 2 + 20 + offsetY;
            GameScreen.drawNumber(graphics, (rowX * GameState.timer + (seatCenterX + (chipSlot - 1 << 2)) * (1000 - GameState.timer)) / 1000, (rowY * GameState.timer + seatLabelY * (1000 - GameState.timer)) / 1000, chipStacks[seat][chipSlot], seat);
          }
        }
      }
    }
    int totalY = dealerY + cardHeight / 2 + 20 + offsetY;
    // Winnings are shown as a two-digit value, shownWinnings divided by 20.
    if (GameState.resultShown && GameState.shownWinnings > 0 && GameState.showWinnings) {
      FontUtil.drawImage(graphics, FontUtil.screenWidth / 2, totalY + 20, 59, 0, Graphics.VCENTER | Graphics.HCENTER);
      GameScreen.drawTwoDigits(graphics, FontUtil.screenWidth / 2, totalY + 22, GameState.shownWinnings / 2 / 10);
    }
    if (dealerTotal >= 0) {
      FontUtil.drawImage(graphics, FontUtil.screenWidth / 2, totalY, 58, 0, Graphics.VCENTER | Graphics.HCENTER);
      FontUtil.drawNumber(graphics, FontUtil.screenWidth / 2, totalY - 1, dealerTotal, Graphics.VCENTER | Graphics.HCENTER, 64);
      // Over-21 and two-card-21 marks are drawn over the dealer total.
      if (dealerTotal >= 22) {
        FontUtil.drawImage(graphics, FontUtil.screenWidth / 2, totalY - 1, 53, 0, Graphics.VCENTER | Graphics.HCENTER);
      }
      if (dealerTotal == 21 && dealerCardCount == 2) {
        FontUtil.drawImage(graphics, FontUtil.screenWidth / 2, totalY - 1, 55, 0, Graphics.VCENTER | Graphics.HCENTER);
      }
    }
  }
}
