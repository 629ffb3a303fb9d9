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
    public static int currentValue;
    public static int targetValue;
    public static int maxValue = 100;
    public static int riskPercent;
    public static boolean done;
    public static int phaseState;

    public static void setStep(int s, int seat) {
        step = s;
        currentSeat = seat;
        timer = 1000;
        active = true;
    }

    public static void showEvent(int id) {
    }

    public static void tick() {
    }

    public static void move(int dir) {
    }

    public static void finish() {
    }
}
