import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine {
    public static int cameraX;
    public static int cameraY;
    public static int minCameraX;
    public static int maxCameraX;
    public static int minCameraY;
    public static int maxCameraY;
    public static int cursorMinCol;
    public static int cursorMinRow;
    public static int cursorMaxCol;
    public static int cursorMaxRow;
    public static int centerX;
    public static int centerY;
    private static int moveStep = 1;
    private static int defaultMoveStep = 1;
    private static int maxMoveStep = 4;
    public static int viewX = FontUtil.screenWidth / 2;
    public static int lastViewX;
    public static int tileX = -1;
    public static int tileY = -1;
    public static int viewY = FontUtil.screenHeight / 2;
    public static int lastViewY;
    public static int selectedIndex = -1;
    public static int scrollOffsetX;
    public static int scrollOffsetY;
    public static int offsetX;
    public static int offsetY;
    public static int spareX;
    public static int pendingOffsetY;
    private static int tileIndex;
    public static int cellIndex;
    public static int targetIndex;
    public static int targetType;
    private static int targetId;
    public static int pressCount;
    public static int lastPressKey;
    public static int lastKey;
    public static int heldKey;
    public static int lastAction;
    public static int pendingAction;
    public static int animFrame;
    public static int animTimer;
    public static int maxFrames = 100;
    public static boolean allowScrollX;
    public static boolean allowScrollY;
    private static boolean firstFrame = true;
    public static int frameCounter = 0;
    public static int idleTimer = 1000000;
    public static int idleStep;
    public static boolean isPlaying = false;
    public static boolean isAutoPlay = false;

    public static boolean isTutorial = false;
    public static int stepCounter = 0;
    public static int levelIndex = 0;

    public static int healthValue = 500;
    public static int failStreak = 0;
    public static int scoreValue = 0;
    public static int damageValue = 0;
    public static int damageDelay = 0;
    public static int shakeValue = 0;
    public static int shakeDelay = 0;
    public static int roundCounter = 0;
    public static int totalRounds = 0;
    public static int speedValue = 30;

    public static int eventInterval = 1200;
    public static int tickCounter = 0;

    public static int spawnCountdown = 0;
    public static int cooldownCounter = 0;

    public static int pathLength = 0;

    public static int foundCount = 0;

    public static int tempCount = 0;
    public static int tempCountB = 0;

    public static int flagA = 0;
    public static int flagB = 0;
    public static int flagC = 0;
    public static int flagD = 0;
    public static int flagE = 0;
    public static int flagF = 0;
    public static int flagG = 0;
    public static int flagH = 0;
    public static int flagI = 0;
    public static int flagJ = 0;
    public static int flagK = 0;
    public static int flagL = 0;
    public static int flagM = 0;
    public static int flagN = 0;

    public static int lastLevelIndex = 0;
    public static int indexA = 0;
    public static int indexB = 0;
    public static int indexC = 0;
    public static int indexD = 0;

    public static int gridWidth;
    public static int gridHeight;

    public static int rewardA = 0;
    public static int maxRounds = 0;
    public static int rewardB = 0;
    public static int rewardC = 0;
    public static int rewardD = 0;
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
    public static int rewardW = 0;
    public static int rewardX = 0;
    public static int rewardY = 0;

    public static int currentTurn = 0;
    public static int totalReward = 0;

    public static int[] slotCounts;
    public static int[] slotValues;
    public static int[] slotTimers;
    public static int[] slotFlags;

    public static int[] slotStates;
    public static int[] slotDurations;
    public static int[] slotLimits;
    public static int[] slotRanges;
    public static int[] slotScores;
    public static int[] slotBonuses;
    public static int[] slotBonusTimers;
    public static int[] slotCosts;
    public static int[] slotRewards;
    public static int maxChoice = 4;
    public static int[] choiceIndices;
    public static int[][] choiceTable;
    public static int choiceIndex;
    public static int[] extraSlots;
    public static int tableCount;
    public static int cooldownTimer;
    public static int healthMax = 50;
    public static int shieldValue = 0;
    public static int shieldMax = 0;
    public static boolean isPaused = false;
    public static boolean isSkipping = false;
    public static boolean isMenuOpen = false;
    public static boolean isTargeting = false;
    public static boolean isDialogOpen = false;
    public static boolean isInfoOpen = false;
    public static boolean isListOpen = false;
    public static boolean isSelectingTarget = false;
    public static boolean isPreviewing = false;
    public static boolean isConfirming = false;
    public static boolean isShopOpen = false;
    public static boolean isRewardPending = false;
    public static boolean isLoaded = false;
    public static boolean isTransitioning = false;
    public static int transitionType = -1;
    public static int panelY = 0;
    public static boolean hasTarget = false;
    public static boolean targetIsSpecial = false;
    public static int fadeValue = 0;
    public static byte phase = 0;
    public static int inputMode = 0;
    public static boolean hasPath = false;
    public static boolean isRepeat = false;
    public static int selectedTile;
    public static int animationSlot;
    public static int animationCount;
    public static int lastX;

    public static int warnTimer;

    public static int alertTimer;

    public static int targetX;

    public static int targetY;

    public static int targetZ;

    public static int bestScore;

    public static int[] tileTimers;

    public static boolean wasMoving = false;

    private static boolean resetView = false;

    public static int hiddenValue;

    public static boolean cursorMoved = false;

    public static TextBox imageA;

    public static int panelWidth;

    public static TextBox imageB;

    public static int panelHeight;

    public static TextBox imageC;

    public static int panelTop;

    public static int panelSpacing;

    public static int panelHeightHalf;

    public static int panelLeft;

    public static TextBox imageD;

    public static int progress;

    public static int progressDirection;

    public static int inputCooldown = 0;

    public static byte[] tileFlags;

    public static int lastTileIndex;

    public static boolean isLevelActive = false;
    private static boolean isBusy = false;

    public static int randomSeed = 0;

    public static void update() {
        switch (HG.getState()) {
            case 0:
                if (inputCooldown > 0) {
                    --inputCooldown;
                }

                if (MenuData.cursorRow > 0) {
                    --MenuData.cursorRow;
                }

                if (++frameCounter > 999999) {
                    frameCounter = 0;
                }

                if (viewX > centerX && cameraX < maxCameraX) {
                    int step;
                    if ((step = (viewX - centerX) / 2) == 0) {
                        step = 1;
                    }

                    viewX -= step;
                    cameraX += step;
                    offsetX += step;
                }

                if (viewY > centerY && cameraY < maxCameraY) {
                    int step;
                    if ((step = (viewY - centerY) / 2) == 0) {
                        step = 1;
                    }

                    viewY -= step;
                    cameraY += step;
                    offsetY += step;
                }

                if (viewX < centerX && cameraX > minCameraX) {
                    int step;
                    if ((step = (centerX - viewX) / 2) == 0) {
                        step = 1;
                    }

                    viewX += step;
                    cameraX -= step;
                    offsetX -= step;
                }

                if (viewY < centerY && cameraY > minCameraY) {
                    int step;
                    if ((step = (centerY - viewY) / 2) == 0) {
                        step = 1;
                    }

                    viewY += step;
                    cameraY -= step;
                    offsetY -= step;
                }

                if (cameraX < offsetX) {
                    int step;
                    if ((step = (offsetX - cameraX) / 2) == 0) {
                        step = 1;
                    }

                    if (viewX < centerX) {
                        viewX += step;
                        offsetX -= step;
                    } else {
                        cameraX += step;
                    }

                    if (cameraX > maxCameraX && !allowScrollX) {
                        viewX += cameraX - maxCameraX;
                        offsetX -= cameraX - maxCameraX;
                        cameraX = maxCameraX;
                    }
                }

                if (cameraY < offsetY) {
                    int step;
                    if ((step = (offsetY - cameraY) / 2) == 0) {
                        step = 1;
                    }

                    if (viewY < centerY) {
                        viewY += step;
                        offsetY -= step;
                    } else {
                        cameraY += step;
                    }

                    if (cameraY > maxCameraY && !allowScrollY) {
                        viewY += cameraY - maxCameraY;
                        offsetY -= cameraY - maxCameraY;
                        cameraY = maxCameraY;
                    }
                }

                if (cameraX > offsetX) {
                    int step;
                    if ((step = (offsetX - cameraX) / 2) == 0) {
                        step = -1;
                    }

                    if (viewX > centerX) {
                        viewX += step;
                        offsetX -= step;
                    } else {
                        cameraX += step;
                    }

                    if (cameraX < minCameraX && !allowScrollX) {
                        viewX += cameraX - minCameraX;
                        offsetX -= cameraX - minCameraX;
                        cameraX = minCameraX;
                    }
                }

                if (cameraY > offsetY) {
                    int step;
                    if ((step = (offsetY - cameraY) / 2) == 0) {
                        step = -1;
                    }

                    if (viewY > centerY) {
                        viewY += step;
                        offsetY -= step;
                    } else {
                        cameraY += step;
                    }

                    if (cameraY < minCameraY && !allowScrollY) {
                        viewY += cameraY - minCameraY;
                        offsetY -= cameraY - minCameraY;
                        cameraY = minCameraY;
                    }
                }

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

                if (allowScrollX) {
                    cameraX = (minCameraX + maxCameraX) / 2;
                }

                if (allowScrollY) {
                    cameraY = (minCameraY + maxCameraY) / 2;
                }

                if (isTargeting) {
                    if (Layout.pageOffset == 1 && (Layout.selectedRow += FontUtil.lineHeight(1) / 2) >= Layout.scrollOffset) {
                        Layout.selectedRow = Layout.scrollOffset;
                        Layout.pageOffset = 0;
                    }

                    if (Layout.pageOffset == -1 && (Layout.selectedRow -= FontUtil.lineHeight(1) / 2) <= 0) {
                        Layout.selectedRow = 0;
                        Layout.pageOffset = 0;
                    }

                    if (imageB != null) {
                        imageB.setHeight(Layout.selectedRow);
                    }
                }

                tileX = (tileIndex = GameMap.packCoords(viewX, viewY)) % 128;
                tileY = tileIndex / 128;
                cellIndex = GameMap.getRegionAt(tileX, tileY);
                if (isPaused || isSkipping) {
                    GameMap.copyCellsIn();
                    if (tileX >= 0 && tileX < GameMap.width && tileY >= 0 && tileY < GameMap.height) {
                        hasPath = GameMap.tryPlaceBuilding(tileX, tileY, selectedTile, false, true);
                    } else {
                        hasPath = false;
                    }
                }

                if (!isTargeting && !isPaused && !isSkipping && !isSelectingTarget) {
                    GameMap.updateSelection();
                }

                cursorMinCol = Math.max(tileX - 4, 1);
                cursorMaxCol = tileX + 6;
                cursorMinRow = Math.max(tileY - 4, 1);
                cursorMaxRow = tileY + 6;
                if (cellIndex >= 0) {
                    cursorMinCol = Math.max(GameMap.cellInfo[cellIndex][1] + 1, cursorMinCol);
                    cursorMinRow = Math.max(GameMap.cellInfo[cellIndex][2] + 1, cursorMinRow);
                } else {
                    cursorMinCol = -1;
                    cursorMaxCol = -1;
                    cursorMinRow = -1;
                    cursorMaxRow = -1;
                }

                if (isTransitioning) {
                    int step;
                    if (progressDirection == -1) {
                        if ((step = (progress << 1) / 3) <= 0) {
                            step = 1;
                        }

                        if ((progress -= step) == 0) {
                            progressDirection = 0;
                        }
                    }

                    if (progressDirection == 1) {
                        if ((step = (progress << 1) / 3) <= 0) {
                            step = 1;
                        }

                        if ((progress += step) >= 100) {
                            progress = 100;
                            isTransitioning = false;
                            if (transitionType == 17) {
                                isShopOpen = true;
                            }

                            if (transitionType == 31) {
                                SaveData.unlockMask |= 1 << levelIndex;
                                SaveData.save();
                                if (levelIndex == maxChoice) {
                                    if (levelIndex == maxChoice && (bestScore == -1 || bestScore > totalRounds)) {
                                        bestScore = totalRounds;
                                        SaveData.saveBest();
                                    }

                                    isLevelActive = false;
                                    HG.clearStack();
                                    HG.setScreen(0);
                                } else {
                                    ++levelIndex;
                                    HG.sendCommand(2, levelIndex);
                                }
                            }
                        }
                    }

                    if (transitionType == 6 || transitionType == 7) {
                        Layout.topOffset = progress * FontUtil.screenHeight / 100;
                    }

                    if (Renderer.spareCursor > 0) {
                        --Renderer.spareCursor;
                        RandomUtil.randomInt(2);
                    } else if (Renderer.spareOffsetY > 0) {
                        --Renderer.spareOffsetY;
                    } else if (RandomUtil.randomInt(10) == 0) {
                        RandomUtil.randomInt(2);
                        Renderer.spareOffsetY = 5;
                    }

                    if ((transitionType == 14 || transitionType == 13) && Minigame.active && !Minigame.done && Minigame.stepsLeft > 1) {
                        --Minigame.stepsLeft;
                    }
                } else if (!GameMap.isBusy()) {
                    if (isInfoOpen || isDialogOpen) {
                        Minigame.tick();
                    }

                    if (--idleTimer < 0) {
                        idleTimer = 10000;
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

                    if (!isDialogOpen && !isInfoOpen || idleTimer % 2 == 0 && !Minigame.active && !Minigame.done) {
                        ++tickCounter;
                        if (!GameMap.hasFlag(2) && healthValue + damageValue < 50 && GameMap.canInteract()) {
                            GameMap.showMenu(102);
                            GameMap.setFlag(2);
                        }

                        if (tickCounter % 300 == 0 && !GameMap.hasFlag(128)) {
                            GameMap.showMenu(108);
                        } else if (tickCounter % 300 == 0 && healthMax < 60 && rewardT != 0 && GameMap.canInteract() && !GameMap.hasFlag(16777216)) {
                            GameMap.showMenu(110);
                        } else if (tickCounter % 300 == 0 && healthMax > 40 && bonusTimer != 0 && GameMap.canInteract() && !GameMap.hasFlag(33554432)) {
                            GameMap.showMenu(111);
                        } else if (tickCounter % 300 == 0 && GameMap.canInteract() && rewardV > 0 && !GameMap.hasFlag(512)) {
                            GameMap.showMenu(114);
                        } else if (tickCounter >= eventInterval) {
                            isRewardPending = true;
                            int levelCost = 0;
                            int upkeep = GameData.levelData[levelIndex][4];
                            slotScores[roundCounter % 7] = upkeep;
                            slotRewards[roundCounter % 7] = currentTurn;

                            for (int idx = 0; idx < 10; ++idx) {
                                if (Party.members[idx][1] == 4) {
                                    levelCost += Party.members[idx][8];
                                }
                            }

                            slotBonuses[roundCounter % 7] += levelCost;
                            if (healthValue < 0) {
                                ++failStreak;
                            } else {
                                failStreak = 0;
                            }

                            GameMap.addCoins(-(upkeep + levelCost));
                            // the per-round history is a ring of seven entries
                            slotScores[(roundCounter + 1) % 7] = 0;
                            slotBonuses[(roundCounter + 1) % 7] = 0;
                            slotBonusTimers[(roundCounter + 1) % 7] = 0;
                            slotCosts[(roundCounter + 1) % 7] = 0;
                            slotDurations[(roundCounter + 1) % 7] = 0;
                            slotFlags[(roundCounter + 1) % 7] = 0;
                            slotTimers[(roundCounter + 1) % 7] = 0;
                            slotLimits[(roundCounter + 1) % 7] = 0;
                            slotStates[(roundCounter + 1) % 7] = 0;
                            tickCounter = 0;
                            ++roundCounter;
                            ++totalRounds;
                        }

                        GameMap.mapChanged = false;
                        Units.tickUnit(0);
                        hasTarget = false;
                        targetIsSpecial = false;

                        for (int idx = 1; idx < 35; ++idx) {
                            if (Units.units[idx][0] > 0) {
                                Units.tickUnit(idx);
                            }
                        }

                        if (GameMap.mapChanged) {
                            if (GameMap.viewOffsetX == 0 && !isDialogOpen && !isInfoOpen) {
                                Sound.playSfx(13);
                            }

                            if (++GameMap.viewOffsetX > 2) {
                                GameMap.viewOffsetX = 2;
                            }
                        } else if (--GameMap.viewOffsetX < 0) {
                            GameMap.viewOffsetX = 0;
                        }

                        Party.advance();
                        Party.refill();
                        if (slotCounts[3] > 0) {
                            --cooldownTimer;
                        }

                        if (isPlaying) {
                            int reserveCap = GameMap.interpolate(currentTurn, GameData.waveData[levelIndex][stepCounter][2], GameData.waveData[levelIndex][stepCounter][4], GameData.waveData[levelIndex][stepCounter][3], GameData.waveData[levelIndex][stepCounter][5]);
                            if (spawnCountdown > 0 && Party.gold < reserveCap && currentTurn >= GameData.waveData[levelIndex][stepCounter][6]) {
                                --spawnCountdown;
                            }

                            if (spawnCountdown == 0) {
                                Party.flushCost();
                                int deployTime;
                                if (currentTurn < GameData.waveData[levelIndex][stepCounter][2]) {
                                    spawnCountdown = GameData.waveData[levelIndex][stepCounter][0];
                                } else if (currentTurn > GameData.waveData[levelIndex][stepCounter][3]) {
                                    spawnCountdown = GameData.waveData[levelIndex][stepCounter][1];
                                } else {
                                    deployTime = GameData.waveData[levelIndex][stepCounter][0] - GameData.waveData[levelIndex][stepCounter][1];
                                    int stockLimit = GameData.waveData[levelIndex][stepCounter][3] - GameData.waveData[levelIndex][stepCounter][2];
                                    spawnCountdown = GameData.waveData[levelIndex][stepCounter][1];
                                    spawnCountdown += (GameData.waveData[levelIndex][stepCounter][3] - currentTurn) * deployTime / stockLimit;
                                }
                            }
                        }

                        if (isAutoPlay) {
                            int reserveCap;
                            if ((reserveCap = GameMap.interpolate(currentTurn, GameData.waveData[levelIndex][0][2], GameData.waveData[levelIndex][0][4], GameData.waveData[levelIndex][lastLevelIndex][3], GameData.waveData[levelIndex][lastLevelIndex][5])) <= 0) {
                                reserveCap = 1;
                            }

                            if (spawnCountdown > 0 && Party.gold < reserveCap && currentTurn >= GameData.waveData[levelIndex][0][6]) {
                                --spawnCountdown;
                            }

                            if (spawnCountdown == 0) {
                                Party.flushCost();
                                int deployTime;
                                if (currentTurn < GameData.waveData[levelIndex][lastLevelIndex][2]) {
                                    spawnCountdown = GameData.waveData[levelIndex][lastLevelIndex][0];
                                } else if (currentTurn > GameData.waveData[levelIndex][lastLevelIndex][3]) {
                                    spawnCountdown = GameData.waveData[levelIndex][lastLevelIndex][1];
                                } else {
                                    deployTime = GameData.waveData[levelIndex][lastLevelIndex][0] - GameData.waveData[levelIndex][lastLevelIndex][1];
                                    int stockLimit = GameData.waveData[levelIndex][lastLevelIndex][3] - GameData.waveData[levelIndex][lastLevelIndex][2];
                                    spawnCountdown = GameData.waveData[levelIndex][lastLevelIndex][1];
                                    spawnCountdown += (GameData.waveData[levelIndex][lastLevelIndex][3] - currentTurn) * deployTime / stockLimit;
                                }
                            }
                        }

                        if (cooldownCounter > 0) {
                            --cooldownCounter;
                        }

                        boolean shouldDeploy = false;
                        int bestPriority;
                        int rangeIndex;
                        if (isAutoPlay && cooldownCounter == 0) {
                            bestPriority = 0;

                            for (rangeIndex = 0; rangeIndex <= lastLevelIndex; ++rangeIndex) {
                                if (currentTurn >= GameData.rangeData[levelIndex][rangeIndex][5] && Party.stock < GameData.rangeData[levelIndex][rangeIndex][4]) {
                                    shouldDeploy = true;
                                    bestPriority = rangeIndex;
                                }
                            }

                            if (shouldDeploy) {
                                Party.reserve();
                                Party.addUnit(levelIndex, bestPriority);
                            }
                        }

                        if (isPlaying && cooldownCounter == 0 && currentTurn >= GameData.rangeData[levelIndex][stepCounter][5] && Party.stock < GameData.rangeData[levelIndex][stepCounter][4]) {
                            Party.reserve();
                            Party.addUnit(levelIndex, stepCounter);
                        }
                    }

                    if (!isInfoOpen && !isDialogOpen && !isListOpen && !isTransitioning) {
                        if (GameMap.checkRequirements() && isPlaying) {
                            if (resetView) {
                                stepCounter = GameData.levelData[levelIndex][2] - 2;
                                resetView = false;
                            }

                            if (stepCounter < GameData.levelData[levelIndex][2] - 1) {
                                if (levelIndex > 0 || isTutorial) {
                                    SaveData.menuRow = 0;
                                    SaveData.setMenu(2);
                                }

                                ++stepCounter;
                                GameMap.loadCellInfo();
                                GameMap.loadLevelState();
                                GameMap.showMenu(1);
                            } else {
                                ++stepCounter;
                                GameMap.showMenu(3);
                            }
                        } else if (isRewardPending) {
                            if (roundCounter < maxRounds && failStreak < 2) {
                                GameMap.showMenu(11);
                                if (isAutoPlay) {
                                    SaveData.saveBest();
                                }
                            } else {
                                GameMap.showMenu(15);
                            }

                            isRewardPending = false;
                        }
                    }
                }

                if (isSelectingTarget) {
                    int slotIndex;
                    int packedCoords;
                    if ((slotIndex = MenuData.findSlotIndex(MenuData.targetIndex)) >= 0) {
                        short unitIndex = Party.members[slotIndex][0];
                        packedCoords = GameMap.toScreenKey(Units.units[unitIndex][1], Units.units[unitIndex][2]);
                        selectedIndex = unitIndex;
                        hasTarget = true;
                    } else {
                        packedCoords = GameMap.toScreenKey(Buildings.entries[1][targetIndex], Buildings.entries[2][targetIndex]);
                        selectedIndex = 0;
                        hasTarget = false;
                    }

                    // the packed key holds x and y, each shifted by 4096, in base 8192
                    offsetX = packedCoords % 8192 - 4096;
                    offsetY = packedCoords / 8192 - 4096;
                }

                if (damageValue != 0) {
                    if (warnTimer > 0 || !isTransitioning) {
                        if (damageDelay <= 0) {
                            int step = damageValue / 3;
                            if (damageValue < 0) {
                                --step;
                            } else {
                                ++step;
                            }

                            damageValue -= step;
                            healthValue += step;
                        } else {
                            --damageDelay;
                        }

                        if ((warnTimer += 16) > 80) {
                            warnTimer = 80;
                        }
                    }
                } else if (warnTimer > 0 && (warnTimer -= 16) < 0) {
                    warnTimer = 0;
                }

                if (shakeValue == 0 && shakeDelay == 0) {
                    if (alertTimer > 0 && (alertTimer -= 16) < 0) {
                        alertTimer = 0;
                    }
                } else if (alertTimer > 0 || !isTransitioning) {
                    if (shakeDelay <= 10 && shakeValue != 0) {
                        int step = shakeValue / 3;
                        if (shakeValue < 0) {
                            --step;
                        } else {
                            ++step;
                        }

                        shakeValue -= step;
                        GameMap.adjustResource(step, 3);
                        if (shakeDelay > 0) {
                            --shakeDelay;
                        }
                    } else {
                        --shakeDelay;
                    }

                    if ((alertTimer += 16) > 80) {
                        alertTimer = 80;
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

    public static int prepareState(int stage) {
        switch (stage) {
            case 0:
                FontUtil.setEnabled(1, true);
                FontUtil.setEnabled(2, true);
                FontUtil.setEnabled(16, true);
                FontUtil.setOption(111, true);
                FontUtil.setOption(136, true);
                Sound.loadSfx(0);
                Sound.loadSfx(3);
                Sound.loadSfx(2);
                Sound.loadSfx(1);
                Sound.loadSfx(4);
                Sound.loadSfx(5);
                GameData.init();
                MenuData.computeSlotBases();
                slotCounts = new int[4];
                slotValues = new int[4];
                tileTimers = new int[maxChoice + 1];
                choiceTable = new int[2][5];
                GameMap.initStyles();
                choiceTable[0][0] = 2;
                choiceTable[0][1] = 13;
                choiceTable[0][2] = 1;
                choiceTable[0][3] = 3;
                choiceTable[1][0] = 2;
                choiceTable[1][1] = 13;
                choiceTable[1][2] = 1;
                choiceTable[1][3] = 3;
                SaveData.saveTable = new int[3][5];
                if (!SaveData.hasSave()) {
                    SaveData.createSave();
                }

                if (!SaveData.isValid()) {
                    SaveData.unlockMask = 0;
                    SaveData.savedValue = 0;
                }

                imageD = new TextBox(FontUtil.screenWidth - 16, FontUtil.screenHeight - 20 - 2 * FontUtil.lineHeight(1), 0);
                break;
            case 1:
                SubScreen.reset();
                break;
            case 2:
                FontUtil.setEnabled(4, true);
                FontUtil.setEnabled(8, true);
                FontUtil.setEnabled(16, true);
                FontUtil.setOption(1, false);
                return 12288;
            case 3:
                FontUtil.setEnabled(4, false);
                FontUtil.setEnabled(8, false);
                FontUtil.setOption(111, true);
                FontUtil.setOption(136, true);
                System.gc();
        }

        return -1;
    }

    public static void loadState(int stage) {
        switch (stage) {
            case 0:
                randomSeed = RandomUtil.randomInt(3);
                GameMap.resetRowFlags();
                IdList.count = 0;
                IdList.ids = new int[100];
                Units.init();
                MenuData.initItemScores();
                Buildings.states = new byte[GameData.unitData.length];
                Buildings.flagsA = new byte[17];
                Buildings.flagsB = new byte[17];
                Buildings.entries = new byte[9][100];
                Buildings.cursor = 0;
                GameMap.initInventory();
                tileFlags = new byte[GameData.tileLayout.length];

                for (int idx = 0; idx < tileFlags.length; ++idx) {
                    tileFlags[idx] = 1;
                }

                panelLeft = FontUtil.screenWidth - 32;
                panelHeightHalf = 16;
                panelY = FontUtil.screenHeight * 3 / 4;
                panelTop = FontUtil.lineHeight(1);
                panelSpacing = 0;
                (imageC = new TextBox(panelLeft - 8, panelTop, 0)).setDelay(0);
                imageC.scrollBarOffset = panelLeft - 24 + FontUtil.spriteWidth(298) * 3 / 2 - 3;
                progress = 0;
                progressDirection = -1;
                animFrame = 0;
                animTimer = 0;
                GameMap.cellIndexes = new int[6];
                GameMap.tmpXs = new int[6];
                GameMap.tmpYs = new int[6];
                GameMap.gridXs = new int[6];
                GameMap.menuIds = new int[6];
                Renderer.pendingCount = 0;
                Renderer.pendingUnitIds = new int[25];
                Renderer.pendingScreenX = new int[25];
                Renderer.pendingScreenY = new int[25];
                Renderer.pendingTileX = new int[25];
                Renderer.pendingTileY = new int[25];
                slotDurations = new int[7];
                slotTimers = new int[7];
                slotRanges = new int[7];
                slotLimits = new int[7];
                slotRewards = new int[7];
                slotStates = new int[7];
                slotScores = new int[7];
                slotBonuses = new int[7];
                slotBonusTimers = new int[7];
                slotCosts = new int[7];
                slotFlags = new int[7];
                MenuData.selectedSlot = 0;
                MenuData.selectedRow = 0;
                MenuData.pageIndex = 0;
                MenuData.pageShift = 0;
                GameMap.viewOffsetX = 0;
                GameMap.mapChanged = false;
                if (SaveData.pendingMenu) {
                    SaveData.openMenu(SaveData.menuId);
                    slotValues[3] = GameData.levelData[levelIndex][11];
                    slotValues[2] = GameData.levelData[levelIndex][9];
                    slotValues[1] = GameData.levelData[levelIndex][10];
                    slotValues[0] = GameData.levelData[levelIndex][8];
                    GameMap.loadLevelState();
                    GameMap.initMap(GameData.levelData[levelIndex][0], GameData.levelData[levelIndex][1], levelIndex, true);
                    SaveData.refresh();

                    for (int idx = 0; idx < 35; ++idx) {
                        if (Units.units[idx][0] != 0) {
                            IdList.insert(Units.units[idx][0]);
                        }
                    }

                    isLoaded = false;
                    if (levelIndex == 0) {
                        isTutorial = true;
                    }
                } else {
                    stepCounter = 0;
                    failStreak = 0;
                    roundCounter = 1;
                    tickCounter = 0;
                    isLevelActive = false;
                    idleTimer = 1000000;
                    isPaused = false;
                    isSkipping = false;
                    isMenuOpen = false;
                    isTargeting = false;
                    isDialogOpen = false;
                    isInfoOpen = false;
                    isListOpen = false;
                    isSelectingTarget = false;
                    isPreviewing = false;
                    isShopOpen = false;
                    isConfirming = false;
                    isRewardPending = false;
                    if (levelIndex == 0) {
                        totalRounds = 0;
                    }

                    cameraX = 0;
                    cameraY = 0;
                    centerX = FontUtil.screenWidth / 2;
                    centerY = FontUtil.screenHeight / 2;
                    choiceIndices = new int[5];
                    choiceIndex = 0;

                    while (choiceTable[0][choiceIndex] < 2) {
                        ++choiceIndex;
                    }

                    choiceIndices[0] = 0;
                    choiceIndices[1] = 4 % choiceTable[0][1];
                    choiceIndices[2] = 2 % choiceTable[0][2];
                    choiceIndices[3] = 2 % choiceTable[0][3];
                    if (isLoaded) {
                        scoreValue = Units.computeTotal(choiceIndices[0], choiceIndices[1], choiceIndices[2], choiceIndices[3]);
                    }

                    foundCount = 0;
                    tempCount = 0;
                    tempCountB = 0;
                    flagA = 0;
                    flagB = 0;
                    flagC = 0;
                    flagD = 0;
                    flagE = 0;
                    flagF = 0;
                    flagG = 0;
                    flagH = 0;
                    flagI = 0;
                    flagJ = 0;
                    flagK = 0;
                    flagL = 0;
                    flagM = 0;
                    flagN = 0;
                    healthMax = 50;
                    shieldValue = 0;
                    shieldMax = 0;

                    for (int idx = 0; idx < GameData.levelData[levelIndex][7]; ++idx) {
                        MenuData.markRemoved(idx);
                    }

                    spawnCountdown = 1;
                    Party.gold = 0;
                    cooldownCounter = 1;
                    Party.stock = 0;
                    healthValue = GameData.levelData[levelIndex][3];
                    damageValue = 0;
                    phase = 0;
                    lastPressKey = 0;
                    lastKey = -1;
                    lastAction = -1;
                    heldKey = -1;
                    pendingAction = -1;
                    gridHeight = -1;

                    for (int idx = 0; idx < 4; ++idx) {
                        slotCounts[idx] = 0;
                    }

                    currentTurn = 0;
                    slotValues[3] = GameData.levelData[levelIndex][11];
                    slotValues[2] = GameData.levelData[levelIndex][9];
                    slotValues[1] = GameData.levelData[levelIndex][10];
                    slotValues[0] = GameData.levelData[levelIndex][8];
                    GameMap.loadLevelState();
                    GameMap.initMap(GameData.levelData[levelIndex][0], GameData.levelData[levelIndex][1], levelIndex, false);
                    pathLength = GameMap.countPairedRows();
                    viewX = FontUtil.screenWidth / 2;
                    viewY = FontUtil.screenHeight / 2;
                    int packedCoords;
                    offsetX = (packedCoords = GameMap.toScreenKey(Units.units[0][1], Units.units[0][2])) % 8192 - 4096;
                    offsetY = packedCoords / 8192 - 4096;
                    cameraX = offsetX;
                    cameraY = offsetY;
                    if (isLoaded) {
                        GameMap.showMenu(17);
                    } else if (isPlaying) {
                        GameMap.showMenu(1);
                    }

                    if (isPlaying) {
                        GameMap.loadCellInfo();
                    }

                    if (isAutoPlay) {
                        maxRounds = 99999;
                    }
                }

                totalReward = slotValues[3] + slotValues[2] + slotValues[1] + slotValues[0];
                cursorMinCol = -1;
                cursorMaxCol = -1;
                cursorMinRow = -1;
                cursorMaxRow = -1;
                if (isAutoPlay) {
                    isLevelActive = false;
                }

                if (isPlaying) {
                    Party.addUnit(levelIndex, stepCounter);
                }

                if (isAutoPlay) {
                    Party.addUnit(levelIndex, lastLevelIndex);
                }

                Sound.stopMusic();
                Sound.startAmbient(2);
                break;
            case 1:
        }

    }

    public static void handleEvent(int code, int value) {
        switch (code) {
            case 2:
                levelIndex = value % 100;
                if (value % 1000 >= 100) {
                    isPlaying = true;
                    isAutoPlay = false;
                }

                if (value >= 1000) {
                    hiddenValue = 0;
                }

                if (value >= 2000) {
                    hiddenValue = 268435455;
                }

                SaveData.pendingMenu = false;
                HG.setLocked(true);
                return;
            case 5:
                if (isPlaying) {
                    value = 1;
                }

                if (isAutoPlay) {
                    value = 0;
                }

                SaveData.menuRow = 0;
                SaveData.setMenu(value);
                // falls through to leave for the main screen
            case 4:
                HG.clearStack();
                HG.setScreen(0);
                return;
            case 7:
                if (value == 99) {
                    if (isPlaying) {
                        value = 1;
                    }

                    if (isAutoPlay) {
                        value = 0;
                    }
                }

                SaveData.menuRow = 0;
                SaveData.setMenu(value);
                HG.sendCommand(4101, 0);
                return;
            case 8:
                boolean lock = true;
                if (value == 99) {
                    if (isPlaying) {
                        value = 1;
                    }

                    if (isAutoPlay) {
                        value = 0;
                    }

                    lock = false;
                }

                SaveData.menuId = value;
                SaveData.pendingMenu = true;
                HG.setLocked(lock);
                return;
            case 9:
                GameMap.addCoins(5000);
                return;
            case 10:
                SaveData.unlockMask = (1 << maxChoice + 1) - 1;
                SaveData.save();
                return;
            case 11:
                wasMoving = true;
                return;
            case 12:
                wasMoving = true;
                resetView = true;
                return;
            case 13:
                SaveData.pendingMenu = false;
                HG.setLocked(false);
                return;
            case 14:
                SaveData.createSave();
                SaveData.saveBest();
                HG.closeDialog();
                HG.pushScreen(new SceneRequest(0));
                HG.setScreen(13);
                return;
            case 17:
                if (HG.getCounter(0) > 0) {
                    HG.setCounter(0, 0);
                    HG.setCounter(1, 1);
                    HG.setCounter(2, 0);
                }

                HG.getCurrentPage().getLabelCount(0);
                Sound.stopMusic();
                Sound.playMusic(0);
                return;
            case 18:
                HG.setCounter(0, 1);
                HG.setCounter(1, 0);
                HG.setCounter(2, 0);
                HG.getCurrentPage().getLabelCount(0);
                break;
            case 19:
                HG.getCurrentPage().getLabelCount(10);
                return;
            default:
                break;
        }
    }

    public static boolean handleKey(int key) {
        boolean handled = false;
        switch (HG.getState()) {
            case 0:
                switch (key) {
                    case 2:
                        if (isTransitioning) {
                            imageC.scrollBy(-FontUtil.lineHeight(1) / 2);
                            break;
                        }

                        if (isMenuOpen) {
                            if (inputCooldown == 0 && MenuData.scrollOffset == 1) {
                                inputCooldown = 3;
                                if (MenuData.pageIndex > 0) {
                                    --MenuData.pageIndex;
                                    MenuData.selectedSlot = 0;
                                    MenuData.selectedRow = 0;
                                    MenuData.showItemDetails(MenuData.slotMembers[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedSlot + MenuData.selectedRow]);
                                } else if (MenuData.pageShift > 0) {
                                    --MenuData.pageShift;
                                    MenuData.selectedSlot = 0;
                                    MenuData.selectedRow = 0;
                                    MenuData.showItemDetails(MenuData.slotMembers[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedSlot + MenuData.selectedRow]);
                                } else {
                                    MenuData.pageIndex = Layout.pageRows - 1;
                                    MenuData.pageShift = MenuData.slotCount - Layout.pageRows;
                                    MenuData.selectedSlot = 0;
                                    MenuData.selectedRow = 0;
                                    MenuData.showItemDetails(MenuData.slotMembers[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedSlot + MenuData.selectedRow]);
                                }
                            }

                            if (MenuData.scrollOffset == 0) {
                                imageB.scrollBy(-panelWidth / 2);
                            }

                            return false;
                        }

                        if (isTargeting) {
                            imageB.scrollBy(-FontUtil.lineHeight(1) / 2);
                            return false;
                        }

                        if (isShopOpen) {
                            if (inputCooldown == 0) {
                                inputCooldown = 3;
                                choiceIndices[choiceIndex] = (choiceIndices[choiceIndex] + choiceTable[0][choiceIndex] - 1) % choiceTable[0][choiceIndex];
                                Units.rebuild();
                            }

                            return false;
                        }

                        if (!isSelectingTarget) {
                            if (isListOpen) {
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
                            } else if (!isDialogOpen && !isInfoOpen) {
                                if (isConfirming) {
                                    imageB.scrollBy(-FontUtil.lineHeight(1) / 2);
                                } else {
                                    viewY -= (2 * moveStep << 2) / 2;
                                    if (++moveStep > maxMoveStep) {
                                        --moveStep;
                                    }
                                }
                            } else if (inputCooldown == 0) {
                                if (Minigame.done) {
                                    imageB.scrollBy(-FontUtil.lineHeight(1) / 2);
                                } else if (Minigame.phaseState == 1 && inputCooldown <= 0) {
                                    Minigame.move(1);
                                }
                            }
                        }
                        break;
                    case 3:
                        if (!isTransitioning) {
                            if (isMenuOpen) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 3;
                                    if (MenuData.scrollOffset != 0 && MenuData.scrollOffset == 1) {
                                        if (MenuData.selectedSlot > 0) {
                                            --MenuData.selectedSlot;
                                            MenuData.showItemDetails(MenuData.slotMembers[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedSlot + MenuData.selectedRow]);
                                        } else if (MenuData.selectedRow > 0) {
                                            --MenuData.selectedRow;
                                            MenuData.showItemDetails(MenuData.slotMembers[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedSlot + MenuData.selectedRow]);
                                        }
                                    }
                                }
                            } else if (!isDialogOpen && !isInfoOpen) {
                                if (!isListOpen) {
                                    if (isSelectingTarget) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 3;
                                            if (--MenuData.targetIndex < 0) {
                                                MenuData.targetIndex = MenuData.listSize - 1;
                                            }
                                        }
                                    } else if (isShopOpen) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 3;
                                            MenuData.rewindToPrevFlag();
                                        }
                                    } else if (isTargeting) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 3;
                                            MenuData.flagCount = (MenuData.flagCount + MenuData.actionCount - 1) % MenuData.actionCount;
                                            Layout.selectedRow = 0;
                                            Layout.pageOffset = 0;
                                            MenuData.showSlotDescription(targetType, MenuData.flagCount);
                                            MenuData.handleAction(MenuData.actionTypes[MenuData.flagCount], false, false);
                                        }
                                    } else if (isConfirming) {
                                        if (inputCooldown <= 0) {
                                            inputCooldown = 1;
                                            if (MenuData.listOffset > 0) {
                                                --MenuData.listOffset;
                                            }
                                        }
                                    } else {
                                        viewX -= (2 * moveStep << 2) / 2;
                                        if (++moveStep > maxMoveStep) {
                                            --moveStep;
                                        }
                                    }
                                }
                            } else if (!Minigame.done && Minigame.phaseState == 1 && inputCooldown <= 0) {
                                Minigame.move(0);
                            }
                        }
                        break;
                    case 4:
                        if (!isTransitioning) {
                            if (isMenuOpen) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 3;
                                    if (MenuData.scrollOffset != 0 && MenuData.scrollOffset == 1) {
                                        if (MenuData.selectedSlot < Layout.columnCount - 1) {
                                            ++MenuData.selectedSlot;
                                            MenuData.showItemDetails(MenuData.slotMembers[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedSlot + MenuData.selectedRow]);
                                        } else if (MenuData.selectedRow < MenuData.slotCounts[MenuData.pageIndex + MenuData.pageShift] - Layout.columnCount) {
                                            ++MenuData.selectedRow;
                                            MenuData.showItemDetails(MenuData.slotMembers[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedSlot + MenuData.selectedRow]);
                                        }
                                    }
                                }
                            } else if (!isDialogOpen && !isInfoOpen) {
                                if (!isListOpen) {
                                    if (isSelectingTarget) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 3;
                                            if (++MenuData.targetIndex >= MenuData.listSize) {
                                                MenuData.targetIndex = 0;
                                            }
                                        }
                                    } else if (isShopOpen) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 3;
                                            MenuData.advanceToNextFlag();
                                        }
                                    } else if (isTargeting) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 3;
                                            MenuData.flagCount = (MenuData.flagCount + 1) % MenuData.actionCount;
                                            Layout.selectedRow = 0;
                                            Layout.pageOffset = 0;
                                            MenuData.showSlotDescription(targetType, MenuData.flagCount);
                                            MenuData.handleAction(MenuData.actionTypes[MenuData.flagCount], false, false);
                                        }
                                    } else if (isConfirming) {
                                        if (inputCooldown <= 0) {
                                            inputCooldown = 1;
                                            if (MenuData.listOffset < MenuData.maxListOffset) {
                                                ++MenuData.listOffset;
                                            }
                                        }
                                    } else {
                                        viewX += (2 * moveStep << 2) / 2;
                                        if (++moveStep > maxMoveStep) {
                                            --moveStep;
                                        }
                                    }
                                }
                            } else if (!Minigame.done && Minigame.phaseState == 1 && inputCooldown <= 0) {
                                Minigame.move(2);
                            }
                        }
                        break;
                    case 5:
                        if (isTransitioning) {
                            imageC.scrollBy(FontUtil.lineHeight(1) / 2);
                            break;
                        }

                        if (isMenuOpen) {
                            if (inputCooldown == 0 && MenuData.scrollOffset == 1) {
                                inputCooldown = 3;
                                if (MenuData.pageIndex < Layout.pageRows - 1) {
                                    ++MenuData.pageIndex;
                                    MenuData.selectedSlot = 0;
                                    MenuData.selectedRow = 0;
                                    MenuData.showItemDetails(MenuData.slotMembers[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedSlot + MenuData.selectedRow]);
                                } else if (MenuData.pageShift < MenuData.slotCount - Layout.pageRows) {
                                    ++MenuData.pageShift;
                                    MenuData.selectedSlot = 0;
                                    MenuData.selectedRow = 0;
                                    MenuData.showItemDetails(MenuData.slotMembers[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedSlot + MenuData.selectedRow]);
                                } else {
                                    MenuData.pageIndex = 0;
                                    MenuData.pageShift = 0;
                                    MenuData.selectedSlot = 0;
                                    MenuData.selectedRow = 0;
                                    MenuData.showItemDetails(MenuData.slotMembers[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedSlot + MenuData.selectedRow]);
                                }
                            }

                            if (MenuData.scrollOffset == 0) {
                                imageB.scrollBy(panelWidth / 2);
                            }

                            return false;
                        }

                        if (isTargeting) {
                            imageB.scrollBy(FontUtil.lineHeight(1) / 2);
                            break;
                        }

                        if (!isSelectingTarget) {
                            if (isShopOpen) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 3;
                                    choiceIndices[choiceIndex] = (choiceIndices[choiceIndex] + 1) % choiceTable[0][choiceIndex];
                                    Units.rebuild();
                                }

                                return false;
                            }

                            if (isListOpen) {
                                if (inputCooldown == 0) {
                                    inputCooldown = 3;
                                    if (MenuData.selectedCandidate < Layout.rowCount - 1) {
                                        ++MenuData.selectedCandidate;
                                        cursorMoved = true;
                                    } else if (MenuData.selectedCandidate + MenuData.windowStart < MenuData.candidateCount - 1) {
                                        ++MenuData.windowStart;
                                        cursorMoved = true;
                                    }
                                }
                            } else if (!isDialogOpen && !isInfoOpen) {
                                if (isConfirming) {
                                    imageB.scrollBy(FontUtil.lineHeight(1) / 2);
                                } else {
                                    viewY += (2 * moveStep << 2) / 2;
                                    if (++moveStep > maxMoveStep) {
                                        --moveStep;
                                    }
                                }
                            } else if (inputCooldown == 0 && Minigame.done) {
                                imageB.scrollBy(FontUtil.lineHeight(1) / 2);
                            }
                        }
                        break;
                    case 6:
                        if (isTransitioning) {
                            if (inputCooldown <= 0) {
                                inputCooldown = 4;
                                if (progressDirection == -1) {
                                    progressDirection = 0;
                                    progress = 0;
                                } else if (progressDirection == 1) {
                                    progress = 100;
                                } else if (progressDirection == 0) {
                                    GameMap.handleAction();
                                }
                            }
                        } else if (!isDialogOpen && !isInfoOpen) {
                            if (inputCooldown <= 0) {
                                if (!isPaused && !isSkipping) {
                                    if (isTargeting) {
                                        inputCooldown = 4;
                                        if (Layout.selectedRow == 0) {
                                            MenuData.handleAction(MenuData.actionTypes[MenuData.flagCount], true, true);
                                        } else {
                                            Layout.pageOffset = -1;
                                        }

                                        Sound.playSfx(12);
                                    } else if (isSelectingTarget) {
                                        inputCooldown = 4;
                                        switch (inputMode) {
                                            case 0:
                                                Party.setSlot(MenuData.findSlotIndex(MenuData.targetIndex), -1);
                                                break;
                                            case 1:
                                                pendingAction = MenuData.sortedIndices[MenuData.targetIndex];
                                                Units.setTarget(0, targetIndex, 9999);
                                        }

                                        GameMap.resetState();
                                        Sound.playSfx(12);
                                    } else if (isShopOpen) {
                                        if (inputCooldown == 0) {
                                            inputCooldown = 4;
                                            if (!MenuData.advanceToNextFlag()) {
                                                GameMap.resetSelection();
                                            }

                                            Sound.playSfx(12);
                                        }
                                    } else if (isListOpen) {
                                        inputCooldown = 4;
                                        MenuData.confirmSelection();
                                    } else if (isMenuOpen) {
                                        inputCooldown = 4;
                                        if (MenuData.scrollOffset == 1) {
                                            MenuData.scrollOffset = 0;
                                        } else if (MenuData.requiredLevel > healthValue && MenuData.requiredLevel != 0) {
                                            Sound.playSfx(7);
                                            Feedback.play();
                                            MenuData.cursorRow = 6;
                                        } else {
                                            GameMap.selectBuilding(selectedTile = MenuData.slotMembers[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedSlot + MenuData.selectedRow]);
                                            GameMap.clearHoverFlag();
                                            Sound.playSfx(12);
                                        }
                                    } else if (isConfirming) {
                                        if (inputCooldown <= 0) {
                                            inputCooldown = 4;
                                            Units.setTarget(0, targetIndex, 9999);
                                            isConfirming = false;
                                        }
                                    } else {
                                        inputCooldown = 4;
                                        if (tileX >= 0 && tileY >= 0 && tileX < GameMap.width && tileY < GameMap.height) {
                                            if (GameMap.hasRowFlag(rewardY = cellIndex, 1)) {
                                                if (GameMap.hasRowFlag(rewardY, 2)) {
                                                    if (hasTarget) {
                                                        if (targetIsSpecial) {
                                                            targetIndex = Units.units[selectedIndex][25];
                                                            if (Buildings.entries[8][targetIndex] >= 0) {
                                                                targetIndex = Buildings.entries[8][targetIndex];
                                                            }

                                                            targetType = Buildings.entries[0][targetIndex];
                                                            targetId = GameData.unitData[targetType][17];
                                                            MenuData.buildActionList(targetType, targetId, false);
                                                            Layout.initCompactLayout();
                                                            MenuData.showSlotDescription(targetType, MenuData.flagCount);
                                                            MenuData.handleAction(MenuData.actionTypes[MenuData.flagCount], false, false);
                                                            isTargeting = true;
                                                        } else {
                                                            MenuData.buildTargetList(1, selectedIndex);
                                                            rewardX = Party.members[MenuData.findSlotIndex(0)][8];
                                                            if (Party.members[MenuData.findSlotIndex(0)][15] != -1 && !isAutoPlay) {
                                                                isPreviewing = false;
                                                                GameMap.showMenu(19);
                                                            } else {
                                                                isPreviewing = true;
                                                                GameMap.showMenu(7);
                                                            }
                                                        }
                                                    } else if (GameMap.findNearestBuilding(tileX, tileY, false) <= 0) {
                                                        if (lastPressKey == 11) {
                                                            Buildings.entries[4][lastKey] = 0;
                                                        }

                                                        Units.moveUnit(0, tileX, tileY, false);
                                                        lastPressKey = 2;
                                                    } else {
                                                        GameMap.findPathEnd(tileX, tileY);
                                                        targetIndex = -1;
                                                        targetType = -1;

                                                        for (int idx = 0; idx < 100; ++idx) {
                                                            if (Buildings.entries[0][idx] > 0 && Buildings.entries[1][idx] == GameMap.selectedX && Buildings.entries[2][idx] == GameMap.selectedY) {
                                                                targetIndex = idx;
                                                                targetType = Buildings.entries[0][idx];
                                                                targetId = GameData.unitData[targetType][17];
                                                            }
                                                        }

                                                        if (targetIndex >= 0) {
                                                            MenuData.buildActionList(targetType, targetId, true);
                                                            Layout.initCompactLayout();
                                                            MenuData.showSlotDescription(targetType, MenuData.flagCount);
                                                            MenuData.handleAction(MenuData.actionTypes[MenuData.flagCount], false, false);
                                                            isTargeting = true;
                                                        }
                                                    }
                                                } else {
                                                    rewardW = GameMap.cellInfo[rewardY][5] * 100;
                                                    GameMap.showMenu(4);
                                                }
                                            } else {
                                                GameMap.showMenu(22);
                                            }
                                        }
                                    }
                                } else {
                                    GameMap.cancelPlacement();
                                    Units.endTurn();
                                }
                            }
                        } else if (Minigame.done) {
                            if (inputCooldown <= 0) {
                                Minigame.finish();
                            }
                        } else if (Minigame.phaseState == 1 && inputCooldown <= 0) {
                            Minigame.move(1);
                        }
                        break;
                    case 7:
                        if (inputCooldown <= 0) {
                            inputCooldown = 2;
                            if (isTransitioning) {
                                if (progressDirection == -1) {
                                    progressDirection = 0;
                                    progress = 0;
                                } else if (progressDirection == 1) {
                                    progress = 100;
                                } else if (progressDirection == 0) {
                                    GameMap.handleAction();
                                }
                            } else if (isMenuOpen) {
                                if (MenuData.requiredLevel > healthValue && MenuData.requiredLevel != 0) {
                                    Sound.playSfx(7);
                                    Feedback.play();
                                    MenuData.cursorRow = 6;
                                } else {
                                    selectedTile = MenuData.slotMembers[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedSlot + MenuData.selectedRow];
                                    GameMap.clearHoverFlag();
                                    GameMap.selectBuilding(selectedTile);
                                    Sound.playSfx(12);
                                }
                            } else if (isTargeting) {
                                inputCooldown = 4;
                                if (Layout.selectedRow == 0) {
                                    MenuData.handleAction(MenuData.actionTypes[MenuData.flagCount], true, true);
                                } else {
                                    Layout.pageOffset = -1;
                                }

                                Sound.playSfx(12);
                            } else if (isInfoOpen) {
                                HG.closeDialog();
                                HG.pushScreen(new SceneRequest(22));
                                inputCooldown = 4;
                            } else if (isDialogOpen) {
                                HG.closeDialog();
                                HG.pushScreen(new SceneRequest(23));
                                inputCooldown = 4;
                            } else if (isShopOpen) {
                                GameMap.resetSelection();
                                Sound.playSfx(12);
                            } else if (isListOpen) {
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
                            } else if (!isPaused && !isSkipping) {
                                MenuData.buildSlotLists();
                                Layout.initLayout();
                                isMenuOpen = true;
                                GameMap.setFlag(128);
                            } else if (isPaused || isSkipping) {
                                animationSlot = ++animationSlot % animationCount;
                                GameMap.reloadCells();
                                Sound.playSfx(9);
                            }
                        }
                        break;
                    case 9:
                        if (isTransitioning) {
                            if (progressDirection == -1) {
                                progressDirection = 0;
                                progress = 0;
                            }

                            if (progressDirection == 1) {
                                progress = 100;
                            }

                            if (progressDirection == 0) {
                                if (transitionType == 1) {
                                    GameMap.showMenu(2);
                                } else if (transitionType == 2) {
                                    Sound.playEffect(2);
                                    progressDirection = 1;
                                } else if (transitionType != 6) {
                                    if (transitionType == 7) {
                                        isPreviewing = false;
                                        hasTarget = false;
                                        progressDirection = 1;
                                    } else if (transitionType == 15) {
                                        progressDirection = 0;
                                        progress = 0;
                                        isTransitioning = false;
                                        HG.clearStack();
                                        HG.setScreen(0);
                                    } else if (transitionType == 4) {
                                        progressDirection = 1;
                                    } else if (transitionType == 3) {
                                        GameMap.showMenu(31);
                                    } else {
                                        progressDirection = 1;
                                    }
                                }
                            }
                        } else if (isMenuOpen) {
                            if (MenuData.scrollOffset == 0) {
                                MenuData.scrollOffset = 1;
                            } else {
                                GameMap.clearHoverFlag();
                            }
                        } else if (isTargeting) {
                            GameMap.clearPendingI();
                        } else if (isListOpen) {
                            GameMap.clearPendingL();
                        } else if (isSelectingTarget) {
                            GameMap.resetState();
                        } else if (isShopOpen) {
                            GameMap.resetSelection();
                        } else if (isInfoOpen) {
                            GameMap.showMenu(14);
                        } else if (isDialogOpen) {
                            GameMap.showMenu(13);
                        } else if (isConfirming) {
                            if (inputCooldown <= 0) {
                                inputCooldown = 4;
                                isConfirming = false;
                            }
                        } else if (!isPaused && !isSkipping) {
                            HG.setScreen(7);
                        } else if (isPaused) {
                            GameMap.undoMove();
                            if (!GameMap.hasFlag(32) && GameMap.placeCount <= 0) {
                                GameMap.showMenu(106);
                                GameMap.setFlag(32);
                            }
                        } else if (isSkipping) {
                            GameMap.redoMove();
                            animationSlot = targetZ;
                            GameMap.layoutBuilding(selectedTile, isRepeat);
                            GameMap.tryPlaceBuilding(targetX, targetY, selectedTile, false, false);
                            Buildings.moveEntry(selectedTile, targetX, targetY, lastX, targetZ, -1);
                            GameMap.clearAllMarks();
                            GameMap.applyCellEffects();
                        }
                        break;
                    case 11:
                        if (!GameMap.isBusy() && !isInfoOpen && !isDialogOpen || isSkipping || isPaused) {
                            viewX -= (2 * moveStep << 2) / 2;
                            viewY -= (2 * moveStep << 2) / 4;
                            if (++moveStep > maxMoveStep) {
                                --moveStep;
                            }
                        }

                        return false;
                    case 13:
                        if (GameMap.isBusy() || isInfoOpen || isDialogOpen) {
                            if (!isSkipping && !isPaused) {
                                return false;
                            }
                        }

                        if (GameMap.isBusy() || isInfoOpen || isDialogOpen) {
                            if (!isSkipping && !isPaused) {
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
                        if (GameMap.isBusy() || isInfoOpen || isDialogOpen) {
                            if (!isSkipping && !isPaused) {
                                return false;
                            }
                        }

                        if (GameMap.isBusy() || isInfoOpen || isDialogOpen) {
                            if (!isSkipping && !isPaused) {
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
                        if (GameMap.isBusy() || isInfoOpen || isDialogOpen) {
                            if (!isSkipping && !isPaused) {
                                return false;
                            }
                        }

                        if (GameMap.isBusy() || isInfoOpen || isDialogOpen) {
                            if (!isSkipping && !isPaused) {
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
                        queueAction();
                        break;
                    case 21:
                        if (GameMap.isBusy() || isInfoOpen || isDialogOpen) {
                            return false;
                        }

                        viewX = centerX;
                        viewY = centerY;
                        int packedCoords;
                        offsetX = (packedCoords = GameMap.toScreenKey(Units.units[0][1], Units.units[0][2])) % 8192 - 4096;
                        offsetY = packedCoords / 8192 - 4096;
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

    public static boolean resetKeyState() {
        switch (HG.getState()) {
            case 0:
                inputCooldown = 0;
                moveStep = defaultMoveStep;
            case 1:
            default:
                return false;
        }
    }

    public static void handleSpecialKey(long keyCode) {
        if (keyCode == 4479013L) {
            HG.setScreen(8);
            HG.setMuted(false);
        }
    }

    public static void draw(Graphics graphics) {
        switch (HG.getState()) {
            case 0:
                isBusy = true;
                if (isInfoOpen || isDialogOpen) {
                    isBusy = false;
                }

                if (isMenuOpen || isListOpen) {
                    isBusy = false;
                }

                if (isBusy) {
                    FontUtil.fillScreen(graphics, 2162714);
                    Renderer.drawMap(graphics, cameraX, cameraY);
                } else {
                    Background.paintPlainBackground(graphics);
                }

                if (!isDialogOpen && !isInfoOpen || firstFrame) {
                    Renderer.drawHud(graphics);
                }

                if (isMenuOpen) {
                    Graphics canvas = graphics;
                    int footerShift = 0;
                    canvas.setColor(14932906);
                    canvas.fillRect(0 + Layout.leftX, Layout.topOffset + Layout.marginX, Layout.innerWidth, Layout.innerHeight + (Layout.gap << 1));
                    canvas.setColor(14058286);
                    canvas.drawRect(0 + Layout.leftX + 1, Layout.topOffset + Layout.marginX + 1, Layout.innerWidth - 3, Layout.innerHeight + (Layout.gap << 1) - 3);
                    canvas.setColor(14932906);
                    canvas.drawRect(0 + Layout.leftX, Layout.topOffset + Layout.marginX, Layout.innerWidth - 1, Layout.innerHeight + (Layout.gap << 1) - 1);
                    canvas.setColor(16316141);

                    for (int index = 0; index < 2; ++index) {
                        canvas.drawRect(0 + Layout.leftX - 1 - index, Layout.topOffset + Layout.marginX - 1 - index, Layout.innerWidth + 1 + (index << 1), Layout.innerHeight + (Layout.gap << 1) + 1 + (index << 1));
                    }

                    if (imageA != null) {
                        imageA.paint(canvas, 0 + Layout.leftEdge + 6, Layout.topOffset + Layout.topEdge, 20);
                    }

                    if ((Layout.columnCount = MenuData.slotCounts[MenuData.pageIndex + MenuData.pageShift]) > Layout.maxColumns) {
                        Layout.columnCount = Layout.maxColumns;
                    }

                    for (int index = 0; index < Layout.columnCount; ++index) {
                        byte member = MenuData.slotMembers[MenuData.pageIndex + MenuData.pageShift][index + MenuData.selectedRow];
                        int panelStyle = 305;
                        int panelColor = 2907197;
                        if (index == MenuData.selectedSlot) {
                            panelStyle = 304;
                            panelColor = 5812060;
                            if (MenuData.scrollOffset == 0) {
                                panelStyle = 305;
                                panelColor = 2907197;
                            }
                        }

                        FontUtil.drawPanel(canvas, 0 + Layout.innerTop + Layout.columnSpan * index, Layout.topOffset + Layout.listY, Layout.columnSpan - 4, Layout.cellInner, panelStyle, panelColor, true);
                        FontUtil.drawIcon(canvas, 0 + Layout.innerTop + Layout.columnSpan * index + Layout.cellInner / 2, Layout.topOffset + Layout.listY + Layout.columnSpan / 2, GameData.unitData[member][13], GameData.unitData[member][14], 3);
                    }

                    if (MenuData.isConfirmingShown) {
                        FontUtil.drawIcon(canvas, 0 + Layout.labelX + 2, Layout.topOffset + Layout.footerY + Layout.footerHeight / 2, 2, 7, 6);
                        FontUtil.drawIcon(canvas, 0 + Layout.labelX + Layout.rightX - 2, Layout.topOffset + Layout.footerY + Layout.footerHeight / 2, 2, 8, 10);
                        int lastPosition = MenuData.slotCounts[MenuData.pageIndex + MenuData.pageShift] - 1;
                        int trackWidth = Layout.rightX - 8 - 2 * FontUtil.spriteWidth(2) - 32;
                        int thumbX = (MenuData.selectedSlot + MenuData.selectedRow) * trackWidth / lastPosition;
                        canvas.setColor(FontUtil.getColor(29));
                        canvas.fillRect(0 + Layout.labelX + 4 + FontUtil.spriteWidth(2) + thumbX, Layout.topOffset + Layout.footerY + 4 + Layout.contentBottom / 2, 32, Layout.footerHeight - 8 - Layout.contentBottom);
                        canvas.setColor(FontUtil.getColor(30));
                        canvas.fillRect(0 + Layout.labelX + 4 + FontUtil.spriteWidth(2) + thumbX + 1, Layout.topOffset + Layout.footerY + 4 + Layout.contentBottom / 2 + 1, 30, Layout.footerHeight - 8 - 2 - Layout.contentBottom);
                        canvas.setColor(FontUtil.getColor(31));
                        canvas.fillRect(0 + Layout.labelX + 4 + FontUtil.spriteWidth(2) + thumbX + 2, Layout.topOffset + Layout.footerY + 4 + Layout.contentBottom / 2 + 1 + 3, 29, Layout.footerHeight - 11 - 2 - Layout.contentBottom);
                        footerShift += Layout.footerHeight;
                    }

                    if (MenuData.scrollOffset == 1) {
                        FontUtil.drawPanel(canvas, 0 + Layout.labelX, Layout.topOffset + Layout.footerY + footerShift, Layout.rightX, Layout.footerBaseY - footerShift, 299, 14932906, true);
                    } else {
                        FontUtil.drawPanel(canvas, 0 + Layout.labelX, Layout.topOffset + Layout.footerY + footerShift, Layout.rightX, Layout.footerBaseY - footerShift, 298, 16316141, true);
                    }

                    if (imageB != null) {
                        imageB.paint(canvas, 0 + Layout.labelX + 8, Layout.topOffset + Layout.footerY + 8 + footerShift, 20);
                    }

                    if (MenuData.cursorRow % 2 <= 0) {
                        Layout.drawIconButton(canvas, 0 + Layout.innerTop + Layout.columnSpan * MenuData.selectedSlot + Layout.columnSpan / 2 + 2, Layout.topOffset + Layout.listY + Layout.cellInner - 4, MenuData.requiredLevel, MenuData.requiredLevel > healthValue);
                    }

                    for (int index = 0; index < Layout.pageRows; ++index) {
                        int sprite = 309;
                        int shiftX = 0;
                        int shiftY = 0;
                        int iconShift = 2;
                        if (index == MenuData.pageIndex && MenuData.scrollOffset != 0) {
                            sprite = 308;
                            shiftX = -4;
                            shiftY = -2;
                            iconShift = 3;
                        }

                        FontUtil.drawSprite(canvas, 0 + Layout.innerPad + shiftX, Layout.topOffset + Layout.listTopY + index * Layout.cellHeight + shiftY, sprite);
                        FontUtil.drawIcon(canvas, 0 + Layout.innerPad + Layout.slotSize / 2 + shiftX / 2 + iconShift, Layout.topOffset + Layout.listTopY + index * Layout.cellHeight + Layout.cellHeight / 2, 60, MenuData.slotTypes[index + MenuData.pageShift], 3);
                    }

                    Renderer.drawLeftArrow(graphics, 1);
                }

                if (isTargeting) {
                    Graphics canvas = graphics;
                    int extraHeight;
                    if (Layout.selectedRow > 0) {
                        extraHeight = 4 * Layout.gap;
                    } else {
                        extraHeight = 4;
                    }

                    FontUtil.drawPanel(canvas, Layout.leftEdge, Layout.topEdge + Layout.topOffset, Layout.rowWidth, Layout.titleHeight + Layout.selectedRow + extraHeight, 300, 14932906, true);
                    if (Layout.selectedRow > 0) {
                        FontUtil.drawPanel(canvas, Layout.leftEdge, Layout.topEdge + Layout.topOffset + Layout.titleHeight, Layout.rowWidth, Layout.selectedRow + 3 * Layout.gap, 298, 16316141, true);
                        if (imageB != null) {
                            imageB.paint(canvas, Layout.leftEdge + 2 * Layout.gap, Layout.topEdge + Layout.topOffset + Layout.titleHeight + 2 + Layout.gap, 20);
                        }
                    }

                    for (int index = 0; index < MenuData.actionCount; ++index) {
                        if (index == MenuData.flagCount) {
                            FontUtil.drawSprite(canvas, Layout.sideMargin + index * Layout.slotSize - 2, Layout.offsetY + Layout.topOffset, 306);
                            if (MenuData.actionTypes[index] != 8) {
                                FontUtil.drawIcon(canvas, Layout.sideMargin + index * Layout.slotSize + Layout.slotSize / 2, Layout.offsetY + Layout.topOffset + Layout.cellHeight / 2 + 2, 26, MenuData.actionTypes[index] % 6, 3);
                            } else {
                                FontUtil.drawIcon(canvas, Layout.sideMargin + index * Layout.slotSize + Layout.slotSize / 2, Layout.offsetY + Layout.topOffset + Layout.cellHeight / 2 + 2, 30, 1, 3);
                            }
                        } else {
                            FontUtil.drawSprite(canvas, Layout.sideMargin + index * Layout.slotSize, Layout.offsetY + Layout.topOffset + 4, 307);
                            if (MenuData.actionTypes[index] != 8) {
                                FontUtil.drawIcon(canvas, Layout.sideMargin + index * Layout.slotSize + Layout.slotSize / 2, Layout.offsetY + Layout.topOffset + Layout.cellHeight / 2 + 4, 26, MenuData.actionTypes[index] % 6, 3);
                            } else {
                                FontUtil.drawIcon(canvas, Layout.sideMargin + index * Layout.slotSize + Layout.slotSize / 2, Layout.offsetY + Layout.topOffset + Layout.cellHeight / 2 + 4, 30, 1, 3);
                            }
                        }
                    }

                    if (imageA != null) {
                        imageA.paint(canvas, Layout.leftEdge + 2 * Layout.gap, Layout.topEdge + Layout.topOffset + 6, 20);
                    }

                    Renderer.drawLeftArrow(graphics, 1);
                }

                if (isDialogOpen || isInfoOpen) {
                    Overlay.draw(graphics);
                    if (!isTransitioning) {
                        Renderer.drawLeftArrow(graphics, 10);
                    }
                }

                if (isListOpen) {
                    Layout.paintPanel(graphics);
                    if (!isTransitioning) {
                        Renderer.drawLeftArrow(graphics, 10);
                    }
                }

                if (isConfirming) {
                    Graphics canvas = graphics;
                    FontUtil.drawPanel(graphics, Layout.sideMargin - 8, Layout.topEdge - 8, Layout.slotSize + 16, Layout.reserveHeight + 16, 316, 16777215, true);
                    if (imageB != null) {
                        imageB.paint(canvas, Layout.sideMargin, Layout.topEdge, 20);
                    }

                    Renderer.drawLeftArrow(graphics, 10);
                }

                if (isShopOpen) {
                    Renderer.drawPartyPortraits(graphics);
                    Renderer.drawLeftArrow(graphics, 1);
                    Renderer.drawRightArrow(graphics, 0);
                }

                if (isTransitioning) {
                    Renderer.drawMessageBox(graphics);
                    if (progressDirection == 0) {
                        Renderer.drawLeftArrow(graphics, 1);
                        Renderer.drawRightArrow(graphics, 0);
                    }
                } else if (!isShopOpen) {
                    Renderer.drawRightArrow(graphics, 2);
                }

                if (isSelectingTarget) {
                    Renderer.drawLeftArrow(graphics, 10);
                }

                if (isPreviewing && !isTransitioning) {
                    if (inputMode == 0) {
                        Layout.paintStatBars(graphics, MenuData.targetIndex, 0, 0, false, false);
                    } else {
                        Layout.paintStatBars(graphics, MenuData.targetIndex, 0, 0, false, true);
                    }
                }

                if (GameMap.isBusy() || isDialogOpen || isInfoOpen) {
                    if (!isPaused && !isSkipping) {
                        return;
                    }
                }

                if (isPaused || isSkipping) {
                    Renderer.drawLeftArrow(graphics, 9);
                    return;
                } else {
                    if (GameMap.hasFlag(128) || stunTimer < 0 || tickCounter % 10 >= 5) {
                        Renderer.drawLeftArrow(graphics, 4);
                    }

                    return;
                }
            case 1:
                SubScreen.draw(graphics);
            default:
        }
    }

    public static int getBaseSpacing(int unused) {
        return 20;
    }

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

    private static void queueAction() {
        if (!GameMap.isBusy() && !isInfoOpen && !isDialogOpen) {
            GameMap.showMenu(25);
        }

        if (isTransitioning && transitionType == 25 && progressDirection == 0) {
            progressDirection = 1;
        }
    }

    public static void drawMessage(Graphics graphics) {
        Background.paintBackground(graphics);
        String[] lines = Text.wrapText(Text.getString(65726) + "\n" + Text.getString(65727) + " " + Text.getString(65633), FontUtil.getFontIds(2), FontUtil.screenWidth - 10);
        int lineHeight = FontUtil.lineHeight(1);
        int lineStep = FontUtil.lineHeight(1);
        int y = (FontUtil.screenHeight - (lines.length - 1) * lineHeight) / 2;

        // lines are drawn from the last one upwards
        for (int index = lines.length; --index >= 0; y -= lineStep) {
            FontUtil.drawText(graphics, FontUtil.screenWidth / 2, y, lines[index], 1, 17, 2, 16777215, 3342336);
        }
    }

    public static void drawTransition(Graphics graphics, int mode, int percent) {
        int barWidth = (FontUtil.screenWidth << 1) / 3;
        int barX = (FontUtil.screenWidth - barWidth) / 2;
        int unused = 0;
        int filledWidth = barWidth * percent / 100;
        switch (mode) {
            case 0:
                Image background = HG.getBackground();
                FontUtil.fillScreen(graphics, 16777215);
                if (background != null) {
                    graphics.drawImage(background, FontUtil.screenWidth / 2, FontUtil.screenHeight / 2, 3);
                }

                int barY = (FontUtil.screenHeight + (background != null ? background.getHeight() : 0)) / 2 + 10;
                graphics.setColor(FontUtil.getBarColor(percent));
                graphics.drawRect(barX - 2, barY - 2, barWidth + 3, 8);
                graphics.fillRect(barX, barY, filledWidth, 5);

                try {
                    String label = Text.formatLabel(Text.getString(65681));
                    FontUtil.drawText(graphics, FontUtil.screenWidth / 2, barY + 5 + 5, label, 2, 17, 0, 6916527, 6916527);
                } catch (Exception ignored) {
                }
                break;
            case 2:
                FontUtil.fillScreen(graphics, 3932208);
                drawFade(graphics, 0, 1000, 1000);
                int loaded = percent;
                Graphics canvas = graphics;
                // width rounded to whole 32-pixel tiles
                int frameWidth = (FontUtil.screenWidth << 1) / 3 / 32 + 1 << 5;
                int frameX = (FontUtil.screenWidth - frameWidth) / 2;
                int fillWidth = (frameWidth - 8) * loaded / 100;
                int textHeight = FontUtil.lineHeight(2);
                int frameY;
                int textY = frameY = FontUtil.screenHeight - 32 - textHeight;
                textY += textHeight;
                FontUtil.drawBar(canvas, frameX, frameY, frameWidth, 23);

                for (int offset = 0; offset < fillWidth - FontUtil.spriteWidth(24); offset += FontUtil.spriteWidth(24)) {
                    FontUtil.drawSprite(canvas, frameX + offset + 4, frameY - 6, 24);
                }

                String label = Text.formatLabel(Text.getString(65681));
                FontUtil.drawText(canvas, FontUtil.screenWidth / 2, textY, label, 2, 17, 2, 16777215, 3342336);
        }

    }
}
