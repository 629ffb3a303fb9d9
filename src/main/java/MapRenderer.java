/*
 * Draws one frame of the isometric map and the screen furniture around it. drawMap lays floors
 * room by room, then the placement footprint and flat objects, then scans every cell by row and
 * column, drawing walls, standing objects and the characters on that cell, so later cells cover
 * earlier ones. findNextDrawable caches the next ranked character's tile in static fields that the
 * scan compares with each cell. drawCharacter can park a seated guest in the deferred arrays,
 * which the scan drains at a later tile and clears at the end. The remaining methods draw the top
 * bar, look editor, message panel, soft keys and message bar.
 */
import javax.microedition.lcdui.Graphics;

public final class MapRenderer
{
    /**
     * Width of one isometric tile diamond in pixels. Every projection steps half of it per tile,
     * so one column right moves 16 px right and one row down moves 16 px left.
     */
    public static int tileWidth = 32;
    /**
     * Height of the tile diamond; projections step half of it per tile. Cell (column 5, row 2)
     * lands (5 - 2) * 16 = 48 px right and (5 + 2) * 8 = 56 px down from the scrolled origin.
     */
    public static int tileHeight = 16;
    /**
     * Tile column and row of the character that findNextDrawable found next. drawMap draws
     * characters only when its cell scan reaches exactly this tile.
     */
    private static int charTileX;
    private static int charTileY;
    /**
     * Rank-list id of that character, or -1 once no positive id remains. Id 1 maps to object 0,
     * ids 100 to 199 to guest rows and ids from 200 to staff rows.
     */
    private static int nextDrawId;
    /**
     * Sub-tile position of the cached character, copied from object columns 3 and 4 and turned
     * into a pixel shift when the character is drawn.
     */
    private static int charOffsetX;
    private static int charOffsetY;
    /**
     * Row of MapObjects.objects for the cached character, or -1 when none was resolved; the cached
     * tile and offsets then keep their old values.
     */
    private static int nextObjectIndex;
    /**
     * Scratch values for drawing an object's overlay sprite in drawMap; they are rewritten before
     * each use.
     */
    private static int overlayShiftX;
    private static int overlaySprite;
    public static int offsetX;
    public static int offsetY;
    /**
     * Number of live entries in the deferred arrays. drawMap zeroes it at the start of each call,
     * drawCharacter raises it when it parks a seated guest, and drawMap lowers it as each parked
     * guest is drawn.
     */
    public static int deferredCount = 0;
    /**
     * Parallel arrays with one slot per parked character: its object row, the pixel position it
     * was to be drawn at, and the tile whose turn in the cell scan triggers the draw. A slot is
     * free when its object entry is 0 or less.
     */
    public static int[] deferredObjects;
    public static int[] deferredX;
    public static int[] deferredY;
    public static int[] deferredTileX;
    public static int[] deferredTileY;
    public static int footprintCount;
    public static int panelOffset;
    public static byte[] stepTable = { 1, 1, 1, 2, 3, 10, 21, 100, 16, 100, 13, 100 };
    /**
     * Body frame for each of the six walk steps; a step that yields frame 2 also lowers the head
     * by one pixel.
     */
    private static int[] walkFrames = { 1, 0, 2, 3, 0, 4 };
    /**
     * Fourteen-entry vertical wobble, from 0 out to 3 and -3 and back, that makes the applicant
     * count float. It is indexed by the clock modulo its length.
     */
    private static int[] bobOffsets = { 0, 1, 2, 3, 3, 2, 1, 0, -1, -2, -3, -3, -2, -1 };

    // Finds the next entry of the draw order from start and caches the position of its object.
    private static int findNextDrawable(int start)
    {
        // Cleared first, so that when no positive id remains both stay -1 and drawMap's character
        // loop stops.
        nextDrawId = -1;
        nextObjectIndex = -1;
        // If nothing is found, the start index itself is returned, so the caller's next search
        // begins one entry further on.
        int found = start;
        while (start < RankedList.count)
        {
            // Ids of zero or below are skipped as empty entries.
            if (RankedList.ids[start] > 0)
            {
                if (RankedList.ids[start] == 1)
                {
                    nextObjectIndex = 0;
                }
                if (RankedList.ids[start] >= 100 && RankedList.ids[start] < 200)
                {
                    // Column 0 of a guest or staff row holds that unit's row in
                    // MapObjects.objects.
                    nextObjectIndex = PartyStats.guests[RankedList.ids[start] - 100][0];
                }
                if (RankedList.ids[start] >= 200)
                {
                    nextObjectIndex = PartyStats.staff[RankedList.ids[start] - 200][0];
                }
                nextDrawId = RankedList.ids[start];
                found = start;
                // Pushing start to the count ends the loop after this iteration, like a break, and
                // leaves found on the matched entry.
                start = RankedList.count;
            }
            start++;
        }
        if (nextObjectIndex >= 0)
        {
            // Columns 1 and 2 are the tile the character stands on; columns 3 and 4 are its offset
            // within that tile.
            charTileX = MapObjects.objects[nextObjectIndex][1];
            charTileY = MapObjects.objects[nextObjectIndex][2];
            charOffsetX = MapObjects.objects[nextObjectIndex][3];
            charOffsetY = MapObjects.objects[nextObjectIndex][4];
        }
        return found;
    }

    /**
     * Draws one character with its feet at pixel (x, y): body, head and hat sprites chosen by
     * look, facing and motion, then any bubble, progress bar and selection arrow. Nothing is drawn
     * when bit 0 of column 26 is set. Called with deferred false, a seated guest may instead be
     * parked in the deferred arrays and drawn later by drawMap with deferred true. The flag is
     * also set locally to mark a guest that must be drawn at once.
     */
    private static void drawCharacter(Graphics graphics, int objectIndex, int x, int y, boolean deferred)
    {
        // Defaults are facingFront and mirrored both 1; the direction checks below overwrite them
        // whenever the character moves.
        int facingFront = 1;
        int mirrored = 1;
        int seated = 0;
        boolean working = false;
        int direction = -1;
        int transform = 0;
        int bob = 0;
        int bodyShiftX = 0;
        int bodyShiftY = 0;
        int headShiftX = 0;
        int headShiftY = 0;
        // Column 22 packs the chosen look; the MapObjects helpers split it into the variant, hat
        // frame, head frame and body style.
        int variant = MapObjects.getLookVariant(MapObjects.objects[objectIndex][22]);
        int hatFrame = MapObjects.getHatFrame(MapObjects.objects[objectIndex][22]);
        int headFrame = MapObjects.getHeadFrame(MapObjects.objects[objectIndex][22]);
        int bodyStyle = MapObjects.getBodyStyle(MapObjects.objects[objectIndex][22]);
        int backHeadFrame = 0;
        // The back view of variant 0 uses the head frame minus 3 when the head frame is above 3,
        // so head frame 5 shows back frame 2. Every other case shows back frame 0.
        if (variant == 0 && headFrame > 3)
        {
            backHeadFrame = headFrame - 3;
        }
        // Column 16 counts through the walk cycle. Subtracting it from 10000 keeps the left side
        // of % non-negative while the column stays at or below 10000, so the step is 0 to 5. For
        // example, 9997 gives step 3 and body frame 3. A value above 10000 would give a negative
        // index.
        int walkStep = (10000 - MapObjects.objects[objectIndex][16]) % 6;
        // Bit 0 of column 26 set hides the character entirely.
        if ((MapObjects.objects[objectIndex][26] & 1) == 0)
        {
            int bodyFrame;
            // Columns 12 and 13 are the motion along the tile x and y axes; both zero means the
            // character stands still.
            if (MapObjects.objects[objectIndex][12] == 0 && MapObjects.objects[objectIndex][13] == 0)
            {
                bodyFrame = 0;
                // Only guests (type 100 to 199) in state 11 or 20 can be seated. Column 25 names
                // their slot in FlagTable.
                if (MapObjects.objects[objectIndex][0] >= 100 && MapObjects.objects[objectIndex][0] < 200 && (MapObjects.objects[objectIndex][14] == 11 || MapObjects.objects[objectIndex][14] == 20))
                {
                    short slot = MapObjects.objects[objectIndex][25];
                    byte slotFlag = FlagTable.data[6][slot];
                    // A guest is seated only when a building is found at its tile and row 6 of its
                    // slot is 1.
                    if (TileMap.findNearestBuilding(MapObjects.objects[objectIndex][1], MapObjects.objects[objectIndex][2], false) > 0 && slotFlag == 1)
                    {
                        bodyFrame = 5;
                        seated = 1;
                        // On the first pass of the cell scan, a seated guest is either parked or
                        // marked to draw now; on the deferred pass it is simply drawn.
                        if (!deferred)
                        {
                            if (slotFlag == 1)
                            {
                                // first free entry of the deferred list
                                int freeIndex = 0;
                                // Takes the first slot whose object entry is not positive. This
                                // needs at least one free slot, or the index runs past the array.
                                while (MapRenderer.deferredObjects[freeIndex] > 0)
                                {
                                    freeIndex++;
                                }
                                // Bit 0 of row 5 says the building is rotated. Rows 1 and 2 hold
                                // the origin tile, taken instead from the parent slot in row 8
                                // when that is 0 or more.
                                int rotated = FlagTable.data[5][slot] & 1;
                                byte slotX = FlagTable.data[1][slot];
                                byte slotY = FlagTable.data[2][slot];
                                byte parentSlot = FlagTable.data[8][slot];
                                if (parentSlot >= 0)
                                {
                                    slotX = FlagTable.data[1][parentSlot];
                                    slotY = FlagTable.data[2][parentSlot];
                                }
                                // The far corner of the footprint is the origin plus the size
                                // minus one, with width and height swapped when rotated. A 2 by 3
                                // building at (4, 6) ends at (5, 8), or at (6, 7) when rotated.
                                int cornerX;
                                int cornerY;
                                if (rotated == 0)
                                {
                                    cornerX = slotX + (GameData.buildingTypes[FlagTable.data[0][slot]][0] - 1);
                                    cornerY = slotY + (GameData.buildingTypes[FlagTable.data[0][slot]][1] - 1);
                                }
                                else
                                {
                                    cornerX = slotX + (GameData.buildingTypes[FlagTable.data[0][slot]][1] - 1);
                                    cornerY = slotY + (GameData.buildingTypes[FlagTable.data[0][slot]][0] - 1);
                                }
                                // Away from the far corner, the guest is parked until the scan
                                // reaches the tile one row further on (one column further when
                                // rotated), so it is drawn after that tile rather than under it.
                                // seated stays 1 and deferred stays false, so nothing is drawn
                                // now.
                                if (cornerX != MapObjects.objects[objectIndex][1] || cornerY != MapObjects.objects[objectIndex][2])
                                {
                                    MapRenderer.deferredObjects[freeIndex] = objectIndex;
                                    MapRenderer.deferredX[freeIndex] = x;
                                    MapRenderer.deferredY[freeIndex] = y;
                                    if (rotated == 0)
                                    {
                                        MapRenderer.deferredTileX[freeIndex] = MapObjects.objects[objectIndex][1];
                                        MapRenderer.deferredTileY[freeIndex] = MapObjects.objects[objectIndex][2] + 1;
                                    }
                                    else
                                    {
                                        MapRenderer.deferredTileX[freeIndex] = MapObjects.objects[objectIndex][1] + 1;
                                        MapRenderer.deferredTileY[freeIndex] = MapObjects.objects[objectIndex][2];
                                    }
                                    MapRenderer.deferredCount = MapRenderer.deferredCount + 1;
                                }
                                else
                                {
                                    // On the far corner tile there is no later tile to wait for,
                                    // so the guest is drawn at once.
                                    deferred = true;
                                }
                            }
                            else
                            {
                                deferred = true;
                            }
                        }
                    }
                }
                // Staff (type 200 and up) standing in state 11 count as working and switch to the
                // work body sprite when facing front.
                if (MapObjects.objects[objectIndex][0] >= 200 && MapObjects.objects[objectIndex][14] == 11)
                {
                    working = true;
                }
            }
            else
            {
                // While moving, the walk step picks the body frame.
                bodyFrame = walkFrames[walkStep];
                if (bodyFrame == 2 || bodyFrame == 5)
                {
                    bob = 1;
                }
            }
            // A parked guest (seated and not deferred) skips all drawing here.
            if (seated == 0 || deferred)
            {
                // Direction follows the dominant motion axis: +y gives 0 (front, not mirrored), -x
                // gives 1 (back, mirrored), -y gives 2 (back, not mirrored) and +x gives 3 (front,
                // mirrored). When the magnitudes are equal, more than one test passes and the
                // later one wins, so motion (2, 2) ends as direction 3.
                if (MapObjects.objects[objectIndex][13] > 0 && MapObjects.objects[objectIndex][13] >= Math.abs(MapObjects.objects[objectIndex][12]))
                {
                    mirrored = 0;
                    facingFront = 1;
                    direction = 0;
                }
                if (MapObjects.objects[objectIndex][12] < 0 && MapObjects.objects[objectIndex][12] <= -Math.abs(MapObjects.objects[objectIndex][13]))
                {
                    mirrored = 1;
                    facingFront = 0;
                    direction = 1;
                }
                if (MapObjects.objects[objectIndex][13] < 0 && MapObjects.objects[objectIndex][13] <= -Math.abs(MapObjects.objects[objectIndex][12]))
                {
                    mirrored = 0;
                    facingFront = 0;
                    direction = 2;
                }
                if (MapObjects.objects[objectIndex][12] > 0 && MapObjects.objects[objectIndex][12] >= Math.abs(MapObjects.objects[objectIndex][13]))
                {
                    mirrored = 1;
                    facingFront = 1;
                    direction = 3;
                }
                // Storing the direction in column 21 lets a character keep its last facing once it
                // stops.
                if (direction >= 0)
                {
                    MapObjects.objects[objectIndex][21] = (short) direction;
                }
                else
                {
                    // When standing still, the facing comes from the stored direction; an unknown
                    // value keeps the defaults.
                    switch(MapObjects.objects[objectIndex][21])
                    {
                        case 0:
                        {
                            mirrored = 0;
                            facingFront = 1;
                            break;
                        }
                        case 1:
                        {
                            mirrored = 1;
                            facingFront = 0;
                            break;
                        }
                        case 2:
                        {
                            mirrored = 0;
                            facingFront = 0;
                            break;
                        }
                        case 3:
                        {
                            mirrored = 1;
                            facingFront = 1;
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                    // Seated guests always have zero motion, so they reach this branch. They are
                    // drawn facing front, with head and body shifted onto the seat.
                    if (seated != 0)
                    {
                        facingFront = 1;
                        switch(variant)
                        {
                            case 0:
                            {
                                headShiftX = 3;
                                headShiftY = 5;
                                break;
                            }
                            case 1:
                            {
                                headShiftX = 3;
                                headShiftY = 5;
                                break;
                            }
                            default:
                            {
                                break;
                            }
                        }
                        short seatSlot = MapObjects.objects[objectIndex][25];
                        byte seatType = FlagTable.data[0][seatSlot];
                        // The seat's sprite id (column 4 of its building type) picks an extra
                        // shift; sprites 115 and 132 move the character 3 px left and 5 px down.
                        int seatSprite = GameData.buildingTypes[seatType][4];
                        int seatShiftX = 0;
                        int seatShiftY = 0;
                        switch(seatSprite)
                        {
                            case 115:
                            {
                                seatShiftX = -3;
                                seatShiftY = 5;
                                break;
                            }
                            case 132:
                            {
                                seatShiftX = -3;
                                seatShiftY = 5;
                                break;
                            }
                            default:
                            {
                                break;
                            }
                        }
                        // Shifting left by 2 and then dividing by 4 leaves small values unchanged.
                        // So the body gets the seat shift, and the head gets it on top of its own:
                        // (3, 5) plus (-3, 5) gives (0, 10).
                        bodyShiftX = 0 + ((seatShiftX << 2) / 4);
                        bodyShiftY = 0 + ((seatShiftY << 2) / 4);
                        headShiftX = headShiftX + ((seatShiftX << 2) / 4);
                        headShiftY = headShiftY + ((seatShiftY << 2) / 4);
                        // With the mirrored flag, the horizontal shifts change sign.
                        if (mirrored != 0)
                        {
                            headShiftX = -headShiftX;
                            bodyShiftX = -bodyShiftX;
                        }
                    }
                }
                int hatSprite;
                int headSprite;
                int bodySprite;
                // Front and back views use different hat, head and body sprites, and variant 0 and
                // the other variants each have their own set. The body sprite number is offset by
                // the body style when drawn.
                if (facingFront != 0)
                {
                    if (variant == 0)
                    {
                        hatSprite = 216;
                        headSprite = 220;
                        bodySprite = 224;
                        // Any int modulo 40 is below 40, so a working character facing front
                        // always uses the work sprite. It alternates frames 0 and 1 every two
                        // ticks: counter 6 gives 6 % 4 / 2 = 1.
                        if (working && GameEngine.frameCounter % 40 < 40)
                        {
                            bodySprite = 252;
                            // The style is cleared so the work sprite number is used unchanged.
                            bodyStyle = 0;
                            bodyFrame = GameEngine.frameCounter % 4 / 2;
                        }
                    }
                    else
                    {
                        hatSprite = 217;
                        headSprite = 221;
                        bodySprite = 231;
                        if (working && GameEngine.frameCounter % 40 < 40)
                        {
                            bodySprite = 253;
                            bodyStyle = 0;
                            bodyFrame = GameEngine.frameCounter % 4 / 2;
                        }
                    }
                }
                else if (variant == 0)
                {
                    hatSprite = 218;
                    headSprite = 222;
                    bodySprite = 238;
                }
                else
                {
                    hatSprite = 219;
                    headSprite = 223;
                    bodySprite = 245;
                }
                // For mirrored facings, 512 is added to every frame number passed to
                // FontUtil.drawFrame; drawObject adds the same 512 for rotation phase 1.
                if (mirrored != 0)
                {
                    transform = 512;
                }
                int drawY;
                // Both views stack the same way: the body top sits at y minus the body height
                // minus 4, and the head 8 px higher. The front view draws body then head, so the
                // head overlaps the body; the back view draws the head first, so the body covers
                // it. Both leave drawY at y minus the body height minus 16, the anchor for hat,
                // bubble and bar.
                if (facingFront != 0)
                {
                    drawY = y - FontUtil.frameHeight(bodySprite, 0);
                    drawY = drawY - 4;
                    FontUtil.drawFrame(graphics, x - FontUtil.imageWidth(bodySprite) / 2 + bodyShiftX, drawY + bodyShiftY, bodySprite + bodyStyle, bodyFrame + transform);
                    drawY = drawY - 8;
                    FontUtil.drawFrame(graphics, x - FontUtil.imageWidth(headSprite) / 2 + headShiftX, drawY + bob + headShiftY, headSprite, transform + headFrame);
                    drawY = drawY - 4;
                }
                else
                {
                    drawY = y - FontUtil.frameHeight(bodySprite, 0);
                    drawY = drawY - 4;
                    drawY = drawY - 8;
                    FontUtil.drawFrame(graphics, x - FontUtil.imageWidth(headSprite) / 2 + headShiftX, drawY + bob + headShiftY, headSprite, transform + backHeadFrame);
                    drawY = drawY + 8;
                    FontUtil.drawFrame(graphics, x - FontUtil.imageWidth(bodySprite) / 2 + bodyShiftX, drawY + bodyShiftY, bodySprite + bodyStyle, bodyFrame + transform);
                    drawY = drawY - 12;
                }
                // Hat frame 0 means no hat; other values draw frame hatFrame - 1.
                if (hatFrame > 0)
                {
                    FontUtil.drawFrame(graphics, x - FontUtil.imageWidth(hatSprite) / 2 + headShiftX, drawY + bob + headShiftY, hatSprite, transform + hatFrame - 1);
                }
                // The bar is shown only when barVisible becomes 0; barLength is the filled width
                // out of 28 px.
                int barVisible = -1;
                int barLength = -1;
                if (MapObjects.objects[objectIndex][0] >= 100 && MapObjects.objects[objectIndex][0] < 200)
                {
                    int unitIndex = MapObjects.objects[objectIndex][0] - 100;
                    // Columns 20 and 21 hold a time as the low part plus 10000 times the high
                    // part. The bubble in column 19 shows from 20 ticks before that time onward
                    // and stays while column 19 is 0 or more. For example, 50 and 2 give 20050, so
                    // the bubble shows once the clock reaches 20031.
                    if (PartyStats.guests[unitIndex][20] + PartyStats.guests[unitIndex][21] * 10000 - GameEngine.clock < 20 && PartyStats.guests[unitIndex][19] >= 0)
                    {
                        drawBubble(graphics, x, drawY, PartyStats.guests[unitIndex][19]);
                    }
                }
                if (MapObjects.objects[objectIndex][0] >= 200)
                {
                    int unitIndex = MapObjects.objects[objectIndex][0] - 200;
                    // Staff use the same rule, with columns 12 and 13 for the time and column 11
                    // for the bubble.
                    if (PartyStats.staff[unitIndex][12] + PartyStats.staff[unitIndex][13] * 10000 - GameEngine.clock < 20 && PartyStats.staff[unitIndex][11] >= 0)
                    {
                        drawBubble(graphics, x, drawY, PartyStats.staff[unitIndex][11]);
                    }
                    short workSlot;
                    // A working staff member (state 11) whose slot is a building of kind 12 shows
                    // a progress bar for the item in staff column 10.
                    if (MapObjects.objects[objectIndex][14] == 11 && (workSlot = MapObjects.objects[objectIndex][25]) >= 0)
                    {
                        byte workType = FlagTable.data[0][workSlot];
                        if (GameData.buildingTypes[workType][17] == 12)
                        {
                            // The filled width is 28 minus the share still left, where the item's
                            // cost in column 0 times 100 is the total. Cost 5 with 250 left gives
                            // 28 - 250 * 28 / 500 = 14. The item cost must not be 0.
                            barLength = 28 - MenuData.researchLeft[PartyStats.staff[unitIndex][10]] * 28 / (GameData.itemData[PartyStats.staff[unitIndex][10]][0] * 100);
                            barVisible = 0;
                        }
                    }
                }
                // Object 0 takes its bar and bubble from GameEngine's player fields instead of a
                // guest or staff row.
                if (objectIndex == 0)
                {
                    if (GameEngine.playerActivity == 11 && GameEngine.playerBuildingKind == 12)
                    {
                        barLength = 28 - MenuData.researchLeft[GameEngine.playerTask] * 28 / (GameData.itemData[GameEngine.playerTask][0] * 100);
                        barVisible = 0;
                    }
                    if (GameEngine.playerBubbleTimer > 0)
                    {
                        drawBubble(graphics, x, drawY, GameEngine.playerBubble);
                    }
                }
                if (barVisible >= 0)
                {
                    // Only the upper bound is clamped; with a width of zero or less, MIDP fillRect
                    // draws nothing.
                    if (barLength > 28)
                    {
                        barLength = 28;
                    }
                    // Draws a 31 by 9 outline, a 30 by 8 background inside it, then a fill of up
                    // to 28 by 6, starting 14 px left of the character's centre and 20 px above
                    // the anchor.
                    graphics.setColor(6508079);
                    graphics.drawRect(x - 14 - 2, drawY - 20 - 1, 31, 9);
                    graphics.setColor(11783307);
                    graphics.fillRect(x - 14 - 1, drawY - 20, 30, 8);
                    graphics.setColor(16777215);
                    graphics.fillRect(x - 14, drawY - 20 + 1, barLength, 6);
                }
                if (GameEngine.hasTarget && GameEngine.selectedObject == objectIndex)
                {
                    // The selection arrow bobs by 2 times the frame counter modulo 5, so 0 to 8 px
                    // in steps of 2.
                    FontUtil.drawImage(graphics, x, drawY - 50 + (GameEngine.frameCounter % 5 << 2) / 2, 325, 0, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        return;
    }

    /**
     * Draws a bubble above a character at anchor (x, y). Codes below 1000 are icon bubbles: the
     * hundreds digit picks the frame of background sprite 61 and the last two digits pick an icon
     * row in MapObjects.bubbleFrames, so 316 gives background frame 3 and icon row 16. Codes above
     * 1500 show the number code - 1500. Codes from 1000 to 1499 show 1500 - code, preceded by
     * frame 5 of sprite 65. Exactly 1500 draws nothing.
     */
    private static void drawBubble(Graphics graphics, int x, int y, int bubble)
    {
        if (bubble < 1000)
        {
            int iconSprite = 66;
            int iconFrame = MapObjects.bubbleFrames[bubble % 100][0];
            // Icon row 16 with no icon frame falls back to frame 1 of sprite 30.
            if (iconFrame == -1 && bubble % 100 == 16)
            {
                iconSprite = 30;
                iconFrame = 1;
            }
            FontUtil.drawImage(graphics, x, y - FontUtil.frameHeight(61, 0) / 2, 61, bubble % 1000 / 100, Graphics.VCENTER | Graphics.HCENTER);
            FontUtil.drawImage(graphics, x, y - FontUtil.frameHeight(61, 0) / 2 - 6, iconSprite, iconFrame, Graphics.VCENTER | Graphics.HCENTER);
        }
        else
        {
            if (bubble > 1500)
            {
                // The amount bubble alternates frames 0 and 2 of sprite 326 every two clock ticks;
                // clock 6 gives 2 * (6 % 4 / 2) = 2.
                FontUtil.drawImage(graphics, x, y - FontUtil.frameHeight(61, 0) / 3 - 8, 326, 0 + 2 * (GameEngine.clock % 4 / 2), Graphics.VCENTER | Graphics.HCENTER);
                FontUtil.drawNumber(graphics, x, y - FontUtil.frameHeight(61, 0) / 3 - 6, bubble - 1500, Graphics.VCENTER | Graphics.HCENTER, 62);
            }
            if (bubble < 1500)
            {
                FontUtil.drawImage(graphics, x, y - FontUtil.frameHeight(61, 0) / 3 - 8, 326, 1, Graphics.VCENTER | Graphics.HCENTER);
                // The sign glyph is right-anchored half the number's width left of centre, so it
                // sits just before the centred digits; 1480 shows the sign and 20.
                FontUtil.drawImage(graphics, x - digitCount(1500 - bubble) * FontUtil.imageWidth(62) / 2, y - FontUtil.frameHeight(61, 0) / 3 - 6, 65, 5, Graphics.VCENTER | Graphics.RIGHT);
                FontUtil.drawNumber(graphics, x, y - FontUtil.frameHeight(61, 0) / 3 - 6, 1500 - bubble, Graphics.VCENTER | Graphics.HCENTER, 62);
            }
        }
        return;
    }

    // Draws the part of a multi-tile object that belongs to this cell and returns the marker lift.
    private static int drawObject(Graphics graphics, int x, int y, int objectId, int type, int sprite, int phase)
    {
        // The lift stays 0, and nothing is drawn, for phases other than 0 and 1 and for footprint
        // sizes not listed below.
        int lift = 0;
        // The phase is the cell rotation. Phase 0 draws plain slice frames; phase 1 draws the same
        // slices with 512 added to the frame, on a different set of tiles.
        switch(phase)
        {
            case 0:
            {
                // Columns 0 and 1 of the building type are its footprint. Each tile of a placed
                // object has id firstTileIds[type] plus its index, and only some tiles draw
                // slices, so each slice is painted when the row-by-row scan reaches that tile and
                // later cells overlap it. An unrotated 2 by 3 object draws frame 0 on tile 4,
                // frame 1 on tile 5, frame 2 on tile 3, and frames 3 and 4 on tile 1.
                if (GameData.buildingTypes[type][0] == 2 && GameData.buildingTypes[type][1] == 3)
                {
                    if (objectId == MenuData.firstTileIds[type] + 4)
                    {
                        // Slices are bottom-aligned so the sprite's base sits one tile height
                        // below the cell, plus an extra half or whole tile height for slices that
                        // start lower in the footprint.
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + (MapRenderer.tileHeight << 1) + MapRenderer.tileHeight / 2, sprite, 0);
                    }
                    if (objectId == MenuData.firstTileIds[type] + 5)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight + MapRenderer.tileHeight / 2, sprite, 1);
                    }
                    if (objectId == MenuData.firstTileIds[type] + 3)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight + MapRenderer.tileHeight / 2, sprite, 2);
                    }
                    if (objectId == MenuData.firstTileIds[type] + 1)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight + MapRenderer.tileHeight / 2, sprite, 3);
                        // A second slice on the same tile sits one slice width further right.
                        FontUtil.drawFrame(graphics, x + FontUtil.frameWidth(sprite, 0), y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 4);
                    }
                    // Every listed footprint returns 50, which drawMap uses as the height of the
                    // target marker above the object.
                    lift = 50;
                }
                if (GameData.buildingTypes[type][0] == 1 && GameData.buildingTypes[type][1] == 3)
                {
                    if (objectId == MenuData.firstTileIds[type])
                    {
                        FontUtil.drawFrame(graphics, x + FontUtil.frameWidth(sprite, 1), y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 3);
                    }
                    if (objectId == MenuData.firstTileIds[type] + 1)
                    {
                        FontUtil.drawFrame(graphics, x + FontUtil.frameWidth(sprite, 1), y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 2);
                    }
                    if (objectId == MenuData.firstTileIds[type] + 2)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight + MapRenderer.tileHeight / 2, sprite, 0);
                        FontUtil.drawFrame(graphics, x + FontUtil.frameWidth(sprite, 0), y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 1);
                    }
                    lift = 50;
                }
                if (GameData.buildingTypes[type][0] == 2 && GameData.buildingTypes[type][1] == 2)
                {
                    if (objectId == MenuData.firstTileIds[type] + 2)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight + MapRenderer.tileHeight / 2, sprite, 0);
                    }
                    if (objectId == MenuData.firstTileIds[type] + 3)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 1);
                    }
                    if (objectId == MenuData.firstTileIds[type] + 1)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight + MapRenderer.tileHeight / 2, sprite, 2);
                        FontUtil.drawFrame(graphics, x + FontUtil.frameWidth(sprite, 0), y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight + MapRenderer.tileHeight / 2, sprite, 3);
                    }
                    lift = 50;
                }
                if (GameData.buildingTypes[type][0] == 1 && GameData.buildingTypes[type][1] == 2)
                {
                    if (objectId == MenuData.firstTileIds[type])
                    {
                        FontUtil.drawFrame(graphics, x + FontUtil.frameWidth(sprite, 1), y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight + MapRenderer.tileHeight / 2, sprite, 2);
                    }
                    if (objectId == MenuData.firstTileIds[type] + 1)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 0);
                        FontUtil.drawFrame(graphics, x + FontUtil.frameWidth(sprite, 0), y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 1);
                    }
                    lift = 50;
                }
                if (GameData.buildingTypes[type][0] == 1 && GameData.buildingTypes[type][1] == 1)
                {
                    if (objectId == MenuData.firstTileIds[type])
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 0);
                    }
                    lift = 50;
                }
                break;
            }
            case 1:
            {
                // In rotated 2 by 3 objects, tiles 3, 4 and 5 draw frames 4, 3 and 2 with 512
                // added (516, 515, 514), and tile 2 draws frames 1 and 0 side by side.
                if (GameData.buildingTypes[type][0] == 2 && GameData.buildingTypes[type][1] == 3)
                {
                    if (objectId == MenuData.firstTileIds[type] + 3)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 516);
                    }
                    if (objectId == MenuData.firstTileIds[type] + 4)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 515);
                    }
                    if (objectId == MenuData.firstTileIds[type] + 5)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 514);
                    }
                    if (objectId == MenuData.firstTileIds[type] + 2)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + (MapRenderer.tileHeight << 1), sprite, 513);
                        FontUtil.drawFrame(graphics, x + FontUtil.frameWidth(sprite, 0), y - FontUtil.imageHeight(sprite) + (MapRenderer.tileHeight << 1) + MapRenderer.tileHeight / 2, sprite, 512);
                    }
                    lift = 50;
                }
                if (GameData.buildingTypes[type][0] == 1 && GameData.buildingTypes[type][1] == 3)
                {
                    if (objectId == MenuData.firstTileIds[type])
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 515);
                    }
                    if (objectId == MenuData.firstTileIds[type] + 1)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 514);
                    }
                    if (objectId == MenuData.firstTileIds[type] + 2)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 513);
                        FontUtil.drawFrame(graphics, x + FontUtil.frameWidth(sprite, 0), y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight + MapRenderer.tileHeight / 2, sprite, 512);
                    }
                    lift = 50;
                }
                if (GameData.buildingTypes[type][0] == 2 && GameData.buildingTypes[type][1] == 2)
                {
                    if (objectId == MenuData.firstTileIds[type] + 2)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight + MapRenderer.tileHeight / 2, sprite, 515);
                    }
                    if (objectId == MenuData.firstTileIds[type] + 3)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 514);
                    }
                    if (objectId == MenuData.firstTileIds[type] + 1)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight + MapRenderer.tileHeight / 2, sprite, 513);
                        FontUtil.drawFrame(graphics, x + FontUtil.frameWidth(sprite, 0), y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight + MapRenderer.tileHeight / 2, sprite, 512);
                    }
                    lift = 50;
                }
                if (GameData.buildingTypes[type][0] == 1 && GameData.buildingTypes[type][1] == 2)
                {
                    if (objectId == MenuData.firstTileIds[type])
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight + MapRenderer.tileHeight / 2, sprite, 514);
                    }
                    if (objectId == MenuData.firstTileIds[type] + 1)
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 513);
                        FontUtil.drawFrame(graphics, x + FontUtil.frameWidth(sprite, 0), y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 512);
                    }
                    lift = 50;
                }
                if (GameData.buildingTypes[type][0] == 1 && GameData.buildingTypes[type][1] == 1)
                {
                    if (objectId == MenuData.firstTileIds[type])
                    {
                        FontUtil.drawFrame(graphics, x, y - FontUtil.imageHeight(sprite) + MapRenderer.tileHeight, sprite, 512);
                    }
                    lift = 50;
                }
                break;
            }
            default:
            {
                break;
            }
        }
        return lift;
    }

    /**
     * Draws the whole map for one frame, scrolled by (scrollX, scrollY) around GameEngine's centre
     * point. The passes run in a fixed order: floors by room, the placement footprint, flat
     * objects, then one scan by row and column, then the pointer. The scan draws walls, standing
     * objects, overlays, counters, parked guests, the ranked characters on each tile and the
     * target marker. The scan order is the depth order, so anything drawn for a later cell covers
     * earlier cells.
     */
    public static void drawMap(Graphics graphics, int scrollX, int scrollY)
    {
        int originX = GameEngine.centerX;
        int originY = GameEngine.centerY;
        int floorSprite = 0;
        int floorFrame = 0;
        boolean showMarker = false;
        boolean showCount = false;
        // Primes the character cache at the start of the rank list. The deferred count is reset
        // here, while the deferred arrays were emptied at the end of the previous call.
        int drawIndex = findNextDrawable(0);
        MapRenderer.deferredCount = 0;
        int region = 0;
        // Floors are drawn per room rectangle. roomInfo columns 1 to 4 are left, top, right and
        // bottom, with right and bottom exclusive.
        while (region < TileMap.roomCount)
        {
            byte left = TileMap.roomInfo[region][1];
            byte top = TileMap.roomInfo[region][2];
            byte right = TileMap.roomInfo[region][3];
            byte bottom = TileMap.roomInfo[region][4];
            int row = 0;
            while (row < bottom - top)
            {
                int column = 0;
                while (column < right - left)
                {
                    int skipFloor = 0;
                    int span = 1;
                    byte cellType = TileMap.getCellType(left + column, top + row);
                    // Codes below 90 are large floor tiles covering 2 by 2 cells. The sprite is
                    // 191 plus 3 per tens step plus the ones digit, so code 23 gives 191 + 3 + 3 =
                    // 197. Only cells at an even column and row of the room draw it, moved half a
                    // tile left to cover the block.
                    if (cellType < 90)
                    {
                        floorSprite = 191 + (cellType / 10 - 1) * 3 + cellType % 10;
                        floorFrame = 0;
                        span = 2;
                        if (column % 2 == 1 || row % 2 == 1)
                        {
                            skipFloor = 1;
                        }
                    }
                    else
                    {
                        // Codes 90 to 109 use sprite 207 with five frames per row of 16 frame
                        // numbers, so 97 gives 2 + 16 = 18. Codes from 110 use sprite 208 with
                        // four per row, so 115 gives 1 + 16 = 17.
                        if (cellType < 110)
                        {
                            floorSprite = 207;
                            int tileIndex = cellType - 90;
                            floorFrame = tileIndex % 5 + (tileIndex / 5 << 4);
                        }
                        if (cellType >= 110)
                        {
                            floorSprite = 208;
                            int tileIndex = cellType - 110;
                            floorFrame = tileIndex % 4 + (tileIndex / 4 << 4);
                        }
                    }
                    // Isometric projection: x grows by half a tile width per column and shrinks by
                    // the same per row, while y grows by half a tile height for each.
                    int screenX = originX - scrollX + (left + column) * (MapRenderer.tileWidth / 2) - (top + row) * (MapRenderer.tileWidth / 2);
                    int screenY = originY - scrollY + (top + row) * (MapRenderer.tileHeight / 2) + (left + column) * (MapRenderer.tileHeight / 2);
                    // Code 0 draws nothing. The bounds reject cells that are off screen, with the
                    // left and top margins scaled by span so the 2 by 2 floor tiles are not cut
                    // early.
                    if (cellType > 0 && screenX >= -MapRenderer.tileWidth * span && screenY >= -MapRenderer.tileHeight * span && screenX < FontUtil.screenWidth + MapRenderer.tileWidth / 2 && screenY < FontUtil.screenHeight)
                    {
                        // Cells that fail isCellOpen get floor sprite 206 instead of the room's
                        // floor, and no highlight.
                        if (TileMap.isCellOpen(left + column, top + row))
                        {
                            // Outside placing or moving, cells in the rectangle from the selected
                            // tile to the target tile get highlight 209 over the floor.
                            if (!GameEngine.placingBuilding && !GameEngine.movingBuilding && left + column >= TileMap.selectedX && top + row >= TileMap.selectedY && left + column <= TileMap.targetX && top + row <= TileMap.targetY)
                            {
                                if (skipFloor == 0)
                                {
                                    FontUtil.drawFrame(graphics, screenX - (span - 1) * (MapRenderer.tileWidth / 2), screenY, floorSprite, floorFrame);
                                }
                                FontUtil.drawFrame(graphics, screenX, screenY, 209, 0);
                            }
                            else if (left + column == GameEngine.tileX && top + row == GameEngine.tileY && !GameEngine.placingBuilding && !GameEngine.movingBuilding || left + column >= GameEngine.tileX && top + row >= GameEngine.tileY && left + column < GameEngine.tileX + GameEngine.footprintWidth && top + row < GameEngine.tileY + GameEngine.footprintHeight && (GameEngine.placingBuilding || GameEngine.movingBuilding))
                            {
                                // Reached for the cursor tile when not placing, or for every cell
                                // of the footprintWidth by footprintHeight block at the cursor
                                // while placing or moving.
                                if (skipFloor == 0)
                                {
                                    FontUtil.drawFrame(graphics, screenX - (span - 1) * (MapRenderer.tileWidth / 2), screenY, floorSprite, floorFrame);
                                }
                                // The cursor highlight needs room flag 1 on the cursor's room and
                                // none of buildMenuOpen, playingBlackjack, choosingLook,
                                // playingRoulette or messageOpen.
                                if (TileMap.hasRoomFlag(GameEngine.cursorRoom, 1) && !GameEngine.buildMenuOpen && !GameEngine.playingBlackjack && !GameEngine.choosingLook && !GameEngine.playingRoulette && !GameEngine.messageOpen)
                                {
                                    // While placing or moving, highlighted cells show 209 and the
                                    // rest of the footprint shows 213, so the two kinds of cell
                                    // look different.
                                    if (!GameEngine.placingBuilding && !GameEngine.movingBuilding || TileMap.isCellHighlighted(left + column, top + row))
                                    {
                                        FontUtil.drawFrame(graphics, screenX, screenY, 209, 0);
                                    }
                                    else
                                    {
                                        FontUtil.drawFrame(graphics, screenX, screenY, 213, 0);
                                    }
                                }
                            }
                            else if (TileMap.isCellHighlighted(left + column, top + row))
                            {
                                if (skipFloor == 0)
                                {
                                    FontUtil.drawFrame(graphics, screenX - (span - 1) * (MapRenderer.tileWidth / 2), screenY, floorSprite, floorFrame);
                                }
                                FontUtil.drawFrame(graphics, screenX, screenY, 209, 0);
                            }
                            else if (skipFloor == 0)
                            {
                                FontUtil.drawFrame(graphics, screenX - (span - 1) * (MapRenderer.tileWidth / 2), screenY, floorSprite, floorFrame);
                            }
                        }
                        else if (skipFloor == 0)
                        {
                            FontUtil.drawFrame(graphics, screenX - (span - 1) * (MapRenderer.tileWidth / 2), screenY, 206, 0);
                        }
                    }
                    column++;
                }
                row++;
            }
            region++;
        }
        // footprint of the object being placed or moved
        if (GameEngine.tileX >= 0 && GameEngine.tileY >= 0 && GameEngine.tileX < TileMap.width && GameEngine.tileY < TileMap.height && (GameEngine.placingBuilding || GameEngine.movingBuilding) && TileMap.isCellMarked(GameEngine.tileX, GameEngine.tileY))
        {
            // Each footprint cell's offset from the cursor tile comes from TileMap.offsetXs and
            // offsetYs, with footprintCount entries in all.
            int cell = 0;
            while (cell < MapRenderer.footprintCount)
            {
                int transform = 0;
                int screenX = originX - scrollX + (GameEngine.tileX + TileMap.offsetXs[cell]) * (MapRenderer.tileWidth / 2) - (TileMap.offsetYs[cell] + GameEngine.tileY) * (MapRenderer.tileWidth / 2);
                int screenY = originY - scrollY + (GameEngine.tileY + TileMap.offsetYs[cell]) * (MapRenderer.tileHeight / 2) + (TileMap.offsetXs[cell] + GameEngine.tileX) * (MapRenderer.tileHeight / 2);
                // Cells at or beyond the building's width (its height when rotated), or left of
                // the origin when unrotated, draw the outline with 512 added to the frame.
                if (TileMap.offsetXs[cell] >= GameData.buildingTypes[GameEngine.placingType][0] && GameEngine.rotation == 0 || TileMap.offsetXs[cell] >= GameData.buildingTypes[GameEngine.placingType][1] && GameEngine.rotation > 0 || TileMap.offsetXs[cell] < 0 && GameEngine.rotation == 0)
                {
                    transform = 512;
                }
                if (screenX >= -MapRenderer.tileWidth && screenY >= -MapRenderer.tileHeight && screenX < FontUtil.screenWidth + MapRenderer.tileWidth / 2 && screenY < FontUtil.screenHeight)
                {
                    FontUtil.drawFrame(graphics, screenX, screenY, 210, transform);
                }
                cell++;
            }
        }
        // objects lying flat on the floor
        int row = 0;
        // Flat objects are drawn over the whole map before any wall or standing object, so
        // everything else covers them.
        while (row < TileMap.height)
        {
            int column = 0;
            while (column < TileMap.width)
            {
                byte objectId = TileMap.findNearestBuilding(column, row, false);
                if (objectId > 0 && TileMap.isFlatObject(column, row))
                {
                    int screenX = originX - scrollX + column * (MapRenderer.tileWidth / 2) - row * (MapRenderer.tileWidth / 2);
                    int screenY = originY - scrollY + row * (MapRenderer.tileHeight / 2) + column * (MapRenderer.tileHeight / 2);
                    // The bottom bound allows 40 px beyond the screen, so flat objects whose tile
                    // is just off the bottom edge are still drawn.
                    if (screenX >= -MapRenderer.tileWidth && screenY >= -MapRenderer.tileHeight && screenX < FontUtil.screenWidth && screenY < FontUtil.screenHeight + 40)
                    {
                        byte objectType = TileMap.tileTypeOf[objectId];
                        drawObject(graphics, screenX, screenY, objectId, objectType, GameData.buildingTypes[objectType][4], TileMap.getCellRotation(column, row));
                    }
                }
                column++;
            }
            row++;
        }
        // Main depth pass. For each cell: its walls, then its object, then parked guests for that
        // tile, then the characters on it, then the marker.
        row = 0;
        while (row < TileMap.height)
        {
            int column = 0;
            while (column < TileMap.width)
            {
                // The marker height defaults to 50 and is replaced by the object's lift when a
                // standing object is drawn here. While the marker is pending, each character drawn
                // on the tile raises it by 20.
                int markerLift = 50;
                int objectLift = 0;
                int screenX = originX - scrollX + column * (MapRenderer.tileWidth / 2) - row * (MapRenderer.tileWidth / 2);
                int screenY = originY - scrollY + row * (MapRenderer.tileHeight / 2) + column * (MapRenderer.tileHeight / 2);
                // -tileWidth << 1 is -64. The bounds allow two tiles to the left and 108 px past
                // the bottom of the screen before culling a cell.
                if (screenX >= -MapRenderer.tileWidth << 1 && screenY >= -MapRenderer.tileHeight && screenX < FontUtil.screenWidth && screenY < FontUtil.screenHeight + 108)
                {
                    // Wall codes: the tens digit picks the sprite and the ones digit the frame,
                    // and codes from 100 add door handling. Frames below 6 are wall pieces; frames
                    // 6 and up are side pieces drawn from the side sprite with the frame minus 6.
                    byte rightWall = TileMap.getCellSide(column, row);
                    if (rightWall > 0)
                    {
                        // The side sprite defaults to 89 plus the tens digit minus 1, so code 23
                        // gives 90.
                        int sideSprite = 89 + rightWall / 10 - 1;
                        int wallSprite;
                        byte wallFrame;
                        if (TileMap.isCellOpen(column, row))
                        {
                            if (rightWall < 100)
                            {
                                // Code 23 in an open cell gives wall sprite 82, frame 3.
                                wallSprite = 81 + rightWall / 10 - 1;
                                wallFrame = (byte) (rightWall % 10);
                            }
                            else
                            {
                                // Door codes use side sprite 93, with the frame taken from the
                                // ones digit of the code minus 100. When doorFrame is above 0 and
                                // the frame is 7 or 8, the side sprite steps to 93 plus doorFrame
                                // and the frame drops by one, so 8 becomes 7 and draws side frame
                                // 1.
                                wallSprite = 81 + rightWall / 10 - 1;
                                sideSprite = 93;
                                wallFrame = (byte) ((rightWall - 100) % 10);
                                if (TileMap.doorFrame > 0 && (wallFrame - 6 == 1 || wallFrame - 6 == 2))
                                {
                                    sideSprite = 93 + TileMap.doorFrame;
                                    wallFrame--;
                                }
                            }
                        }
                        else
                        {
                            // Cells that fail isCellOpen use wall sprite 88, with frames 1 to 4
                            // folded to 1 and frame 5 to 2; frames 0 and 6 to 9 pass through.
                            wallSprite = 88;
                            wallFrame = (byte) (rightWall % 10);
                            if (wallFrame > 0 && wallFrame < 5)
                            {
                                wallFrame = 1;
                            }
                            if (wallFrame == 5)
                            {
                                wallFrame = 2;
                            }
                        }
                        if (wallFrame < 6)
                        {
                            short transform = FontUtil.transformFor(wallFrame);
                            // Within the cursor rows and columns (one column further left for this
                            // wall), the wall is drawn only as two white lines: one 76 px up at
                            // its top edge and one along its base.
                            if (column >= GameEngine.cursorMinCol - 1 && column <= GameEngine.cursorMaxCol && row >= GameEngine.cursorMinRow && row <= GameEngine.cursorMaxRow)
                            {
                                graphics.setColor(255, 255, 255);
                                graphics.drawLine(screenX + MapRenderer.tileWidth / 2, screenY + MapRenderer.tileHeight / 2 - 76 + 1, screenX + MapRenderer.tileWidth / 2 + MapRenderer.tileWidth / 2, screenY + MapRenderer.tileHeight / 2 - 76 + MapRenderer.tileHeight / 2 + 1);
                                graphics.drawLine(screenX + MapRenderer.tileWidth / 2, screenY - 1, screenX + MapRenderer.tileWidth / 2 + MapRenderer.tileWidth / 2, screenY + MapRenderer.tileHeight / 2 - 1);
                            }
                            else
                            {
                                FontUtil.drawFrame(graphics, screenX + MapRenderer.tileWidth / 2, screenY + MapRenderer.tileHeight / 2 - FontUtil.imageHeight(wallSprite), wallSprite, transform);
                            }
                        }
                        else
                        {
                            // A side piece next to a cell that fails isCellOpen, here or in the
                            // row above, uses side sprite 92.
                            if (!TileMap.isCellOpen(column, row) || !TileMap.isCellOpen(column, row - 1))
                            {
                                sideSprite = 92;
                            }
                            short transform = FontUtil.transformFor(wallFrame % 10 - 6);
                            if (column >= GameEngine.cursorMinCol - 1 && column <= GameEngine.cursorMaxCol && row >= GameEngine.cursorMinRow && row <= GameEngine.cursorMaxRow)
                            {
                                // In the cursor area, a side piece shows only a grey top line.
                                graphics.setColor(127, 127, 127);
                                graphics.drawLine(screenX + MapRenderer.tileWidth / 2, screenY + MapRenderer.tileHeight / 2 - 76 + 1, screenX + MapRenderer.tileWidth / 2 + MapRenderer.tileWidth / 2, screenY + MapRenderer.tileHeight / 2 - 76 + MapRenderer.tileHeight / 2 + 1);
                            }
                            else
                            {
                                FontUtil.drawFrame(graphics, screenX + MapRenderer.tileWidth / 2, screenY + MapRenderer.tileHeight / 2 - FontUtil.imageHeight(sideSprite), sideSprite, transform);
                            }
                        }
                    }
                    // The left wall uses the same codes but is drawn at the cell's left corner. It
                    // passes its frame straight to drawFrame instead of through transformFor,
                    // checks the column to the left for closed cells, and its cursor area reaches
                    // one row further up.
                    byte leftWall = TileMap.getCellLink(column, row);
                    if (leftWall > 0)
                    {
                        int sideSprite = 89 + leftWall / 10 - 1;
                        int wallSprite;
                        byte wallFrame;
                        if (TileMap.isCellOpen(column, row))
                        {
                            if (leftWall < 100)
                            {
                                wallSprite = 81 + leftWall / 10 - 1;
                                wallFrame = (byte) (leftWall % 10);
                            }
                            else
                            {
                                wallSprite = 81 + leftWall / 10 - 1;
                                sideSprite = 93;
                                wallFrame = (byte) ((leftWall - 100) % 10);
                                if (TileMap.doorFrame > 0 && (wallFrame - 6 == 1 || wallFrame - 6 == 2))
                                {
                                    sideSprite = 93 + TileMap.doorFrame;
                                    wallFrame--;
                                }
                            }
                        }
                        else
                        {
                            wallSprite = 88;
                            wallFrame = (byte) (leftWall % 10);
                            if (wallFrame > 0 && wallFrame < 5)
                            {
                                wallFrame = 1;
                            }
                            if (wallFrame == 5)
                            {
                                wallFrame = 2;
                            }
                        }
                        if (wallFrame < 6)
                        {
                            if (column >= GameEngine.cursorMinCol && column <= GameEngine.cursorMaxCol && row >= GameEngine.cursorMinRow - 1 && row <= GameEngine.cursorMaxRow)
                            {
                                graphics.setColor(255, 255, 255);
                                graphics.drawLine(screenX - 1 + MapRenderer.tileWidth / 2, screenY + MapRenderer.tileHeight / 2 - 76 + 1, screenX, screenY + MapRenderer.tileHeight / 2 - 76 + MapRenderer.tileHeight / 2 + 1);
                                graphics.drawLine(screenX - 1 + MapRenderer.tileWidth / 2, screenY - 1, screenX - 1, screenY + MapRenderer.tileHeight / 2 - 1);
                            }
                            else
                            {
                                FontUtil.drawFrame(graphics, screenX, screenY + MapRenderer.tileHeight / 2 - FontUtil.imageHeight(wallSprite), wallSprite, wallFrame);
                            }
                        }
                        else
                        {
                            if (!TileMap.isCellOpen(column, row) || !TileMap.isCellOpen(column - 1, row))
                            {
                                sideSprite = 92;
                            }
                            if (column >= GameEngine.cursorMinCol && column <= GameEngine.cursorMaxCol && row >= GameEngine.cursorMinRow - 1 && row <= GameEngine.cursorMaxRow)
                            {
                                graphics.setColor(127, 127, 127);
                                graphics.drawLine(screenX - 1 + MapRenderer.tileWidth / 2, screenY + MapRenderer.tileHeight / 2 - 76 + 1, screenX, screenY + MapRenderer.tileHeight / 2 - 76 + MapRenderer.tileHeight / 2 + 1);
                            }
                            else
                            {
                                FontUtil.drawFrame(graphics, screenX, screenY + MapRenderer.tileHeight / 2 - FontUtil.imageHeight(sideSprite), sideSprite, wallFrame - 6);
                            }
                        }
                    }
                    // findNearestBuilding gives the object tile id at this cell, with 0 or less
                    // meaning none. getCellDir gives an overlay index, with 0 meaning none.
                    byte objectId = TileMap.findNearestBuilding(column, row, false);
                    byte overlayIndex = TileMap.getCellDir(column, row);
                    if (objectId > 0)
                    {
                        byte objectType = TileMap.tileTypeOf[objectId];
                        int objectSprite = GameData.buildingTypes[objectType][4];
                        int objectKind = GameData.buildingTypes[objectType][17];
                        byte phase = TileMap.getCellRotation(column, row);
                        if (!TileMap.isFlatObject(column, row))
                        {
                            // Kind 13 objects are raised by 76 minus the part of the sprite height
                            // not covered by its rows beyond the first two half tiles, minus 12. A
                            // 60 px sprite with 4 rows gives 76 - (60 - 16) - 12 = 20 px.
                            if (GameData.buildingTypes[objectType][17] == 13)
                            {
                                objectLift = 76 - (FontUtil.imageHeight(objectSprite) - (FontUtil.spriteRows(objectSprite) - 2) * (MapRenderer.tileHeight / 2));
                                objectLift = objectLift - 12;
                            }
                            // The shift pair leaves the lift unchanged; the lift becomes the
                            // marker height.
                            markerLift = (drawObject(graphics, screenX, screenY - objectLift, objectId, objectType, objectSprite, phase) << 2) / 4;
                            if (overlayIndex > 0)
                            {
                                // The overlay is the sprite numbered overlayIndex past the
                                // object's sprite. For phase 0 it is left-aligned; for phase 1 it
                                // gets 512 added and is pushed right by the width difference less
                                // column 25 of the building type.
                                overlaySprite = objectSprite + overlayIndex;
                                switch(phase)
                                {
                                    case 0:
                                    {
                                        FontUtil.drawFrame(graphics, screenX, screenY - FontUtil.imageHeight(objectSprite) + MapRenderer.tileHeight - objectLift, overlaySprite, 0);
                                        break;
                                    }
                                    case 1:
                                    {
                                        overlayShiftX = FontUtil.imageWidth(objectSprite) - FontUtil.imageWidth(overlaySprite) - (GameData.buildingTypes[objectType][25] << 2) / 4;
                                        FontUtil.drawFrame(graphics, screenX + overlayShiftX, screenY - FontUtil.imageHeight(objectSprite) + MapRenderer.tileHeight - objectLift, overlaySprite, 512);
                                        break;
                                    }
                                    default:
                                    {
                                        break;
                                    }
                                }
                            }
                            // Kind 8 objects show the applicant count when GameEngine has
                            // applicants and FlagTable amount 8 is positive.
                            if (objectKind == 8 && GameEngine.applicantCount > 0 && FlagTable.amounts[8] > 0)
                            {
                                showCount = true;
                            }
                        }
                        // The marker goes over the object whose cell is the target tile, unless a
                        // building is being placed or moved or the build menu is open.
                        if (TileMap.targetX == column && TileMap.targetY == row && !GameEngine.placingBuilding && !GameEngine.movingBuilding && !GameEngine.buildMenuOpen)
                        {
                            showMarker = true;
                        }
                        if (showCount)
                        {
                            int footWidth = 0;
                            int footHeight = 0;
                            // Footprint in map axes, with width and height swapped when the cell
                            // rotation is 1.
                            switch(TileMap.getCellRotation(column, row))
                            {
                                case 0:
                                {
                                    footWidth = GameData.buildingTypes[objectType][0];
                                    footHeight = GameData.buildingTypes[objectType][1];
                                    break;
                                }
                                case 1:
                                {
                                    footHeight = GameData.buildingTypes[objectType][0];
                                    footWidth = GameData.buildingTypes[objectType][1];
                                    break;
                                }
                                default:
                                {
                                    break;
                                }
                            }
                            // Projects the midpoint between this cell and the cell one footprint
                            // size back from it. Column 6, row 4 with a 2 by 3 footprint gives the
                            // tile point (5, 2.5), which projects to 40 px right and 60 px down.
                            // The label is then raised 52 px and moved 4 px left.
                            int labelX = originX - scrollX + (column + (column - footWidth)) * (MapRenderer.tileWidth / 2) / 2 - (row + (row - footHeight)) * (MapRenderer.tileWidth / 2) / 2;
                            int labelY = originY - scrollY + (row + (row - footHeight)) * (MapRenderer.tileHeight / 2) / 2 + (column + (column - footWidth)) * (MapRenderer.tileHeight / 2) / 2;
                            labelY = labelY - 52;
                            labelX = labelX - 4;
                            int bobY = labelY + ((MapRenderer.bobOffsets[GameEngine.clock % MapRenderer.bobOffsets.length] << 2) / 4);
                            // Frame 6 of sprite 65 is placed just left of the centred count, the
                            // same layout drawTopBar uses for positive amounts.
                            FontUtil.drawImage(graphics, labelX + 24 - digitCount(GameEngine.applicantCount) * FontUtil.imageWidth(62) / 2, bobY + 8, 65, 6, Graphics.TOP | Graphics.RIGHT);
                            FontUtil.drawNumber(graphics, labelX + 24, bobY + 8, GameEngine.applicantCount, Graphics.TOP | Graphics.HCENTER, 62);
                            // Cleared so the next object does not inherit the count.
                            showCount = false;
                        }
                    }
                    // characters held back until the cell in front of their seat is drawn
                    if (MapRenderer.deferredCount > 0)
                    {
                        // All slots are checked, not just deferredCount of them, because free and
                        // used slots can interleave.
                        int slot = 0;
                        while (slot < MapRenderer.deferredObjects.length)
                        {
                            if (MapRenderer.deferredObjects[slot] > 0 && MapRenderer.deferredTileX[slot] == column && MapRenderer.deferredTileY[slot] == row)
                            {
                                drawCharacter(graphics, MapRenderer.deferredObjects[slot], MapRenderer.deferredX[slot], MapRenderer.deferredY[slot], true);
                                // Freeing the slot keeps the guest from being drawn again and lets
                                // drawCharacter reuse it.
                                MapRenderer.deferredObjects[slot] = 0;
                                MapRenderer.deferredCount = MapRenderer.deferredCount - 1;
                            }
                            slot++;
                        }
                    }
                }
                // Draws every consecutive ranked character whose tile is this cell, after the
                // cell's walls and object so they stand in front. It runs even for culled cells,
                // so the rank order keeps advancing. The rank list must follow the scan order: an
                // entry whose tile was already passed holds back all later entries for the rest of
                // the frame.
                while (column == charTileX && row == charTileY && nextDrawId != -1)
                {
                    // Resolves the object row the same way findNextDrawable did.
                    short characterIndex = 0;
                    if (nextDrawId == 1)
                    {
                        characterIndex = 0;
                    }
                    if (nextDrawId >= 100 && nextDrawId < 200)
                    {
                        characterIndex = PartyStats.guests[nextDrawId - 100][0];
                    }
                    if (nextDrawId >= 200)
                    {
                        characterIndex = PartyStats.staff[nextDrawId - 200][0];
                    }
                    // Sub-tile offsets are in units where tileWidth equals a full tile, so each is
                    // scaled to a half-tile step. An x offset of 16 gives 16 * 16 / 32 = 8 px
                    // right and 16 * 8 / 32 = 4 px down.
                    int shiftX = charOffsetX * (MapRenderer.tileWidth / 2) / MapRenderer.tileWidth - charOffsetY * (MapRenderer.tileWidth / 2) / MapRenderer.tileWidth;
                    int shiftY = charOffsetY * (MapRenderer.tileHeight / 2) / MapRenderer.tileWidth + charOffsetX * (MapRenderer.tileHeight / 2) / MapRenderer.tileWidth;
                    // The feet point is the tile's screen position plus half a tile width across
                    // and one full tile height down, plus the sub-tile shift.
                    drawCharacter(graphics, characterIndex, screenX + MapRenderer.tileWidth / 2 + shiftX, screenY + shiftY + MapRenderer.tileHeight, false);
                    drawIndex = findNextDrawable(drawIndex + 1);
                    if (showMarker)
                    {
                        markerLift = markerLift + 20;
                    }
                }
                if (showMarker)
                {
                    // Centres the marker over the selection rectangle. At the target column, twice
                    // the column minus the rectangle's extent is the sum of both ends, stepped at
                    // a quarter tile, so a selection from column 3 to 5 centres on column 4.
                    int markerX = originX - scrollX + ((column << 1) - (TileMap.targetX - TileMap.selectedX)) * (MapRenderer.tileWidth / 4) - ((row << 1) - (TileMap.targetY - TileMap.selectedY)) * (MapRenderer.tileWidth / 4);
                    int markerY = originY - scrollY + ((row << 1) - (TileMap.targetY - TileMap.selectedY)) * (MapRenderer.tileHeight / 4) + ((column << 1) - (TileMap.targetX - TileMap.selectedX)) * (MapRenderer.tileHeight / 4);
                    int markerCenterX = markerX + MapRenderer.tileWidth / 2;
                    if (showMarker)
                    {
                        FontUtil.drawFrame(graphics, markerCenterX - FontUtil.frameWidth(325, 0) / 2, markerY - markerLift + (GameEngine.frameCounter % 5 << 2) / 2, 325, 0);
                        showMarker = false;
                    }
                }
                column++;
            }
            row++;
        }
        // The pointer goes last, over the map, unless a menu or game screen is open. Sprite 215
        // replaces 214 while placing or moving with placementValid false.
        if (!GameEngine.buildMenuOpen && !GameEngine.playingBlackjack && !GameEngine.choosingLook && !GameEngine.playingRoulette && !GameEngine.messageOpen)
        {
            int pointerSprite = 214;
            if ((GameEngine.placingBuilding || GameEngine.movingBuilding) && !GameEngine.placementValid)
            {
                pointerSprite = 215;
            }
            FontUtil.drawImage(graphics, GameEngine.viewX + 4, GameEngine.viewY - 4, pointerSprite, 0, Graphics.TOP | Graphics.RIGHT);
        }
        // Guests still parked because the scan never reached their trigger tile are dropped here
        // undrawn, so nothing carries into the next frame.
        if (MapRenderer.deferredCount > 0)
        {
            int slot = 0;
            while (slot < MapRenderer.deferredObjects.length)
            {
                MapRenderer.deferredObjects[slot] = 0;
                slot++;
            }
            MapRenderer.deferredCount = 0;
        }
        return;
    }

    /**
     * Draws the status bar across the top: centre piece 310 with piece 311 repeated to both screen
     * edges, the money and a total, a day clock and day number, and the sliding money and staff
     * panels with their pending changes.
     */
    public static void drawTopBar(Graphics graphics)
    {
        int barX = (FontUtil.screenWidth - FontUtil.imageWidth(310)) / 2;
        FontUtil.drawImage(graphics, barX, 0, 310, 0, Graphics.TOP | Graphics.LEFT);
        int tileX = barX - FontUtil.imageWidth(311);
        // Tiles leftward until a piece would start fully off screen, then rightward from the
        // centre piece's right edge to the screen width.
        while (tileX > -FontUtil.imageWidth(311))
        {
            FontUtil.drawImage(graphics, tileX, 0, 311, 0, Graphics.TOP | Graphics.LEFT);
            tileX = tileX - FontUtil.imageWidth(311);
        }
        tileX = barX + FontUtil.imageWidth(310);
        while (tileX < FontUtil.screenWidth)
        {
            FontUtil.drawImage(graphics, tileX, 0, 311, 0, Graphics.TOP | Graphics.LEFT);
            tileX = tileX + FontUtil.imageWidth(311);
        }
        // Money above 99999 is written back clamped in GameEngine, not just on screen.
        if (GameEngine.money > 99999)
        {
            GameEngine.money = 99999;
        }
        if (GameEngine.money >= 0)
        {
            FontUtil.drawNumber(graphics, barX + 52, 4, GameEngine.money, Graphics.TOP | Graphics.HCENTER, 62);
        }
        else
        {
            // Negative money shows frame 5 of sprite 65 before the absolute value, both shifted
            // right by half that glyph's width.
            FontUtil.drawImage(graphics, barX + 52 + FontUtil.imageWidth(65) / 2 - digitCount(GameEngine.money) * FontUtil.imageWidth(62) / 2, 2, 65, 5, Graphics.TOP | Graphics.RIGHT);
            FontUtil.drawNumber(graphics, barX + 52 + FontUtil.imageWidth(65) / 2, 4, -GameEngine.money, Graphics.TOP | Graphics.HCENTER, 62);
        }
        if (GameEngine.statTotal >= 0)
        {
            FontUtil.drawNumber(graphics, barX + 166, 4, GameEngine.statTotal, Graphics.TOP | Graphics.HCENTER, 62);
        }
        // The clip reveals image 312 from the bottom as the day passes. With a 20 px image and 250
        // of 1000 ticks, the clip starts at 20 - 5 + 10 = 25, so the bottom 5 px of the image
        // drawn at y 10 show. dayLength must not be 0.
        graphics.clipRect(0, FontUtil.imageHeight(312) - FontUtil.imageHeight(312) * GameEngine.dayTicks / GameEngine.dayLength + 10, FontUtil.screenWidth, FontUtil.imageHeight(312));
        FontUtil.drawImage(graphics, barX + 94, 10, 312);
        FontUtil.resetClip(graphics);
        FontUtil.drawNumber(graphics, barX + 108, 14, GameEngine.day, Graphics.TOP | Graphics.HCENTER, 315);
        // moneyPanelSlide is the panel's right edge, so 0 or less hides the panel. Pending coins
        // are drawn 24 px plus a glyph width left of that edge, with frame 6 of sprite 65 for
        // gains and frame 5 for losses.
        if (GameEngine.moneyPanelSlide > 0)
        {
            FontUtil.drawImage(graphics, GameEngine.moneyPanelSlide, 24, 313, 0, Graphics.TOP | Graphics.RIGHT);
        }
        if (GameEngine.pendingCoins > 0)
        {
            FontUtil.drawNumber(graphics, GameEngine.moneyPanelSlide - (24 + FontUtil.imageWidth(65)), 28, GameEngine.pendingCoins, Graphics.TOP | Graphics.HCENTER, 62);
            FontUtil.drawImage(graphics, GameEngine.moneyPanelSlide - (24 + FontUtil.imageWidth(65)) - digitCount(GameEngine.pendingCoins) * FontUtil.imageWidth(62) / 2, 26, 65, 6, Graphics.TOP | Graphics.RIGHT);
        }
        if (GameEngine.pendingCoins < 0)
        {
            FontUtil.drawNumber(graphics, GameEngine.moneyPanelSlide - (24 + FontUtil.imageWidth(65)), 28, -GameEngine.pendingCoins, Graphics.TOP | Graphics.HCENTER, 62);
            FontUtil.drawImage(graphics, GameEngine.moneyPanelSlide - (24 + FontUtil.imageWidth(65)) - digitCount(GameEngine.pendingCoins) * FontUtil.imageWidth(62) / 2, 26, 65, 5, Graphics.TOP | Graphics.RIGHT);
        }
        if (GameEngine.staffPanelSlide > 0)
        {
            FontUtil.drawImage(graphics, FontUtil.screenWidth - GameEngine.staffPanelSlide, 24, 314, 0, Graphics.TOP | Graphics.LEFT);
            // The fill width is statValues[3] scaled to 64 px of statLimits[3], drawn leftward
            // from 72 px into the panel. 30 of 60 gives (30 << 7) / 2 / 60 = 32 px. The limit must
            // not be 0.
            int fillWidth = (GameEngine.statValues[3] << 7) / 2 / GameEngine.statLimits[3];
            graphics.setColor(15249502);
            graphics.fillRect(FontUtil.screenWidth - GameEngine.staffPanelSlide + 72 - fillWidth, 48, fillWidth, 4);
        }
        // A zero rating change shows only once staffRatingDelay reaches 10. Positive changes show
        // at once with the frame-6 glyph; negative ones show as absolute values with the frame-5
        // glyph.
        if (GameEngine.pendingStaffRating > 0 || GameEngine.pendingStaffRating == 0 && GameEngine.staffRatingDelay >= 10)
        {
            FontUtil.drawNumber(graphics, FontUtil.screenWidth - GameEngine.staffPanelSlide + 46, 28, GameEngine.pendingStaffRating, Graphics.TOP | Graphics.HCENTER, 62);
            FontUtil.drawImage(graphics, FontUtil.screenWidth - GameEngine.staffPanelSlide + 46 - digitCount(GameEngine.pendingStaffRating) * FontUtil.imageWidth(62) / 2, 26, 65, 6, Graphics.TOP | Graphics.RIGHT);
        }
        if (GameEngine.pendingStaffRating < 0)
        {
            FontUtil.drawNumber(graphics, FontUtil.screenWidth - GameEngine.staffPanelSlide + 46, 28, Math.abs(GameEngine.pendingStaffRating), Graphics.TOP | Graphics.HCENTER, 62);
            FontUtil.drawImage(graphics, FontUtil.screenWidth - GameEngine.staffPanelSlide + 46 - digitCount(GameEngine.pendingStaffRating) * FontUtil.imageWidth(62) / 2, 26, 65, 5, Graphics.TOP | Graphics.RIGHT);
        }
        return;
    }

    /**
     * Draws a row of 48 px option boxes, one per look part with more than one option, each showing
     * the current choice.
     */
    public static void drawLookEditor(Graphics graphics)
    {
        int top = FontUtil.screenHeight - 8 - FontUtil.imageHeight(2) - 48;
        int left = FontUtil.screenWidth / 2;
        int sprite = 0;
        int frame = 0;
        int part = 0;
        // Each shown box moves the start 25 px left, half of its 50 px pitch, so the boxes centre
        // on the screen; three boxes start 75 px left of centre.
        while (part < 4)
        {
            if (GameEngine.lookOptionCounts[0][part] > 1)
            {
                left = left - 25;
            }
            part++;
        }
        part = 0;
        while (part < 4)
        {
            if (GameEngine.lookOptionCounts[0][part] > 1)
            {
                // The selected part gets highlighted panel 304, with frames 5 and 6 of sprite 2
                // above and below it.
                if (GameEngine.lookPart == part)
                {
                    FontUtil.drawPanel(graphics, left, top, 48, 48, 304, -1, true);
                    FontUtil.drawImage(graphics, left + 24, top - 4, 2, 5, Graphics.BOTTOM | Graphics.HCENTER);
                    FontUtil.drawImage(graphics, left + 24, top + 4 + 48, 2, 6, Graphics.TOP | Graphics.HCENTER);
                }
                else
                {
                    FontUtil.drawPanel(graphics, left, top, 48, 48, 305, -1, true);
                }
                int variant = GameEngine.lookChoices[0];
                // Part 0 shows the variant in sprite 80. Part 1 shows the hat frame (choice minus
                // 1) and part 3 the body sprite plus style, both from the variant's front sprites.
                if (part == 0)
                {
                    sprite = 80;
                    frame = variant;
                }
                if (part > 0)
                {
                    if (variant == 0)
                    {
                        switch(part)
                        {
                            case 1:
                            {
                                sprite = 216;
                                frame = GameEngine.lookChoices[1] - 1;
                                break;
                            }
                            case 3:
                            {
                                sprite = 224 + GameEngine.lookChoices[3];
                                frame = 0;
                                break;
                            }
                            default:
                            {
                                break;
                            }
                        }
                    }
                    else
                    {
                        switch(part)
                        {
                            case 1:
                            {
                                sprite = 217;
                                frame = GameEngine.lookChoices[1] - 1;
                                break;
                            }
                            case 3:
                            {
                                sprite = 231 + GameEngine.lookChoices[3];
                                frame = 0;
                                break;
                            }
                            default:
                            {
                                break;
                            }
                        }
                    }
                }
                // For the hat box, the variant's front head sprite is drawn first so the hat sits
                // on a head.
                if (part == 1)
                {
                    switch(variant)
                    {
                        case 0:
                        {
                            FontUtil.drawImage(graphics, left + 24, top + 24 - FontUtil.imageHeight(sprite) / 2 + FontUtil.imageHeight(220) / 2 + 4, 220, 0, Graphics.VCENTER | Graphics.HCENTER);
                            break;
                        }
                        case 1:
                        {
                            FontUtil.drawImage(graphics, left + 24, top + 24 - FontUtil.imageHeight(sprite) / 2 + FontUtil.imageHeight(221) / 2 + 4, 221, 0, Graphics.VCENTER | Graphics.HCENTER);
                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                }
                // Hat choice 0 gives frame -1, so only the head is shown.
                if (frame >= 0)
                {
                    FontUtil.drawImage(graphics, left + 24, top + 24, sprite, frame, Graphics.VCENTER | Graphics.HCENTER);
                }
                left = left + 50;
            }
            part++;
        }
        return;
    }

    /**
     * Draws the message panel and its decorations, collapsing toward the lower right as
     * GameEngine.messageSlide rises from 0. The text itself is painted only at 0.
     */
    public static void drawTextPanel(Graphics graphics)
    {
        int panelY = FontUtil.screenHeight - GameEngine.messageList.height - 64;
        int panelX = GameEngine.messagePanelX;
        int panelWidth = GameEngine.messagePanelWidth;
        int panelHeight = GameEngine.messageList.height;
        int progress = GameEngine.messageSlide;
        // The shrink is progress percent of three quarters of the size, taken off the left and
        // top. Width 200 at progress 40 shrinks by 40 * 150 / 100 = 60 px.
        int shrinkX = progress * (panelWidth * 75 / 100) / 100;
        int shrinkY = progress * (panelHeight * 75 / 100) / 100;
        // The panel disappears at progress 95 and its icon at 60.
        if (progress < 95)
        {
            FontUtil.drawPanel(graphics, panelX - 8 + shrinkX, panelY - 8 + shrinkY, panelWidth + 16 - shrinkX, panelHeight + 16 - shrinkY, 316, 16777215, true);
            if (progress < 60)
            {
                FontUtil.drawImage(graphics, panelX + panelWidth - 36 - FontUtil.imageWidth(2), panelY + panelHeight - 8, 317);
            }
        }
        if (progress < 98)
        {
            int drop = 0;
            if (progress > 25)
            {
                // From progress 25 on, the bottom sprite sinks one pixel per progress step (the
                // shift pair leaves the value unchanged), and it vanishes at 98.
                drop = (progress - 25 << 2) / 4;
            }
            FontUtil.drawImage(graphics, panelX + panelWidth - 32 - FontUtil.imageWidth(2), FontUtil.screenHeight + drop, 318, 0, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (GameEngine.messageList != null && GameEngine.messageSlide == 0)
        {
            GameEngine.messageList.paint(graphics, GameEngine.messagePanelX, panelY, Graphics.TOP | Graphics.LEFT);
        }
        return;
    }

    /**
     * Draws the given frame of sprite 2 in the bottom-left corner with a 1 px margin; a negative
     * frame draws nothing.
     */
    public static void drawLeftSoftKey(Graphics graphics, int frame)
    {
        if (frame >= 0)
        {
            FontUtil.drawImage(graphics, 1, FontUtil.screenHeight - 1, 2, frame, Graphics.BOTTOM | Graphics.LEFT);
        }
        return;
    }

    /**
     * Same as the left key, mirrored to the bottom-right corner.
     */
    public static void drawRightSoftKey(Graphics graphics, int frame)
    {
        if (frame >= 0)
        {
            FontUtil.drawImage(graphics, FontUtil.screenWidth - 1, FontUtil.screenHeight - 1, 2, frame, Graphics.BOTTOM | Graphics.RIGHT);
        }
        return;
    }

    /**
     * Counts the decimal digits of the absolute value, with 0 counting as one digit: -1234 gives
     * 4. Math.abs of Integer.MIN_VALUE stays negative, which gives 1.
     */
    public static int digitCount(int value)
    {
        int digits = 1;
        int remaining = Math.abs(value);
        while (remaining >= 10)
        {
            remaining = remaining / 10;
            digits++;
        }
        return digits;
    }

    /**
     * Draws a full-width two-band bar at the bottom with the formatted string for textId centred
     * in font 2. All three parts move down 2 px per unit of MessageBox.endLine - startLine. With a
     * difference of 1, the outer band starts fontHeight + 10 px above the bottom, the inner band
     * fontHeight + 8 px, and the text's bottom sits 6 px up.
     */
    public static void drawMessageBar(Graphics graphics, int textId)
    {
        String text = StringTable.get(textId);
        text = StringTable.format(text);
        graphics.setColor(FontUtil.color(23));
        graphics.fillRect(0, FontUtil.screenHeight - FontUtil.fontHeight(2) - (6 - (MessageBox.endLine - MessageBox.startLine) << 2) / 2, FontUtil.screenWidth, FontUtil.fontHeight(2) + 8);
        graphics.setColor(FontUtil.color(22));
        graphics.fillRect(0, FontUtil.screenHeight - FontUtil.fontHeight(2) - (5 - (MessageBox.endLine - MessageBox.startLine) << 2) / 2, FontUtil.screenWidth, FontUtil.fontHeight(2) + 4);
        FontUtil.drawText(graphics, FontUtil.screenWidth / 2, FontUtil.screenHeight - (4 - (MessageBox.endLine - MessageBox.startLine) << 2) / 2, text, 2, Graphics.BOTTOM | Graphics.HCENTER, 0, 16777215, 0);
        return;
    }
}
