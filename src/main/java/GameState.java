/**
 * A minigame session at a casino table (gameType 1 roulette, 2 blackjack): the seated guests,
 * the rounds, the step machine the games run on and the balance for the house.
 */
public final class GameState {
    public static int gameType;
    public static int playerCount;
    public static int[] playerObjects = new int[0];
    public static int tableObject;
    public static int currentSeat;
    public static int step;
    public static int timer;
    public static boolean active;
    public static boolean resultShown;
    public static int winnings;
    public static int shownWinnings;
    public static boolean showWinnings;
    public static int round;
    public static int totalRounds;
    public static int balance;
    public static int[] seatTotals = new int[0];
    public static int betBonus;
    public static int[] strategyChance = new int[0];
    public static int hitChance;
    public static int speed;
    public static int frame;
    public static boolean messageShown;
    public static boolean messageHidden;
    public static int suspicion;
    public static int suspicionMark;
    public static int maxSuspicion = 100;
    public static int suspicionPercent;
    public static boolean done;
    public static int sessionState;

    public static void setStep(int s, int seat) {
        step = s;
        currentSeat = seat;
        // Every step starts with a fresh timer of 1000 and marks the game active.
        timer = 1000;
        active = true;
    }

    public static int seated(int slot) {
        int n = 0;
        for (int i = 1; i < MapObjects.objects.length; i++) {
            // A guest object has field 0 in 100..199; field 14 must be 20 and field 25 the table
            // slot. Index 0 is skipped.
            if (MapObjects.objects[i][0] >= 100 && MapObjects.objects[i][0] < 200 && MapObjects.objects[i][14] == 20
                && MapObjects.objects[i][25] == slot) {
                n++;
            }
        }
        return n;
    }

    /** Opens a session of game type (1 roulette, 2 blackjack) at the table in slot with up to three guests seated there. */
    public static void start(int type, int slot) {
        // At most three guests play. With none seated, the arrays are empty.
        playerCount = Math.min(3, seated(slot));
        playerObjects = new int[playerCount];
        strategyChance = new int[playerCount];
        seatTotals = new int[playerCount];
        int n = 0;
        // Same test as seated, in object order, so the first three found play.
        for (int i = 1; i < MapObjects.objects.length && n < playerCount; i++) {
            if (MapObjects.objects[i][0] >= 100 && MapObjects.objects[i][0] < 200 && MapObjects.objects[i][14] == 20
                && MapObjects.objects[i][25] == slot) {
                // The guest's row is its object id minus 100.
                strategyChance[n] = PartyStats.guests[MapObjects.objects[i][0] - 100][25];
                playerObjects[n++] = i;
            }
        }
        gameType = type;
        tableObject = slot;
        hitChance = 50;
        // Example: chapter 3 gives a bonus of 15.
        betBonus = 5 * GameEngine.chapter;
        totalRounds = 3;
        round = 0;
        balance = 0;
        winnings = 200;
        showWinnings = true;
        suspicion = 0;
        suspicionMark = 70;
        maxSuspicion = 100;
        suspicionPercent = 0;
        frame = 0;
        done = false;
        messageShown = false;
        messageHidden = false;
        resultShown = false;
        // 1 while playing, 2 once tick ends the session, 0 after finish.
        sessionState = 1;
        if (type == 2) {
            Blackjack.init();
            GameEngine.playingBlackjack = true;
        } else {
            Roulette.initialize();
            GameEngine.playingRoulette = true;
        }
    }

    /** A tip in the table's message box, once (the callers keep the flags). */
    public static void showTip(int id) {
        GameScreen.showText(StringTable.get(131182 + id));
        messageShown = true;
    }

    /** One frame: the game runs until its rounds are played; a choice not made in time is the middle one. */
    public static void tick() {
        frame++;
        // Nothing runs while a message is up; pick closes it.
        if (done || messageShown) {
            return;
        }
        // Ends after the last round or once suspicion reaches its maximum. The message shows the
        // balance, with -$ when it is below zero.
        if (round >= totalRounds || suspicion >= maxSuspicion) {
            active = false;
            resultShown = false;
            done = true;
            sessionState = 2;
            GameScreen.showText(StringTable.get(65743) + ": " + (balance < 0 ? "-$" : "$") + Math.abs(balance));
            messageShown = true;
            return;
        }
        if (gameType == 2) {
            Blackjack.update();
        } else {
            Roulette.update();
        }
        // When the countdown reaches zero, the middle choice is made for the player.
        if (resultShown && shownWinnings > 0 && --shownWinnings == 0) {
            pick(1);
        }
    }

    /** The player's pick: 0 left, 1 middle, 2 right. Left and right raise the guests' suspicion. */
    public static void pick(int dir) {
        GameEngine.inputCooldown = 4;
        if (messageShown) {
            messageShown = false;
            return;
        }
        // Picks count only while a result is shown and no step is running.
        if (!resultShown || active) {
            return;
        }
        if (dir != 1) {
            // Each side pick adds 20, so with a maximum of 100, five side picks end the session.
            // The percent is capped at 100.
            suspicion += 20;
            suspicionPercent = Math.min(100, suspicion * 100 / maxSuspicion);
        }
        if (gameType == 2) {
            if (dir == 1) {
                Blackjack.pickMiddleCard();
            } else {
                Blackjack.pickCard(dir);
            }
        } else if (dir == 1) {
            Roulette.startBetting();
        } else {
            Roulette.moveSelection(dir);
        }
    }

    /** The session ends: the house's balance goes to the money and the guests go on. */
    public static void finish() {
        GameEngine.inputCooldown = 4;
        TileMap.addCoins(balance);
        if (gameType == 2) {
            // Blackjack goes to eventRevenue and roulette to extraRevenue; both are added to
            // today's slot of the seven-day trade.
            GameEngine.eventRevenue += balance;
        } else {
            GameEngine.extraRevenue += balance;
        }
        GameEngine.dailyTrade[GameEngine.day % 7] += balance;
        GameEngine.eventCount++;
        for (int n = 0; n < playerCount; n++) {
            if (gameType == 2) {
                PartyStats.leaveBlackjackTable(playerObjects[n], tableObject, 0, 0, playerCount);
            } else {
                PartyStats.leaveRouletteTable(playerObjects[n], tableObject, 0, 0, playerCount);
            }
        }
        // Both flags are cleared whatever the game type.
        GameEngine.playingBlackjack = false;
        GameEngine.playingRoulette = false;
        sessionState = 0;
        done = false;
        messageShown = false;
    }
}
