/*
 * Runs the main play state of a money, guest and staff management game on the MIDP lcdui API,
 * keeping nearly all game state in public static fields that the other classes read and write.
 * Each frame update eases the cursor and camera, animates panels and the message box, and runs one
 * simulation tick when nothing blocks it. A tick advances the day clock, ticks every map unit,
 * spawns guests and applicants from the wave tables and checks level goals. handleKey changes the
 * same flags, cursors and selections, and draw paints whichever overlay those flags select.
 * prepareState stage 0 and then loadState stage 0 must run first, because update and draw index
 * the stat and day arrays they allocate without null checks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All members are static, so there is exactly one copy of this state, shared by every caller.
 */
public final class GameEngine {
    /**
     * Map scroll offsets handed to MapRenderer.drawMap; the easing in update keeps them within the
     * min/max bounds below unless that axis is fixed.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Scroll bounds that update clamps the camera to; when cameraFixedX or cameraFixedY is set,
     * that axis sits at the midpoint of its bounds instead.
     */
    public static int minCameraX;
    public static int maxCameraX;
    public static int minCameraY;
    public static int maxCameraY;
    /**
     * Tile window around the cursor, recomputed every game frame: 4 cells before to 6 after the
     * cursor cell, lower edges at least 1 and past the room origin, and all four -1 when the
     * cursor is in no room or right after loadState.
     */
    public static int cursorMinCol;
    public static int cursorMinRow;
    public static int cursorMaxCol;
    public static int cursorMaxRow;
    /**
     * Screen point the cursor is eased back toward while the map can still scroll; loadState sets
     * it to the screen middle for a new game.
     */
    public static int centerX;
    public static int centerY;
    /**
     * Cursor speed for held direction keys: a move shifts the cursor 4 × moveStep pixels (2 ×
     * moveStep vertically on diagonals), then moveStep grows by one up to maxMoveStep.
     * resetKeyState drops it back to defaultMoveStep, so holding right moves 4, 8, 12, 16, 16
     * pixels.
     */
    private static int moveStep = 1;
    private static int defaultMoveStep = 1;
    private static int maxMoveStep = 4;
    /**
     * Cursor position in screen pixels. update clamps it to 0..screen size and moves it against
     * the camera, so cursor plus camera keeps pointing at the same map spot while the map scrolls.
     */
    public static int viewX = FontUtil.screenWidth / 2;
    public static int savedViewX;
    /**
     * Map cell under the cursor, unpacked each frame from TileMap.packCoords as index % 128 and
     * index / 128; -1 until the first game frame.
     */
    public static int tileX = -1;
    public static int tileY = -1;
    public static int viewY = FontUtil.screenHeight / 2;
    public static int savedViewY;
    /**
     * Index into MapObjects.objects of the unit followed during target selection; the select key
     * reads it to find the building a seated unit occupies.
     */
    public static int selectedObject = -1;
    public static int savedCameraTargetX;
    public static int savedCameraTargetY;
    /**
     * Camera position the easing in update moves toward; set by decoding a packed screen key when
     * following a unit or slot, or when recentring on unit 0.
     */
    public static int cameraTargetX;
    public static int cameraTargetY;
    public static int spareX;
    public static int pendingOffsetY;
    private static int tileIndex;
    /**
     * Room under the cursor from TileMap.getRoomAt, negative when there is none; the select key
     * copies it into selectedRoom before acting on the map.
     */
    public static int cursorRoom;
    /**
     * FlagTable column of the building that the action bar or a confirmation acts on; the map scan
     * leaves it -1 when no slot matches.
     */
    public static int targetSlot;
    public static int targetType;
    private static int targetKind;
    public static int pressCount;
    public static int playerActivity;
    public static int playerSlot;
    public static int playerBuildingKind;
    public static int lastAction;
    public static int playerTask;
    /**
     * Looping animation state: when animTimer runs out on frame 16 the frame returns to 4 for 10
     * more ticks, and on frame 216 it returns to 205 for 20 ticks; on any other frame the timer
     * just stops.
     */
    public static int animFrame;
    public static int animTimer;
    public static int maxFrames = 100;
    public static boolean cameraFixedX;
    public static boolean cameraFixedY;
    private static boolean firstFrame = true;
    public static int frameCounter = 0;
    /**
     * Tick counter counted down once per simulation tick. It starts at 1000000, and after passing
     * zero it restarts at 10000. Its parity halves the day speed while a casino game runs.
     */
    public static int clock = 1000000;
    public static int idleStep;
    /**
     * Mode flags that decide which wave and applicant table rows drive the day: careerMode uses
     * the current level's row, freePlay spans row 0 to lastLevelIndex with no practical deadline.
     */
    public static boolean careerMode = false;
    public static boolean freePlay = false;

    public static boolean isTutorial = false;
    public static int level = 0;
    public static int chapter = 0;

    /**
     * Cash on hand; update moves pendingCoins into it a third at a time, so the counter animates
     * instead of jumping.
     */
    public static int money = 500;
    /**
     * Consecutive day ends at which money was below zero before that day's costs were charged;
     * reaching 2 turns the next day report into menu 15.
     */
    public static int failStreak = 0;
    public static int playerLook = 0;
    /**
     * Coin change still to be shown in money, and the number of frames to wait before it starts
     * flowing.
     */
    public static int pendingCoins = 0;
    public static int coinDelay = 0;
    /**
     * Staff rating change still to be applied to stat 3, and a delay that must count down to 10
     * before steps are applied.
     */
    public static int pendingStaffRating = 0;
    public static int staffRatingDelay = 0;
    /**
     * day counts days within the current chapter from 1; totalDays counts across chapters and is
     * cleared only by a new game at chapter 0, which is what bestCareerDays records.
     */
    public static int day = 0;
    public static int totalDays = 0;
    public static int speedValue = 30;

    /**
     * Simulation ticks per game day; a day ends on the first tick at which dayTicks has reached
     * it.
     */
    public static int dayLength = 1200;
    public static int dayTicks = 0;

    /**
     * Ticks until the next guest or applicant check; both start at 1 in a new game so the first
     * ones can come on the first ticks.
     */
    public static int guestCountdown = 0;
    public static int applicantCountdown = 0;

    public static int pathLength = 0;

    public static int guestCount = 0;

    public static int visitCount = 0;
    public static int eventCount = 0;

    public static int totalRevenue = 0;
    public static int roomRevenue = 0;
    public static int foodRevenue = 0;
    public static int drinkRevenue = 0;
    public static int shopRevenue = 0;
    public static int serviceRevenue = 0;
    public static int ticketRevenue = 0;
    public static int rentRevenue = 0;
    public static int bonusRevenue = 0;
    public static int eventRevenue = 0;
    public static int extraRevenue = 0;
    public static int contestCount = 0;
    public static int purchaseCount = 0;
    public static int starCount = 0;

    /**
     * Highest table row that free play uses for guest waves and applicants.
     */
    public static int lastLevelIndex = 0;
    public static int indexA = 0;
    public static int indexB = 0;
    public static int indexC = 0;
    public static int indexD = 0;

    public static int gridWidth;
    public static int gridHeight;

    public static int rewardA = 0;
    /**
     * Day number at which reports stop: once day reaches it, the day report shows menu 15 instead
     * of 11; free play sets it to 99999.
     */
    public static int deadlineDay = 0;
    public static int rewardB = 0;
    public static int rewardC = 0;
    public static int rewardD = 0;
    /**
     * A negative stunTimer keeps the left soft key steady instead of blinking in draw.
     */
    public static int stunTimer = 0;
    public static int rewardE = 0;
    public static int bonusTimer = 0;
    public static int rewardF = 0;
    public static int rewardG = 0;
    public static int rewardH = 0;
    public static int rewardI = 0;
    public static int rewardJ = 0;
    public static int rewardK = 0;
    public static int rewardL = 0;
    public static int rewardM = 0;
    public static int rewardN = 0;
    public static int rewardO = 0;
    public static int rewardP = 0;
    public static int rewardQ = 0;
    public static int rewardR = 0;
    public static int rewardS = 0;
    public static int rewardT = 0;
    public static int rewardU = 0;
    public static int rewardV = 0;
    /**
     * dealPrice is set to 100 times a room's roomInfo column 5 before menu 4; dealValue takes
     * column 8 of a staff row before menu 7 or 19.
     */
    public static int dealPrice = 0;
    public static int dealValue = 0;
    public static int selectedRoom = 0;

    /**
     * Current sum of stat values, compared against the wave and range tables; statTotalMax is the
     * sum of the four stat limits.
     */
    public static int statTotal = 0;
    public static int statTotalMax = 0;

    /**
     * Four stat values and their limits, allocated once in prepareState; loadState fills the
     * limits from levelData columns 8 to 11.
     */
    public static int[] statValues;
    public static int[] statLimits;
    /**
     * Per-day history arrays of seven entries, written at index day % 7 and cleared one entry
     * ahead at each day end.
     */
    public static int[] dailyAwards;
    public static int[] dailyEarnings;

    public static int[] dailyExtras;
    public static int[] dailyIncome;
    public static int[] dailyMaintenance;
    public static int[] dailyPurchases;
    public static int[] dailyRent;
    public static int[] dailyWages;
    public static int[] dailySales;
    public static int[] dailyTrade;
    public static int[] dailyStatTotals;
    /**
     * Index of the final chapter: finishing it ends the career run, and it sizes bestStatTotals
     * and the all-chapters unlock mask.
     */
    public static int lastChapter = 4;
    /**
     * Current choice per look part and the option count per part; the look keys step choices
     * modulo these counts.
     */
    public static int[] lookChoices;
    public static int[][] lookOptionCounts;
    public static int lookPart;
    public static int[] extraSlots;
    public static int tableCount;
    public static int cooldownTimer;
    public static int healthMax = 50;
    public static int shieldValue = 0;
    public static int shieldMax = 0;
    /**
     * Overlay and mode flags; handleKey and draw check them in their own fixed else-if orders, so
     * when several are set the first one checked takes the input.
     */
    public static boolean placingBuilding = false;
    public static boolean movingBuilding = false;
    public static boolean buildMenuOpen = false;
    public static boolean actionBarOpen = false;
    public static boolean playingBlackjack = false;
    public static boolean playingRoulette = false;
    public static boolean researchListOpen = false;
    public static boolean isSelectingTarget = false;
    public static boolean isPreviewing = false;
    public static boolean isConfirming = false;
    public static boolean choosingLook = false;
    public static boolean dayReportPending = false;
    public static boolean chooseLookFirst = false;
    public static boolean messageOpen = false;
    /**
     * Which kind of message box is open; update and the back key branch on it when the box closes
     * or is dismissed.
     */
    public static int messageType = -1;
    public static int messageMaxHeight = 0;
    public static boolean hasTarget = false;
    public static boolean targetSeated = false;
    public static int fadeValue = 0;
    public static byte phase = 0;
    /**
     * Mode of the target list: 0 picks a staff row to unassign, 1 picks a task for unit 0.
     */
    public static int listMode = 0;
    /**
     * Whether the building being placed or moved fits at the cursor cell, re-tested every game
     * frame.
     */
    public static boolean placementValid = false;
    public static boolean wallMounted = false;
    /**
     * Building type being placed or moved, its current rotation out of rotationCount, and the tag
     * passed back to FlagTable.add when a cancelled move is put back.
     */
    public static int placingType;
    public static int rotation;
    public static int rotationCount;
    public static int placementTag;

    /**
     * Slide of the money panel from 0 (hidden) to 80 (shown), moving 16 per frame.
     */
    public static int moneyPanelSlide;

    public static int staffPanelSlide;

    /**
     * Where the moved building stood and how it was turned, so cancelling a move can put it back.
     */
    public static int moveFromX;

    public static int moveFromY;

    public static int moveFromRotation;

    /**
     * Fewest totalDays needed to finish the last chapter; -1 means no record yet.
     */
    public static int bestCareerDays;

    public static int[] bestStatTotals;

    public static boolean forceGoalsMet = false;

    /**
     * When set, the next met goal check jumps straight to the chapter's last level.
     */
    private static boolean skipToLastLevel = false;

    /**
     * Bit set of tips already shown; handleEvent code 2 can clear it or preset its low 28 bits.
     */
    public static int shownTipFlags;

    public static boolean cursorMoved = false;

    public static ScrollableList titleList;

    public static int titleListHeight;

    public static ScrollableList textList;

    public static int textListHeight;

    public static ScrollableList messageList;

    public static int baseListHeight;

    public static int extraListHeight;

    public static int messagePanelX;

    public static int messagePanelWidth;

    public static ScrollableList sideList;

    /**
     * Message box slide from 0 (fully in place) to 100 (fully away).
     */
    public static int messageSlide;

    /**
     * Message box phase: -1 sliding in, 0 shown and accepting input, 1 sliding out.
     */
    public static int messageState;

    /**
     * Frames left before throttled keys act again; key handlers set 1 to 4 after acting and update
     * counts it down.
     */
    public static int inputCooldown = 0;

    /**
     * One byte per character data entry, all set to 1 when a session is built.
     */
    public static byte[] staffTypeStates;

    public static int lastTileIndex;

    public static boolean isLevelActive = false;
    /**
     * True while the map view is painted; false when casino games or full-screen lists paint a
     * plain background instead.
     */
    private static boolean isBusy = false;

    public static int randomSeed = 0;

    public static int moneyGoal;
    public static int statGoal;
    public static int revenueGoal;
    public static int guestGoal;
    public static int visitGoal;
    public static int roomRevenueGoal;
    public static int foodRevenueGoal;
    public static int drinkRevenueGoal;
    public static int shopRevenueGoal;
    public static int serviceRevenueGoal;
    public static int ticketRevenueGoal;
    public static int rentRevenueGoal;
    public static int bonusRevenueGoal;
    public static int eventRevenueGoal;
    public static int extraRevenueGoal;
    public static int eventGoal;
    public static int contestGoal;
    public static int savedMoneyGoal;
    public static int requirementSet;
    public static int partyGoal;
    public static int lastStatGoal;
    public static int purchaseGoal;
    public static int starGoal;
    public static int savedMoney;
    public static int positiveReviews;
    public static int negativeReviews;
    public static int positiveVotes;
    public static int negativeVotes;
    public static int startDay;
    public static int timeLimit;
    public static int remainingTime;
    public static int baseRating;
    public static int tipIndex;
    public static int lineHeight;
    public static int footprintWidth;
    public static int footprintHeight;
    public static int applicantCount;
    public static int playerBubble;
    public static int playerBubbleTimer;
    public static int[] inventory;
    public static boolean goalsShown = false;
    public static boolean levelEnded = false;

    /**
     * Advances one frame. In the HG.GAME state it runs, in order: cooldowns, cursor recentring,
     * camera easing and clamping, the action bar text panel, cursor cell and placement test, then
     * either the message box slide or, with no message open and TileMap not busy, one simulation
     * tick; target following and the money and rating counters run last. Because the easing and
     * counters sit outside the tick, they keep animating while a message is open.
     */
    public static void update() {
        switch (HG.getState()) {
            case HG.GAME:
                // Key handlers set inputCooldown after acting and skip repeats until this brings
                // it back to 0, so a held key acts at most once every few frames.
                if (inputCooldown > 0) {
                    --inputCooldown;
                }

                if (MenuData.priceBlink > 0) {
                    --MenuData.priceBlink;
                }

                // Wraps before reaching a million, so the counter never overflows.
                if (++frameCounter > 999999) {
                    frameCounter = 0;
                }

                // These four blocks recentre the cursor while the map can still scroll that way:
                // the cursor moves half its distance to centre (at least 1 pixel) and camera and
                // target move the same amount the other way, so the map spot under the cursor
                // stays put. Example: a cursor 30 pixels right of centre moves back 15, 7, 4, 2,
                // 1, 1 pixels while cameraX grows by the same steps.
                if (viewX > centerX && cameraX < maxCameraX) {
                    int step;
                    if ((step = (viewX - centerX) / 2) == 0) {
                        step = 1;
                    }

                    viewX -= step;
                    cameraX += step;
                    cameraTargetX += step;
                }

                if (viewY > centerY && cameraY < maxCameraY) {
                    int step;
                    if ((step = (viewY - centerY) / 2) == 0) {
                        step = 1;
                    }

                    viewY -= step;
                    cameraY += step;
                    cameraTargetY += step;
                }

                if (viewX < centerX && cameraX > minCameraX) {
                    int step;
                    if ((step = (centerX - viewX) / 2) == 0) {
                        step = 1;
                    }

                    viewX += step;
                    cameraX -= step;
                    cameraTargetX -= step;
                }

                if (viewY < centerY && cameraY > minCameraY) {
                    int step;
                    if ((step = (centerY - viewY) / 2) == 0) {
                        step = 1;
                    }

                    viewY += step;
                    cameraY -= step;
                    cameraTargetY -= step;
                }

                // The camera then chases its target by half the remaining gap per frame, at least
                // 1. If the cursor is still left of centre, the step moves the cursor instead and
                // shrinks the target, so the cursor is centred before the map scrolls. Example
                // with the cursor centred: camera 0, target 20 gives 10, 15, 17, 18, 19, 20.
                if (cameraX < cameraTargetX) {
                    int step;
                    if ((step = (cameraTargetX - cameraX) / 2) == 0) {
                        step = 1;
                    }

                    if (viewX < centerX) {
                        viewX += step;
                        cameraTargetX -= step;
                    } else {
                        cameraX += step;
                    }

                    // An overshoot past maxCameraX is undone by shifting the excess into the
                    // cursor and out of the target, so camera plus cursor is unchanged; a fixed
                    // axis skips this because it is pinned to its midpoint below.
                    if (cameraX > maxCameraX && !cameraFixedX) {
                        viewX += cameraX - maxCameraX;
                        cameraTargetX -= cameraX - maxCameraX;
                        cameraX = maxCameraX;
                    }
                }

                if (cameraY < cameraTargetY) {
                    int step;
                    if ((step = (cameraTargetY - cameraY) / 2) == 0) {
                        step = 1;
                    }

                    if (viewY < centerY) {
                        viewY += step;
                        cameraTargetY -= step;
                    } else {
                        cameraY += step;
                    }

                    if (cameraY > maxCameraY && !cameraFixedY) {
                        viewY += cameraY - maxCameraY;
                        cameraTargetY -= cameraY - maxCameraY;
                        cameraY = maxCameraY;
                    }
                }

                // Mirror of the chase for a target on the low side. The step is negative here, and
                // a gap of 1 gives (-1) / 2 = 0 in integer division, hence the explicit -1.
                if (cameraX > cameraTargetX) {
                    int step;
                    if ((step = (cameraTargetX - cameraX) / 2) == 0) {
                        step = -1;
                    }

                    if (viewX > centerX) {
                        viewX += step;
                        cameraTargetX -= step;
                    } else {
                        cameraX += step;
                    }

                    // Undershooting minCameraX is handled as for the maximum: the negative excess
                    // moves the cursor left and raises the target by the same amount before the
                    // camera is set to the bound.
                    if (cameraX < minCameraX && !cameraFixedX) {
                        viewX += cameraX - minCameraX;
                        cameraTargetX -= cameraX - minCameraX;
                        cameraX = minCameraX;
                    }
                }

                if (cameraY > cameraTargetY) {
                    int step;
                    if ((step = (cameraTargetY - cameraY) / 2) == 0) {
                        step = -1;
                    }

                    if (viewY > centerY) {
                        viewY += step;
                        cameraTargetY -= step;
                    } else {
                        cameraY += step;
                    }

                    if (cameraY < minCameraY && !cameraFixedY) {
                        viewY += cameraY - minCameraY;
                        cameraTargetY -= cameraY - minCameraY;
                        cameraY = minCameraY;
                    }
                }

                // The clamping above can push the cursor off screen, so it is held within 0 to the
                // full screen size, both ends included.
                if (viewX < 0) {
                    viewX = 0;
                }

                if (viewY < 0) {
                    viewY = 0;
                }

                if (viewY >= FontUtil.screenHeight) {
                    viewY = FontUtil.screenHeight;
                }

                if (viewX >= FontUtil.screenWidth) {
                    viewX = FontUtil.screenWidth;
                }

                // A fixed axis ignores all easing and is pinned to the midpoint of its bounds
                // every frame.
                if (cameraFixedX) {
                    cameraX = (minCameraX + maxCameraX) / 2;
                }

                if (cameraFixedY) {
                    cameraY = (minCameraY + maxCameraY) / 2;
                }

                // While the action bar is open its description panel grows (motion 1) or shrinks
                // (motion -1) by half a line height per frame, stopping exactly at textPanelTarget
                // or 0 and clearing the motion; the text list is resized to the same height each
                // frame.
                if (actionBarOpen) {
                    if (InventoryScreenLayout.textPanelMotion == 1 && (InventoryScreenLayout.textPanelHeight += FontUtil.fontHeight(1) / 2) >= InventoryScreenLayout.textPanelTarget) {
                        InventoryScreenLayout.textPanelHeight = InventoryScreenLayout.textPanelTarget;
                        InventoryScreenLayout.textPanelMotion = 0;
                    }

                    if (InventoryScreenLayout.textPanelMotion == -1 && (InventoryScreenLayout.textPanelHeight -= FontUtil.fontHeight(1) / 2) <= 0) {
                        InventoryScreenLayout.textPanelHeight = 0;
                        InventoryScreenLayout.textPanelMotion = 0;
                    }

                    if (textList != null) {
                        textList.setHeight(InventoryScreenLayout.textPanelHeight);
                    }
                }

                // The cursor cell is unpacked from an index of row × 128 + column, so this
                // encoding allows at most 128 columns.
                tileX = (tileIndex = TileMap.packCoords(viewX, viewY)) % 128;
                tileY = tileIndex / 128;
                cursorRoom = TileMap.getRoomAt(tileX, tileY);
                // While placing or moving, cells are refreshed and the building is test-placed at
                // the cursor every frame, so placementValid always matches the current cursor;
                // off-map cells count as invalid without calling tryPlaceBuilding.
                if (placingBuilding || movingBuilding) {
                    TileMap.copyCellsIn();
                    if (tileX >= 0 && tileX < TileMap.width && tileY >= 0 && tileY < TileMap.height) {
                        placementValid = TileMap.tryPlaceBuilding(tileX, tileY, placingType, false, true);
                    } else {
                        placementValid = false;
                    }
                }

                // Hover selection only updates with no action bar, placement or target selection
                // active, so the highlighted object cannot change under them.
                if (!actionBarOpen && !placingBuilding && !movingBuilding && !isSelectingTarget) {
                    TileMap.updateSelection();
                }

                // Example: cursor at (10, 3) in a room whose roomInfo columns 1 and 2 are 6 and 2
                // gives columns 7 to 16 and rows 3 to 9; the room's origin plus one beats the
                // 4-cell margin and the floor of 1.
                cursorMinCol = Math.max(tileX - 4, 1);
                cursorMaxCol = tileX + 6;
                cursorMinRow = Math.max(tileY - 4, 1);
                cursorMaxRow = tileY + 6;
                if (cursorRoom >= 0) {
                    cursorMinCol = Math.max(TileMap.roomInfo[cursorRoom][1] + 1, cursorMinCol);
                    cursorMinRow = Math.max(TileMap.roomInfo[cursorRoom][2] + 1, cursorMinRow);
                } else {
                    cursorMinCol = -1;
                    cursorMaxCol = -1;
                    cursorMinRow = -1;
                    cursorMaxRow = -1;
                }

                if (messageOpen) {
                    int step;
                    // Sliding in: messageSlide drops by two thirds of itself each frame, at least
                    // 1, for example 100, 34, 12, 4, 2, 1, 0, and on reaching exactly 0 the box
                    // counts as shown (state 0).
                    if (messageState == -1) {
                        if ((step = (messageSlide << 1) / 3) <= 0) {
                            step = 1;
                        }

                        if ((messageSlide -= step) == 0) {
                            messageState = 0;
                        }
                    }

                    // Sliding out: messageSlide grows by two thirds of itself, at least 1, for
                    // example 0, 1, 2, 3, 5, 8, 13, 21, 35, 58, 96, then is capped at 100, when
                    // the box closes and its type decides what follows.
                    if (messageState == 1) {
                        if ((step = (messageSlide << 1) / 3) <= 0) {
                            step = 1;
                        }

                        if ((messageSlide += step) >= 100) {
                            messageSlide = 100;
                            messageOpen = false;
                            // Closing message 17 switches on the look editor; a new game that must
                            // choose a look opens with this message.
                            if (messageType == 17) {
                                choosingLook = true;
                            }

                            // Closing message 31 sets the current chapter's bit in
                            // SaveData.unlockMask (chapter 2 sets 4) and saves progress. On the
                            // last chapter a lower totalDays replaces bestCareerDays (or fills it
                            // when -1), isLevelActive is cleared and HG.clearStack and
                            // HG.setScreen(0) are called; otherwise chapter advances and command 2
                            // is sent with the new chapter number.
                            if (messageType == 31) {
                                SaveData.unlockMask |= 1 << chapter;
                                SaveData.saveProgress();
                                if (chapter == lastChapter) {
                                    if (chapter == lastChapter && (bestCareerDays == -1 || bestCareerDays > totalDays)) {
                                        bestCareerDays = totalDays;
                                        SaveData.saveRecords();
                                    }

                                    isLevelActive = false;
                                    HG.clearStack();
                                    HG.setScreen(0);
                                } else {
                                    ++chapter;
                                    HG.sendCommand(2, chapter);
                                }
                            }
                        }
                    }

                    // Message types 6 and 7 slide the inventory layout with the box: topOffset
                    // runs from 0 at slide 0 to one full screen height at slide 100.
                    if (messageType == 6 || messageType == 7) {
                        InventoryScreenLayout.topOffset = messageSlide * FontUtil.screenHeight / 100;
                    }

                    // Two countdowns run while a message is open: offsetX counts down first, then
                    // offsetY, and once both are 0 offsetY restarts at 5 whenever
                    // MathUtil.random(10) returns 0.
                    if (MapRenderer.offsetX > 0) {
                        --MapRenderer.offsetX;
                        MathUtil.random(2);
                    } else if (MapRenderer.offsetY > 0) {
                        --MapRenderer.offsetY;
                    } else if (MathUtil.random(10) == 0) {
                        MathUtil.random(2);
                        MapRenderer.offsetY = 5;
                    }

                    // In the boxes that the back key opens during blackjack (13) and roulette
                    // (14), the shown winnings count down by one per frame, not below 1, while a
                    // result is shown and the game is not done.
                    if ((messageType == 14 || messageType == 13) && GameState.resultShown && !GameState.done && GameState.shownWinnings > 1) {
                        --GameState.shownWinnings;
                    }
                } else if (!TileMap.isBusy()) {
                    if (playingRoulette || playingBlackjack) {
                        GameState.tick();
                    }

                    if (--clock < 0) {
                        clock = 10000;
                    }

                    if (animTimer > 0 && --animTimer == 0) {
                        if (animFrame == 16) {
                            animFrame = 4;
                            animTimer = 10;
                        }

                        if (animFrame == 216) {
                            animFrame = 205;
                            animTimer = 20;
                        }
                    }

                    // The day advances every tick normally. During blackjack or roulette it
                    // advances only on even clock values and only while no result is shown and the
                    // game is not done, so a casino game halves the day speed and stops it while a
                    // result is up.
                    if (!playingBlackjack && !playingRoulette || clock % 2 == 0 && !GameState.resultShown && !GameState.done) {
                        ++dayTicks;
                        // One-time tip 102 once cash plus coins still on the way drop below 50;
                        // setting flag 2 keeps it from showing again.
                        if (!TileMap.hasTipFlag(2) && money + pendingCoins < 50 && TileMap.canInteract()) {
                            TileMap.showMenu(102);
                            TileMap.setTipFlag(2);
                        }

                        // Every 300 ticks at most one reminder shows, first match wins: 108 until
                        // tip flag 128 is set (opening the build menu sets it), then 110, 111 and
                        // 114 under their own conditions. Since the day end is the last branch of
                        // this chain, a tick that shows a reminder leaves the day end for a later
                        // tick; the test uses >=, so the day still ends then.
                        if (dayTicks % 300 == 0 && !TileMap.hasTipFlag(128)) {
                            TileMap.showMenu(108);
                        } else if (dayTicks % 300 == 0 && healthMax < 60 && rewardT != 0 && TileMap.canInteract() && !TileMap.hasTipFlag(16777216)) {
                            TileMap.showMenu(110);
                        } else if (dayTicks % 300 == 0 && healthMax > 40 && bonusTimer != 0 && TileMap.canInteract() && !TileMap.hasTipFlag(33554432)) {
                            TileMap.showMenu(111);
                        } else if (dayTicks % 300 == 0 && TileMap.canInteract() && rewardV > 0 && !TileMap.hasTipFlag(512)) {
                            TileMap.showMenu(114);
                        } else if (dayTicks >= dayLength) {
                            dayReportPending = true;
                            int wages = 0;
                            // Daily upkeep is column 4 of the chapter's levelData row and
                            // replaces, rather than adds to, today's rent entry.
                            int upkeep = GameData.levelData[chapter][4];
                            dailyRent[day % 7] = upkeep;
                            dailyStatTotals[day % 7] = statTotal;

                            // Wages are the sum of column 8 over the ten staff rows whose column 1
                            // equals 4; other rows cost nothing today.
                            for (int idx = 0; idx < 10; ++idx) {
                                if (PartyStats.staff[idx][1] == 4) {
                                    wages += PartyStats.staff[idx][8];
                                }
                            }

                            dailyWages[day % 7] += wages;
                            // Example: money below zero at two day ends in a row gives a streak of
                            // 2, so the second of those reports shows menu 15; any day end with
                            // money at or above zero resets the streak. Costs are charged after
                            // this check, so today's bill only counts at the next day end.
                            if (money < 0) {
                                ++failStreak;
                            } else {
                                failStreak = 0;
                            }

                            TileMap.addCoins(-(upkeep + wages));
                            // the per-day history is a ring of seven entries
                            dailyRent[(day + 1) % 7] = 0;
                            // Zeroing entry (day + 1) % 7 before day increments means tomorrow
                            // starts from zero while the other six days stay readable: ending day
                            // 6 clears entry 0, which day 7 then fills. dailyStatTotals is not
                            // cleared because each day end overwrites its entry.
                            dailyWages[(day + 1) % 7] = 0;
                            dailySales[(day + 1) % 7] = 0;
                            dailyTrade[(day + 1) % 7] = 0;
                            dailyIncome[(day + 1) % 7] = 0;
                            dailyEarnings[(day + 1) % 7] = 0;
                            dailyAwards[(day + 1) % 7] = 0;
                            dailyMaintenance[(day + 1) % 7] = 0;
                            dailyExtras[(day + 1) % 7] = 0;
                            dailyPurchases[(day + 1) % 7] = 0;
                            dayTicks = 0;
                            ++day;
                            ++totalDays;
                        }

                        // Cleared before the units tick, so afterwards it is true only if set
                        // during this tick's unit updates.
                        TileMap.chimePending = false;
                        // Unit 0, the one the camera starts on and the map click sends walking,
                        // updates every tick; units 1 to 34 update only while their column 0 is
                        // positive.
                        MapObjects.tickUnit(0);
                        // Cleared each tick before the units update, so a value from an earlier
                        // tick does not carry into the select key's checks.
                        hasTarget = false;
                        targetSeated = false;

                        for (int idx = 1; idx < 35; ++idx) {
                            if (MapObjects.objects[idx][0] > 0) {
                                MapObjects.tickUnit(idx);
                            }
                        }

                        // The chime sounds only when a run of chiming ticks starts with chimeHold
                        // at 0, and never during casino games. chimeHold climbs to at most 2 while
                        // chiming and falls one per quiet tick, so after a long run two quiet
                        // ticks must pass before it can sound again.
                        if (TileMap.chimePending) {
                            if (TileMap.chimeHold == 0 && !playingBlackjack && !playingRoulette) {
                                Sound.playSfx(13);
                            }

                            if (++TileMap.chimeHold > 2) {
                                TileMap.chimeHold = 2;
                            }
                        } else if (--TileMap.chimeHold < 0) {
                            TileMap.chimeHold = 0;
                        }

                        PartyStats.advanceResearch();
                        PartyStats.updateApplicantCount();
                        // cooldownTimer counts down only while stat 3 is above zero.
                        if (statValues[3] > 0) {
                            --cooldownTimer;
                        }

                        // Career guests: the countdown only runs while fewer guests are inside
                        // than the cap that TileMap.interpolate derives from statTotal and wave
                        // columns 2 to 5, and statTotal has reached column 6. At 0 a guest spawns
                        // and the next wait is column 0 below the column 2 rating, column 1 above
                        // column 3, and a straight line between the two in between.
                        if (careerMode) {
                            int guestCap = TileMap.interpolate(statTotal, GameData.waveData[chapter][level][2], GameData.waveData[chapter][level][4], GameData.waveData[chapter][level][3], GameData.waveData[chapter][level][5]);
                            if (guestCountdown > 0 && PartyStats.guestsInside < guestCap && statTotal >= GameData.waveData[chapter][level][6]) {
                                --guestCountdown;
                            }

                            if (guestCountdown == 0) {
                                PartyStats.spawnGuest();
                                int intervalRange;
                                // Example: columns 0 to 3 of 100, 40, 10 and 70 with statTotal 40
                                // give 40 + (70 - 40) × 60 / 60 = 70 ticks; at statTotal 10 the
                                // line gives exactly column 0 and at 70 exactly column 1, so the
                                // three cases join without a jump.
                                if (statTotal < GameData.waveData[chapter][level][2]) {
                                    guestCountdown = GameData.waveData[chapter][level][0];
                                } else if (statTotal > GameData.waveData[chapter][level][3]) {
                                    guestCountdown = GameData.waveData[chapter][level][1];
                                } else {
                                    intervalRange = GameData.waveData[chapter][level][0] - GameData.waveData[chapter][level][1];
                                    int ratingRange = GameData.waveData[chapter][level][3] - GameData.waveData[chapter][level][2];
                                    guestCountdown = GameData.waveData[chapter][level][1];
                                    guestCountdown += (GameData.waveData[chapter][level][3] - statTotal) * intervalRange / ratingRange;
                                }
                            }
                        }

                        // Free play uses the same rule across rows: the cap spans row 0's lower
                        // columns to row lastLevelIndex's upper ones and is at least 1, while the
                        // next wait is taken from row lastLevelIndex alone.
                        if (freePlay) {
                            int guestCap;
                            if ((guestCap = TileMap.interpolate(statTotal, GameData.waveData[chapter][0][2], GameData.waveData[chapter][0][4], GameData.waveData[chapter][lastLevelIndex][3], GameData.waveData[chapter][lastLevelIndex][5])) <= 0) {
                                guestCap = 1;
                            }

                            if (guestCountdown > 0 && PartyStats.guestsInside < guestCap && statTotal >= GameData.waveData[chapter][0][6]) {
                                --guestCountdown;
                            }

                            if (guestCountdown == 0) {
                                PartyStats.spawnGuest();
                                int intervalRange;
                                if (statTotal < GameData.waveData[chapter][lastLevelIndex][2]) {
                                    guestCountdown = GameData.waveData[chapter][lastLevelIndex][0];
                                } else if (statTotal > GameData.waveData[chapter][lastLevelIndex][3]) {
                                    guestCountdown = GameData.waveData[chapter][lastLevelIndex][1];
                                } else {
                                    intervalRange = GameData.waveData[chapter][lastLevelIndex][0] - GameData.waveData[chapter][lastLevelIndex][1];
                                    int ratingRange = GameData.waveData[chapter][lastLevelIndex][3] - GameData.waveData[chapter][lastLevelIndex][2];
                                    guestCountdown = GameData.waveData[chapter][lastLevelIndex][1];
                                    guestCountdown += (GameData.waveData[chapter][lastLevelIndex][3] - statTotal) * intervalRange / ratingRange;
                                }
                            }
                        }

                        if (applicantCountdown > 0) {
                            --applicantCountdown;
                        }

                        boolean offerApplicant = false;
                        int applicantLevel;
                        int row;
                        // Free play checks every row up to lastLevelIndex and keeps the last one
                        // whose column 5 threshold statTotal meets and whose column 4 limit
                        // exceeds staffInside, so the applicant comes from the highest qualifying
                        // row. If no row qualifies the countdown stays 0 and the check repeats
                        // next tick.
                        if (freePlay && applicantCountdown == 0) {
                            applicantLevel = 0;

                            for (row = 0; row <= lastLevelIndex; ++row) {
                                if (statTotal >= GameData.rangeData[chapter][row][5] && PartyStats.staffInside < GameData.rangeData[chapter][row][4]) {
                                    offerApplicant = true;
                                    applicantLevel = row;
                                }
                            }

                            if (offerApplicant) {
                                PartyStats.delayNextApplicant();
                                PartyStats.addApplicant(chapter, applicantLevel);
                            }
                        }

                        // Career mode makes the same check against the current level's row only.
                        if (careerMode && applicantCountdown == 0 && statTotal >= GameData.rangeData[chapter][level][5] && PartyStats.staffInside < GameData.rangeData[chapter][level][4]) {
                            PartyStats.delayNextApplicant();
                            PartyStats.addApplicant(chapter, level);
                        }
                    }

                    // Goal and report checks wait until no casino game, research list or message
                    // is open, so a level-up or report never opens on top of one of them.
                    if (!playingRoulette && !playingBlackjack && !researchListOpen && !messageOpen) {
                        if (TileMap.checkRequirements() && careerMode) {
                            // skipToLastLevel, set by event 12, puts level two below the level
                            // count so the increment below lands on the final level: a count of 5
                            // gives level 3, then 4.
                            if (skipToLastLevel) {
                                level = GameData.levelData[chapter][2] - 2;
                                skipToLastLevel = false;
                            }

                            // Levels run from 0 to count - 1. Before the last one, the game saves
                            // into slot 2 (in chapters after 0 or in the tutorial), then level
                            // advances, its goals and state load, and menu 1 shows; meeting the
                            // last level's goals pushes level past the end and shows menu 3.
                            if (level < GameData.levelData[chapter][2] - 1) {
                                if (chapter > 0 || isTutorial) {
                                    SaveData.menuRow = 0;
                                    SaveData.saveGame(2);
                                }

                                ++level;
                                TileMap.loadGoals();
                                TileMap.loadLevelState();
                                TileMap.showMenu(1);
                            } else {
                                ++level;
                                TileMap.showMenu(3);
                            }
                        } else if (dayReportPending) {
                            // The report reads day after its day-end increment. Example: starting
                            // a new game on day 1 with deadlineDay 10, the ninth day end sets day
                            // to 10 and shows menu 15 instead of 11; a failStreak of 2 does the
                            // same on any day. Free play also saves records with each ordinary
                            // report.
                            if (day < deadlineDay && failStreak < 2) {
                                TileMap.showMenu(11);
                                if (freePlay) {
                                    SaveData.saveRecords();
                                }
                            } else {
                                TileMap.showMenu(15);
                            }

                            dayReportPending = false;
                        }
                    }
                }

                // While choosing a target the camera follows the choice: a staff row found for
                // selectedTarget points the camera at its unit's cell and sets hasTarget;
                // otherwise it goes to the coordinates of building slot targetSlot from FlagTable
                // rows 1 and 2.
                if (isSelectingTarget) {
                    int slotIndex;
                    int packedCoords;
                    if ((slotIndex = MenuData.findStaffRow(MenuData.selectedTarget)) >= 0) {
                        short unitIndex = PartyStats.staff[slotIndex][0];
                        packedCoords = TileMap.toScreenKey(MapObjects.objects[unitIndex][1], MapObjects.objects[unitIndex][2]);
                        selectedObject = unitIndex;
                        hasTarget = true;
                    } else {
                        packedCoords = TileMap.toScreenKey(FlagTable.data[1][targetSlot], FlagTable.data[2][targetSlot]);
                        selectedObject = 0;
                        hasTarget = false;
                    }

                    // the packed key holds x and y, each shifted by 4096, in base 8192
                    cameraTargetX = packedCoords % 8192 - 4096;
                    cameraTargetY = packedCoords / 8192 - 4096;
                }

                // Pending coins flow into money a third plus one at a time, rounded away from
                // zero, so the counter lands exactly on the total: +10 moves 4, 3, 2, 1. coinDelay
                // holds the flow back first, the panel slides in by 16 per frame up to 80 while
                // anything is pending, and with a message open it only proceeds if the panel is
                // already out.
                if (pendingCoins != 0) {
                    if (moneyPanelSlide > 0 || !messageOpen) {
                        if (coinDelay <= 0) {
                            int step = pendingCoins / 3;
                            if (pendingCoins < 0) {
                                --step;
                            } else {
                                ++step;
                            }

                            pendingCoins -= step;
                            money += step;
                        } else {
                            --coinDelay;
                        }

                        if ((moneyPanelSlide += 16) > 80) {
                            moneyPanelSlide = 80;
                        }
                    }
                } else if (moneyPanelSlide > 0 && (moneyPanelSlide -= 16) < 0) {
                    moneyPanelSlide = 0;
                }

                // Staff rating changes work the same way but go to stat 3 through
                // TileMap.adjustStat: staffRatingDelay first counts down to 10 with nothing
                // applied, each applied step lowers it again, and once pending reaches 0 the panel
                // stays out until the delay has run to 0.
                if (pendingStaffRating == 0 && staffRatingDelay == 0) {
                    if (staffPanelSlide > 0 && (staffPanelSlide -= 16) < 0) {
                        staffPanelSlide = 0;
                    }
                } else if (staffPanelSlide > 0 || !messageOpen) {
                    if (staffRatingDelay <= 10 && pendingStaffRating != 0) {
                        int step = pendingStaffRating / 3;
                        if (pendingStaffRating < 0) {
                            --step;
                        } else {
                            ++step;
                        }

                        pendingStaffRating -= step;
                        TileMap.adjustStat(step, 3);
                        if (staffRatingDelay > 0) {
                            --staffRatingDelay;
                        }
                    } else {
                        --staffRatingDelay;
                    }

                    if ((staffPanelSlide += 16) > 80) {
                        staffPanelSlide = 80;
                    }
                }
                break;
            case 1:
                SubScreen.tick();
        }

        int state = HG.getState() & 0xff;
        switch (state) {
            case 1:
                SubScreen.tick();
            default:
        }
    }

    public static void openPauseMenu() {
        HG.pushScreen(new SceneRequest(11));
    }

    /**
     * Staged setup by stage number: stage 0 is one-time start-up (art groups, sounds, data tables,
     * stat arrays, look option counts, record store, progress and the side list), stage 1 resets
     * SubScreen, stage 2 enables more art groups and returns 12288, and stage 3 releases groups 4
     * and 8 and requests garbage collection. Every path but stage 2 returns -1.
     */
    public static int prepareState(int stage) {
        switch (stage) {
            case 0:
                FontUtil.enableArtGroups(1, true);
                FontUtil.enableArtGroups(2, true);
                FontUtil.enableArtGroups(16, true);
                FontUtil.keepImage(111, true);
                FontUtil.keepImage(136, true);
                Sound.loadSfx(0);
                Sound.loadSfx(3);
                Sound.loadSfx(2);
                Sound.loadSfx(1);
                Sound.loadSfx(4);
                Sound.loadSfx(5);
                GameData.init();
                MenuData.computeFirstTileIds();
                statValues = new int[4];
                statLimits = new int[4];
                bestStatTotals = new int[lastChapter + 1];
                lookOptionCounts = new int[2][5];
                TileMap.initStyles();
                // Option counts per look part, the same in both rows: part 0 has 2 options, part 1
                // has 13, part 2 has 1 and part 3 has 3, while part 4 stays 0. The look keys cycle
                // choices modulo these counts.
                lookOptionCounts[0][0] = 2;
                lookOptionCounts[0][1] = 13;
                lookOptionCounts[0][2] = 1;
                lookOptionCounts[0][3] = 3;
                lookOptionCounts[1][0] = 2;
                lookOptionCounts[1][1] = 13;
                lookOptionCounts[1][2] = 1;
                lookOptionCounts[1][3] = 3;
                SaveData.saveDates = new int[3][5];
                // A missing record store is created before loading; if progress cannot be read,
                // the unlock mask and save-slot bits both start at 0.
                if (!SaveData.hasStore()) {
                    SaveData.createStore();
                }

                if (!SaveData.loadProgress()) {
                    SaveData.unlockMask = 0;
                    SaveData.savedSlots = 0;
                }

                // Side list sized to the screen less 16 pixels across and less 20 pixels plus two
                // line heights down.
                sideList = new ScrollableList(FontUtil.screenWidth - 16, FontUtil.screenHeight - 20 - 2 * FontUtil.fontHeight(1), 0);
                break;
            case 1:
                SubScreen.reset();
                break;
            case 2:
                FontUtil.enableArtGroups(4, true);
                FontUtil.enableArtGroups(8, true);
                FontUtil.enableArtGroups(16, true);
                FontUtil.keepImage(1, false);
                return 12288;
            case 3:
                FontUtil.enableArtGroups(4, false);
                FontUtil.enableArtGroups(8, false);
                FontUtil.keepImage(111, true);
                FontUtil.keepImage(136, true);
                System.gc();
        }

        return -1;
    }

    /**
     * Builds a play session at stage 0: reallocates the per-game tables, then either restores the
     * pending save or sets up a fresh chapter, then runs shared final steps. It relies on
     * prepareState stage 0 having allocated statValues, statLimits and lookOptionCounts.
     */
    public static void loadState(int stage) {
        switch (stage) {
            case 0:
                randomSeed = MathUtil.random(3);
                TileMap.resetRoomFlags();
                RankedList.count = 0;
                RankedList.ids = new int[100];
                MapObjects.init();
                MenuData.initResearch();
                FlagTable.buildingCounts = new byte[GameData.buildingTypes.length];
                FlagTable.upgradeCounts = new byte[17];
                FlagTable.amounts = new byte[17];
                FlagTable.data = new byte[9][100];
                FlagTable.cursor = 0;
                TileMap.initInventory();
                staffTypeStates = new byte[GameData.characterData.length];

                // Every entry of staffTypeStates starts at 1 for a new session, whether or not a
                // save is restored afterwards.
                for (int idx = 0; idx < staffTypeStates.length; ++idx) {
                    staffTypeStates[idx] = 1;
                }

                // The message panel spans the screen less 16 pixels each side and may grow to
                // three quarters of the screen height; its list starts one line tall and scrolls
                // with no delay.
                messagePanelWidth = FontUtil.screenWidth - 32;
                messagePanelX = 16;
                messageMaxHeight = FontUtil.screenHeight * 3 / 4;
                baseListHeight = FontUtil.fontHeight(1);
                extraListHeight = 0;
                (messageList = new ScrollableList(messagePanelWidth - 8, baseListHeight, 0)).setDelay(0);
                messageList.scrollBarOffset = messagePanelWidth - 24 + FontUtil.imageWidth(298) * 3 / 2 - 3;
                messageSlide = 0;
                messageState = -1;
                animFrame = 0;
                animTimer = 0;
                TileMap.cellIndexes = new int[6];
                TileMap.gapStyle = new int[6];
                TileMap.wideGapStyle = new int[6];
                TileMap.barStyle = new int[6];
                TileMap.statBarsStyle = new int[6];
                // Up to 25 objects can be queued for deferred drawing; the count restarts at 0.
                MapRenderer.deferredCount = 0;
                MapRenderer.deferredObjects = new int[25];
                MapRenderer.deferredX = new int[25];
                MapRenderer.deferredY = new int[25];
                MapRenderer.deferredTileX = new int[25];
                MapRenderer.deferredTileY = new int[25];
                // Seven-entry day arrays, indexed by day % 7 in update.
                dailyIncome = new int[7];
                dailyAwards = new int[7];
                dailyPurchases = new int[7];
                dailyMaintenance = new int[7];
                dailyStatTotals = new int[7];
                dailyExtras = new int[7];
                dailyRent = new int[7];
                dailyWages = new int[7];
                dailySales = new int[7];
                dailyTrade = new int[7];
                dailyEarnings = new int[7];
                MenuData.selectedColumn = 0;
                MenuData.columnShift = 0;
                MenuData.pageIndex = 0;
                MenuData.pageShift = 0;
                TileMap.chimeHold = 0;
                TileMap.chimePending = false;
                // Restoring a save: the stat limits come from levelData columns 8 to 11 (limit 1
                // from column 10, limit 2 from column 9), level state loads before the map is
                // built with its restore flag set, saved buildings are put back, and every live
                // object id is re-entered into RankedList, which was emptied above.
                if (SaveData.loadPending) {
                    SaveData.loadGame(SaveData.loadSlot);
                    statLimits[3] = GameData.levelData[chapter][11];
                    statLimits[2] = GameData.levelData[chapter][9];
                    statLimits[1] = GameData.levelData[chapter][10];
                    statLimits[0] = GameData.levelData[chapter][8];
                    TileMap.loadLevelState();
                    TileMap.initMap(GameData.levelData[chapter][0], GameData.levelData[chapter][1], chapter, true);
                    SaveData.restoreBuildings();

                    for (int idx = 0; idx < 35; ++idx) {
                        if (MapObjects.objects[idx][0] != 0) {
                            RankedList.insert(MapObjects.objects[idx][0]);
                        }
                    }

                    // Restored games skip the look editor, and a restored chapter 0 game is
                    // treated as the tutorial.
                    chooseLookFirst = false;
                    if (chapter == 0) {
                        isTutorial = true;
                    }
                } else {
                    // New chapter: modes, counters and overlays are reset. totalDays is cleared
                    // only at chapter 0, so a career's day total carries over from chapter to
                    // chapter.
                    level = 0;
                    failStreak = 0;
                    day = 1;
                    dayTicks = 0;
                    isLevelActive = false;
                    clock = 1000000;
                    placingBuilding = false;
                    movingBuilding = false;
                    buildMenuOpen = false;
                    actionBarOpen = false;
                    playingBlackjack = false;
                    playingRoulette = false;
                    researchListOpen = false;
                    isSelectingTarget = false;
                    isPreviewing = false;
                    choosingLook = false;
                    isConfirming = false;
                    dayReportPending = false;
                    if (chapter == 0) {
                        totalDays = 0;
                    }

                    cameraX = 0;
                    cameraY = 0;
                    centerX = FontUtil.screenWidth / 2;
                    centerY = FontUtil.screenHeight / 2;
                    lookChoices = new int[5];
                    lookPart = 0;

                    // Starts the look editor on the first part with at least two options; with the
                    // counts from prepareState that is part 0.
                    while (lookOptionCounts[0][lookPart] < 2) {
                        ++lookPart;
                    }

                    // Default look, each value taken modulo its part's option count: with counts
                    // 2, 13, 1 and 3 the choices are 0, 4, 0 and 2.
                    lookChoices[0] = 0;
                    lookChoices[1] = 4 % lookOptionCounts[0][1];
                    lookChoices[2] = 2 % lookOptionCounts[0][2];
                    lookChoices[3] = 2 % lookOptionCounts[0][3];
                    if (chooseLookFirst) {
                        playerLook = MapObjects.packLook(lookChoices[0], lookChoices[1], lookChoices[2], lookChoices[3]);
                    }

                    guestCount = 0;
                    visitCount = 0;
                    eventCount = 0;
                    totalRevenue = 0;
                    roomRevenue = 0;
                    foodRevenue = 0;
                    drinkRevenue = 0;
                    shopRevenue = 0;
                    serviceRevenue = 0;
                    ticketRevenue = 0;
                    rentRevenue = 0;
                    bonusRevenue = 0;
                    eventRevenue = 0;
                    extraRevenue = 0;
                    contestCount = 0;
                    purchaseCount = 0;
                    starCount = 0;
                    healthMax = 50;
                    shieldValue = 0;
                    shieldMax = 0;

                    // The first levelData[chapter][7] research items start already researched.
                    for (int idx = 0; idx < GameData.levelData[chapter][7]; ++idx) {
                        MenuData.markResearched(idx);
                    }

                    // Both countdowns start at 1, so the first guest and applicant checks can fire
                    // on the first ticks once their conditions hold.
                    guestCountdown = 1;
                    PartyStats.guestsInside = 0;
                    applicantCountdown = 1;
                    PartyStats.staffInside = 0;
                    // Starting cash is column 3 of the chapter's levelData row.
                    money = GameData.levelData[chapter][3];
                    pendingCoins = 0;
                    phase = 0;
                    playerActivity = 0;
                    playerSlot = -1;
                    lastAction = -1;
                    playerBuildingKind = -1;
                    playerTask = -1;
                    gridHeight = -1;

                    for (int idx = 0; idx < 4; ++idx) {
                        statValues[idx] = 0;
                    }

                    statTotal = 0;
                    statLimits[3] = GameData.levelData[chapter][11];
                    statLimits[2] = GameData.levelData[chapter][9];
                    statLimits[1] = GameData.levelData[chapter][10];
                    statLimits[0] = GameData.levelData[chapter][8];
                    TileMap.loadLevelState();
                    TileMap.initMap(GameData.levelData[chapter][0], GameData.levelData[chapter][1], chapter, false);
                    pathLength = TileMap.countOpenRooms();
                    viewX = FontUtil.screenWidth / 2;
                    viewY = FontUtil.screenHeight / 2;
                    int packedCoords;
                    // The camera starts on unit 0's cell without easing: the target is decoded
                    // from the packed key and copied straight into cameraX and cameraY. Example:
                    // key 4196 + 4046 × 8192 decodes to x = 100 and y = -50.
                    cameraTargetX = (packedCoords = TileMap.toScreenKey(MapObjects.objects[0][1], MapObjects.objects[0][2])) % 8192 - 4096;
                    cameraTargetY = packedCoords / 8192 - 4096;
                    cameraX = cameraTargetX;
                    cameraY = cameraTargetY;
                    // A game that must choose a look opens with menu 17, and closing that message
                    // starts the look editor; otherwise career games open with menu 1.
                    if (chooseLookFirst) {
                        TileMap.showMenu(17);
                    } else if (careerMode) {
                        TileMap.showMenu(1);
                    }

                    if (careerMode) {
                        TileMap.loadGoals();
                    }

                    if (freePlay) {
                        deadlineDay = 99999;
                    }
                }

                // The maximum stat total is the sum of the four limits, set for restored and new
                // games alike.
                statTotalMax = statLimits[3] + statLimits[2] + statLimits[1] + statLimits[0];
                cursorMinCol = -1;
                cursorMaxCol = -1;
                cursorMinRow = -1;
                cursorMaxRow = -1;
                // Free play never marks the level active; each mode gets one applicant at once
                // from its table row.
                if (freePlay) {
                    isLevelActive = false;
                }

                if (careerMode) {
                    PartyStats.addApplicant(chapter, level);
                }

                if (freePlay) {
                    PartyStats.addApplicant(chapter, lastLevelIndex);
                }

                // Music stops and ambient track 2 starts for play.
                Sound.stopMusic();
                Sound.startAmbient(2);
                break;
            case 1:
        }

    }

    /**
     * Dispatches numeric commands: codes 2, 8 and 13 set SaveData.loadPending and call
     * HG.startGame, 4 and 5 call HG.clearStack and HG.setScreen(0) (5 saves first), 7 saves, 9 to
     * 12 add coins, unlock chapters or force goals, 14 recreates the store, 17 to 19 change
     * options and rebuild the current page, and 28 clears save-slot bits. Other codes do nothing.
     */
    public static void handleEvent(int code, int value) {
        switch (code) {
            case 2:
                // The value packs several settings: chapter is value % 100, a hundreds digit of 1
                // or more switches to career mode, 1000 and up clears shownTipFlags, and 2000 and
                // up sets its low 28 bits instead. Example: 1102 gives chapter 2, career mode and
                // no tips shown.
                chapter = value % 100;
                if (value % 1000 >= 100) {
                    careerMode = true;
                    freePlay = false;
                }

                if (value >= 1000) {
                    shownTipFlags = 0;
                }

                if (value >= 2000) {
                    shownTipFlags = 268435455;
                }

                SaveData.loadPending = false;
                HG.startGame(true);
                return;
            case 5:
                // Saving before leaving ignores the value passed and uses slot 1 in career mode
                // and 0 in free play, then falls through into code 4.
                if (careerMode) {
                    value = 1;
                }

                if (freePlay) {
                    value = 0;
                }

                SaveData.menuRow = 0;
                SaveData.saveGame(value);
                // falls through to leave for the main screen
            case 4:
                HG.clearStack();
                HG.setScreen(0);
                return;
            case 7:
                // Value 99 means the mode's own slot, 1 for career and 0 for free play; any other
                // value is used as the slot directly.
                if (value == 99) {
                    if (careerMode) {
                        value = 1;
                    }

                    if (freePlay) {
                        value = 0;
                    }
                }

                SaveData.menuRow = 0;
                SaveData.saveGame(value);
                HG.sendCommand(4101, 0);
                return;
            case 8:
                // Loading passes true to HG.startGame unless the value was 99, in which case the
                // slot comes from the mode and false is passed.
                boolean lock = true;
                if (value == 99) {
                    if (careerMode) {
                        value = 1;
                    }

                    if (freePlay) {
                        value = 0;
                    }

                    lock = false;
                }

                SaveData.loadSlot = value;
                SaveData.loadPending = true;
                HG.startGame(lock);
                return;
            case 9:
                // Adds 5000 coins through TileMap.addCoins.
                TileMap.addCoins(5000);
                return;
            case 10:
                // (1 << (lastChapter + 1)) - 1 sets one bit per chapter, since + binds tighter
                // than <<: with lastChapter 4 that is 31, bits 0 to 4.
                SaveData.unlockMask = (1 << lastChapter + 1) - 1;
                SaveData.saveProgress();
                return;
            case 11:
                // forceGoalsMet alone; code 12 also sets skipToLastLevel so the next met goals
                // jump to the chapter's last level.
                forceGoalsMet = true;
                return;
            case 12:
                forceGoalsMet = true;
                skipToLastLevel = true;
                return;
            case 13:
                SaveData.loadPending = false;
                HG.startGame(false);
                return;
            case 14:
                // The store is recreated and records saved before HG.closeDialog, HG.pushScreen
                // with SceneRequest 0 and HG.setScreen(13) run.
                SaveData.createStore();
                SaveData.saveRecords();
                HG.closeDialog();
                HG.pushScreen(new SceneRequest(0));
                HG.setScreen(13);
                return;
            case 17:
                // Code 17 swaps options 0 and 1 only when option 0 is above zero, then restarts
                // music track 0; code 18 sets option 0 and clears the other two without touching
                // music.
                if (HG.getOption(0) > 0) {
                    HG.setOption(0, 0);
                    HG.setOption(1, 1);
                    HG.setOption(2, 0);
                }

                HG.getCurrentPage().rebuild(0);
                Sound.stopMusic();
                Sound.playMusic(0);
                return;
            case 18:
                HG.setOption(0, 1);
                HG.setOption(1, 0);
                HG.setOption(2, 0);
                HG.getCurrentPage().rebuild(0);
                break;
            case 19:
                HG.getCurrentPage().rebuild(10);
                return;
            case 28:
                // Keeps only bit 0 of savedSlots, saves progress, then reuses code 4.
                SaveData.savedSlots &= 1;
                SaveData.saveProgress();
                handleEvent(4, 0);
                return;
            default:
                break;
        }
    }

    /**
     * Handles one key for the HG.GAME state and hands others to SubScreen; in the game state it
     * always returns false. Keys 2, 3, 4 and 5 move up, left, right and down or step whichever
     * overlay is open, 6 selects, 7 opens menus or rotates, 9 goes back, 11, 13, 17 and 19 move
     * diagonally, 20 toggles the goals box and 21 recentres on unit 0.
     */
    public static boolean handleKey(int key) {
        boolean handled = false;
        switch (HG.getState()) {
            case HG.GAME:
                switch (key) {
                    case 2:
                        // An open message box takes up and down as half-line scrolls before any
                        // other overlay sees them.
                        if (messageOpen) {
                            messageList.scrollBy(-FontUtil.fontHeight(1) / 2);
                            break;
                        }

                        // With the icon row focused, up moves to the previous category row,
                        // scrolls the row window at its top and wraps to the last category at the
                        // very top; each change resets the column and shows the new first item.
                        // Example: 3 visible rows of 5 categories, from the first row it wraps to
                        // row index 2 with shift 2, category 4.
                        if (buildMenuOpen) {
                            if (inputCooldown == 0 && MenuData.iconsFocused == 1) {
                                inputCooldown = 3;
                                if (MenuData.pageIndex > 0) {
                                    --MenuData.pageIndex;
                                    MenuData.selectedColumn = 0;
                                    MenuData.columnShift = 0;
                                    MenuData.showItemDetails(MenuData.pageBuildings[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedColumn + MenuData.columnShift]);
                                } else if (MenuData.pageShift > 0) {
                                    --MenuData.pageShift;
                                    MenuData.selectedColumn = 0;
                                    MenuData.columnShift = 0;
                                    MenuData.showItemDetails(MenuData.pageBuildings[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedColumn + MenuData.columnShift]);
                                } else {
                                    MenuData.pageIndex = InventoryScreenLayout.pageRows - 1;
                                    MenuData.pageShift = MenuData.pageCount - InventoryScreenLayout.pageRows;
                                    MenuData.selectedColumn = 0;
                                    MenuData.columnShift = 0;
                                    MenuData.showItemDetails(MenuData.pageBuildings[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedColumn + MenuData.columnShift]);
                                }
                            }

                            // With the description focused, up scrolls it by half the title list
                            // height instead.
                            if (MenuData.iconsFocused == 0) {
                                textList.scrollBy(-titleListHeight / 2);
                            }

                            return false;
                        }

                        if (actionBarOpen) {
                            textList.scrollBy(-FontUtil.fontHeight(1) / 2);
                            return false;
                        }

                        if (choosingLook) {
                            if (inputCooldown == 0) {
                                inputCooldown = 3;
                                // Cycles backwards; adding count - 1 before the modulo keeps the
                                // value non-negative, so choice 0 of 13 becomes 12.
                                lookChoices[lookPart] = (lookChoices[lookPart] + lookOptionCounts[0][lookPart] - 1) % lookOptionCounts[0][lookPart];
                                MapObjects.applyLook();
                            }

                            return false;
                        }

                        if (!isSelectingTarget) {
                            // Moves the highlight within the visible rows first, then scrolls the
                            // window; it stops at the top without wrapping.
                            if (researchListOpen) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 3;
                                    if (MenuData.selectedCandidate > 0) {
                                        --MenuData.selectedCandidate;
                                        cursorMoved = true;
                                    } else if (MenuData.windowStart > 0) {
                                        --MenuData.windowStart;
                                        cursorMoved = true;
                                    }
                                }
                            } else if (!playingBlackjack && !playingRoulette) {
                                if (isConfirming) {
                                    textList.scrollBy(-FontUtil.fontHeight(1) / 2);
                                } else {
                                    // Moves the cursor 4 × moveStep pixels, (2 × moveStep << 2) /
                                    // 2, then speeds up; update scrolls the map once the cursor
                                    // leaves the centre.
                                    viewY -= (2 * moveStep << 2) / 2;
                                    if (++moveStep > maxMoveStep) {
                                        --moveStep;
                                    }
                                }
                            } else if (inputCooldown == 0) {
                                // In a casino game up scrolls the result text once the game is
                                // done, or calls GameState.pick(1) while sessionState is 1.
                                if (GameState.done) {
                                    textList.scrollBy(-FontUtil.fontHeight(1) / 2);
                                } else if (GameState.sessionState == 1 && inputCooldown <= 0) {
                                    GameState.pick(1);
                                }
                            }
                        }
                        break;
                    case 3:
                        if (!messageOpen) {
                            if (buildMenuOpen) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 3;
                                    // Left steps the selected column, then shifts the visible
                                    // columns, and stops at the first item.
                                    if (MenuData.iconsFocused != 0 && MenuData.iconsFocused == 1) {
                                        if (MenuData.selectedColumn > 0) {
                                            --MenuData.selectedColumn;
                                            MenuData.showItemDetails(MenuData.pageBuildings[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedColumn + MenuData.columnShift]);
                                        } else if (MenuData.columnShift > 0) {
                                            --MenuData.columnShift;
                                            MenuData.showItemDetails(MenuData.pageBuildings[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedColumn + MenuData.columnShift]);
                                        }
                                    }
                                }
                            } else if (!playingBlackjack && !playingRoulette) {
                                if (!researchListOpen) {
                                    if (isSelectingTarget) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 3;
                                            // Target selection wraps: from 0 it goes to
                                            // targetCount - 1.
                                            if (--MenuData.selectedTarget < 0) {
                                                MenuData.selectedTarget = MenuData.targetCount - 1;
                                            }
                                        }
                                    } else if (choosingLook) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 3;
                                            MenuData.previousLookPart();
                                        }
                                    } else if (actionBarOpen) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 3;
                                            // Stepping the action bar wraps and collapses the
                                            // description at once, then previews the new action
                                            // with handleAction(…, false, false); select performs
                                            // it with true, true.
                                            MenuData.selectedAction = (MenuData.selectedAction + MenuData.actionCount - 1) % MenuData.actionCount;
                                            InventoryScreenLayout.textPanelHeight = 0;
                                            InventoryScreenLayout.textPanelMotion = 0;
                                            MenuData.showActionTitle(targetType, MenuData.selectedAction);
                                            MenuData.handleAction(MenuData.actionTypes[MenuData.selectedAction], false, false);
                                        }
                                    } else if (isConfirming) {
                                        // The slider stops at 0; its cooldown of 1 lets a held key
                                        // step it faster than the cooldown of 3 used elsewhere.
                                        if (inputCooldown <= 0) {
                                            inputCooldown = 1;
                                            if (MenuData.sliderValue > 0) {
                                                --MenuData.sliderValue;
                                            }
                                        }
                                    } else {
                                        viewX -= (2 * moveStep << 2) / 2;
                                        if (++moveStep > maxMoveStep) {
                                            --moveStep;
                                        }
                                    }
                                }
                            } else if (!GameState.done && GameState.sessionState == 1 && inputCooldown <= 0) {
                                GameState.pick(0);
                            }
                        }
                        break;
                    case 4:
                        if (!messageOpen) {
                            if (buildMenuOpen) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 3;
                                    if (MenuData.iconsFocused != 0 && MenuData.iconsFocused == 1) {
                                        // Right steps the selected column, then shifts the columns
                                        // while items remain past the visible ones, and stops at
                                        // the last item.
                                        if (MenuData.selectedColumn < InventoryScreenLayout.columnCount - 1) {
                                            ++MenuData.selectedColumn;
                                            MenuData.showItemDetails(MenuData.pageBuildings[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedColumn + MenuData.columnShift]);
                                        } else if (MenuData.columnShift < MenuData.pageSizes[MenuData.pageIndex + MenuData.pageShift] - InventoryScreenLayout.columnCount) {
                                            ++MenuData.columnShift;
                                            MenuData.showItemDetails(MenuData.pageBuildings[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedColumn + MenuData.columnShift]);
                                        }
                                    }
                                }
                            } else if (!playingBlackjack && !playingRoulette) {
                                if (!researchListOpen) {
                                    if (isSelectingTarget) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 3;
                                            if (++MenuData.selectedTarget >= MenuData.targetCount) {
                                                MenuData.selectedTarget = 0;
                                            }
                                        }
                                    } else if (choosingLook) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 3;
                                            MenuData.nextLookPart();
                                        }
                                    } else if (actionBarOpen) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 3;
                                            MenuData.selectedAction = (MenuData.selectedAction + 1) % MenuData.actionCount;
                                            InventoryScreenLayout.textPanelHeight = 0;
                                            InventoryScreenLayout.textPanelMotion = 0;
                                            MenuData.showActionTitle(targetType, MenuData.selectedAction);
                                            MenuData.handleAction(MenuData.actionTypes[MenuData.selectedAction], false, false);
                                        }
                                    } else if (isConfirming) {
                                        if (inputCooldown <= 0) {
                                            inputCooldown = 1;
                                            // The slider stops at sliderMax.
                                            if (MenuData.sliderValue < MenuData.sliderMax) {
                                                ++MenuData.sliderValue;
                                            }
                                        }
                                    } else {
                                        viewX += (2 * moveStep << 2) / 2;
                                        if (++moveStep > maxMoveStep) {
                                            --moveStep;
                                        }
                                    }
                                }
                            } else if (!GameState.done && GameState.sessionState == 1 && inputCooldown <= 0) {
                                GameState.pick(2);
                            }
                        }
                        break;
                    case 5:
                        if (messageOpen) {
                            messageList.scrollBy(FontUtil.fontHeight(1) / 2);
                            break;
                        }

                        // Down mirrors up: next row, then scrolling the row window, and wrapping
                        // to the first category after the last.
                        if (buildMenuOpen) {
                            if (inputCooldown == 0 && MenuData.iconsFocused == 1) {
                                inputCooldown = 3;
                                if (MenuData.pageIndex < InventoryScreenLayout.pageRows - 1) {
                                    ++MenuData.pageIndex;
                                    MenuData.selectedColumn = 0;
                                    MenuData.columnShift = 0;
                                    MenuData.showItemDetails(MenuData.pageBuildings[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedColumn + MenuData.columnShift]);
                                } else if (MenuData.pageShift < MenuData.pageCount - InventoryScreenLayout.pageRows) {
                                    ++MenuData.pageShift;
                                    MenuData.selectedColumn = 0;
                                    MenuData.columnShift = 0;
                                    MenuData.showItemDetails(MenuData.pageBuildings[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedColumn + MenuData.columnShift]);
                                } else {
                                    MenuData.pageIndex = 0;
                                    MenuData.pageShift = 0;
                                    MenuData.selectedColumn = 0;
                                    MenuData.columnShift = 0;
                                    MenuData.showItemDetails(MenuData.pageBuildings[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedColumn + MenuData.columnShift]);
                                }
                            }

                            if (MenuData.iconsFocused == 0) {
                                textList.scrollBy(titleListHeight / 2);
                            }

                            return false;
                        }

                        if (actionBarOpen) {
                            textList.scrollBy(FontUtil.fontHeight(1) / 2);
                            break;
                        }

                        if (!isSelectingTarget) {
                            if (choosingLook) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 3;
                                    // Cycles forward through the part's options, wrapping to 0
                                    // after the last.
                                    lookChoices[lookPart] = (lookChoices[lookPart] + 1) % lookOptionCounts[0][lookPart];
                                    MapObjects.applyLook();
                                }

                                return false;
                            }

                            if (researchListOpen) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 3;
                                    // Moves the highlight down the visible rows, then scrolls
                                    // until the last candidate, candidateCount - 1, is reached.
                                    if (MenuData.selectedCandidate < InventoryScreenLayout.visibleRows - 1) {
                                        ++MenuData.selectedCandidate;
                                        cursorMoved = true;
                                    } else if (MenuData.selectedCandidate + MenuData.windowStart < MenuData.candidateCount - 1) {
                                        ++MenuData.windowStart;
                                        cursorMoved = true;
                                    }
                                }
                            } else if (!playingBlackjack && !playingRoulette) {
                                if (isConfirming) {
                                    textList.scrollBy(FontUtil.fontHeight(1) / 2);
                                } else {
                                    viewY += (2 * moveStep << 2) / 2;
                                    if (++moveStep > maxMoveStep) {
                                        --moveStep;
                                    }
                                }
                            } else if (inputCooldown == 0 && GameState.done) {
                                textList.scrollBy(FontUtil.fontHeight(1) / 2);
                            }
                        }
                        break;
                    case 6:
                        // Select on a message finishes whichever slide is running (sliding in
                        // becomes shown, sliding out jumps to 100 so update closes it next frame);
                        // only a fully shown box acts, through TileMap.handleAction.
                        if (messageOpen) {
                            if (inputCooldown <= 0) {
                                inputCooldown = 4;
                                if (messageState == -1) {
                                    messageState = 0;
                                    messageSlide = 0;
                                } else if (messageState == 1) {
                                    messageSlide = 100;
                                } else if (messageState == 0) {
                                    TileMap.handleAction();
                                }
                            }
                        } else if (!playingBlackjack && !playingRoulette) {
                            if (inputCooldown <= 0) {
                                if (!placingBuilding && !movingBuilding) {
                                    // With the description collapsed, select performs the action;
                                    // with it open, select only starts collapsing it.
                                    if (actionBarOpen) {
                                        inputCooldown = 4;
                                        if (InventoryScreenLayout.textPanelHeight == 0) {
                                            MenuData.handleAction(MenuData.actionTypes[MenuData.selectedAction], true, true);
                                        } else {
                                            InventoryScreenLayout.textPanelMotion = -1;
                                        }

                                        Sound.playSfx(12);
                                    } else if (isSelectingTarget) {
                                        inputCooldown = 4;
                                        // listMode 0 sets the chosen staff row's assignment to -1;
                                        // listMode 1 gives unit 0 the chosen task and sends it to
                                        // targetSlot.
                                        switch (listMode) {
                                            case 0:
                                                PartyStats.assignStaff(MenuData.findStaffRow(MenuData.selectedTarget), -1);
                                                break;
                                            case 1:
                                                playerTask = MenuData.targetTypes[MenuData.selectedTarget];
                                                MapObjects.setTarget(0, targetSlot, 9999);
                                        }

                                        TileMap.closeTargetSelection();
                                        Sound.playSfx(12);
                                    } else if (choosingLook) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 4;
                                            // Select advances to the next look part and closes the
                                            // editor once nextLookPart returns false.
                                            if (!MenuData.nextLookPart()) {
                                                TileMap.closeLookEditor();
                                            }

                                            Sound.playSfx(12);
                                        }
                                    } else if (researchListOpen) {
                                        inputCooldown = 4;
                                        MenuData.confirmSelection();
                                    } else if (buildMenuOpen) {
                                        inputCooldown = 4;
                                        // The first select moves focus from the icons to the
                                        // description and the second buys. A price above money,
                                        // other than 0, is refused with sound 7, Feedback.signal
                                        // and priceBlink 6, which makes draw hide the price badge
                                        // on odd values, three times.
                                        if (MenuData.iconsFocused == 1) {
                                            MenuData.iconsFocused = 0;
                                        } else if (MenuData.price > money && MenuData.price != 0) {
                                            Sound.playSfx(7);
                                            Feedback.signal();
                                            MenuData.priceBlink = 6;
                                        } else {
                                            TileMap.selectBuilding(placingType = MenuData.pageBuildings[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedColumn + MenuData.columnShift]);
                                            TileMap.closeBuildMenu();
                                            Sound.playSfx(12);
                                        }
                                    } else if (isConfirming) {
                                        if (inputCooldown <= 0) {
                                            inputCooldown = 4;
                                            MapObjects.setTarget(0, targetSlot, 9999);
                                            isConfirming = false;
                                        }
                                    } else {
                                        // A select on the map acts on the cursor cell in order: a
                                        // room without flag 1 gives menu 22; with flag 1 but not
                                        // flag 2 it gives menu 4 priced at 100 × roomInfo column
                                        // 5; otherwise a seated unit opens its building's action
                                        // bar, a free unit opens its target list, open ground
                                        // sends unit 0 walking and a building cell opens that
                                        // building's action bar.
                                        inputCooldown = 4;
                                        if (tileX >= 0 && tileY >= 0 && tileX < TileMap.width && tileY < TileMap.height) {
                                            if (TileMap.hasRoomFlag(selectedRoom = cursorRoom, 1)) {
                                                if (TileMap.hasRoomFlag(selectedRoom, 2)) {
                                                    if (hasTarget) {
                                                        if (targetSeated) {
                                                            // A seated unit's column 25 names its building slot;
                                                            // a FlagTable row 8 value of 0 or more redirects to
                                                            // that slot before the building type and kind are
                                                            // read.
                                                            targetSlot = MapObjects.objects[selectedObject][25];
                                                            if (FlagTable.data[8][targetSlot] >= 0) {
                                                                targetSlot = FlagTable.data[8][targetSlot];
                                                            }

                                                            targetType = FlagTable.data[0][targetSlot];
                                                            targetKind = GameData.buildingTypes[targetType][17];
                                                            MenuData.buildActionList(targetType, targetKind, false);
                                                            InventoryScreenLayout.initActionLayout();
                                                            MenuData.showActionTitle(targetType, MenuData.selectedAction);
                                                            MenuData.handleAction(MenuData.actionTypes[MenuData.selectedAction], false, false);
                                                            actionBarOpen = true;
                                                        } else {
                                                            // dealValue is column 8 of the staff row for target
                                                            // 0. If that row's column 15 is not -1 outside free
                                                            // play, menu 19 opens without a preview; otherwise
                                                            // the stat preview and menu 7 open.
                                                            MenuData.buildTargetList(1, selectedObject);
                                                            dealValue = PartyStats.staff[MenuData.findStaffRow(0)][8];
                                                            if (PartyStats.staff[MenuData.findStaffRow(0)][15] != -1 && !freePlay) {
                                                                isPreviewing = false;
                                                                TileMap.showMenu(19);
                                                            } else {
                                                                isPreviewing = true;
                                                                TileMap.showMenu(7);
                                                            }
                                                        }
                                                    } else if (TileMap.findNearestBuilding(tileX, tileY, false) <= 0) {
                                                        // At activity 11 unit 0's slot entry in FlagTable
                                                        // row 4 is cleared before it walks away.
                                                        if (playerActivity == 11) {
                                                            FlagTable.data[4][playerSlot] = 0;
                                                        }

                                                        MapObjects.moveObject(0, tileX, tileY, false);
                                                        playerActivity = 2;
                                                    } else {
                                                        TileMap.findBuildingBounds(tileX, tileY);
                                                        targetSlot = -1;
                                                        targetType = -1;

                                                        // Scans all 100 slots for one placed at the origin
                                                        // that findBuildingBounds left in selectedX and
                                                        // selectedY; if several match the last wins, and
                                                        // with no match targetSlot stays -1 and nothing
                                                        // opens.
                                                        for (int idx = 0; idx < 100; ++idx) {
                                                            if (FlagTable.data[0][idx] > 0 && FlagTable.data[1][idx] == TileMap.selectedX && FlagTable.data[2][idx] == TileMap.selectedY) {
                                                                targetSlot = idx;
                                                                targetType = FlagTable.data[0][idx];
                                                                targetKind = GameData.buildingTypes[targetType][17];
                                                            }
                                                        }

                                                        if (targetSlot >= 0) {
                                                            MenuData.buildActionList(targetType, targetKind, true);
                                                            InventoryScreenLayout.initActionLayout();
                                                            MenuData.showActionTitle(targetType, MenuData.selectedAction);
                                                            MenuData.handleAction(MenuData.actionTypes[MenuData.selectedAction], false, false);
                                                            actionBarOpen = true;
                                                        }
                                                    }
                                                } else {
                                                    dealPrice = TileMap.roomInfo[selectedRoom][5] * 100;
                                                    TileMap.showMenu(4);
                                                }
                                            } else {
                                                TileMap.showMenu(22);
                                            }
                                        }
                                    }
                                } else {
                                    // While placing or moving, select confirms at the cursor and
                                    // refreshes the map objects.
                                    TileMap.confirmPlacement();
                                    MapObjects.refresh();
                                }
                            }
                        } else if (GameState.done) {
                            // In a finished casino game select calls GameState.finish; otherwise
                            // it picks 1 while sessionState is 1.
                            if (inputCooldown <= 0) {
                                GameState.finish();
                            }
                        } else if (GameState.sessionState == 1 && inputCooldown <= 0) {
                            GameState.pick(1);
                        }
                        break;
                    case 7:
                        // Key 7 takes the first matching branch: message, buying from the build
                        // menu without the focus step, the action bar, SceneRequest screens for
                        // casino, research, target and confirm overlays, closing the look editor,
                        // opening the build menu, or rotating the building in hand.
                        if (inputCooldown <= 0) {
                            inputCooldown = 2;
                            if (messageOpen) {
                                if (messageState == -1) {
                                    messageState = 0;
                                    messageSlide = 0;
                                } else if (messageState == 1) {
                                    messageSlide = 100;
                                } else if (messageState == 0) {
                                    TileMap.handleAction();
                                }
                            } else if (buildMenuOpen) {
                                if (MenuData.price > money && MenuData.price != 0) {
                                    Sound.playSfx(7);
                                    Feedback.signal();
                                    MenuData.priceBlink = 6;
                                } else {
                                    placingType = MenuData.pageBuildings[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedColumn + MenuData.columnShift];
                                    TileMap.closeBuildMenu();
                                    TileMap.selectBuilding(placingType);
                                    Sound.playSfx(12);
                                }
                            } else if (actionBarOpen) {
                                inputCooldown = 4;
                                if (InventoryScreenLayout.textPanelHeight == 0) {
                                    MenuData.handleAction(MenuData.actionTypes[MenuData.selectedAction], true, true);
                                } else {
                                    InventoryScreenLayout.textPanelMotion = -1;
                                }

                                Sound.playSfx(12);
                            } else if (playingRoulette) {
                                HG.closeDialog();
                                HG.pushScreen(new SceneRequest(22));
                                inputCooldown = 4;
                            } else if (playingBlackjack) {
                                HG.closeDialog();
                                HG.pushScreen(new SceneRequest(23));
                                inputCooldown = 4;
                            } else if (choosingLook) {
                                TileMap.closeLookEditor();
                                Sound.playSfx(12);
                            } else if (researchListOpen) {
                                HG.closeDialog();
                                HG.pushScreen(new SceneRequest(24));
                                inputCooldown = 4;
                            } else if (isSelectingTarget) {
                                HG.closeDialog();
                                HG.pushScreen(new SceneRequest(21));
                                inputCooldown = 4;
                            } else if (isConfirming) {
                                HG.closeDialog();
                                HG.pushScreen(new SceneRequest(25));
                                inputCooldown = 4;
                            } else if (!placingBuilding && !movingBuilding) {
                                // Opening the build menu sets tip flag 128, which stops reminder
                                // 108 in update and the left soft key blinking in draw.
                                MenuData.buildPages();
                                InventoryScreenLayout.initSlotLayout();
                                buildMenuOpen = true;
                                TileMap.setTipFlag(128);
                            } else if (placingBuilding || movingBuilding) {
                                // Equivalent to (rotation + 1) % rotationCount: with 4 rotations,
                                // 3 becomes 0.
                                rotation = ++rotation % rotationCount;
                                TileMap.reloadCells();
                                Sound.playSfx(9);
                            }
                        }
                        break;
                    case 9:
                        // The three checks are separate ifs, so a box still sliding in is snapped
                        // open and then handled below in the same press, while one sliding out is
                        // only moved to 100.
                        if (messageOpen) {
                            if (messageState == -1) {
                                messageState = 0;
                                messageSlide = 0;
                            }

                            if (messageState == 1) {
                                messageSlide = 100;
                            }

                            if (messageState == 0) {
                                // Type 1 leads to menu 2, type 2 plays effect 2 and closes, type 6
                                // ignores back, 7 drops the preview and target and closes, 15
                                // closes at once and calls HG.clearStack and HG.setScreen(0), 3
                                // leads to menu 31, and every other type closes.
                                if (messageType == 1) {
                                    TileMap.showMenu(2);
                                } else if (messageType == 2) {
                                    Sound.playEffect(2);
                                    messageState = 1;
                                } else if (messageType != 6) {
                                    if (messageType == 7) {
                                        isPreviewing = false;
                                        hasTarget = false;
                                        messageState = 1;
                                    } else if (messageType == 15) {
                                        messageState = 0;
                                        messageSlide = 0;
                                        messageOpen = false;
                                        HG.clearStack();
                                        HG.setScreen(0);
                                    } else if (messageType == 4) {
                                        messageState = 1;
                                    } else if (messageType == 3) {
                                        TileMap.showMenu(31);
                                    } else {
                                        messageState = 1;
                                    }
                                }
                            }
                        } else if (buildMenuOpen) {
                            // Back from the description returns focus to the icons; back from the
                            // icons closes the menu.
                            if (MenuData.iconsFocused == 0) {
                                MenuData.iconsFocused = 1;
                            } else {
                                TileMap.closeBuildMenu();
                            }
                        } else if (actionBarOpen) {
                            TileMap.closeActionBar();
                        } else if (researchListOpen) {
                            TileMap.closeResearchList();
                        } else if (isSelectingTarget) {
                            TileMap.closeTargetSelection();
                        } else if (choosingLook) {
                            TileMap.closeLookEditor();
                        } else if (playingRoulette) {
                            // Back in a casino game opens message 14 for roulette or 13 for
                            // blackjack rather than leaving directly.
                            TileMap.showMenu(14);
                        } else if (playingBlackjack) {
                            TileMap.showMenu(13);
                        } else if (isConfirming) {
                            if (inputCooldown <= 0) {
                                inputCooldown = 4;
                                isConfirming = false;
                            }
                        } else if (!placingBuilding && !movingBuilding) {
                            HG.setScreen(7);
                        } else if (placingBuilding) {
                            // Cancelling a placement shows tip 106 once if nothing has been placed
                            // yet.
                            TileMap.cancelPlacement();
                            if (!TileMap.hasTipFlag(32) && TileMap.placeCount <= 0) {
                                TileMap.showMenu(106);
                                TileMap.setTipFlag(32);
                            }
                        } else if (movingBuilding) {
                            // Cancelling a move puts the building back as it was: original
                            // rotation, layout, placement at moveFromX and moveFromY, a new
                            // FlagTable entry with its tag, then marks cleared and cell effects
                            // reapplied.
                            TileMap.cancelMove();
                            rotation = moveFromRotation;
                            TileMap.layoutBuilding(placingType, wallMounted);
                            TileMap.tryPlaceBuilding(moveFromX, moveFromY, placingType, false, false);
                            FlagTable.add(placingType, moveFromX, moveFromY, placementTag, moveFromRotation, -1);
                            TileMap.clearAllMarks();
                            TileMap.applyCellEffects();
                        }
                        break;
                    case 11:
                        // Diagonals move x by 4 × moveStep and y by half that, 2 × moveStep; they
                        // are blocked while TileMap is busy or a casino game runs unless a
                        // building is being placed or moved.
                        if (!TileMap.isBusy() && !playingRoulette && !playingBlackjack || movingBuilding || placingBuilding) {
                            viewX -= (2 * moveStep << 2) / 2;
                            viewY -= (2 * moveStep << 2) / 4;
                            if (++moveStep > maxMoveStep) {
                                --moveStep;
                            }
                        }

                        return false;
                    case 13:
                        if (TileMap.isBusy() || playingRoulette || playingBlackjack) {
                            if (!movingBuilding && !placingBuilding) {
                                return false;
                            }
                        }

                        if (TileMap.isBusy() || playingRoulette || playingBlackjack) {
                            if (!movingBuilding && !placingBuilding) {
                                return false;
                            }
                        }

                        viewX += (2 * moveStep << 2) / 2;
                        viewY -= (2 * moveStep << 2) / 4;
                        if (++moveStep > maxMoveStep) {
                            --moveStep;
                        }

                        return false;
                    case 17:
                        if (TileMap.isBusy() || playingRoulette || playingBlackjack) {
                            if (!movingBuilding && !placingBuilding) {
                                return false;
                            }
                        }

                        if (TileMap.isBusy() || playingRoulette || playingBlackjack) {
                            if (!movingBuilding && !placingBuilding) {
                                return false;
                            }
                        }

                        viewX -= (2 * moveStep << 2) / 2;
                        viewY += (2 * moveStep << 2) / 4;
                        if (++moveStep > maxMoveStep) {
                            --moveStep;
                        }

                        return false;
                    case 19:
                        if (TileMap.isBusy() || playingRoulette || playingBlackjack) {
                            if (!movingBuilding && !placingBuilding) {
                                return false;
                            }
                        }

                        if (TileMap.isBusy() || playingRoulette || playingBlackjack) {
                            if (!movingBuilding && !placingBuilding) {
                                return false;
                            }
                        }

                        viewX += (2 * moveStep << 2) / 2;
                        viewY += (2 * moveStep << 2) / 4;
                        if (++moveStep > maxMoveStep) {
                            --moveStep;
                        }

                        return false;
                    case 20:
                        toggleGoals();
                        break;
                    case 21:
                        if (TileMap.isBusy() || playingRoulette || playingBlackjack) {
                            return false;
                        }

                        // Recentres: the cursor goes to the screen centre and the camera target to
                        // unit 0's cell, decoded from the packed key, so update eases the map
                        // there.
                        viewX = centerX;
                        viewY = centerY;
                        int packedCoords;
                        cameraTargetX = (packedCoords = TileMap.toScreenKey(MapObjects.objects[0][1], MapObjects.objects[0][2])) % 8192 - 4096;
                        cameraTargetY = packedCoords / 8192 - 4096;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                handled = SubScreen.handleKey(key);
                break;
            default:
                break;
        }

        return handled;
    }

    /**
     * In the game state, clears the key cooldown and resets cursor speed to defaultMoveStep; it
     * returns false in every state.
     */
    public static boolean resetKeyState() {
        switch (HG.getState()) {
            case HG.GAME:
                inputCooldown = 0;
                moveStep = defaultMoveStep;
            case 1:
            default:
                return false;
        }
    }

    /**
     * On a match with the fixed number, calls HG.setScreen(8) and HG.setMuted(false); any other
     * value does nothing.
     */
    public static void checkCheatCode(long typed) {
        if (typed == 4479013L) {
            HG.setScreen(8);
            HG.setMuted(false);
        }
    }

    /**
     * Paints the game state in layers: map or plain background, top bar, each open overlay, the
     * message box, soft keys and stat preview. Busy and casino states return before the map soft
     * keys unless a building is being placed or moved.
     */
    public static void draw(Graphics graphics) {
        switch (HG.getState()) {
            case HG.GAME:
                isBusy = true;
                if (playingRoulette || playingBlackjack) {
                    isBusy = false;
                }

                if (buildMenuOpen || researchListOpen) {
                    isBusy = false;
                }

                // Casino games and the build and research lists cover the screen, so the map is
                // only painted without them.
                if (isBusy) {
                    FontUtil.fillScreen(graphics, 2162714);
                    MapRenderer.drawMap(graphics, cameraX, cameraY);
                } else {
                    MenuPainter.paintPlainBackground(graphics);
                }

                if (!playingBlackjack && !playingRoulette || firstFrame) {
                    MapRenderer.drawTopBar(graphics);
                }

                if (buildMenuOpen) {
                    int footerShift = 0;
                    graphics.setColor(14932906);
                    // Build menu frame: a filled panel, an inner outline one pixel in, and below
                    // two outer outlines, each a pixel further out.
                    graphics.fillRect(0 + InventoryScreenLayout.leftX, InventoryScreenLayout.topOffset + InventoryScreenLayout.marginX, InventoryScreenLayout.innerWidth, InventoryScreenLayout.innerHeight + (InventoryScreenLayout.gap << 1));
                    graphics.setColor(14058286);
                    graphics.drawRect(0 + InventoryScreenLayout.leftX + 1, InventoryScreenLayout.topOffset + InventoryScreenLayout.marginX + 1, InventoryScreenLayout.innerWidth - 3, InventoryScreenLayout.innerHeight + (InventoryScreenLayout.gap << 1) - 3);
                    graphics.setColor(14932906);
                    graphics.drawRect(0 + InventoryScreenLayout.leftX, InventoryScreenLayout.topOffset + InventoryScreenLayout.marginX, InventoryScreenLayout.innerWidth - 1, InventoryScreenLayout.innerHeight + (InventoryScreenLayout.gap << 1) - 1);
                    graphics.setColor(16316141);

                    for (int index = 0; index < 2; ++index) {
                        graphics.drawRect(0 + InventoryScreenLayout.leftX - 1 - index, InventoryScreenLayout.topOffset + InventoryScreenLayout.marginX - 1 - index, InventoryScreenLayout.innerWidth + 1 + (index << 1), InventoryScreenLayout.innerHeight + (InventoryScreenLayout.gap << 1) + 1 + (index << 1));
                    }

                    if (titleList != null) {
                        titleList.paint(graphics, 0 + InventoryScreenLayout.leftEdge + 6, InventoryScreenLayout.topOffset + InventoryScreenLayout.topEdge, Graphics.TOP | Graphics.LEFT);
                    }

                    // columnCount is recomputed every frame from the current page size, capped at
                    // maxColumns; the right key reads it as its limit.
                    if ((InventoryScreenLayout.columnCount = MenuData.pageSizes[MenuData.pageIndex + MenuData.pageShift]) > InventoryScreenLayout.maxColumns) {
                        InventoryScreenLayout.columnCount = InventoryScreenLayout.maxColumns;
                    }

                    for (int index = 0; index < InventoryScreenLayout.columnCount; ++index) {
                        byte member = MenuData.pageBuildings[MenuData.pageIndex + MenuData.pageShift][index + MenuData.columnShift];
                        int panelStyle = 305;
                        int panelColor = 2907197;
                        // The selected column is highlighted only while the icon row has focus.
                        if (index == MenuData.selectedColumn) {
                            panelStyle = 304;
                            panelColor = 5812060;
                            if (MenuData.iconsFocused == 0) {
                                panelStyle = 305;
                                panelColor = 2907197;
                            }
                        }

                        FontUtil.drawPanel(graphics, 0 + InventoryScreenLayout.innerTop + InventoryScreenLayout.columnSpan * index, InventoryScreenLayout.topOffset + InventoryScreenLayout.listY, InventoryScreenLayout.columnSpan - 4, InventoryScreenLayout.cellInner, panelStyle, panelColor, true);
                        FontUtil.drawImage(graphics, 0 + InventoryScreenLayout.innerTop + InventoryScreenLayout.columnSpan * index + InventoryScreenLayout.cellInner / 2, InventoryScreenLayout.topOffset + InventoryScreenLayout.listY + InventoryScreenLayout.columnSpan / 2, GameData.buildingTypes[member][13], GameData.buildingTypes[member][14], Graphics.VCENTER | Graphics.HCENTER);
                    }

                    if (MenuData.pageScrollBarShown) {
                        FontUtil.drawImage(graphics, 0 + InventoryScreenLayout.labelX + 2, InventoryScreenLayout.topOffset + InventoryScreenLayout.footerY + InventoryScreenLayout.footerHeight / 2, 2, 7, Graphics.VCENTER | Graphics.LEFT);
                        FontUtil.drawImage(graphics, 0 + InventoryScreenLayout.labelX + InventoryScreenLayout.rightX - 2, InventoryScreenLayout.topOffset + InventoryScreenLayout.footerY + InventoryScreenLayout.footerHeight / 2, 2, 8, Graphics.VCENTER | Graphics.RIGHT);
                        // The thumb position scales the absolute item index onto the track: 10
                        // items (lastPosition 9) on a 90-pixel track put item 3 at 30 pixels.
                        int lastPosition = MenuData.pageSizes[MenuData.pageIndex + MenuData.pageShift] - 1;
                        int trackWidth = InventoryScreenLayout.rightX - 8 - 2 * FontUtil.imageWidth(2) - 32;
                        int thumbX = (MenuData.selectedColumn + MenuData.columnShift) * trackWidth / lastPosition;
                        graphics.setColor(FontUtil.color(29));
                        graphics.fillRect(0 + InventoryScreenLayout.labelX + 4 + FontUtil.imageWidth(2) + thumbX, InventoryScreenLayout.topOffset + InventoryScreenLayout.footerY + 4 + InventoryScreenLayout.contentBottom / 2, 32, InventoryScreenLayout.footerHeight - 8 - InventoryScreenLayout.contentBottom);
                        graphics.setColor(FontUtil.color(30));
                        graphics.fillRect(0 + InventoryScreenLayout.labelX + 4 + FontUtil.imageWidth(2) + thumbX + 1, InventoryScreenLayout.topOffset + InventoryScreenLayout.footerY + 4 + InventoryScreenLayout.contentBottom / 2 + 1, 30, InventoryScreenLayout.footerHeight - 8 - 2 - InventoryScreenLayout.contentBottom);
                        graphics.setColor(FontUtil.color(31));
                        graphics.fillRect(0 + InventoryScreenLayout.labelX + 4 + FontUtil.imageWidth(2) + thumbX + 2, InventoryScreenLayout.topOffset + InventoryScreenLayout.footerY + 4 + InventoryScreenLayout.contentBottom / 2 + 1 + 3, 29, InventoryScreenLayout.footerHeight - 11 - 2 - InventoryScreenLayout.contentBottom);
                        footerShift += InventoryScreenLayout.footerHeight;
                    }

                    // The description panel under the icons changes style with focus, and shifts
                    // down by the scrollbar height when one is shown.
                    if (MenuData.iconsFocused == 1) {
                        FontUtil.drawPanel(graphics, 0 + InventoryScreenLayout.labelX, InventoryScreenLayout.topOffset + InventoryScreenLayout.footerY + footerShift, InventoryScreenLayout.rightX, InventoryScreenLayout.footerBaseY - footerShift, 299, 14932906, true);
                    } else {
                        FontUtil.drawPanel(graphics, 0 + InventoryScreenLayout.labelX, InventoryScreenLayout.topOffset + InventoryScreenLayout.footerY + footerShift, InventoryScreenLayout.rightX, InventoryScreenLayout.footerBaseY - footerShift, 298, 16316141, true);
                    }

                    if (textList != null) {
                        textList.paint(graphics, 0 + InventoryScreenLayout.labelX + 8, InventoryScreenLayout.topOffset + InventoryScreenLayout.footerY + 8 + footerShift, Graphics.TOP | Graphics.LEFT);
                    }

                    // Drawn only on even priceBlink values, so a refused purchase makes the badge
                    // blink while priceBlink counts down.
                    if (MenuData.priceBlink % 2 <= 0) {
                        InventoryScreenLayout.drawValueBadge(graphics, 0 + InventoryScreenLayout.innerTop + InventoryScreenLayout.columnSpan * MenuData.selectedColumn + InventoryScreenLayout.columnSpan / 2 + 2, InventoryScreenLayout.topOffset + InventoryScreenLayout.listY + InventoryScreenLayout.cellInner - 4, MenuData.price, MenuData.price > money);
                    }

                    // Category tabs down the left; the current row is drawn with another sprite,
                    // shifted left and up, while the icons have focus.
                    for (int index = 0; index < InventoryScreenLayout.pageRows; ++index) {
                        int sprite = 309;
                        int shiftX = 0;
                        int shiftY = 0;
                        int iconShift = 2;
                        if (index == MenuData.pageIndex && MenuData.iconsFocused != 0) {
                            sprite = 308;
                            shiftX = -4;
                            shiftY = -2;
                            iconShift = 3;
                        }

                        FontUtil.drawImage(graphics, 0 + InventoryScreenLayout.innerPad + shiftX, InventoryScreenLayout.topOffset + InventoryScreenLayout.listTopY + index * InventoryScreenLayout.cellHeight + shiftY, sprite);
                        FontUtil.drawImage(graphics, 0 + InventoryScreenLayout.innerPad + InventoryScreenLayout.slotSize / 2 + shiftX / 2 + iconShift, InventoryScreenLayout.topOffset + InventoryScreenLayout.listTopY + index * InventoryScreenLayout.cellHeight + InventoryScreenLayout.cellHeight / 2, 60, MenuData.pageCategories[index + MenuData.pageShift], Graphics.VCENTER | Graphics.HCENTER);
                    }

                    MapRenderer.drawLeftSoftKey(graphics, 1);
                }

                if (actionBarOpen) {
                    int extraHeight;
                    // The action panel grows by the open description height plus four gaps, or by
                    // just 4 pixels when collapsed.
                    if (InventoryScreenLayout.textPanelHeight > 0) {
                        extraHeight = 4 * InventoryScreenLayout.gap;
                    } else {
                        extraHeight = 4;
                    }

                    FontUtil.drawPanel(graphics, InventoryScreenLayout.leftEdge, InventoryScreenLayout.topEdge + InventoryScreenLayout.topOffset, InventoryScreenLayout.rowWidth, InventoryScreenLayout.titleHeight + InventoryScreenLayout.textPanelHeight + extraHeight, 300, 14932906, true);
                    if (InventoryScreenLayout.textPanelHeight > 0) {
                        FontUtil.drawPanel(graphics, InventoryScreenLayout.leftEdge, InventoryScreenLayout.topEdge + InventoryScreenLayout.topOffset + InventoryScreenLayout.titleHeight, InventoryScreenLayout.rowWidth, InventoryScreenLayout.textPanelHeight + 3 * InventoryScreenLayout.gap, 298, 16316141, true);
                        if (textList != null) {
                            textList.paint(graphics, InventoryScreenLayout.leftEdge + 2 * InventoryScreenLayout.gap, InventoryScreenLayout.topEdge + InventoryScreenLayout.topOffset + InventoryScreenLayout.titleHeight + 2 + InventoryScreenLayout.gap, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // Action icons come from image set 26 at frame type % 6, except type 8, which
                    // uses set 30 frame 1; the selected one is drawn 2 pixels higher on its own
                    // background.
                    for (int index = 0; index < MenuData.actionCount; ++index) {
                        if (index == MenuData.selectedAction) {
                            FontUtil.drawImage(graphics, InventoryScreenLayout.sideMargin + index * InventoryScreenLayout.slotSize - 2, InventoryScreenLayout.offsetY + InventoryScreenLayout.topOffset, 306);
                            if (MenuData.actionTypes[index] != 8) {
                                FontUtil.drawImage(graphics, InventoryScreenLayout.sideMargin + index * InventoryScreenLayout.slotSize + InventoryScreenLayout.slotSize / 2, InventoryScreenLayout.offsetY + InventoryScreenLayout.topOffset + InventoryScreenLayout.cellHeight / 2 + 2, 26, MenuData.actionTypes[index] % 6, Graphics.VCENTER | Graphics.HCENTER);
                            } else {
                                FontUtil.drawImage(graphics, InventoryScreenLayout.sideMargin + index * InventoryScreenLayout.slotSize + InventoryScreenLayout.slotSize / 2, InventoryScreenLayout.offsetY + InventoryScreenLayout.topOffset + InventoryScreenLayout.cellHeight / 2 + 2, 30, 1, Graphics.VCENTER | Graphics.HCENTER);
                            }
                        } else {
                            FontUtil.drawImage(graphics, InventoryScreenLayout.sideMargin + index * InventoryScreenLayout.slotSize, InventoryScreenLayout.offsetY + InventoryScreenLayout.topOffset + 4, 307);
                            if (MenuData.actionTypes[index] != 8) {
                                FontUtil.drawImage(graphics, InventoryScreenLayout.sideMargin + index * InventoryScreenLayout.slotSize + InventoryScreenLayout.slotSize / 2, InventoryScreenLayout.offsetY + InventoryScreenLayout.topOffset + InventoryScreenLayout.cellHeight / 2 + 4, 26, MenuData.actionTypes[index] % 6, Graphics.VCENTER | Graphics.HCENTER);
                            } else {
                                FontUtil.drawImage(graphics, InventoryScreenLayout.sideMargin + index * InventoryScreenLayout.slotSize + InventoryScreenLayout.slotSize / 2, InventoryScreenLayout.offsetY + InventoryScreenLayout.topOffset + InventoryScreenLayout.cellHeight / 2 + 4, 30, 1, Graphics.VCENTER | Graphics.HCENTER);
                            }
                        }
                    }

                    if (titleList != null) {
                        titleList.paint(graphics, InventoryScreenLayout.leftEdge + 2 * InventoryScreenLayout.gap, InventoryScreenLayout.topEdge + InventoryScreenLayout.topOffset + 6, Graphics.TOP | Graphics.LEFT);
                    }

                    MapRenderer.drawLeftSoftKey(graphics, 1);
                }

                if (playingBlackjack || playingRoulette) {
                    GameScreen.draw(graphics);
                    if (!messageOpen) {
                        MapRenderer.drawLeftSoftKey(graphics, 10);
                    }
                }

                if (researchListOpen) {
                    InventoryScreenLayout.drawCandidateList(graphics);
                    if (!messageOpen) {
                        MapRenderer.drawLeftSoftKey(graphics, 10);
                    }
                }

                if (isConfirming) {
                    FontUtil.drawPanel(graphics, InventoryScreenLayout.sideMargin - 8, InventoryScreenLayout.topEdge - 8, InventoryScreenLayout.slotSize + 16, InventoryScreenLayout.reserveHeight + 16, 316, 16777215, true);
                    if (textList != null) {
                        textList.paint(graphics, InventoryScreenLayout.sideMargin, InventoryScreenLayout.topEdge, Graphics.TOP | Graphics.LEFT);
                    }

                    MapRenderer.drawLeftSoftKey(graphics, 10);
                }

                if (choosingLook) {
                    MapRenderer.drawLookEditor(graphics);
                    MapRenderer.drawLeftSoftKey(graphics, 1);
                    MapRenderer.drawRightSoftKey(graphics, 0);
                }

                if (messageOpen) {
                    MapRenderer.drawTextPanel(graphics);
                    if (messageState == 0) {
                        MapRenderer.drawLeftSoftKey(graphics, 1);
                        MapRenderer.drawRightSoftKey(graphics, 0);
                    }
                } else if (!choosingLook) {
                    MapRenderer.drawRightSoftKey(graphics, 2);
                }

                if (isSelectingTarget) {
                    MapRenderer.drawLeftSoftKey(graphics, 10);
                }

                // The stat preview for the selected target passes true as its last argument only
                // in listMode 1.
                if (isPreviewing && !messageOpen) {
                    if (listMode == 0) {
                        InventoryScreenLayout.paintStatBars(graphics, MenuData.selectedTarget, 0, 0, false, false);
                    } else {
                        InventoryScreenLayout.paintStatBars(graphics, MenuData.selectedTarget, 0, 0, false, true);
                    }
                }

                // Casino and busy states stop here unless a building is being placed or moved.
                if (TileMap.isBusy() || playingBlackjack || playingRoulette) {
                    if (!placingBuilding && !movingBuilding) {
                        return;
                    }
                }

                if (placingBuilding || movingBuilding) {
                    MapRenderer.drawLeftSoftKey(graphics, 9);
                    return;
                } else {
                    // Left soft key 4 blinks, shown on ticks 0 to 4 of every 10, until tip flag
                    // 128 is set or stunTimer is negative.
                    if (TileMap.hasTipFlag(128) || stunTimer < 0 || dayTicks % 10 >= 5) {
                        MapRenderer.drawLeftSoftKey(graphics, 4);
                    }

                    return;
                }
            case 1:
                SubScreen.draw(graphics);
            default:
        }
    }

    /**
     * Returns 20 for any argument.
     */
    public static int getBaseSpacing(int unused) {
        return 20;
    }

    /**
     * Fills black bars from the top and bottom edges, each screenHeight × step / total / 2 tall,
     * and the whole screen when step equals total. Example: a 320-pixel screen at step 1 of 4 gets
     * two 40-pixel bars.
     */
    public static void drawFade(Graphics graphics, int mode, int step, int total) {
        graphics.setColor(0);
        if (step == total) {
            graphics.fillRect(0, 0, FontUtil.screenWidth, FontUtil.screenHeight);
        } else {
            int barHeight = step == 0 ? 0 : FontUtil.screenHeight * step / total / 2;
            graphics.fillRect(0, 0, FontUtil.screenWidth, barHeight);
            graphics.fillRect(0, FontUtil.screenHeight - barHeight, FontUtil.screenWidth, barHeight);
        }
    }

    /**
     * Opens message 25 when nothing blocks it, and starts closing it when it is already fully
     * shown.
     */
    private static void toggleGoals() {
        if (!TileMap.isBusy() && !playingRoulette && !playingBlackjack) {
            TileMap.showMenu(25);
        }

        if (messageOpen && messageType == 25 && messageState == 0) {
            messageState = 1;
        }
    }

    /**
     * Draws a wrapped message of three joined string table entries, centred on the screen.
     */
    public static void drawMessage(Graphics graphics) {
        MenuPainter.paintBackground(graphics);
        String[] lines = StringTable.wrapText(StringTable.get(65726) + "\n" + StringTable.get(65727) + " " + StringTable.get(65633), FontUtil.getFont(2), FontUtil.screenWidth - 10);
        int lineHeight = FontUtil.fontHeight(1);
        int lineStep = FontUtil.fontHeight(1);
        // Starts at the last line's y so the block is centred: 3 lines of 16 pixels on a 320-pixel
        // screen put them at 144, 160 and 176.
        int y = (FontUtil.screenHeight + (lines.length - 1) * lineHeight) / 2;

        // lines are drawn from the last one upwards
        for (int index = lines.length; --index >= 0; y -= lineStep) {
            FontUtil.drawText(graphics, FontUtil.screenWidth / 2, y, lines[index], 1, Graphics.TOP | Graphics.HCENTER, 2, 16777215, 3342336);
        }
    }

    /**
     * Draws loading progress as a percentage: mode 0 shows the splash image with a thin bar and a
     * label, mode 2 a tiled bar near the bottom with a label.
     */
    public static void drawTransition(Graphics graphics, int mode, int percent) {
        int barWidth = (FontUtil.screenWidth << 1) / 3;
        int barX = (FontUtil.screenWidth - barWidth) / 2;
        int filledWidth = barWidth * percent / 100;
        switch (mode) {
            case 0:
                Image background = HG.getSplash();
                FontUtil.fillScreen(graphics, 16777215);
                if (background != null) {
                    graphics.drawImage(background, FontUtil.screenWidth / 2, FontUtil.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                }

                // The bar sits 10 pixels below the splash image's bottom edge, or 10 below the
                // screen middle when there is no image.
                int barY = (FontUtil.screenHeight + (background != null ? background.getHeight() : 0)) / 2 + 10;
                graphics.setColor(FontUtil.getBarColor(percent));
                graphics.drawRect(barX - 2, barY - 2, barWidth + 3, 8);
                graphics.fillRect(barX, barY, filledWidth, 5);

                // A formatting failure leaves the label out instead of stopping the draw.
                try {
                    String label = StringTable.format(StringTable.get(65681));
                    FontUtil.drawText(graphics, FontUtil.screenWidth / 2, barY + 5 + 5, label, 2, Graphics.TOP | Graphics.HCENTER, 0, 6916527, 6916527);
                } catch (Exception ignored) {
                }
                break;
            case 2:
                FontUtil.fillScreen(graphics, 3932208);
                // drawFade with step equal to total fills the whole screen with black before the
                // bar is drawn.
                drawFade(graphics, 0, 1000, 1000);
                // width rounded to whole 32-pixel tiles
                int frameWidth = (FontUtil.screenWidth << 1) / 3 / 32 + 1 << 5;
                // Example: a 240-pixel screen gives 160 / 32 = 5, plus one, times 32 = 192, so
                // even an exact multiple gains one tile; the frame is then centred.
                int frameX = (FontUtil.screenWidth - frameWidth) / 2;
                int fillWidth = (frameWidth - 8) * percent / 100;
                int textHeight = FontUtil.fontHeight(2);
                int frameY;
                // The bar frame sits one text line above a point 32 pixels from the bottom, and
                // the label is drawn at that point.
                int textY = frameY = FontUtil.screenHeight - 32 - textHeight;
                textY += textHeight;
                FontUtil.drawBar(graphics, frameX, frameY, frameWidth, 23);

                // Fill tiles are laid every image width and stop while a whole tile still fits
                // inside the filled width, so the fill never overruns it.
                for (int offset = 0; offset < fillWidth - FontUtil.imageWidth(24); offset += FontUtil.imageWidth(24)) {
                    FontUtil.drawImage(graphics, frameX + offset + 4, frameY - 6, 24);
                }

                String label = StringTable.format(StringTable.get(65681));
                FontUtil.drawText(graphics, FontUtil.screenWidth / 2, textY, label, 2, Graphics.TOP | Graphics.HCENTER, 2, 16777215, 3342336);
        }

    }
}
