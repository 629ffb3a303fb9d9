/*
 * Keeps the current map's tile grid and room graph, plus the static state GameEngine uses to
 * place, move, sell and rate buildings, along with the message-box text, level goals and
 * money/stat bookkeeping. initMap allocates the grids, builds rooms with buildRoom, joins them
 * with addConnection, drops starting buildings through placeAt and smooths floors with shadeEdges;
 * roomFlags must already exist from resetRoomFlags. Placement runs layoutBuilding to mark valid
 * top-left cells and copyCellsOut to snapshot cell fields 3-7. It then either undoes with
 * copyCellsIn or, in confirmPlacement, lays out again and calls tryPlaceBuilding and
 * applyCellEffects. showMenu and drawInfoPanel build GameEngine.messageList through addText, while
 * loadGoals, checkRequirements and handleAction read and change GameEngine's counters.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Holds one map at a time: initMap replaces every grid and table, and all other members read or
 * change that shared static state in place.
 */
public final class TileMap {
    /**
     * Sized (width+1) x (height+1) x 9, so reads one past the last column or row, as
     * layoutBuilding does at x+sizeX, stay in bounds. Field 0 is the floor tile, 1 and 2 the wall
     * pieces on the top and left edges, 3 the building tile id (0 for none), 4 a bit set
     * (direction bits 0-1, bit 2, closed bit 3, rotation bits 4-5, mark bit 6), 5 a value set by
     * setCellFlags, 6 level and tier, 7 a counter where negative values block footprints, 8 two
     * low flag bits plus highlight bit 6.
     */
    private static byte[][][] cells = null; // [x][y][field]
    /**
     * One row per built room, in build order: 0 the room id, 1-2 left and top, 3-4 right and
     * bottom as exclusive ends, 5 the link argument, 6 and 7 set by buildRoom from the floor kind.
     * Every shown layout builds rooms with ids 0, 1, 2 and so on in order, so a room's id equals
     * its row and the two are used interchangeably.
     */
    public static byte[][] roomInfo = null; // [room][field]
    /**
     * Each row holds the two room ids of a door link in slots 0 and 1 and zero in slot 2;
     * connectionCount rows of the 42 are in use.
     */
    private static byte[][] connections = null; // [index][field]
    /**
     * For each link, four bytes: the door cell on room A's side as x,y, then the cell on room B's
     * side. Stays null when the two rooms share fewer than two edge cells.
     */
    public static byte[][] pathParts = null; // [connection] -> byte[] points
    /**
     * Scratch marks for computeDistances and searchPath, indexed by room id: 1 means closed off or
     * already on the current path.
     */
    private static byte[] reachable = null;
    /**
     * Bit 1 and bit 2 per room row; bit 2 means the room's cells are open for building. Only
     * resetRoomFlags allocates it, and setRoomFlag only ORs bits in, so flags survive initMap
     * until resetRoomFlags runs again.
     */
    public static byte[] roomFlags = null;
    public static int width = 0; // current map width in tiles
    public static int height = 0; // current map height in tiles
    public static int roomCount = 0;
    public static int doorFrame = 0;
    /**
     * Rows of connections and pathParts filled so far; addConnection appends one row per call and
     * initMap resets it.
     */
    private static int connectionCount = 0;
    /**
     * Shortest depth found so far by searchPath; 9999 while nothing has been found.
     */
    private static int bestDistance;
    /**
     * First room to step into from the start on the best route, or -1 when the goal can't be
     * reached.
     */
    public static int bestTarget;
    /**
     * Recounted on each layoutBuilding; it also drops by one for each mark that is cleared because
     * the spot would cover a map object.
     */
    public static int placeCount = 0; // number of possible placement spots found
    /**
     * All four are -1 while no building is under the cursor; findBuildingBounds sets them from a
     * tile walk and updateSelection clears them.
     */
    public static int selectedX = -1; // first tile X of the selected building
    public static int selectedY = -1; // first tile Y of the selected building
    public static int targetX = -1; // last tile X of the selected building
    public static int targetY = -1; // last tile Y of the selected building
    /**
     * Door cell of the last link made between a flagged and an unflagged room; handleAction sends
     * a dismissed staff member to this cell.
     */
    public static int doorX;
    public static int doorY;
    /**
     * Cells on both sides of those doors, four per such link; pathCount is the next free slot of
     * the ten.
     */
    public static int[] pathXs;
    public static int[] pathYs;
    public static int pathCount;
    public static boolean chimePending;
    public static int chimeHold;
    /**
     * Snapshot of cell fields 3 to 7 only (width x height x 5), written by copyCellsOut; floor,
     * walls and field 8 are not part of it.
     */
    private static byte[][][] cellStates = null; // backup of cell states
    /**
     * Shared offset table of 32 slots: collectOffsets fills the extra cells from slot 0, then
     * layoutBuilding appends the footprint and a one-cell ring around it. A 3x3 footprint uses 9 +
     * 16 = 25 slots, leaving 7 for extra cells.
     */
    public static int[] offsetXs;
    public static int[] offsetYs;
    /**
     * Slots of offsetXs and offsetYs used by the last layoutBuilding.
     */
    private static int offsetCount;
    /**
     * Row of textStyles or iconTextStyles that addText uses for the next item; showMenu and
     * drawInfoPanel switch it between items.
     */
    private static int textStyle = 0; // text style index (see initStyles)
    public static int[] gapStyle;
    public static int[] wideGapStyle;
    public static int[] barStyle;
    public static int[] statBarsStyle;
    public static int[] cellIndexes;
    /**
     * Rebuilt by initStyles: per row, [0] Graphics anchor flags, [1] a width slot, [2] the base
     * list height, [3] a font index, [5] and [6] two further values; rows 0 and 2 stay zero.
     */
    private static int[][] textStyles;
    /**
     * Size record for icon items: addText writes the icon's width and height into slots 1 and 2
     * before storing it with the item.
     */
    private static int[] iconStyle;
    /**
     * Like textStyles but for wrapped items, with a margin in [8]; addText overwrites [1] and [2]
     * with the item's width and height.
     */
    private static int[][] iconTextStyles;
    /**
     * Tile ids at or above this belong to the last building type; the walks in findBuildingStart
     * and findBuildingBounds stop at such tiles.
     */
    private static int lastIndex; // first tile id of the last building type
    /**
     * Filled by initMap with one entry per footprint cell of each type, in type order, so ids
     * start at 1 and 0 means no building. For example if type 0 is 2x1 and type 1 is 1x1, ids 1
     * and 2 map to type 0 and id 3 to type 1.
     */
    public static byte[] tileTypeOf; // tile id -> building type

    // Reset room flags
    public static void resetRoomFlags() {
        // Must run before initMap: buildRoom sets bits in this array without allocating it, and
        // initMap never clears it.
        roomFlags = new byte[14];
    }

    // Initialize a new map of given size
    public static void initMap(int newWidth, int newHeight, int layout, boolean emptyMap) {
        width = newWidth;
        height = newHeight;
        // The extra column and row let layoutBuilding and addConnection read cells at x == width
        // or y == height without extra bounds checks.
        cells = new byte[width + 1][height + 1][9];
        roomInfo = new byte[14][9];
        reachable = new byte[14];
        // Capacities are 14 rooms and 42 links; buildRoom and addConnection each append at the
        // next row.
        connections = new byte[42][5];
        pathParts = new byte[42][];
        cellStates = new byte[width][height][5];
        // 127 entries, so tile ids can run from 1 to 126.
        tileTypeOf = new byte[127];
        offsetXs = new int[32];
        offsetYs = new int[32];
        // Ten door path slots; each link between a flagged and an unflagged room appends four
        // points.
        pathXs = new int[10];
        pathYs = new int[10];
        pathCount = 0;
        connectionCount = 0;
        roomCount = 0;
        // Ids start at 1 so that 0 in cell field 3 can stand for an empty cell.
        int tileId = 1;
        for (int type = 0; type < GameData.buildingTypes.length; type++) {
            // Taken before this type's ids are assigned, so lastIndex is the first id of the last
            // type.
            if (type == GameData.buildingTypes.length - 1) {
                lastIndex = tileId;
            }
            // Types with an empty row get no ids; the counter then moves on to the next type
            // unchanged.
            if (GameData.buildingTypes[type].length > 0) {
                // A type's [0] x [1] footprint gives its number of ids, e.g. a 2x3 type takes six
                // consecutive ids.
                int size = GameData.buildingTypes[type][0]
                        * GameData.buildingTypes[type][1];
                for (int n = 0; n < size; n++) {
                    tileTypeOf[tileId] = (byte) type;
                    tileId++;
                }
            }
        }
        // Every map cell starts with field 5 at -1 and the two low flag bits of field 8 cleared.
        for (int x = 0; x < newWidth; x++) {
            for (int y = 0; y < newHeight; y++) {
                setCellFlags(x, y, -1, false, false);
            }
        }
        // Camera X bounds follow the isometric layout: the map's left corner lies height
        // half-tiles left of the center and its right corner width half-tiles right. Example:
        // tileWidth 32, centerX 120 and height 20 give minCameraX = 120 + 16 - 320 = -184 before
        // the half-screen margin below.
        GameEngine.minCameraX = GameEngine.centerX + MapRenderer.tileWidth / 2 - height * (MapRenderer.tileWidth / 2);
        GameEngine.maxCameraX = -(GameEngine.centerX + MapRenderer.tileWidth / 2) + width
                * (MapRenderer.tileWidth / 2);
        // The Y range spans (width + height) half tile heights; the -80 here and the +80 in the
        // margin below cancel, leaving minCameraY = centerY + tileHeight/2 - screenHeight/2.
        GameEngine.minCameraY = GameEngine.centerY + MapRenderer.tileHeight / 2 - 80;
        GameEngine.maxCameraY = -(GameEngine.centerY + MapRenderer.tileHeight) + width
                * (MapRenderer.tileHeight / 2) + height
                * (MapRenderer.tileHeight / 2);
        // Each range is widened by half the screen size, with half a tile more at the max end.
        GameEngine.minCameraX -= FontUtil.screenWidth / 2;
        GameEngine.maxCameraX = GameEngine.maxCameraX + FontUtil.screenWidth / 2 + MapRenderer.tileWidth / 2;
        GameEngine.minCameraY -= FontUtil.screenHeight / 2 - 80;
        GameEngine.maxCameraY = GameEngine.maxCameraY + FontUtil.screenHeight / 2 + MapRenderer.tileHeight / 2;
        // When the widened range is still empty (min above max), the axis is marked fixed for
        // GameEngine.
        if (GameEngine.minCameraX > GameEngine.maxCameraX) {
            GameEngine.cameraFixedX = true;
        } else {
            GameEngine.cameraFixedX = false;
        }
        if (GameEngine.minCameraY > GameEngine.maxCameraY) {
            GameEngine.cameraFixedY = true;
        } else {
            GameEngine.cameraFixedY = false;
        }
        // Layout 0: rooms 0 and 1 are flagged and open, rooms 2 and 3 use decorated floors (64 and
        // above) with wall style 100 and no flag. All rooms must exist before addConnection, which
        // looks them up by id in roomInfo.
        if (layout == 0) {
            buildRoom(0, 8, 0, 8, 8, 2, 2, true, true, true, true, -1);
            buildRoom(1, 4, 8, 12, 8, 3, 1, true, true, true, true, -1);
            buildRoom(2, 0, 0, 8, 8, 104, 100,
                    false, false, true, false, -1);
            buildRoom(3, 0, 8, 4, 8, 82, 100,
                    false, false, true, false, -1);
            // Room 2 lacks flag bit 1 while room 0 has it, so this link gets the four-piece door
            // and the door path; the 0-1 link joins two flagged rooms and gets the three-piece
            // door.
            addConnection(0, 2, 1);
            addConnection(0, 1, 1);
            // Starting buildings and the player appear only on a non-empty map; placeAt's last
            // argument selects rotation 1, and types whose [17] is 14 or more are placed with
            // force.
            if (!emptyMap) {
                placeAt(8, 14, 19, true);
                placeAt(10, 3, 21, true);
                placeAt(5, 8, 26, true);
                placeAt(0, 0, 31, false);
                MapObjects.spawn(10, 10, GameEngine.playerLook);
            }
        }
        // Layout 1: rooms 0-2 are flagged and open, rooms 3-9 decorated and unflagged; rooms 7 and
        // 9 get top walls and room 9 a left wall.
        if (layout == 1) {
            buildRoom(0, 4, 6, 8, 8, 3, 2, true, true, true, true, -1);
            buildRoom(1, 4, 0, 6, 6, 2, 1, true, true, true, true, -1);
            buildRoom(2, 10, 0, 10, 6, 1, 2, true, true, true, true, -1);
            buildRoom(3, 0, 0, 4, 8, 82, 100,
                    false, false, true, false, -1);
            buildRoom(4, 0, 8, 4, 4, 68, 100,
                    false, false, true, false, -1);
            buildRoom(5, 0, 12, 4, 2, 82, 100,
                    false, false, true, false, -1);
            buildRoom(6, 0, 14, 4, 8, 81, 100,
                    false, false, true, false, -1);
            buildRoom(7, 4, 14, 8, 8, 81, 100, true,
                    false, true, false, -1);
            buildRoom(8, 12, 14, 8, 8, 104, 100,
                    false, false, true, false, -1);
            buildRoom(9, 12, 6, 8, 8, 107, 100, true,
                    true, true, false, -1);
            addConnection(0, 1, 1);
            addConnection(1, 2, 2);
            // Room 4 is unflagged, so 0-4 is this layout's only link with the four-piece door, and
            // doorX and doorY end there.
            addConnection(0, 4, 2);
            if (!emptyMap) {
                placeAt(14, 3, 17, false);
                placeAt(5, 8, 20, false);
                placeAt(5, 12, 20, false);
                placeAt(6, 2, 4, false);
                placeAt(3, 21, 31, false);
                placeAt(9, 21, 31, false);
                placeAt(15, 21, 31, false);
                placeAt(19, 17, 31, true);
                MapObjects.spawn(8, 8, GameEngine.playerLook);
            }
        }
        // Layout 2: rooms 0 and 1 start closed (open false) with link 4, so their cells refuse
        // buildings until openRoom clears them.
        if (layout == 2) {
            buildRoom(0, 0, 8, 6, 6, 3, 2, true, true, false, true, 4);
            buildRoom(1, 6, 8, 6, 6, 2, 1, true, true, false, true, 4);
            buildRoom(2, 0, 14, 12, 4, 1, 1, true, true, true, true, -1);
            buildRoom(3, 16, 8, 4, 4, 2, 2, true, true, true, true, -1);
            buildRoom(4, 12, 12, 8, 6, 3, 2, true, true, true, true, -1);
            buildRoom(5, 0, 0, 4, 8, 67, 100, false,
                    false, true, false, -1);
            buildRoom(6, 4, 0, 8, 8, 105, 100,
                    false, false, true, false, -1);
            buildRoom(7, 12, 0, 8, 8, 81, 100, false,
                    false, true, false, -1);
            buildRoom(8, 12, 8, 4, 4, 68, 100, false,
                    true, true, false, -1);
            addConnection(0, 2, 1);
            addConnection(1, 2, 2);
            addConnection(2, 4, 3);
            addConnection(3, 4, 2);
            // The only link here involving an unflagged room (8), so it sets doorX and doorY.
            addConnection(8, 3, 1);
            if (!emptyMap) {
                placeAt(13, 12, 20, false);
                placeAt(19, 15, 1, true);
                placeAt(5, 14, 27, true);
                placeAt(2, 3, 30, false);
                placeAt(1, 6, 30, true);
                placeAt(13, 0, 31, false);
                placeAt(19, 0, 31, false);
                MapObjects.spawn(15, 13, GameEngine.playerLook);
            }
        }
        // Layout 3: rooms 2 and 3 start closed with link 7.
        if (layout == 3) {
            buildRoom(0, 0, 4, 10, 6, 3, 2, true, true, true, true, -1);
            buildRoom(1, 10, 0, 6, 10, 2, 1, true, true, true, true, -1);
            buildRoom(2, 16, 0, 8, 6, 1, 2, true, true, false, true, 7);
            buildRoom(3, 0, 10, 6, 8, 1, 1, true, true, false, true, 7);
            buildRoom(4, 6, 10, 10, 4, 3, 1, true, true, true, true, -1);
            buildRoom(5, 0, 0, 6, 4, 66, 100,
                    false, false, true, false, -1);
            buildRoom(6, 6, 0, 4, 4, 70, 100,
                    false, false, true, false, -1);
            buildRoom(7, 0, 18, 6, 4, 67, 100,
                    true, false, true, false, -1);
            buildRoom(8, 6, 14, 2, 4, 67, 100,
                    true, true, true, false, -1);
            buildRoom(9, 6, 18, 2, 4, 67, 100, false,
                    false, true, false, -1);
            buildRoom(10, 8, 14, 8, 8, 107, 100,
                    true, false, true, false, -1);
            buildRoom(11, 16, 6, 8, 8, 107, 100,
                    true, true, true, false, -1);
            buildRoom(12, 16, 14, 8, 8, 104, 100,
                    false, false, true, false, -1);
            addConnection(0, 4, 1);
            addConnection(1, 2, 2);
            addConnection(1, 4, 3);
            addConnection(0, 3, 2);
            // Room 6 is the only unflagged room linked here, and this link is made last, so the
            // door fields end at it.
            addConnection(6, 0, 2);
            if (!emptyMap) {
                placeAt(12, 2, 21, false);
                placeAt(2, 4, 11, false);
                placeAt(9, 10, 17, true);
                placeAt(13, 13, 20, false);
                placeAt(3, 20, 30, false);
                placeAt(8, 18, 31, true);
                placeAt(18, 21, 31, false);
                placeAt(23, 17, 31, true);
                MapObjects.spawn(6, 6, GameEngine.playerLook);
            }
        }
        // Layout 4: rooms 0, 2, 4 and 5 start closed, with links 8, 5, 4 and 4; the player is
        // spawned before the buildings in this layout.
        if (layout == 4) {
            buildRoom(0, 0, 4, 6, 12, 3, 1, true, true, false, true, 8);
            buildRoom(1, 9, 8, 10, 4, 1, 2, true, true, true, true, -1);
            buildRoom(2, 0, 16, 6, 8, 3, 1, true, true, false, true, 5);
            buildRoom(3, 6, 12, 14, 12, 2, 2, true, true, true, true, -1);
            buildRoom(4, 20, 12, 6, 6, 1, 1, true, true, false, true, 4);
            buildRoom(5, 20, 18, 6, 6, 1, 2, true, true, false, true, 4);
            buildRoom(6, 0, 0, 10, 4, 66, 100,
                    false, false, true, false, -1);
            buildRoom(7, 6, 4, 4, 4, 67, 100, false, true,
                    true, false, -1);
            buildRoom(8, 6, 8, 3, 4, 67, 100, false,
                    true, true, false, -1);
            buildRoom(9, 10, 0, 8, 8, 105, 100,
                    false, false, true, false, -1);
            buildRoom(10, 18, 0, 8, 8, 81, 100,
                    false, false, true, false, -1);
            buildRoom(11, 19, 8, 7, 4, 67, 100, false, true,
                    true, false, -1);
            addConnection(0, 3, 1);
            addConnection(2, 3, 2);
            addConnection(1, 3, 1);
            addConnection(3, 4, 3);
            addConnection(3, 5, 3);
            // 9-1 is the only link to an unflagged room, so doorX and doorY end at this door.
            addConnection(9, 1, 2);
            if (!emptyMap) {
                MapObjects.spawn(14, 10, GameEngine.playerLook);
                placeAt(10, 8, 11, true);
                placeAt(10, 16, 16, true);
                placeAt(16, 16, 1, true);
                placeAt(14, 20, 14, false);
                placeAt(17, 13, 12, true);
                placeAt(9, 19, 8, true);
                placeAt(20, 0, 31, false);
                placeAt(7, 5, 30, false);
                placeAt(22, 10, 30, true);
            }
        }
        // Runs after every room and building so the corner and edge variants see all floors.
        shadeEdges();
    }

    // Copy cell fields into cell state buffer
    private static void copyCellsOut() {
        // Saves fields 3-7 (building id, bit set, field 5, level/tier, blocking counter) so a
        // preview can be undone; callers run it right after layoutBuilding, so the marks belong to
        // the snapshot.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                cellStates[x][y][0] = cells[x][y][3];
                cellStates[x][y][1] = cells[x][y][4];
                cellStates[x][y][2] = cells[x][y][5];
                cellStates[x][y][3] = cells[x][y][6];
                cellStates[x][y][4] = cells[x][y][7];
            }
        }
    }

    // Restore cell fields from cell state buffer
    public static void copyCellsIn() {
        // Only fields 3-7 come back; the highlight bits in field 8 stay, so callers follow with
        // clearAllMarks.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                cells[x][y][3] = cellStates[x][y][0];
                cells[x][y][4] = cellStates[x][y][1];
                cells[x][y][5] = cellStates[x][y][2];
                cells[x][y][6] = cellStates[x][y][3];
                cells[x][y][7] = cellStates[x][y][4];
            }
        }
    }

    // Restore cells and leave building placement mode
    public static void cancelPlacement() {
        // The snapshot was taken after layoutBuilding, so it still holds the mark bits;
        // clearAllMarks removes them and the field 8 highlights.
        copyCellsIn();
        clearAllMarks();
        GameEngine.placingBuilding = false;
    }

    // Restore cells and leave building move mode
    public static void cancelMove() {
        // The move snapshot was taken after the building was lifted off, so restoring it leaves
        // the building off the grid.
        copyCellsIn();
        clearAllMarks();
        GameEngine.movingBuilding = false;
    }

    // Close the build menu
    public static void closeBuildMenu() {
        GameEngine.buildMenuOpen = false;
    }

    // Close the action bar
    public static void closeActionBar() {
        GameEngine.actionBarOpen = false;
    }

    // Close the research list
    public static void closeResearchList() {
        GameEngine.researchListOpen = false;
    }

    // Keep the chosen look and show the level's intro
    public static void closeLookEditor() {
        GameEngine.choosingLook = false;
        GameEngine.chooseLookFirst = false;
        // The chosen look is read from object 0's slot 22.
        GameEngine.playerLook = MapObjects.objects[0][22];
        // In career mode this opens message type 1; confirming it in handleAction then shows the
        // goals page, type 2.
        if (GameEngine.careerMode) {
            showMenu(1);
        }
    }

    // Leave the person selection and restore the camera
    public static void closeTargetSelection()
    {
        GameEngine.isPreviewing = false;
        GameEngine.isSelectingTarget = false;
        GameEngine.hasTarget = false;
        GameEngine.cameraTargetX = GameEngine.savedCameraTargetX;
        GameEngine.cameraTargetY = GameEngine.savedCameraTargetY;
        GameEngine.viewX = GameEngine.savedViewX;
        GameEngine.viewY = GameEngine.savedViewY;
    }

    // Select building by index
    public static void selectBuilding(int type) {
        // A new placement always starts unrotated, with tag 127.
        GameEngine.rotation = 0;
        GameEngine.rotationCount = GameData.buildingTypes[type][3];
        GameEngine.placementTag = 127;
        GameEngine.wallMounted = false;
        // Types whose [17] is 13 are wall-mounted, and layoutBuilding then keeps only spots along
        // a wall.
        if (GameData.buildingTypes[type][17] == 13) {
            GameEngine.wallMounted = true;
        }
        // Marks are laid out first and then snapshotted, so cancelPlacement and reloadCells return
        // to this marked state.
        layoutBuilding(type, GameEngine.wallMounted);
        copyCellsOut();
        GameEngine.placingBuilding = true;
        GameEngine.placingType = type;
    }

    // Pick up the selected building to move it
    public static void pickUpBuilding(int type) {
        // Rotation must be read before removeBuildingAt, which resets the cells' rotation bits to
        // 0.
        GameEngine.rotation = getCellRotation(selectedX, selectedY);
        int found = -1;
        // FlagTable rows 1 and 2 hold a building's top-left cell; the scan keeps the last active
        // entry (row 0 above 0) at this cell. A matching entry is expected, since found is used as
        // an index.
        byte[] start = findBuildingStart(selectedX, selectedY);
        for (int n = 0; n < 100; n++) {
            if (FlagTable.data[0][n] > 0
                    && (FlagTable.data[1][n]) == start[0]
                    && FlagTable.data[2][n] == start[1]) {
                found = n;
            }
        }
        GameEngine.placementTag = FlagTable.data[7][found];
        FlagTable.cursor = found;
        GameEngine.wallMounted = false;
        if (GameData.buildingTypes[type][17] == 13) {
            GameEngine.wallMounted = true;
        }
        // The original position and rotation are kept before the building leaves the grid.
        GameEngine.moveFromX = selectedX;
        GameEngine.moveFromY = selectedY;
        GameEngine.moveFromRotation = GameEngine.rotation;
        // Removal takes its footprint size from GameEngine.targetType and releases the blocking
        // counters around the building.
        removeBuildingAt(selectedX, selectedY, GameEngine.targetType);
        FlagTable.rebuild();
        GameEngine.rotationCount = GameData.buildingTypes[type][3];
        // Laid out and snapshotted after removal, so the building's own former cells count as free
        // spots.
        layoutBuilding(type, GameEngine.wallMounted);
        copyCellsOut();
        GameEngine.movingBuilding = true;
        GameEngine.placingType = type;
    }

    // Restore cells, clear marks and layout current building again
    public static void reloadCells() {
        // The restore drops the old marks, clearAllMarks drops the highlights, and the new layout
        // becomes the snapshot.
        copyCellsIn();
        clearAllMarks();
        layoutBuilding(GameEngine.placingType, GameEngine.wallMounted);
        copyCellsOut();
    }

    // Get cell type
    public static byte getCellType(int x, int y) {
        return cells[x][y][0];
    }

    // Get wall piece on the cell's top edge
    public static byte getCellSide(int x, int y) {
        return cells[x][y][1];
    }

    // Get wall piece on the cell's left edge
    public static byte getCellLink(int x, int y) {
        return cells[x][y][2];
    }

    // Update selection under cursor
    public static void updateSelection() {
        int found = 0;
        byte building;
        // With scanView set, findNearestBuilding may move GameEngine.tileX and tileY to a building
        // standing in front of the cursor, so the bounds below use the updated cursor. Only types
        // whose [17] is below 15 can be selected.
        if ((building = findNearestBuilding(GameEngine.tileX, GameEngine.tileY, true)) > 0
                && (GameData.buildingTypes[(tileTypeOf[building])][17]) < 15) {
            found = 1;
        }
        if (found != 0) {
            findBuildingBounds(GameEngine.tileX, GameEngine.tileY);
            return;
        }
        // Nothing selectable: all four bounds go back to -1.
        selectedX = -1;
        selectedY = -1;
        targetX = -1;
        targetY = -1;
    }

    // Building tile id at a cell; optionally scans along the view for a building first
    public static byte findNearestBuilding(int x, int y, boolean scanView) {
        // Tests 25 points going down the screen from the view position in 4-pixel steps, turning
        // each into a tile with packCoords; step 3 tests 12 pixels below viewY.
        if (scanView) {
            for (int step = 0; step < 25; step++) {
                int packed;
                // packCoords returns x + y * 128, so % 128 and / 128 split it; points outside the
                // map fail the range checks below.
                int cellX = (packed = packCoords(GameEngine.viewX,
                        GameEngine.viewY + (step << 1 << 2) / 2
                                )) % 128;
                int cellY = packed / 128;
                byte type;
                // A hit needs a building tile whose type is above 0 and whose [24] is at least the
                // pixel offset, so only types that tall claim points that far down; the first hit
                // ends the scan by setting step to 99.
                if (cellY < height && cellY >= 0 && cellX < width
                        && cellX >= 0
                        && cells[cellX][cellY][3] > 0
                        && ((type = (tileTypeOf[cells[cellX][cellY][3]]))
                        > 0)
                        && (GameData.buildingTypes[type][24]
                        >= (step << 1 << 2) / 2)) {
                    // The hit replaces the given coordinates and moves the cursor and its room
                    // there.
                    x = cellX;
                    y = cellY;
                    GameEngine.tileX = cellX;
                    GameEngine.tileY = cellY;
                    GameEngine.cursorRoom = getRoomAt(GameEngine.tileX, GameEngine.tileY);
                    step = 99;
                }
            }
        }
        // Returns the tile id at the final coordinates (0 for no building) and 0 for any cell off
        // the map.
        if (x >= 0 && x < width && y >= 0 && y < height) {
            return cells[x][y][3];
        }
        return 0;
    }

    // Get cell level (lower 5 bits)
    public static byte getCellLevel(int x, int y) {
        // Field 6 packs the level in bits 0-4 and the tier in bits 5-6; e.g. 0x47 gives level 7
        // and tier 2.
        return (byte) (cells[x][y][6] & 0x1f);
    }

    // Get cell tier (bits 5-6)
    public static byte getCellTier(int x, int y) {
        return (byte) (((cells[x][y][6]) & 0x60) / 32);
    }

    // Get cell rotation (bits 4-5)
    public static byte getCellRotation(int x, int y) {
        // Rotation 0-3 sits in bits 4-5 of field 4; e.g. 0x54 gives rotation 1.
        return (byte) (((cells[x][y][4]) & 0x30) / 16);
    }

    // Get cell direction (low 2 bits)
    public static byte getCellDir(int x, int y) {
        // applyCellEffects divides a building's level power by (100 + 5 * this value) percent.
        return (byte) (cells[x][y][4] & 3);
    }

    // Set cell rotation in bits 4-5
    private static void setCellRotation(int x, int y, int ori)
    {
        // Mask 0x4f keeps bits 0-3 and mark bit 6 while clearing the old rotation and bit 7; e.g.
        // 0x44 with rotation 1 becomes 0x54. ori must be 0-3.
        cells[x][y][4]=(byte) ((cells[x][y][4] & 0x4f) + (ori << 4));
    }

    // Set cell fields (all at once)
    public static void setCellFlags(int x, int y, int value, boolean firstFlag,
            boolean secondFlag) {
        // Every call in this class passes -1 for value.
        cells[x][y][5]=(byte) value;
        if (firstFlag) {
            cells[x][y][8] |= 0x1;
        } else {
            // 0x7e clears bit 0 and bit 7, and 0x7d below clears bit 1 and bit 7; the highlight
            // bit 6 is kept either way.
            cells[x][y][8]=
                    (byte) ((cells[x][y][8]) & 0x7e);
        }
        if (secondFlag) {
            cells[x][y][8] |= 0x2;
        } else {
            cells[x][y][8]=
                    (byte) ((cells[x][y][8]) & 0x7d);
        }
    }

    // Is the cell's anchor bit (0x04) set
    public static boolean isFlatObject(int x, int y) {
        // Bit 2 of field 4, set by setAnchorBit and cleared by tryPlaceBuilding for types whose
        // [2] is 1.
        if (((cells[x][y][4]) & 0x4) == 4) {
            return true;
        }
        return false;
    }

    // Is cell marked as placement
    public static boolean isCellMarked(int x, int y) {
        // Bit 6 of field 4 is the mark layoutBuilding puts on each valid top-left cell.
        if (((cells[x][y][4]) & 0x40) == 64) {
            return true;
        }
        return false;
    }

    // Is cell highlighted
    public static boolean isCellHighlighted(int x, int y) {
        // Bit 6 of field 8 is set on every cell of each valid footprint.
        if (((cells[x][y][8]) & 0x40) == 64) {
            return true;
        }
        return false;
    }

    // Is cell open for placement
    public static boolean isCellOpen(int x, int y) {
        // Bit 3 of field 4 is set on cells of rooms built closed; openRoom clears it through
        // clearCellBits.
        if (((cells[x][y][4]) & 0x8) == 0) {
            return true;
        }
        return false;
    }

    // Set cell level (lower 5 bits)
    private static void setCellLevel(int x, int y, int level) {
        // Keeps the tier bits and clears the rest; level must be 0-31 or it spills into the tier
        // bits, which is why applyCellEffects clamps at 31.
        cells[x][y][6]=
                (byte) ((cells[x][y][6]) & 0x60);
        cells[x][y][6] |= level;
    }

    // Set cell tier (bits 5-6)
    private static void setCellTier(int x, int y, int tier) {
        // Keeps the level bits; tier must be 0-3 or the shift reaches bit 7, which is why
        // applyCellEffects clamps at 3.
        cells[x][y][6]=
                (byte) ((cells[x][y][6]) & 0x1f);
        cells[x][y][6] |= tier << 5;
    }

    // Set cell mark flag
    public static void markCell(int x, int y) {
        cells[x][y][4]=
                (byte) ((cells[x][y][4]) | 0x40);
    }

    // Clear cell bits 0x08 and 0x80
    private static void clearCellBits(int x, int y) {
        // 0x77 clears bit 3, making the cell open, and bit 7.
        cells[x][y][4]=
                (byte) ((cells[x][y][4]) & 0x77);
    }

    // Set anchor bit (0x04)
    private static void setAnchorBit(int x, int y) {
        cells[x][y][4]=
                (byte) ((cells[x][y][4]) | 0x4);
    }

    // Set room flag bits
    private static void setRoomFlag(int row, int flags) {
        // Bits are only ever ORed in; no method here clears a single room flag.
        roomFlags[row] |= flags;
    }

    // Check room flag bits
    public static boolean hasRoomFlag(int row, int flags) {
        boolean result = false;
        // Every bit in flags must be set; a negative row, as getRoomAt returns outside all rooms,
        // gives false.
        if (row >= 0 && (roomFlags[row] & flags) == flags) {
            result = true;
        }
        return result;
    }

    // Open a room's cells and flag the room as open
    public static void openRoom(int index) {
        // Walks the room's exclusive rectangle, so index is a row; rooms are built with id equal
        // to row, so room ids work too.
        for (int x = roomInfo[index][1]; x < roomInfo[index][3];
             x++) {
            for (int y = roomInfo[index][2];
                 y < roomInfo[index][4]; y++) {
                clearCellBits(x, y);
            }
        }
        // Bit 2 lets computeDistances and countOpenRooms treat the room as open.
        setRoomFlag(index, 2);
    }

    // Count rooms with both flags set
    public static int countOpenRooms() {
        int count = 0;
        // Looks at all 14 rows, including rows past roomCount, which keep whatever flags they were
        // last given.
        for (int row = 0; row < 14; row++) {
            if (hasRoomFlag(row, 2) && hasRoomFlag(row, 1)) {
                count++;
            }
        }
        return count;
    }

    // Clear a cell's mark bits
    private static boolean clearCellMark(int x, int y) {
        boolean cleared = false;
        // Returns true only when a mark was actually removed, so layoutBuilding takes one off
        // placeCount per spot it cancels; off-map coordinates are ignored. 0x3f clears mark bit 6
        // and bit 7.
        if (x >= 0 && y >= 0 && x < width && y < height
                && isCellMarked(x, y)) {
            cells[x][y][4]=
                    (byte) ((cells[x][y][4]) & 0x3f);
            cleared = true;
        }
        return cleared;
    }

    // Clear all marked cells and highlights
    public static void clearAllMarks() {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                clearCellMark(x, y);
                if (x >= 0 && y >= 0 && x < width
                        && y < height
                        && isCellHighlighted(x, y)) {
                    // 0x3f clears highlight bit 6 in field 8 and keeps the two low flag bits.
                    cells[x][y][8]=
                            (byte) ((cells[x][y][8]) & 0x3f);
                }
            }
        }
    }

    // Manhattan distance
    public static int manhattanDistance(int x1, int y1, int x2, int y2) {
        // E.g. (1,2) to (4,0) is 3 + 2 = 5.
        return Math.abs(x1 - x2) + Math.abs(y1 - y2);
    }

    // Walk left and up to the first cell of the building at the given cell
    private static byte[] findBuildingStart(int x, int y) {
        byte[] start = new byte[2];
        int stopX = 0;
        // Steps left while the cell to the left holds a building tile below lastIndex and no wall
        // piece stands on the current cell's left edge, then steps up the same way using top-edge
        // walls. Any building tile continues the walk, whichever building it belongs to. Example:
        // a building on x 3-5 with the cursor at x 5 stops at x 3 when x 2 is empty.
        while (x > 0 && y >= 0 && y < height && stopX == 0) {
            if (findNearestBuilding(x - 1, y, false) > 0
                    && findNearestBuilding(x - 1, y, false) < lastIndex
                    && getCellLink(x, y) == 0) {
                x--;
                continue;
            }
            stopX = 1;
        }
        int stopY = 0;
        // The upward walk starts from the column the left walk reached.
        while (y > 0 && x >= 0 && x < width && stopY == 0) {
            if (findNearestBuilding(x, y - 1, false) > 0
                    && findNearestBuilding(x, y - 1, false) < lastIndex
                    && getCellSide(x, y) == 0) {
                y--;
                continue;
            }
            stopY = 1;
        }
        start[0] = (byte) x;
        start[1] = (byte) y;
        return start;
    }

    // Find the first and last cell of the building at the given cell
    public static void findBuildingBounds(int x, int y) {
        // The right and down walks start from the given cell, not from the start cell, and test
        // the wall piece on the next cell's edge, the piece between the two cells.
        byte[] start = findBuildingStart(x, y);
        byte[] end = new byte[2];
        int stopX = 0;
        // Stops at the map's last column even when the building continues.
        while (x < width - 1 && y >= 0 && y < height && stopX == 0) {
            if (findNearestBuilding(x + 1, y, false) > 0
                    && findNearestBuilding(x + 1, y, false) < lastIndex
                    && getCellLink(x + 1, y) == 0) {
                x++;
                continue;
            }
            stopX = 1;
        }
        int stopY = 0;
        while (y < height - 1 && y >= 0 && x < width && stopY == 0) {
            if (findNearestBuilding(x, y + 1, false) > 0
                    && findNearestBuilding(x, y + 1, false) < lastIndex
                    && getCellSide(x, y + 1) == 0) {
                y++;
                continue;
            }
            stopY = 1;
        }
        end[0] = (byte) x;
        end[1] = (byte) y;
        // Start gives the first tile and the walks the last one; both are inclusive.
        selectedX = start[0];
        selectedY = start[1];
        targetX = end[0];
        targetY = end[1];
    }

    // Add a door connection between two rooms
    private static void addConnection(int roomA, int roomB, int doorStyle) {
        // Finds the line the two room rectangles share, puts a door in its middle and records the
        // door's two sides in pathParts. Both rooms must already be built, since they are found by
        // id. Cells around the door get field 7 = -1, which layoutBuilding treats as blocked.
        int indexA = 0;
        int indexB = 0;
        byte[][] overlap = new byte[width + 1][height + 1];
        int firstX = -1;
        int firstY = -1;
        int lastX = -1;
        int lastY = -1;
        int outerSlot = 0;
        int innerSlot = 0;
        boolean mixed = false;
        // Any style above 1 counts as 1, so piece is 16 for every call shown and 6 for style 0,
        // which writes no wall pieces.
        if (doorStyle > 1) {
            doorStyle = 1;
        }
        // Recorded before the geometry is checked, so the link counts even when the rooms don't
        // touch.
        connections[connectionCount][0] = (byte) roomA;
        connections[connectionCount][1] = (byte) roomB;
        connections[connectionCount][2] = 0;
        // indexA stays 0 if no room has that id; with several matches the last one wins.
        for (int n = 0; n < roomCount; n++) {
            if (roomInfo[n][0] == roomA) {
                indexA = n;
            }
        }
        // Marks room A's rectangle including its right and bottom lines (<=), so a room B that
        // shares such a line overlaps it in one row or column of cells.
        for (int x = roomInfo[indexA][1];
             x <= roomInfo[indexA][3]; x++) {
            for (int y = roomInfo[indexA][2];
                 y <= roomInfo[indexA][4]; y++) {
                if (x <= width && y <= height) {
                    overlap[x][y] = 1;
                }
            }
        }
        // mixed is set when exactly one of the two rooms has flag bit 1; the row indexA is passed
        // to hasRoomFlag, and it equals the room id in every shown layout.
        for (int n = 0; n < roomCount; n++) {
            if (roomInfo[n][0] == roomB) {
                indexB = n;
                if ((hasRoomFlag(indexA, 1)
                        && !hasRoomFlag(indexB, 1))
                        || (hasRoomFlag(indexB, 1)
                        && !hasRoomFlag(indexA, 1))) {
                    mixed = true;
                }
            }
        }
        // Scanning B column by column, the first overlap is the start of the shared line and each
        // later one becomes its end. The slot choice puts room A's side in slots 0-1 and room B's
        // side in slots 2-3.
        for (int x = roomInfo[indexB][1];
             x <= roomInfo[indexB][3]; x++) {
            for (int y = roomInfo[indexB][2];
                 y <= roomInfo[indexB][4]; y++) {
                if (x <= width && y <= height
                        && overlap[x][y] == 1) {
                    if (firstX == -1 && firstY == -1) {
                        firstX = x;
                        firstY = y;
                    } else {
                        lastX = x;
                        lastY = y;
                        // Vertical line: if it is A's left edge, A lies to the right, so the cell
                        // on the line (inner) belongs to A and goes first.
                        if (firstX == lastX) {
                            if (x == roomInfo[indexA][1]) {
                                outerSlot = 2;
                                innerSlot = 0;
                            } else {
                                outerSlot = 0;
                                innerSlot = 2;
                            }
                        }
                        // Horizontal line: if it is A's top edge, A lies below, so the cell on the
                        // line (inner) belongs to A.
                        if (firstY == lastY) {
                            if (y == roomInfo[indexA][2]) {
                                outerSlot = 2;
                                innerSlot = 0;
                            } else {
                                outerSlot = 0;
                                innerSlot = 2;
                            }
                        }
                    }
                }
            }
        }
        // Needs at least two shared cells; rooms touching only at a corner leave lastX at -1 and
        // get no door.
        if (firstX != -1 && lastX != -1) {
            // Vertical door around mid = (lastY + firstY - 1) / 2. Layout 0's rooms 0 (x 8-16, y
            // 0-8) and 2 (x 0-8, y 0-8) share x = 8 from y 0 to 8, so mid = 3 and pathParts starts
            // as 8,3,7,3.
            if (firstX == lastX) {
                pathParts[connectionCount] = new byte[4];
                int piece = 6 + doorStyle * 10;
                // Blocks the door's three cells and, when a column exists to the left, the three
                // facing cells, so no footprint can cover them.
                cells[firstX][(lastY + firstY - 1) / 2 - 1][7] = -1;
                cells[firstX][(lastY + firstY - 1) / 2][7] = -1;
                cells[firstX][(lastY + firstY - 1) / 2 + 1][7] = -1;
                pathParts[connectionCount][innerSlot] = (byte) firstX;
                pathParts[connectionCount][innerSlot + 1] = (byte) ((lastY
                        + firstY - 1) / 2);
                pathParts[connectionCount][outerSlot] = (byte) (firstX - 1);
                pathParts[connectionCount][outerSlot + 1] = (byte) ((lastY
                        + firstY - 1) / 2);
                // Skipped at the map's left edge, where no column lies to the left.
                if (firstX > 0) {
                    cells[firstX - 1][(lastY + firstY - 1) / 2 - 1][7]
                            = -1;
                    cells[firstX - 1][(lastY + firstY - 1) / 2][7] = -1;
                    cells[firstX - 1][(lastY + firstY - 1) / 2 + 1][7] = -1;
                }
                if (piece >= 10) {
                    // Both rooms have the same flag state: three left-edge pieces piece, piece + 1
                    // and piece + 2 from the lower cell up, i.e. 16, 17, 18.
                    if (!mixed) {
                        cells[firstX][(lastY + firstY - 1) / 2 + 1][2] = (byte) piece;
                        cells[firstX][(lastY + firstY - 1) / 2][2] = (byte) (piece + 1);
                        cells[firstX][(lastY + firstY - 1) / 2 - 1][2] = (byte) (piece + 2);
                    } else {
                        // One room lacks flag bit 1: a four-piece door 106-109 shifted one cell
                        // down, a fourth blocked cell below and four path points. In the layout 0
                        // example the pieces go on y 5 to 2, doorX and doorY become (8,4) and
                        // pathParts ends as 8,4,7,4.
                        cells[firstX][(lastY + firstY - 1) / 2 + 2][2] = 106;
                        cells[firstX][(lastY + firstY - 1) / 2 + 1][2] = 107;
                        cells[firstX][(lastY + firstY - 1) / 2][2] = 108;
                        cells[firstX][(lastY + firstY - 1) / 2 - 1][2] = 109;
                        cells[firstX][(lastY + firstY - 1) / 2 + 2][7] = -1;
                        doorX = firstX;
                        doorY = (lastY + firstY - 1) / 2 + 1;
                        // Appended in order: the two door cells on the line, then the two cells
                        // left of them.
                        addPathPoint(doorX, doorY - 1);
                        addPathPoint(doorX, doorY);
                        addPathPoint(doorX - 1, doorY - 1);
                        addPathPoint(doorX - 1, doorY);
                        pathParts[connectionCount][innerSlot + 1] = (byte) ((lastY
                                + firstY
                                - 1) / 2
                                + 1);
                        pathParts[connectionCount][outerSlot + 1] = (byte) ((lastY
                                + firstY
                                - 1) / 2
                                + 1);
                    }
                }
            } else {
                // Horizontal door, the mirror of the branch above, with mid taken along x and
                // top-edge pieces in field 1. Layout 0's rooms 0 (x 8-16, y 0-8) and 1 (x 4-16, y
                // 8-16) share y = 8 from x 8 to 16, so mid = (16 + 8 - 1) / 2 = 11; room A lies
                // above, so pathParts is 11,7,11,8, and as both are flagged, pieces 18, 17, 16 go
                // on x 10, 11, 12.
                pathParts[connectionCount]=new byte[4];
                int piece = 6 + doorStyle * 10;
                cells[(lastX + firstX - 1) / 2 - 1][firstY][7] = -1;
                cells[(lastX + firstX - 1) / 2][firstY][7] = -1;
                cells[(lastX + firstX - 1) / 2 + 1][firstY][7] = -1;
                pathParts[connectionCount][innerSlot] = (byte) ((lastX
                        + firstX - 1) / 2);
                pathParts[connectionCount][innerSlot + 1] = (byte) firstY;
                pathParts[connectionCount][outerSlot] = (byte) ((lastX
                        + firstX - 1) / 2);
                pathParts[connectionCount][outerSlot + 1] = (byte) (firstY - 1);
                // Only when a row exists above the line.
                if (firstY > 0) {
                    cells[(lastX + firstX - 1) / 2 - 1][firstY - 1][7] = -1;
                    cells[(lastX + firstX - 1) / 2][firstY - 1][7] = -1;
                    cells[(lastX + firstX - 1) / 2 + 1][firstY - 1][7] = -1;
                }
                if (piece >= 10) {
                    if (!mixed) {
                        cells[(lastX + firstX - 1) / 2 + 1][firstY][1] = (byte) piece;
                        cells[(lastX + firstX - 1) / 2][firstY][1] = (byte) (piece + 1);
                        cells[(lastX + firstX - 1) / 2 - 1][firstY][1] = (byte) (piece + 2);
                    } else {
                        // The four-piece door runs from mid - 1 to mid + 2 along x, with 106 at
                        // the far end; doorX becomes mid + 1 and both x entries of pathParts move
                        // to it.
                        cells[(lastX + firstX - 1) / 2 - 1][firstY][1] = 109;
                        cells[(lastX + firstX - 1) / 2][firstY][1] = 108;
                        cells[(lastX + firstX - 1) / 2 + 1][firstY][1] = 107;
                        cells[(lastX + firstX - 1) / 2 + 2][firstY][1] = 106;
                        cells[(lastX + firstX - 1) / 2 + 2][firstY][7] = -1;
                        doorX = (lastX + firstX - 1) / 2 + 1;
                        doorY = firstY;
                        addPathPoint(doorX - 1, doorY);
                        addPathPoint(doorX, doorY);
                        addPathPoint(doorX - 1, doorY - 1);
                        addPathPoint(doorX, doorY - 1);
                        pathParts[connectionCount][innerSlot] = (byte) ((lastX
                                + firstX
                                - 1) / 2
                                + 1);
                        pathParts[connectionCount][outerSlot] = (byte) ((lastX
                                + firstX
                                - 1) / 2
                                + 1);
                    }
                }
            }
        }
        // Advanced even when no door was made.
        connectionCount++;
    }

    // Find connection index and offset
    public static short findConnection(int roomA, int roomB) {
        // -1 when no link matches. Stored as A-B it returns the row; stored the other way round it
        // returns row + 128 + ((points - 1) << 8), with two points here, e.g. row 3 reversed gives
        // 3 + 128 + 256 = 387. The last matching row wins.
        short result = -1;
        for (int n = 0; n < connectionCount; n++) {
            if (connections[n][0] == roomA && connections[n][1] == roomB) {
                result = (short) n;
            }
            if (connections[n][1] == roomA && connections[n][0] == roomB) {
                result = (short) (n + 128 + ((pathParts[n].length
                        / 2 - 1) << 8));
            }
        }
        return result;
    }

    // Add a path point
    private static void addPathPoint(int x, int y) {
        // pathCount is reset only by initMap; each four-piece door adds four points to the ten
        // slots.
        pathXs[pathCount] = x;
        pathYs[pathCount] = y;
        pathCount++;
    }

    // Find the shortest room path from one room to another
    public static void computeDistances(int from, int to, boolean ignoreFlag) {
        // bestTarget ends as the neighbour of from to step into first on the shortest route, and
        // bestDistance as the number of further links to the goal; they stay 9999 and -1 when no
        // route exists.
        bestDistance = 9999;
        bestTarget = -1;
        // A room can be passed only if it is open (bit 2) and flagged (bit 1), or open alone with
        // ignoreFlag; all others are marked visited in advance.
        for (int n = 0; n < roomCount; n++) {
            if ((hasRoomFlag(n, 1) || ignoreFlag)
                    && hasRoomFlag(n, 2)) {
                reachable[n] = 0;
            } else {
                reachable[n] = 1;
            }
        }
        // Each passable neighbour of from starts its own search with itself as the first step.
        // Example: chain 0-1-2 from 0 to 2 gives bestTarget 1 and bestDistance 1. When from equals
        // to, no search can reach from, so the result is -1.
        for (int n = 0; n < connectionCount; n++) {
            if (connections[n][0] == from
                    || connections[n][1] == from) {
                if (connections[n][0] == from && reachable[(connections[n][1])] == 0) {
                    searchPath(0, connections[n][1],
                            connections[n][0],
                            connections[n][1], to,
                            reachable);
                }
                if (connections[n][1] == from && reachable[(connections[n][0])] == 0) {
                    searchPath(0, connections[n][0],
                            connections[n][1],
                            connections[n][0], to,
                            reachable);
                }
            }
        }
    }

    // Recursive path search
    private static void searchPath(int depth, int firstStep, int previous, int current, int goal,
            byte[] visited) {
        // Depth-first over simple paths: previous is marked on entry and unmarked on return, so a
        // room is excluded only while it is on the current path. Every path is tried, so work
        // grows quickly with the number of links, which is at most 42.
        visited[previous] = 1;
        if (current == goal) {
            // Only a strictly shorter path replaces the best, so among equal lengths the first one
            // found keeps its first step.
            if (depth < bestDistance) {
                bestDistance = depth;
                bestTarget = firstStep;
            }
        } else {
            for (int n = 0; n < connectionCount; n++) {
                if (connections[n][0] == current
                        || connections[n][1] == current) {
                    if (connections[n][0] == current && visited[(connections[n][1])] == 0) {
                        searchPath(depth + 1, firstStep, current, connections[n][1],
                                goal, visited);
                    }
                    if (connections[n][1] == current && visited[(connections[n][0])] == 0) {
                        searchPath(depth + 1, firstStep, current, connections[n][0],
                                goal, visited);
                    }
                }
            }
        }
        visited[previous] = 0;
    }

    // Get room index at cell
    public static byte getRoomAt(int x, int y) {
        // Returns the room id, not the row, of the first room whose exclusive rectangle holds the
        // cell; -1 outside every room. Setting n to roomCount ends the loop.
        byte region = -1;
        for (int n = 0; n < roomCount; n++) {
            if (x >= roomInfo[n][1] && y >= roomInfo[n][2]
                    && x < roomInfo[n][3] && y < roomInfo[n][4]) {
                region = roomInfo[n][0];
                n = roomCount;
            }
        }
        return region;
    }

    // Build a room rectangle of given type
    private static void buildRoom(int id, int left, int top, int roomWidth, int roomHeight,
            int floorType, int wallStyle, boolean wallTop, boolean wallLeft, boolean open,
            boolean flagged, int link) {
        // Appends a room row and its flags, then writes each cell's floor tile, open or closed bit
        // and wall pieces. The rectangle must fit in the grid, as cells are written without bounds
        // checks. The link argument is only stored.
        roomInfo[roomCount][0] = (byte) id;
        roomInfo[roomCount][1] = (byte) left;
        roomInfo[roomCount][2] = (byte) top;
        roomInfo[roomCount][3] = (byte) (left + roomWidth);
        roomInfo[roomCount][4] = (byte) (top + roomHeight);
        roomInfo[roomCount][5] = (byte) link;
        if (flagged) {
            setRoomFlag(roomCount, 1);
        }
        if (open) {
            setRoomFlag(roomCount, 2);
        }
        roomCount++;
        int wallSet;
        // For a style other than 100, (value - 1) % 2 + 1 folds positive wall values to 1 or 2 (3
        // gives 1, 4 gives 2); style 100 uses the chapter list's last value as it is.
        if (wallStyle != 100) {
            wallSet = (GameData.wallStyles[GameEngine.chapter][1][wallStyle - 1] - 1) % 2 + 1;
        } else {
            wallSet = GameData.wallStyles[GameEngine.chapter][1][GameData.wallStyles[GameEngine.chapter][1].length
                    - 1];
        }
        boolean decorated;
        // floorType below 64 gives a plain room whose floor ignores the value; 64 and above
        // selects decorated style floorType - 64. Fields 6 and 7 of the row end as 1 for plain
        // rooms and 0 for decorated ones.
        if (floorType < 64) {
            roomInfo[roomCount - 1][7] = 1;
            decorated = false;
        } else {
            roomInfo[roomCount - 1][7] = 0;
            decorated = true;
        }
        for (int row = 0; row < roomHeight; row++) {
            for (int col = 0; col < roomWidth; col++) {
                byte tile;
                if (!decorated) {
                    // Field 7 is 1 here, so a plain tile is 10 + MathUtil.random(1).
                    tile = (byte) ((byte) (roomInfo[roomCount - 1][7] * 10) + MathUtil.random(1));
                    roomInfo[roomCount - 1][6] = 1;
                } else {
                    int style = floorType - 64;
                    // Default decor is 92 + MathUtil.random(3); the style rules below override it
                    // per row and column, with later rules winning.
                    byte decor = (byte) (92 + MathUtil.random(3));
                    // Style 1: columns 0, 1 and the last three get 91 + random(1); the middle half
                    // of the columns becomes 90, with 108 on column w/2 - 1 at even rows. For
                    // width 8, columns 2-5 become 90 and column 3 gets 108 on rows 0, 2, 4 and 6.
                    if (style == 1) {
                        if (col == roomWidth - 3 || col == roomWidth - 2
                                || col == roomWidth - 1 || col == 1
                                || col == 0) {
                            decor = (byte) (91 + MathUtil.random(1));
                        }
                        if (col >= roomWidth / 4
                                && col < roomWidth * 3 / 4) {
                            decor = 90;
                            if (col == roomWidth / 2 - 1 && row
                                    % 2 == 0) {
                                decor = 108;
                            }
                        }
                    }
                    // Styles 2 and 5 put the 91 variants on rows 1-2 and on rows 3-4.
                    if (style == 2) {
                        if (row == 1 || row == 2) {
                            decor = (byte) (91 + MathUtil.random(1));
                        }
                    }
                    if (style == 5) {
                        if (row == 3 || row == 4) {
                            decor = (byte) (91 + MathUtil.random(1));
                        }
                    }
                    if (style == 3) {
                        decor = (byte) (92 + MathUtil.random(3));
                    }
                    // Style 4: rows 1-2 beyond column 2, plus all of columns 1-2; style 6 below is
                    // the same with rows and columns swapped.
                    if (style == 4) {
                        if ((row == 1 || row == 2)
                                && col > 2
                                || col == 1
                                || col == 2) {
                            decor = (byte) (91 + MathUtil.random(1));
                        }
                    }
                    if (style == 6) {
                        if ((col == 1 || col == 2)
                                && row > 2
                                || row == 1
                                || row == 2) {
                            decor = (byte) (91 + MathUtil.random(1));
                        }
                    }
                    // Style 17 is style 1 turned: edge rows, a middle band of rows, and 107 on row
                    // h/2 - 1 at even columns.
                    if (style == 17) {
                        if (row == roomHeight - 3 || row == roomHeight - 2
                                || row == roomHeight - 1 || row == 1
                                || row == 0) {
                            decor = (byte) (91 + MathUtil.random(1));
                        }
                        if (row >= roomHeight / 4
                                && row < roomHeight * 3 / 4) {
                            decor = 90;
                            if (row == roomHeight / 2 - 1 && col
                                    % 2 == 0) {
                                decor = 107;
                            }
                        }
                    }
                    // Style 18 only marks columns w - 3 and w - 2.
                    if (style == 18) {
                        if (col == roomWidth - 2 || col == roomWidth - 3) {
                            decor = (byte) (91 + MathUtil.random(1));
                        }
                    }
                    // Style 33 combines styles 1 and 17: edge rows and columns, then both bands,
                    // and because the row band is applied last it overrides the column band's 108
                    // marks where they cross.
                    if (style == 33) {
                        if (col == roomWidth - 3 || col == roomWidth - 2
                                || col == roomWidth - 1 || col == 1
                                || col == 0) {
                            decor = (byte) (91 + MathUtil.random(1));
                        }
                        if (row == roomHeight - 3 || row == roomHeight - 2
                                || row == roomHeight - 1 || row == 1
                                || row == 0) {
                            decor = (byte) (91 + MathUtil.random(1));
                        }
                        if (col >= roomWidth / 4
                                && col < roomWidth * 3 / 4) {
                            decor = 90;
                            if (col == roomWidth / 2 - 1 && row
                                    % 2 == 0) {
                                decor = 108;
                            }
                        }
                        if (row >= roomHeight / 4
                                && row < roomHeight * 3 / 4) {
                            decor = 90;
                            if (row == roomHeight / 2 - 1 && col
                                    % 2 == 0) {
                                decor = 107;
                            }
                        }
                    }
                    // Styles 40 and above use the edges and crossing bands of style 33, but 40-43
                    // let each band reach one room edge and keep the 108/107 marks to the matching
                    // half: 40 reaches top and left, 41 top and right, 42 left and bottom, 43
                    // right and bottom. Higher styles keep both bands within the middle half of
                    // the room.
                    if (style >= 40) {
                        int aisleStartX = roomWidth / 4;
                        int aisleEndX = roomWidth * 3 / 4;
                        int aisleEndY = roomHeight * 3 / 4;
                        int aisleStartY = roomHeight / 4;
                        int markStartX = 0;
                        int markEndX = roomWidth;
                        int markStartY = 0;
                        int markEndY = roomHeight;
                        if ((style) == 40) {
                            aisleStartX = 0;
                            aisleStartY = 0;
                            markEndX = roomWidth / 2 - 1;
                            markEndY = roomHeight / 2 - 1;
                        }
                        if ((style) == 41) {
                            aisleEndX = roomWidth;
                            aisleStartY = 0;
                            markStartX = roomWidth / 2 - 1;
                            markEndY = roomHeight / 2 - 1;
                        }
                        if ((style) == 42) {
                            aisleStartX = 0;
                            aisleEndY = roomHeight;
                            markEndX = roomWidth / 2 - 1;
                            markStartY = roomHeight / 2 - 1;
                        }
                        if ((style) == 43) {
                            aisleEndX = roomWidth;
                            aisleEndY = roomHeight;
                            markStartX = roomWidth / 2 - 1;
                            markStartY = roomHeight / 2 - 1;
                        }
                        if ((col) == roomWidth - 3
                                || col == roomWidth - 2
                                || col == roomWidth - 1
                                || col == 1
                                || col == 0) {
                            decor = (byte) (91 + MathUtil.random(1));
                        }
                        if ((row) == roomHeight - 3
                                || row == roomHeight - 2
                                || row == roomHeight - 1
                                || row == 1
                                || row == 0) {
                            decor = (byte) (91 + MathUtil.random(1));
                        }
                        // Column band: middle half of the columns over rows aisleStartY to
                        // aisleEndY, with 108 on column w/2 - 1 at even rows between markStartY
                        // and markEndY.
                        if (col >= roomWidth / 4
                                && col < roomWidth * 3 / 4
                                && row >= aisleStartY
                                && row < aisleEndY) {
                            decor = 90;
                            if (col == roomWidth / 2 - 1 && row
                                    % 2 == 0
                                    && row >= markStartY
                                    && row <= markEndY) {
                                decor = 108;
                            }
                        }
                        // Row band, applied last: middle half of the rows over columns aisleStartX
                        // to aisleEndX, with 107 at even columns between markStartX and markEndX.
                        if (row >= roomHeight / 4
                                && row < roomHeight * 3 / 4
                                && col >= aisleStartX
                                && col < aisleEndX) {
                            decor = 90;
                            if (row == roomHeight / 2 - 1 && col
                                    % 2 == 0
                                    && col >= markStartX
                                    && col <= markEndX) {
                                decor = 107;
                            }
                        }
                    }
                    tile = decor;
                    roomInfo[roomCount - 1][6] = 0;
                }
                cells[left + col][top + row][0]=
                        tile;
                // Open rooms clear the closed bit; closed rooms set bit 3, which layoutBuilding
                // rejects until openRoom clears it.
                if (open) {
                    clearCellBits(left + col, top + row);
                } else {
                    int cellY = top + row;
                    int cellX = left + col;
                    cells[cellX][cellY][4] |= 0x8;
                }
                // Top wall with base wallSet * 10: column 0 gets base + 5, the last column base +
                // (roomWidth - col - 1), which is base + 0, and middle columns base + random(4) +
                // 1. With wallSet 2 the ends are 25 and 20. A one-column room takes the first
                // case.
                if (row == 0 && wallTop) {
                    byte base = (byte) (wallSet * 10);
                    byte piece;
                    if (col <= 0) {
                        piece = (byte) (base + (5 - col));
                    } else if (col >= roomWidth - 1) {
                        piece = (byte) (base + (5 - (1 - (roomWidth - col) + 1 + 4)));
                    } else {
                        piece = (byte) (base + (MathUtil.random(4) + 1));
                    }
                    cells[left + col][top + row][1] = piece;
                }
                // Left wall, the same pattern down the rows: base + 5 on row 0 and base + 0 on the
                // last row.
                if (col == 0 && wallLeft) {
                    byte base = (byte) (wallSet * 10);
                    byte piece;
                    if (row <= 0) {
                        piece = (byte) (base + (5 - row));
                    } else if (row >= roomHeight - 1) {
                        piece = (byte) (base + (5 - (1 - (roomHeight - row) + 1 + 4)));
                    } else {
                        piece = (byte) (base + (MathUtil.random(4) + 1));
                    }
                    cells[left + col][top + row][2] = piece;
                }
            }
        }
    }

    // Smooth wall graphic variants
    private static void shadeEdges() {
        // Three passes rewrite floor tiles equal to 91 by their neighbours. Pass 1 turns a 91 into
        // 103-106 when two adjoining orthogonal neighbours are 91 and the diagonal between them is
        // 90.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if ((cells[x][y][0]) == 91) {
                    // Each test may overwrite the previous one; once a cell changes, later cells
                    // no longer see it as 91, so the x-then-y scan order affects the result.
                    if (y < height - 1 && x < width - 1
                            && (cells[x][(y + 1)][0]) == 91
                            && (cells[x + 1][y][0]) == 91
                            && (cells[x + 1][(y + 1)][0]) == 90) {
                        cells[x][y][0]=
                                104;
                    }
                    if (y > 0 && x > 0
                            && (cells[x][(y - 1)][0]) == 91
                            && (cells[x - 1][y][0]) == 91
                            && (cells[x - 1][(y - 1)][0]) == 90) {
                        cells[x][y][0]=
                                106;
                    }
                    if (y < height - 1 && x > 0
                            && (cells[x][(y + 1)][0]) == 91
                            && (cells[x - 1][y][0]) == 91
                            && (cells[x - 1][(y + 1)][0]) == 90) {
                        cells[x][y][0]=
                                105;
                    }
                    if (y > 0 && x < width - 1
                            && (cells[x][(y - 1)][0]) == 91
                            && (cells[x + 1][y][0]) == 91
                            && (cells[x + 1][(y - 1)][0]) == 90) {
                        cells[x][y][0]=
                                103;
                    }
                }
            }
        }
        // Pass 2: a 91 touching 90 on two adjoining sides becomes corner 99-102; otherwise one
        // side touching 90 gives 95-98, the last matching side winning.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if ((cells[x][y][0]) == 91) {
                    boolean corner = false;
                    if (x > 0 && y < height - 1
                            && (cells[x - 1][y][0]) == 90
                            && (cells[x][(y + 1)][0]) == 90) {
                        cells[x][y][0]=
                                99;
                        corner = true;
                    }
                    if (x < width - 1
                            && y < height - 1
                            && (cells[x + 1][y][0]) == 90
                            && (cells[x][(y + 1)][0]) == 90) {
                        cells[x][y][0]=
                                102;
                        corner = true;
                    }
                    if (x < width - 1 && y > 0
                            && (cells[x + 1][y][0]) == 90
                            && (cells[x][(y - 1)][0]) == 90) {
                        cells[x][y][0]=
                                101;
                        corner = true;
                    }
                    if (x > 0 && y > 0
                            && (cells[x - 1][y][0]) == 90
                            && (cells[x][(y - 1)][0]) == 90) {
                        cells[x][y][0]=
                                100;
                        corner = true;
                    }
                    if (!corner) {
                        if (y < height - 1
                                && (cells[x][(y + 1)][0]) == 90) {
                            cells[x][y][0]=
                                    98;
                        }
                        if (y > 0
                                && (cells[x][(y - 1)][0]) == 90) {
                            cells[x][y][0]=
                                    96;
                        }
                        if (x < width - 1
                                && (cells[x + 1][y][0]) == 90) {
                            cells[x][y][0]=
                                    97;
                        }
                        if (((x > 0)
                                && ((cells[x - 1][y][0]) == 90))) {
                            cells[x][y][0]=
                                    95;
                        }
                    }
                }
            }
        }
        // Pass 3: a 91 beside any tile below 90 becomes 110-113 by side; one still at 91 but with
        // such a tile on a diagonal becomes 114-117.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if ((cells[x][y][0]) == 91) {
                    if (((y > 0)
                            && ((cells[x][(y - 1)][0]) < 90))) {
                        cells[x][y][0]=
                                113;
                    }
                    if (((y < height - 1)
                            && ((cells[x][(y + 1)][0]) < 90))) {
                        cells[x][y][0]=
                                111;
                    }
                    if (((x > 0)
                            && ((cells[x - 1][y][0]) < 90))) {
                        cells[x][y][0]=
                                112;
                    }
                    if (((x < width - 1)
                            && ((cells[x + 1][y][0]) < 90))) {
                        cells[x][y][0]=
                                110;
                    }
                }
                if ((cells[x][y][0]) == 91) {
                    if ((((y > 0) && (x > 0))
                            && ((cells[x - 1][(y - 1)][0]) < 90))) {
                        cells[x][y][0]=
                                117;
                    }
                    if ((((y < height - 1) && (x > 0))
                            && ((cells[x - 1][(y + 1)][0]) < 90))) {
                        cells[x][y][0]=
                                116;
                    }
                    if ((((y > 0) && (x < width - 1))
                            && ((cells[x + 1][(y - 1)][0]) < 90))) {
                        cells[x][y][0]=
                                114;
                    }
                    if ((((y < height - 1) && (x < width - 1))
                            && ((cells[x + 1][(y + 1)][0]) < 90))) {
                        cells[x][y][0]=
                                115;
                    }
                }
                // Tiles 110-113, including ones set earlier in this same iteration, with tiles
                // below 90 on two adjoining sides become 118-121.
                if ((cells[x][y][0]) >= 110
                        && (cells[x][y][0])
                        < 114) {
                    if ((((y > 0) && (x > 0))
                            && (((cells[x - 1][y][0]) < 90)
                            && ((cells[x][(y - 1)][0]) < 90)))) {
                        cells[x][y][0]=
                                119;
                    }
                    if ((((y < height - 1) && (x > 0))
                            && (((cells[x - 1][y][0]) < 90)
                            && ((cells[x][(y + 1)][0]) < 90)))) {
                        cells[x][y][0]=
                                118;
                    }
                    if ((((y > 0) && (x < width - 1))
                            && (((cells[x + 1][y][0]) < 90)
                            && ((cells[x][(y - 1)][0]) < 90)))) {
                        cells[x][y][0]=
                                120;
                    }
                    if ((((y < height - 1) && (x < width - 1))
                            && (((cells[x + 1][y][0]) < 90)
                            && ((cells[x][(y + 1)][0]) < 90)))) {
                        cells[x][y][0]=
                                121;
                    }
                }
            }
        }
    }

    // Collect the building's extra offsets for the current rotation
    private static int collectOffsets(int type) {
        // Extra cells are stored unrotated and swapped for odd rotations, so GameEngine.rotation
        // must be set before calling.
        int count = 0;
        // A run of [23] cells starts at ([19],[20]) and grows along the type's longer side: x if
        // [0] > [1], else y. E.g. start (0,-1) and [23] = 2 on a 2x1 type give (0,-1) and (1,-1).
        if (GameData.buildingTypes[type][19] != 0
                || GameData.buildingTypes[type][20] != 0) {
            int offsetX = GameData.buildingTypes[type][19];
            int offsetY = GameData.buildingTypes[type][20];
            for (int n = 0; n < GameData.buildingTypes[type][23];
                 n++) {
                offsetXs[count] = offsetX;
                offsetYs[count] = offsetY;
                if ((GameData.buildingTypes[type][0])
                        > (GameData.buildingTypes[type][1])) {
                    offsetX++;
                } else {
                    offsetY++;
                }
                count++;
            }
        }
        // One more single cell at ([21],[22]) when either value is non-zero.
        if (GameData.buildingTypes[type][21] != 0
                || GameData.buildingTypes[type][22] != 0) {
            offsetXs[count] = GameData.buildingTypes[type][21];
            offsetYs[count] = GameData.buildingTypes[type][22];
            count++;
        }
        // Rotations 1 and 3 swap x and y, so the example becomes (-1,0) and (-1,1).
        if (GameEngine.rotation % 2 == 1) {
            for (int n = 0; n < count; n++) {
                int swap = offsetXs[n];
                offsetXs[n] = offsetYs[n];
                offsetYs[n] = swap;
            }
        }
        return count;
    }

    // Find valid placement spots for building
    public static void layoutBuilding(int type, boolean noOverlap) {
        // Marks every top-left cell where the type fits at the current rotation, highlights each
        // fitting footprint and counts the spots in placeCount; noOverlap adds a wall requirement.
        placeCount = 0;
        offsetCount = 0;
        // Offsets run: extra cells in [0, extraCount), footprint in [extraCount, footprintEnd),
        // ring in [footprintEnd, offsetCount).
        int extraCount = collectOffsets(type);
        int sizeX;
        int sizeY;
        // Odd rotations swap the footprint's sides.
        if (GameEngine.rotation % 2 == 0) {
            sizeX = GameData.buildingTypes[type][0];
            sizeY = GameData.buildingTypes[type][1];
        } else {
            sizeX = GameData.buildingTypes[type][1];
            sizeY = GameData.buildingTypes[type][0];
        }
        offsetCount = extraCount;
        GameEngine.footprintWidth = sizeX;
        GameEngine.footprintHeight = sizeY;
        for (int dy = 0; dy < sizeY; dy++) {
            for (int dx = 0; dx < sizeX; dx++) {
                offsetXs[offsetCount] = dx;
                offsetYs[offsetCount] = dy;
                offsetCount++;
            }
        }
        int footprintEnd = offsetCount;
        // The ring is every cell one step outside the footprint, corners included: 2(sizeX +
        // sizeY) + 4 cells.
        for (int dy = -1; dy < sizeY + 1; dy++) {
            for (int dx = -1; dx < sizeX + 1; dx++) {
                if (dy == -1 || dy == sizeY
                        || dx == -1 || dx == sizeX) {
                    offsetXs[offsetCount] = dx;
                    offsetYs[offsetCount] = dy;
                    offsetCount++;
                }
            }
        }
        // Tries each anchor whose footprint fits in the map; region is the anchor's room, used for
        // the same-room test on extra cells.
        for (int x = 0; x <= width - sizeX; x++) {
            for (int y = 0; y <= height - sizeY; y++) {
                boolean valid = true;
                byte region = getRoomAt(x, y);
                for (int n = 0; n < offsetCount; n++) {
                    int cellX = x + offsetXs[n];
                    int cellY = y + offsetYs[n];
                    if (cellX >= 0 && cellY >= 0 && cellX < width
                            && cellY < height) {
                        // Footprint and extra cells fail if closed, taken by a building, blocked
                        // (field 7 negative), split by a wall inside the footprint (a top wall
                        // below the first row or a left wall right of the first column), or on a
                        // floor tile of 60 or more.
                        if (n < footprintEnd) {
                            if (!isCellOpen(cellX, cellY)
                                    || cells[cellX][cellY][3] > 0
                                    || cells[cellX][cellY][7] < 0
                                    || (cells[cellX][cellY][1] > 0
                                    && cellY > y)
                                    || (cells[cellX][cellY][2] > 0
                                    && cellX > x)) {
                                valid = false;
                            }
                            // Extra cells must also lie in the anchor's room.
                            if (n < extraCount
                                    && region != getRoomAt(cellX, cellY)) {
                                valid = false;
                            }
                            if (cells[cellX][cellY][0] >= 60) {
                                valid = false;
                            }
                        } else if (cells[cellX][cellY][7] <= -10
                                && region == getRoomAt(cellX, cellY)) {
                            // A ring cell in the anchor's room fails the spot only at -10 or less;
                            // tryPlaceBuilding subtracts 10 for another building's extra cells and
                            // 1 for its plain neighbours, so ordinary neighbours may touch.
                            valid = false;
                        }
                    } else if (n < footprintEnd) {
                        // Footprint or extra cells off the map fail; ring cells off the map are
                        // ignored.
                        valid = false;
                    }
                }
                // Wall-mounted types: at rotation 0 each footprint row needs a left wall piece on
                // the anchor column, at rotation 1 each column a top wall piece on the anchor row;
                // rotations 2 and 3 add no wall test.
                if (noOverlap && valid) {
                    if (GameEngine.rotation == 0) {
                        for (int dy = 0; dy < sizeY; dy++) {
                            if (getCellLink(x, y + dy) == 0) {
                                valid = false;
                            }
                        }
                    }
                    if (GameEngine.rotation == 1) {
                        for (int dx = 0; dx < sizeX; dx++) {
                            if (getCellSide(x + dx, y) == 0) {
                                valid = false;
                            }
                        }
                    }
                }
                boolean sideStart = false;
                boolean sideEnd = false;
                boolean linkStart = false;
                boolean linkEnd = false;
                // Rejects a spot walled on both ends of one axis only: left walls at x and x +
                // sizeX with no top or bottom wall, or the reverse. Tested on the anchor's row and
                // column only; the reads one past the footprint use the grid's extra column and
                // row.
                if (valid) {
                    if (getCellLink(x, y) > 0) {
                        linkStart = true;
                    }
                    if (getCellLink(x + sizeX, y) > 0) {
                        linkEnd = true;
                    }
                    if (getCellSide(x, y) > 0) {
                        sideStart = true;
                    }
                    if (getCellSide(x, y + sizeY) > 0) {
                        sideEnd = true;
                    }
                    if (linkStart && linkEnd && !sideStart
                            && !sideEnd) {
                        valid = false;
                    }
                    if ((sideStart && sideEnd) && !linkStart
                            && !linkEnd) {
                        valid = false;
                    }
                }
                // The mark goes on the anchor only, while bit 6 of field 8 lights the whole
                // footprint.
                if (valid) {
                    markCell(x, y);
                    for (int dx = 0; dx < sizeX; dx++) {
                        for (int dy = 0; dy < sizeY; dy++) {
                            int cellX = x + dx;
                            int cellY = y + dy;
                            if (cellX >= 0 && cellY >= 0 && cellX < width
                                    && cellY < height) {
                                cells[cellX][cellY][8] |= 0x40;
                            }
                        }
                    }
                    placeCount++;
                }
            }
        }
        // Types with [2] non-zero may not cover a map object: for each of the 35 objects that is
        // active (slot 0 non-zero), every anchor whose footprint would contain its cell (slots 1
        // and 2) loses its mark, and each actual removal takes one off placeCount. The footprint
        // highlights stay.
        boolean freeOfObjects = (GameData.buildingTypes[type][2]) == 0;
        if (!freeOfObjects) {
            for (int obj = 0; obj < 35; obj++) {
                for (int dx = 0; dx < sizeX; dx++) {
                    for (int dy = 0; dy < sizeY; dy++) {
                        if ((MapObjects.objects[obj][0]) != 0
                                && clearCellMark(
                                        (MapObjects.objects[obj][1]) - dx,
                                        (MapObjects.objects[obj][2]) - dy)) {
                            placeCount--;
                        }
                    }
                }
            }
        }
    }

    // Try place building with optional offsets
    public static boolean tryPlaceBuilding(int x, int y, int type, boolean force,
            boolean includeOffsets) {
        // Writes the building's tile ids into its footprint and, unless forced, lowers field 7
        // around it. Needs an anchor marked by layoutBuilding unless force is set; returns whether
        // anything was written.
        boolean placed = false;
        // This also refills offsetXs and offsetYs, used below to weight extra cells.
        int extraCount = collectOffsets(type);
        if (includeOffsets) {
            // With includeOffsets the renderer gets the extra-cell count, otherwise 0.
            MapRenderer.footprintCount = extraCount;
        } else {
            MapRenderer.footprintCount = 0;
        }
        int sizeX;
        int sizeY;
        if (GameEngine.rotation % 2 == 0) {
            sizeX = GameData.buildingTypes[type][0];
            sizeY = GameData.buildingTypes[type][1];
        } else {
            sizeX = GameData.buildingTypes[type][1];
            sizeY = GameData.buildingTypes[type][0];
        }
        int baseId = MenuData.firstTileIds[type];
        boolean noAnchor = GameData.buildingTypes[type][2]
                == 1;
        byte tileId = (byte) baseId;
        // The footprint must fit in the map even when forced.
        if (x >= 0 && y >= 0 && y <= height - sizeY
                && x <= width - sizeX
                && (isCellMarked(x, y) || force)) {
            placed = true;
            // Scans the footprint and ring row by row, so ids run left to right, then down: the
            // tile at (x + dx, y + dy) is baseId + dy * sizeX + dx. A 2x2 type with base 20 gives
            // 20, 21 on the first row and 22, 23 on the second.
            for (int cellY = y - 1; cellY < y + sizeY + 1; cellY++) {
                for (int cellX = x - 1; cellX < x + sizeX + 1; cellX++) {
                    if (cellX >= x && cellX < x + sizeX
                            && cellY >= y && cellY < y + sizeY) {
                        cells[cellX][cellY][3] = tileId++;
                        setCellFlags(cellX, cellY, -1, false, false);
                        // 0x7b clears bit 2 and bit 7 for types whose [2] is 1; other types set
                        // bit 2.
                        if (noAnchor) {
                            cells[cellX][cellY][4] &= 0x7b;
                        } else {
                            setAnchorBit(cellX, cellY);
                        }
                        setCellRotation(cellX, cellY, GameEngine.rotation);
                    } else if (!force && cellX >= 0 && cellY >= 0
                            && cellX < width && cellY < height) {
                        // Ring cells of a normal placement get weight 10 if they are also extra
                        // cells, else 1. It is subtracted only where field 7 is 0 or below and no
                        // wall piece separates the cell from the footprint: the left-edge piece of
                        // the cell to its right for cells on the left, its own left-edge piece for
                        // cells on the right, the top-edge piece of the cell below for cells
                        // above, its own top-edge piece for cells below, and both for corners.
                        byte weight = 1;
                        for (int n = 0; n < extraCount; n++) {
                            if (cellX == offsetXs[n] + x
                                    && cellY == offsetYs[n] + y) {
                                weight = 10;
                            }
                        }
                        if (cellX < x && cellY >= y
                                && cellY < y + sizeY
                                && (cells[cellX + 1][cellY][2]) == 0
                                && (cells[cellX][cellY][7]) <= 0) {
                            cells[cellX][cellY][7] -= weight;
                        }
                        if (cellX < x && cellY < y
                                && (cells[cellX + 1][cellY][2]) == 0
                                && (cells[cellX][cellY + 1][1]) == 0
                                && (cells[cellX][cellY][7]) <= 0) {
                            cells[cellX][cellY][7] -= weight;
                        }
                        if (cellX < x
                                && cellY >= y + sizeY
                                && (cells[cellX + 1][cellY][2]) == 0
                                && (cells[cellX][cellY][1]) == 0
                                && (cells[cellX][cellY][7]) <= 0) {
                            cells[cellX][cellY][7] -= weight;
                        }
                        if (cellY < y && cellX >= x
                                && cellX < x + sizeX
                                && (cells[cellX][cellY + 1][1]) == 0
                                && (cells[cellX][cellY][7]) <= 0) {
                            cells[cellX][cellY][7] -= weight;
                        }
                        if (cellY >= y + sizeY
                                && cellX >= x
                                && cellX < x + sizeX
                                && (cells[cellX][cellY][1]) == 0
                                && (cells[cellX][cellY][7]) <= 0) {
                            cells[cellX][cellY][7] -= weight;
                        }
                        if (cellX >= x + sizeX
                                && cellY >= y
                                && cellY < y + sizeY
                                && (cells[cellX][cellY][2]) == 0
                                && (cells[cellX][cellY][7]) <= 0) {
                            cells[cellX][cellY][7] -= weight;
                        }
                        if (cellX >= x + sizeX
                                && cellY < y
                                && (cells[cellX][cellY][2]) == 0
                                && (cells[cellX][cellY + 1][1]) == 0
                                && (cells[cellX][cellY][7]) <= 0) {
                            cells[cellX][cellY][7] -= weight;
                        }
                        if ((cellX >= x + sizeX
                                && cellY >= y + sizeY)
                                && ((cells[cellX][cellY][2]) == 0
                                && ((cells[cellX][cellY][1]) == 0)
                                && (cells[cellX][cellY][7]) <= 0)) {
                            cells[cellX][cellY][7] -= weight;
                        }
                    }
                }
            }
        }
        return placed;
    }

    // Remove the building at coordinates and release its neighbour cells
    private static void removeBuildingAt(int x, int y, int type) {
        // Sets GameEngine.rotation from the anchor cell first, since the size swap and
        // collectOffsets both read it; type must be the type placed there.
        int sizeX;
        int sizeY;
        if ((GameEngine.rotation = getCellRotation(x, y)) % 2 == 0) {
            sizeX = GameData.buildingTypes[type][0];
            sizeY = GameData.buildingTypes[type][1];
        } else {
            sizeX = GameData.buildingTypes[type][1];
            sizeY = GameData.buildingTypes[type][0];
        }
        int extraCount = collectOffsets(type);
        for (int cellY = y - 1; cellY < y + sizeY + 1; cellY++) {
            for (int cellX = x - 1; cellX < x + sizeX + 1; cellX++) {
                if (cellX >= x && cellX < x + sizeX
                        && cellY >= y && cellY < y + sizeY) {
                    // Clears the id, bits 0-1 and bit 7, sets bit 2 and rotation 0, and resets
                    // field 5 and the field 8 flags; the mark bit is kept.
                    cells[cellX][cellY][3] = 0;
                    cells[cellX][cellY][4] &= 0x7c;
                    setAnchorBit(cellX, cellY);
                    setCellRotation(cellX, cellY, 0);
                    setCellFlags(cellX, cellY, -1, false, false);
                } else if (cellX >= 0 && cellY >= 0 && cellX < width
                        && cellY < height) {
                    // Undoes tryPlaceBuilding's ring changes with the same weights and wall tests,
                    // adding only where field 7 is below 0; e.g. a door cell at -1 beside the
                    // building went to -2 and returns to -1.
                    byte weight = 1;
                    for (int n = 0; n < extraCount; n++) {
                        if (cellX == offsetXs[n] + x
                                && cellY == offsetYs[n] + y) {
                            weight = 10;
                        }
                    }
                    if (cellX < x && cellY >= y && cellY < y + sizeY
                            && (cells[cellX + 1][cellY][2]) == 0
                            && (cells[cellX][cellY][7]) < 0) {
                        cells[cellX][cellY][7] += weight;
                    }
                    if (cellX < x && cellY < y
                            && (cells[cellX + 1][cellY][2]) == 0
                            && (cells[cellX][cellY + 1][1]) == 0
                            && (cells[cellX][cellY][7]) < 0) {
                        cells[cellX][cellY][7] += weight;
                    }
                    if (cellX < x
                            && cellY >= y + sizeY
                            && (cells[cellX + 1][cellY][2]) == 0
                            && (cells[cellX][cellY][1]) == 0
                            && (cells[cellX][cellY][7]) < 0) {
                        cells[cellX][cellY][7] += weight;
                    }
                    if (cellY < y && cellX >= x && cellX < x + sizeX
                            && (cells[cellX][cellY + 1][1]) == 0
                            && (cells[cellX][cellY][7]) < 0) {
                        cells[cellX][cellY][7] += weight;
                    }
                    if (cellY >= y + sizeY
                            && cellX >= x
                            && cellX < x + sizeX
                            && (cells[cellX][cellY][1]) == 0
                            && (cells[cellX][cellY][7]) < 0) {
                        cells[cellX][cellY][7] += weight;
                    }
                    if (cellX >= x + sizeX && cellY >= y
                            && cellY < y + sizeY
                            && (cells[cellX][cellY][2]) == 0
                            && (cells[cellX][cellY][7]) < 0) {
                        cells[cellX][cellY][7] += weight;
                    }
                    if (cellX >= x + sizeX && cellY < y
                            && (cells[cellX][cellY][2]) == 0
                            && (cells[cellX][cellY + 1][1]) == 0
                            && (cells[cellX][cellY][7]) < 0) {
                        cells[cellX][cellY][7] += weight;
                    }
                    if (((cellX >= x + sizeX)
                            && (cellY >= y + sizeY))
                            && (((cells[cellX][cellY][2]) == 0)
                            && (((cells[cellX][cellY][1]) == 0)
                            && ((cells[cellX][cellY][7]) < 0)))) {
                        cells[cellX][cellY][7] += weight;
                    }
                }
            }
        }
    }

    // Recompute cell levels and tiers
    public static void applyCellEffects() {
        // Recomputes level and tier for the whole map: all are zeroed first, then every building
        // adds to the cells around it.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                setCellLevel(x, y, 0);
                setCellTier(x, y, 0);
            }
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                byte tileId;
                // A cell whose id equals a type's first id in MenuData.firstTileIds is taken as
                // that building's top-left cell; slot 0 is skipped.
                if ((tileId = findNearestBuilding(x, y, false)) > 0) {
                    for (int slot = 1; slot < MenuData.firstTileIds.length; slot++) {
                        if (tileId == MenuData.firstTileIds[slot]) {
                            byte dir = getCellDir(x, y);
                            int type = slot;
                            int tierPower = 0;
                            int tierFalloff = 0;
                            int tierSteps = 0;
                            // Types whose [17] is 2 also spread tier: +3 per ring over five rings,
                            // losing 5 power (half a tier) per ring after the second, clamped at
                            // 3.
                            if (GameData.buildingTypes[type][17] == 2) {
                                tierPower = 30;
                                tierSteps = 5;
                                tierFalloff = 5;
                            }
                            // Level power is [10] * 10 reduced by dir: [10] = 3 gives 30 at dir 0
                            // and 3000 / 110 = 27 at dir 2. Each ring adds power / 10 levels.
                            int levelPower = GameData.buildingTypes[type][10]
                                    * 10 * 100 / (100 + dir * 5);
                            // Falloff is [11] percent of the power, e.g. 20 percent of 30 is 6;
                            // [12] + 1 rings are drawn.
                            int levelFalloff = GameData.buildingTypes[type][11]
                                    * levelPower / 100;
                            int levelSteps = GameData.buildingTypes[type][12]
                                    + 1;
                            int minX = x;
                            int minY = y;
                            // The first ring is the border of x..x + [0] by y..y + [1], inclusive,
                            // using [0] and [1] as given; cells inside that border get nothing.
                            int maxX = x + GameData.buildingTypes[type][0];
                            int maxY = y + GameData.buildingTypes[type][1];
                            boolean first = true;
                            // Each pass raises only the border cells of the current rectangle,
                            // then grows it by one on every side. Example with power 30, falloff 6
                            // and three rings: +3, +3, then +2 at power 24.
                            while (tierSteps > 0 || levelSteps > 0) {
                                for (int cellX = minX; cellX <= maxX; cellX++) {
                                    for (int cellY = minY; cellY <= maxY; cellY++) {
                                        if (cellX >= 0 && cellY >= 0
                                                && cellX < width && cellY <
                                                height
                                                && (cellX == minX || cellX
                                                == maxX || cellY == minY
                                                || cellY == maxY)) {
                                            if (levelSteps > 0 && levelPower > 0) {
                                                int level = getCellLevel(cellX,
                                                        cellY)
                                                        + levelPower / 10;
                                                if (level > 31) {
                                                    level = 31;
                                                }
                                                setCellLevel(cellX, cellY,
                                                        level);
                                            }
                                            if (tierSteps > 0 && tierPower > 0) {
                                                int tier = getCellTier(cellX,
                                                        cellY)
                                                        + tierPower / 10;
                                                if (tier > 3) {
                                                    tier = 3;
                                                }
                                                setCellTier(cellX, cellY,
                                                        tier);
                                            }
                                        }
                                    }
                                }
                                tierSteps--;
                                levelSteps--;
                                minX--;
                                minY--;
                                maxX++;
                                maxY++;
                                // Falloff starts after the second ring; the first pass only clears
                                // the first flag.
                                if (!first) {
                                    levelPower -= levelFalloff;
                                    tierPower -= tierFalloff;
                                } else {
                                    first = false;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Convert tile coords to packed screen position
    public static int toScreenKey(int x, int y) {
        // Isometric projection: each x step moves half a tile right and down, each y step half a
        // tile left and down. With tileWidth 32 and tileHeight 16, (2,1) gives 32 - 16 + 16 = 32
        // and 8 + 16 + 8 = 32 before the view offset.
        int screenX = x * MapRenderer.tileWidth / 2
                - y * MapRenderer.tileWidth / 2
                + MapRenderer.tileWidth / 2;
        int screenY = y * MapRenderer.tileHeight / 2 + x
                * MapRenderer.tileHeight / 2
                + MapRenderer.tileHeight / 2;
        // Packs both screen coordinates into one int: x + 4096 in the low 13 bits and y + 4096
        // above them, exact while each lies in -4096..4095.
        return (screenX + (GameEngine.centerX - GameEngine.viewX) + 4096
                + ((screenY + (GameEngine.centerY - GameEngine.viewY) + 4096) << 13));
    }

    // Convert screen coords to packed tile coords (x + y * 128)
    public static int packCoords(int screenX, int screenY) {
        // Inverts the projection relative to the screen center and camera: diagA and diagB undo
        // the two half-tile axes. Division truncates toward zero, so points within half a tile
        // either side of row or column 0 both give 0.
        int halfWidth = FontUtil.screenWidth / 2;
        int halfHeight = FontUtil.screenHeight / 2;
        int posX = (screenX + (GameEngine.cameraX - MapRenderer.tileWidth / 2));
        int posY = (screenY + GameEngine.cameraY);
        int relX = posX - halfWidth;
        int relY = posY - halfHeight;
        int diagA = relX / 2 - relY;
        int diagB = relX / 2 + relY;
        int tileY = -(diagA / (MapRenderer.tileWidth / 2));
        int tileX = diagB / (MapRenderer.tileWidth / 2);
        // Packed as x + y * 128, which findNearestBuilding splits with % 128 and / 128.
        return tileX + (tileY << 7);
    }

    // Adjust a stat and clamp it to its limit
    public static void adjustStat(int amount, int index) {
        // Clamped to 0..statLimits[index]; e.g. 90 + 20 with limit 100 gives 100. statTotal is
        // then the sum of the first four stats.
        GameEngine.statValues[index] += amount;
        if (GameEngine.statValues[index] > GameEngine.statLimits[index]) {
            GameEngine.statValues[index] = GameEngine.statLimits[index];
        }
        if (GameEngine.statValues[index] < 0) {
            GameEngine.statValues[index] = 0;
        }
        GameEngine.statTotal = 0;
        for (int n = 0; n < 4; n++) {
            GameEngine.statTotal += GameEngine.statValues[n];
        }
    }

    // Get building value reduced by the number already owned
    public static int getBuildingCost(int type, boolean includeNew) {
        int cost = 0;
        int base;
        // Each one already owned lowers the value by [9] percent of [8], never below 0; types with
        // [8] of 0 or less cost 0. Example: base 200, [9] = 10 and three owned give 200 * 70 / 100
        // = 140.
        if ((base = GameData.buildingTypes[type][8]) > 0) {
            int owned = (FlagTable.buildingCounts[type]);
            // Without includeNew one is taken off the owned count, as for a building already
            // counted.
            if (!includeNew) {
                owned--;
            }
            cost = (base * (100 - owned
                    * GameData.buildingTypes[type][9])
                    / 100);
            if (cost < 0) {
                cost = 0;
            }
        }
        return cost;
    }

    // Add money, counted up over time
    public static void addCoins(int amount) {
        // When coinDelay is below 4, the previous pending amount is paid into money and this
        // amount becomes the new pending one, with a sound outside the card and wheel games;
        // otherwise it joins the pending amount. Only money is capped at 99999, not the pending
        // coins.
        if (GameEngine.coinDelay < 4) {
            GameEngine.money += GameEngine.pendingCoins;
            GameEngine.pendingCoins = amount;
            if (!GameEngine.playingBlackjack && !GameEngine.playingRoulette) {
                Sound.playSfx(11);
            }
        } else {
            GameEngine.pendingCoins += amount;
        }
        if (GameEngine.money > 99999) {
            GameEngine.money = 99999;
        }
        // Every call restarts the delay at 8.
        GameEngine.coinDelay = 8;
    }

    // Init inventory array
    public static void initInventory() {
        GameEngine.inventory = new int[4];
    }

    // Set the text style
    private static void setTextStyle(int mode) {
        textStyle = mode;
    }

    // Show message box by type
    public static void showMenu(int i) {
        // Fills GameEngine.messageList for message type i; the first item of each type resets the
        // list.
        GameEngine.messageOpen = true;
        GameEngine.messageType = i;
        // The box may grow to the screen height less 108 pixels.
        GameEngine.messageMaxHeight = FontUtil.screenHeight - 64 - 44;
        GameEngine.lineHeight = FontUtil.fontHeight(1);
        setTextStyle(4);
        // If a box is already in a non-zero state, the state goes to -1 with slide 100.
        if (GameEngine.messageState != 0) {
            GameEngine.messageState = -1;
            GameEngine.messageSlide = 100;
        }
        // Type 1 shows the level's intro string from goal slot 24; confirming it leads to type 2,
        // the goals page.
        if (i == 1) {
            addText(GameEngine.messageList, StringTable.get(GameData.levelGoals[GameEngine.chapter][GameEngine.level][24]),
                    -1, 0, true, false);
        }
        if (i == 3) {
            addText(GameEngine.messageList, StringTable.get(GameData.levelData[GameEngine.chapter][12]),
                    -1, 0, true, false);
            Sound.stopMusic();
            Sound.playMusic(3);
        }
        if (i == 2) {
            GameEngine.goalsShown = true;
            drawInfoPanel(GameEngine.messageList, true, false, true);
        }
        // Type 25 shows goal progress only in career mode after the goals page has been seen.
        if (i == 25) {
            if (GameEngine.goalsShown && GameEngine.careerMode) {
                drawInfoPanel(GameEngine.messageList, true, true, false);
            }
            if (GameEngine.freePlay) {
                addText(GameEngine.messageList, StringTable.get(65692), -1, 0, true, false);
            }
        }
        if (i == 4) {
            addText(GameEngine.messageList, StringTable.get(0), -1, 0,
                    true, false);
            addText(GameEngine.messageList,
                    "\n" + StringTable.get(65728) + ": " + GameEngine.dealPrice,
                    -1, 0, false, false);
            // Pending coins count toward the price; text style 1 is used when the money falls
            // short.
            if ((GameEngine.money + GameEngine.pendingCoins) >= GameEngine.dealPrice) {
                addText(GameEngine.messageList,
                        "\n" + StringTable.get(1),
                        -1, 0, false, false);
            } else {
                setTextStyle(1);
                addText(GameEngine.messageList,
                        "\n" + StringTable.get(155),
                        -1, 0, false, false);
            }
        }
        if (i == 5) {
            addText(GameEngine.messageList, StringTable.get(65735), -1, 0,
                    true, false);
            addText(GameEngine.messageList,
                    "\n" + StringTable.get(65728) + ": " + GameEngine.dealPrice,
                    -1, 0, false, false);
            addText(GameEngine.messageList,
                    "\n" + StringTable.get(65736),
                    -1, 0, false, false);
        }
        // Types 6 and 7 show stat bars and character data for MenuData.targetTypes[0]; type 6 adds
        // the asking price.
        if (i == 6) {
            addText(GameEngine.messageList, StringTable.get(76), -1, 0,
                    true, false);
            GameEngine.messageList.appendIcons(statBarsStyle);
            addText(GameEngine.messageList,
                    StringTable.get(9) + ": "
                            + StringTable.get(GameData.characterData[MenuData.targetTypes[0]][7]),
                    -1, 0, false, false);
            addText(GameEngine.messageList,
                    StringTable.get(128) + ": $" + GameEngine.dealValue,
                    -1, 0, false, false);
            addText(GameEngine.messageList,
                    StringTable.get(129) + ": $" + GameEngine.dealPrice,
                    -1, 0, false, false);
        }
        if (i == 7) {
            addText(GameEngine.messageList, StringTable.get(31), -1, 0,
                    true, false);
            GameEngine.messageList.appendIcons(statBarsStyle);
            addText(GameEngine.messageList,
                    StringTable.get(9) + ": "
                            + StringTable.get(GameData.characterData[MenuData.targetTypes[0]][7]),
                    -1, 0, false, false);
            addText(GameEngine.messageList,
                    StringTable.get(128) + ": $" + GameEngine.dealValue,
                    -1, 0, false, false);
            addText(GameEngine.messageList,
                    "\n" + StringTable.get(32),
                    -1, 0, false, false);
        }
        if (i == 9) {
            addText(GameEngine.messageList, StringTable.get(158), -1, 0,
                    true, false);
        }
        if (i == 10) {
            addText(GameEngine.messageList, StringTable.get(8), -1, 0,
                    true, false);
        }
        if (i == 19) {
            addText(GameEngine.messageList,
                    StringTable.get(PartyStats.staff[MenuData.findStaffRow(0)][15]),
                    -1, 0, true, false);
        }
        if (i == 28) {
            // Type 28 picks one of three strings by MenuData.rank below, at or above 5.
            if (MenuData.rank < 5) {
                addText(GameEngine.messageList, StringTable.get(65623), -1, 0,
                        true, false);
            }
            if (MenuData.rank == 5) {
                addText(GameEngine.messageList, StringTable.get(65624), -1, 0,
                        true, false);
            }
            if (MenuData.rank > 5) {
                addText(GameEngine.messageList, StringTable.get(65622), -1, 0,
                        true, false);
            }
        }
        // Type 11 is the report for the day just ended.
        if (i == 11) {
            setTextStyle(6);
            addText(GameEngine.messageList, StringTable.get(65555),
                    -1, 0, true, false);
            GameEngine.messageList.appendGap(new Byte((byte) 8), gapStyle);
            if (GameEngine.failStreak > 0) {
                setTextStyle(1);
                addText(GameEngine.messageList,
                        StringTable.get(65556),
                        324, 4, false, true);
                GameEngine.messageList.appendGap(new Byte((byte) 8), gapStyle);
            }
            setTextStyle(4);
            String sign = "";
            int change;
            // Day totals sit in 7-slot rings indexed by day % 7, so (day + 6) % 7 is yesterday and
            // (day + 5) % 7 the day before; day 0 reads slots 6 and 5. A '+' is added when the
            // change is zero or more.
            if ((change = GameEngine.dailyStatTotals[(GameEngine.day + 7 - 1) % 7]
                    - GameEngine.dailyStatTotals[(GameEngine.day + 7 - 2) % 7])
                    >= 0) {
                sign = sign + "+";
            }
            addText(GameEngine.messageList,
                    "" + StringTable.get(65730) + ": " + sign + change,
                    324, 0, false, true);
            // In free play a higher total replaces the chapter's best and shows the gain;
            // otherwise the best is shown.
            if (GameEngine.freePlay) {
                if (GameEngine.bestStatTotals[GameEngine.chapter] < GameEngine.statTotal) {
                    addText(GameEngine.messageList,
                            StringTable.get(65694) + " (+"
                                    + (GameEngine.statTotal - GameEngine.bestStatTotals[GameEngine.chapter])
                                    + ")",
                            -1, 0, false, false);
                    GameEngine.bestStatTotals[GameEngine.chapter] = GameEngine.statTotal;
                } else {
                    addText(GameEngine.messageList,
                            StringTable.get(65546) + ": "
                                    + GameEngine.bestStatTotals[GameEngine.chapter],
                            -1, 0, false, false);
                }
            }
            // Positive amounts go into the income block, one per line.
            String income = "";
            boolean hasIncome = false;
            if (GameEngine.dailyEarnings[(GameEngine.day + 7 - 1) % 7] > 0) {
                hasIncome = true;
                income += StringTable.get(156) + ": $"
                        + GameEngine.dailyEarnings[(GameEngine.day + 7 - 1) % 7];
            }
            if (GameEngine.dailyTrade[(GameEngine.day + 7 - 1) % 7] > 0) {
                if (hasIncome) {
                    income += "\n";
                }
                hasIncome = true;
                income += StringTable.get(65737) + ": $"
                        + GameEngine.dailyTrade[(GameEngine.day + 7 - 1) % 7];
            }
            if (GameEngine.dailyIncome[(GameEngine.day + 7 - 1) % 7] > 0) {
                if (hasIncome) {
                    income += "\n";
                }
                hasIncome = true;
                income += StringTable.get(65740) + ": $"
                        + GameEngine.dailyIncome[(GameEngine.day + 7 - 1) % 7];
            }
            if (GameEngine.dailyAwards[(GameEngine.day + 7 - 1) % 7] > 0) {
                if (hasIncome) {
                    income += "\n";
                }
                hasIncome = true;
                income += StringTable.get(65741) + ": $"
                        + GameEngine.dailyAwards[(GameEngine.day + 7 - 1) % 7];
            }
            if (GameEngine.dailyExtras[(GameEngine.day + 7 - 1) % 7] > 0) {
                if (hasIncome) {
                    income += "\n";
                }
                hasIncome = true;
                income += StringTable.get(65738) + ": $"
                        + GameEngine.dailyExtras[(GameEngine.day + 7 - 1) % 7];
            }
            if (GameEngine.dailySales[(GameEngine.day + 7 - 1) % 7] > 0) {
                if (hasIncome) {
                    income += "\n";
                }
                hasIncome = true;
                income += StringTable.get(65733) + ": $"
                        + GameEngine.dailySales[(GameEngine.day + 7 - 1) % 7];
            }
            if (hasIncome) {
                GameEngine.messageList.appendGap(new Byte((byte) 8), gapStyle);
                addText(GameEngine.messageList, income,
                        324, 1, false, true);
            }
            // Negative earnings and trade go into the expense block by absolute value, as do
            // positive rent, wages, purchases and maintenance.
            String expenses = "";
            boolean hasExpenses = false;
            if (GameEngine.dailyEarnings[(GameEngine.day + 7 - 1) % 7] < 0) {
                hasExpenses = true;
                expenses += StringTable.get(156) + ": $\\-"
                        + Math.abs(GameEngine.dailyEarnings[(GameEngine.day + 7 - 1) % 7]);
            }
            if (GameEngine.dailyTrade[(GameEngine.day + 7 - 1) % 7] < 0) {
                if (hasExpenses) {
                    expenses += "\n";
                }
                hasExpenses = true;
                expenses += StringTable.get(65737) + ": $\\-"
                        + Math.abs(GameEngine.dailyTrade[(GameEngine.day + 7 - 1) % 7]);
            }
            if (GameEngine.dailyRent[(GameEngine.day + 7 - 1) % 7] > 0) {
                if (hasExpenses) {
                    expenses += "\n";
                }
                hasExpenses = true;
                expenses += StringTable.get(65729) + ": $\\-"
                        + GameEngine.dailyRent[(GameEngine.day + 7 - 1) % 7];
            }
            if (GameEngine.dailyWages[(GameEngine.day + 7 - 1) % 7] > 0) {
                if (hasExpenses) {
                    expenses += "\n";
                }
                hasExpenses = true;
                expenses += StringTable.get(4) + ": $\\-"
                        + GameEngine.dailyWages[(GameEngine.day + 7 - 1) % 7];
            }
            if (GameEngine.dailyPurchases[(GameEngine.day + 7 - 1) % 7] > 0) {
                if (hasExpenses) {
                    expenses += "\n";
                }
                hasExpenses = true;
                expenses += StringTable.get(65733) + ": $\\-"
                        + GameEngine.dailyPurchases[(GameEngine.day + 7 - 1) % 7];
            }
            if (GameEngine.dailyMaintenance[(GameEngine.day + 7 - 1) % 7] > 0) {
                if (hasExpenses) {
                    expenses += "\n";
                }
                hasExpenses = true;
                expenses += StringTable.get(65731) + ": $\\-"
                        + GameEngine.dailyMaintenance[(GameEngine.day + 7 - 1) % 7];
            }
            if (hasExpenses) {
                GameEngine.messageList.appendGap(new Byte((byte) 8), gapStyle);
                addText(GameEngine.messageList, expenses,
                        324, 2, false, true);
            }
            // Yesterday's balance, with earnings and trade keeping their sign.
            int balance = GameEngine.dailyTrade[(GameEngine.day + 7 - 1) % 7]
                    + GameEngine.dailyEarnings[(GameEngine.day + 7 - 1) % 7]
                    + GameEngine.dailyIncome[(GameEngine.day + 7 - 1) % 7]
                    + GameEngine.dailySales[(GameEngine.day + 7 - 1) % 7]
                    + GameEngine.dailyExtras[(GameEngine.day + 7 - 1) % 7]
                    - GameEngine.dailyRent[(GameEngine.day + 7 - 1) % 7]
                    - GameEngine.dailyWages[(GameEngine.day + 7 - 1) % 7]
                    - GameEngine.dailyPurchases[(GameEngine.day + 7 - 1) % 7]
                    - GameEngine.dailyMaintenance[(GameEngine.day + 7 - 1) % 7];
            String balanceSign = "";
            GameEngine.messageList.appendGap(new Byte((byte) 8), gapStyle);
            addText(GameEngine.messageList,
                    "" + StringTable.get(65743) + ": $" + balanceSign + balance,
                    324, 3, false, true);
            if (GameEngine.careerMode) {
                drawInfoPanel(GameEngine.messageList, false, true, false);
            }
        }
        // Types 12 and 31 share the stat summary with different titles; only 12 adds rent and the
        // goals panel. statTotalMax must not be 0.
        if (i == 12 || i == 31) {
            setTextStyle(6);
            if (i == 12) {
                addText(GameEngine.messageList, StringTable.get(65700),
                        -1, 0, true, false);
            } else {
                addText(GameEngine.messageList,
                        StringTable.get(131072),
                        -1, 0, true, false);
            }
            GameEngine.messageList.appendGap(new Byte((byte) 8), gapStyle);
            setTextStyle(4);
            addText(GameEngine.messageList,
                    StringTable.get(65744) + ": " + GameEngine.statTotal
                            + "/" + GameEngine.statTotalMax,
                    -1, 0, false, false);
            GameEngine.messageList.appendBar((short) 324, (short) 0,
                    GameEngine.statTotal * 100 / GameEngine.statTotalMax, barStyle);
            addText(GameEngine.messageList,
                    "\n" + StringTable.get(65733) + ": " + GameEngine.statValues[0]
                            + "/" + GameData.levelData[GameEngine.chapter][8],
                    -1, 0, false, false);
            addText(GameEngine.messageList,
                    "" + StringTable.get(65732) + ": " + GameEngine.statValues[2]
                            + "/" + GameData.levelData[GameEngine.chapter][9],
                    -1, 0, false, false);
            if (GameData.levelData[GameEngine.chapter][11] > 0) {
                addText(GameEngine.messageList,
                        "" + StringTable.get(65731) + ": " + GameEngine.statValues[3]
                                + "/" + GameData.levelData[GameEngine.chapter][11],
                        -1, 0, false, false);
            }
            addText(GameEngine.messageList,
                    "" + StringTable.get(65739) + ": " + GameEngine.statValues[1]
                            + "/" + GameData.levelData[GameEngine.chapter][10],
                    -1, 0, false, false);
            // Each of the two bars appears only when its counter pair is above zero, so neither
            // percentage divides by zero.
            if (GameEngine.positiveReviews + GameEngine.positiveVotes
                    + GameEngine.negativeVotes + GameEngine.negativeReviews > 0) {
                addText(GameEngine.messageList,
                        "\n" + StringTable.get(65742) + ": ", -1, 0, false,
                        false);
                if (GameEngine.positiveVotes + GameEngine.negativeVotes > 0) {
                    int percent = GameEngine.positiveVotes * 100
                            / (GameEngine.negativeVotes + GameEngine.positiveVotes);
                    GameEngine.messageList.appendBar((short) 66, (short) 2, percent,
                            barStyle);
                }
                if (GameEngine.positiveReviews + GameEngine.negativeReviews > 0) {
                    int percent = GameEngine.positiveReviews * 100
                            / (GameEngine.negativeReviews + GameEngine.positiveReviews);
                    GameEngine.messageList.appendBar((short) 66, (short) 3, percent,
                            barStyle);
                }
            }
            if (i == 12) {
                if (GameData.levelData[GameEngine.chapter][4] > 0) {
                    GameEngine.messageList.appendGap(new Byte((byte) 16), wideGapStyle);
                    addText(GameEngine.messageList,
                            StringTable.get(65729) + ": $"
                                    + GameData.levelData[GameEngine.chapter][4],
                            -1, 0, false, false);
                }
                if (GameEngine.careerMode) {
                    drawInfoPanel(GameEngine.messageList, false, true, false);
                }
            }
        }
        if (i == 13) {
            addText(GameEngine.messageList, StringTable.get(65688), -1, 0,
                    true, false);
        }
        if (i == 14) {
            addText(GameEngine.messageList, StringTable.get(65688), -1, 0,
                    true, false);
        }
        if (i == 15) {
            addText(GameEngine.messageList, StringTable.get(131159),
                    -1, 0, true, false);
            if (GameEngine.day >= GameEngine.deadlineDay) {
                addText(GameEngine.messageList,
                        "\n" + StringTable.get(131160),
                        -1, 0, false, false);
            } else {
                addText(GameEngine.messageList,
                        "\n" + StringTable.get(65691),
                        -1, 0, false, false);
            }
            if (GameEngine.level > 0) {
                addText(GameEngine.messageList,
                        "\n" + StringTable.get(131175),
                        -1, 0, false, false);
            } else {
                addText(GameEngine.messageList,
                        "\n" + StringTable.get(131174),
                        -1, 0, false, false);
            }
        }
        if (i == 17) {
            addText(GameEngine.messageList, StringTable.get(65647), -1, 0,
                    true, false);
        }
        // Type 18 shows tip GameEngine.tipIndex: slots 2 and 3 give the header's icon and
        // argument, slot 1 the body, slot 9 an optional footer.
        if (i == 18) {
            setTextStyle(5);
            addText(GameEngine.messageList, StringTable.get(141) + "\n\n",
                    GameData.tips[GameEngine.tipIndex][2],
                    GameData.tips[GameEngine.tipIndex][3], true, false);
            setTextStyle(7);
            addText(GameEngine.messageList,
                    StringTable.get(GameData.tips[GameEngine.tipIndex][1]),
                    -1, 0, false, false);
            if (GameData.tips[GameEngine.tipIndex][9] >= 0) {
                setTextStyle(5);
                GameEngine.messageList.appendGap(new Byte((byte) 16), wideGapStyle);
                addText(GameEngine.messageList,
                        StringTable.get(GameData.tips[GameEngine.tipIndex][9]),
                        -1, 0, false, false);
            }
        }
        // Types 26 and 27 also play sound 7 and call Feedback.signal.
        if (i == 26) {
            setTextStyle(5);
            if (MenuData.hasValidCandidate) {
                addText(GameEngine.messageList, StringTable.get(131), -1, 0,
                        true, false);
            } else {
                addText(GameEngine.messageList, StringTable.get(130),
                        -1, 0, true, false);
            }
            Sound.playSfx(7);
            Feedback.signal();
        }
        if (i == 27) {
            setTextStyle(5);
            addText(GameEngine.messageList, StringTable.get(157), -1, 0,
                    true, false);
            Sound.playSfx(7);
            Feedback.signal();
        }
        if (i == 21) {
            setTextStyle(5);
            addText(GameEngine.messageList, StringTable.get(5), -1, 0,
                    true, false);
        }
        // Type 22 picks a string offset by MathUtil.random(5).
        if (i == 22) {
            setTextStyle(5);
            addText(GameEngine.messageList, StringTable.get(65721
                            + MathUtil.random(5)),
                    -1, 0, true, false);
        }
        // Types 101 and above map to consecutive strings, e.g. type 109 to 131182 + 8.
        if (i >= 101) {
            addText(GameEngine.messageList, StringTable.get(131182 + (i - 101)),
                    -1, 0, true, false);
        }
        // The box is sized for the final content, and panelOffset is half the content height.
        updateScroll(GameEngine.messageList);
        MapRenderer.panelOffset = (GameEngine.messageList.getContentHeight() << 1)
                / 4;
    }

    // Draw the current level's goals
    private static void drawInfoPanel(ScrollableList list, boolean newPage, boolean showProgress,
            boolean showHint) {
        // Appended after other content unless newPage, which resets the list instead. Each goal
        // slot of the level that is 0 or more adds a line; with showProgress it reads
        // current/target.
        if (!newPage) {
            GameEngine.messageList.appendGap(new Byte((byte) 16), wideGapStyle);
        }
        String text = StringTable.get(131161) + ":\n\n";
        addText(list, text, 324, 5, newPage, true);
        setTextStyle(6);
        // Only chapters 0-4 with a level index in range have goal rows.
        if (GameEngine.chapter <= 4 && GameEngine.level >= 0
                && GameEngine.level < GameData.levelData[GameEngine.chapter][2]) {
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][0] >= 0) {
                if (showProgress) {
                    text = StringTable.get(65545) + ": $" + GameEngine.money + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][0];
                } else {
                    text = StringTable.get(65545) + ": $"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][0];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][1] >= 0) {
                if (showProgress) {
                    text = StringTable.get(65730) + ": " + GameEngine.statTotal + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][1];
                } else {
                    text = StringTable.get(65730) + ": "
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][1];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][21] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131181) + ": " + GameEngine.purchaseCount + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][21];
                } else {
                    text = StringTable.get(131181) + ": "
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][21];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][20] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131162) + ": " + GameEngine.statValues[3] + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][20];
                } else {
                    text = StringTable.get(131162) + ": "
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][20];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][19] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131157) + ": " + PartyStats.countStaff(4) + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][19];
                } else {
                    text = StringTable.get(131157) + ": "
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][19];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][2] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131153) + ": $" + GameEngine.totalRevenue + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][2];
                } else {
                    text = StringTable.get(131153) + ": $"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][2];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][3] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131165) + ": " + GameEngine.guestCount + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][3];
                } else {
                    text = StringTable.get(131165) + ": "
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][3];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][4] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131170) + ": " + GameEngine.visitCount + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][4];
                } else {
                    text = StringTable.get(131170) + ": "
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][4];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][15] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131164) + ": " + GameEngine.eventCount + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][15];
                } else {
                    text = StringTable.get(131164) + ": "
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][15];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][16] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131169) + ": " + GameEngine.contestCount + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][16];
                } else {
                    text = StringTable.get(131169) + ": "
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][16];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][5] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131166) + ": $" + GameEngine.roomRevenue + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][5];
                } else {
                    text = StringTable.get(131166) + ": $"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][5];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][6] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131167) + ": $" + GameEngine.foodRevenue + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][6];
                } else {
                    text = StringTable.get(131167) + ": $"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][6];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][7] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131168) + ": $" + GameEngine.drinkRevenue + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][7];
                } else {
                    text = StringTable.get(131168) + ": $"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][7];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][8] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131171) + ": $" + GameEngine.shopRevenue + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][8];
                } else {
                    text = StringTable.get(131171) + ": $"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][8];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][9] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131172) + ": $" + GameEngine.serviceRevenue + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][9];
                } else {
                    text = StringTable.get(131172) + ": $"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][9];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][10] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131173) + ": $" + GameEngine.ticketRevenue + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][10];
                } else {
                    text = StringTable.get(131173) + ": $"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][10];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][11] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131155) + ": $" + GameEngine.rentRevenue + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][11];
                } else {
                    text = StringTable.get(131155) + ": $"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][11];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][12] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131156) + ": $" + GameEngine.bonusRevenue + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][12];
                } else {
                    text = StringTable.get(131156) + ": $"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][12];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][13] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131177) + ": $" + GameEngine.eventRevenue + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][13];
                } else {
                    text = StringTable.get(131177) + ": $"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][13];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][14] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131178) + ": $" + GameEngine.extraRevenue + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][14];
                } else {
                    text = StringTable.get(131178) + ": $"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][14];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][22] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131154) + ": " + GameEngine.starCount + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][22];
                } else {
                    text = StringTable.get(131154) + ": "
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][22];
                }
                addText(list, text, -1, 0, false, false);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][17] >= 0) {
                if (showProgress) {
                    text = StringTable.get(131176) + ": $" + GameEngine.savedMoney + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][17];
                } else {
                    text = StringTable.get(131176) + ": $"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][17];
                }
                addText(list, text, -1, 0, false, false);
            }
            // Requirement sets hold triples: id, required count, kind. Kind 0 counts placed
            // buildings of type id, named from buildingTypes[id][15]; kind 1 counts upgrades.
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][18] >= 0) {
                int entryCount = GameData.requirementSets[GameEngine.requirementSet].length / 3;
                byte owned = 0;
                addText(list, StringTable.get(131163) + ": ",
                        -1, 0, false, false);
                for (int n = 0; n < entryCount; n++) {
                    if (GameData.requirementSets[GameEngine.requirementSet][n * 3 + 2] == 0) {
                        text = StringTable.get(
                                GameData.buildingTypes[GameData.requirementSets[GameEngine.requirementSet][n * 3]][15])
                                + ": ";
                        owned = FlagTable.buildingCounts[GameData.requirementSets[GameEngine.requirementSet][n * 3]];
                    }
                    if (GameData.requirementSets[GameEngine.requirementSet][n * 3 + 2] == 1) {
                        text = StringTable.get(131178 + GameData.requirementSets[GameEngine.requirementSet][n * 3])
                                + ": ";
                        owned = FlagTable.upgradeCounts[GameData.requirementSets[GameEngine.requirementSet][n * 3]];
                    }
                    byte required = GameData.requirementSets[GameEngine.requirementSet][n * 3 + 1];
                    if (showProgress) {
                        text = text + owned + "/" + required;
                    } else {
                        text = text + required;
                    }
                    addText(list, text, -1, 0, false, false);
                }
            }
            if (list != GameEngine.sideList) {
                setTextStyle(4);
            }
            if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][23] >= 0) {
                String days;
                // Progress shows the days left (deadlineDay - day) against the total.
                if (showProgress) {
                    days = "\n" + StringTable.get(131180) + ": "
                            + (GameEngine.deadlineDay - GameEngine.day) + "/"
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][23];
                } else {
                    days = "\n" + StringTable.get(131180) + ": "
                            + GameData.levelGoals[GameEngine.chapter][GameEngine.level][23];
                }
                addText(list, days, -1, 0, false, false);
            }
            if (showHint) {
                list.appendGap(new Byte((byte) 8), gapStyle);
                addText(list, StringTable.get(131073), -1, 0, false, false);
            }
        }
    }

    // Initialize text style tables
    public static void initStyles() {
        // New arrays are made on every call, and addText calls this before each item, so the style
        // array stored with one item is not changed by later items.
        textStyles = new int[8][7];
        iconStyle = new int[6];
        iconTextStyles = new int[8][9];
        textStyles[1][0] = Graphics.TOP | Graphics.LEFT;
        textStyles[1][1] = 32;
        textStyles[1][2] = GameEngine.baseListHeight;
        textStyles[1][3] = 2;
        textStyles[1][4] = 0;
        textStyles[1][5] = 16711680;
        textStyles[1][6] = 8388608;
        textStyles[3][0] = Graphics.TOP | Graphics.HCENTER;
        textStyles[3][1] = 32;
        textStyles[3][2] = GameEngine.baseListHeight;
        textStyles[3][3] = 2;
        textStyles[3][4] = 0;
        textStyles[3][5] = 16711680;
        textStyles[3][6] = 8388608;
        textStyles[4][0] = Graphics.TOP | Graphics.LEFT;
        textStyles[4][1] = 32;
        textStyles[4][2] = GameEngine.baseListHeight;
        textStyles[4][3] = 1;
        textStyles[4][4] = 0;
        textStyles[4][5] = 11365164;
        textStyles[4][6] = 8421631;
        textStyles[5][0] = Graphics.TOP | Graphics.HCENTER;
        textStyles[5][1] = 32;
        textStyles[5][2] = GameEngine.baseListHeight;
        textStyles[5][3] = 1;
        textStyles[5][4] = 0;
        textStyles[5][5] = 11365164;
        textStyles[5][6] = 8421631;
        textStyles[6][0] = Graphics.TOP | Graphics.LEFT;
        textStyles[6][1] = 32;
        textStyles[6][2] = GameEngine.baseListHeight;
        textStyles[6][3] = 2;
        textStyles[6][4] = 0;
        textStyles[6][5] = 11365164;
        textStyles[6][6] = 0;
        textStyles[7][0] = Graphics.TOP | Graphics.HCENTER;
        textStyles[7][1] = 32;
        textStyles[7][2] = GameEngine.baseListHeight;
        textStyles[7][3] = 2;
        textStyles[7][4] = 0;
        textStyles[7][5] = 11365164;
        textStyles[7][6] = 0;
        // Icon items are top-centered; addText fills slots 1 and 2.
        iconStyle[0] = Graphics.TOP | Graphics.HCENTER;
        iconStyle[5] = 0;
        iconStyle[5] = 0;
        iconStyle[3] = 0;
        iconTextStyles[4][0] = Graphics.TOP | Graphics.LEFT;
        iconTextStyles[4][1] = 32;
        iconTextStyles[4][8] = 2;
        iconTextStyles[4][2] = GameEngine.baseListHeight;
        iconTextStyles[4][3] = 1;
        iconTextStyles[4][4] = 0;
        iconTextStyles[4][5] = 11365164;
        iconTextStyles[4][6] = 8421631;
        iconTextStyles[5][0] = Graphics.TOP | Graphics.HCENTER;
        iconTextStyles[5][1] = 32;
        iconTextStyles[5][8] = 2;
        iconTextStyles[5][2] = GameEngine.baseListHeight;
        iconTextStyles[5][3] = 1;
        iconTextStyles[5][4] = 0;
        iconTextStyles[5][5] = 11365164;
        iconTextStyles[5][6] = 8421631;
        iconTextStyles[1][0] = Graphics.TOP | Graphics.LEFT;
        iconTextStyles[1][1] = 32;
        iconTextStyles[1][8] = 2;
        iconTextStyles[1][2] = GameEngine.baseListHeight;
        iconTextStyles[1][3] = 2;
        iconTextStyles[1][4] = 0;
        iconTextStyles[1][5] = 16711680;
        iconTextStyles[1][6] = 8388608;
    }

    // Add a text item to a list
    private static void addText(ScrollableList list, String string, int icon, int iconArg, boolean reset,
            boolean wrapped) {
        // Rebuilding the styles here keeps each item's stored style array its own.
        initStyles();
        // A reset list starts at the base height, or for the side list at the screen height less
        // 20 pixels and two font lines.
        if (reset) {
            if (list != GameEngine.sideList) {
                list.reset(list.width, GameEngine.baseListHeight, list.alignment);
            } else {
                list.reset(list.width,
                        FontUtil.screenHeight - 20 - 2 * FontUtil.fontHeight(1), list.alignment);
            }
        }
        if (!wrapped) {
            if (string.length() > 0) {
                list.appendText(string, textStyles[textStyle]);
            }
            // An icon is stored as one Integer, icon << 16 plus its argument: icon 3 with argument
            // 1 gives 196609.
            if (icon >= 0) {
                int iconHeight = FontUtil.imageHeight(icon);
                int iconWidth = FontUtil.imageWidth(icon);
                Integer integer = new Integer((icon << 16) + iconArg);
                iconStyle[1] = iconWidth;
                iconStyle[2] = iconHeight;
                list.items.addElement(integer);
                list.itemSizes.addElement(iconStyle);
                list.contentWidth = Math.max(list.contentWidth, iconWidth);
                list.contentHeight += iconHeight;
            }
        }
        // Wrapped items put the icon beside the text: lines wrap to the list width less the font
        // width, icon width and margin, and the item is as tall as the taller of text and icon.
        if (wrapped) {
            int[] style = iconTextStyles[textStyle];
            short itemArg = (short) iconArg;
            short itemIcon = (short) icon;
            int fontWidth = FontUtil.imageWidth(list.fontId);
            int iconWidth = FontUtil.imageWidth(itemIcon);
            int iconHeight = FontUtil.imageHeight(itemIcon);
            int margin = style[8];
            String[] lines = StringTable.wrapText(string,
                    FontUtil.getFont(style[3]),
                    list.width
                            - fontWidth - iconWidth
                            - margin);
            int textHeight = lines.length
                    * FontUtil.fontHeight(style[3]);
            int itemHeight = Math.max(textHeight, iconHeight);
            int itemWidth = (style[1] = list.width);
            style[2] = itemHeight;
            TextListItem item = new TextListItem(itemIcon, itemArg, lines);
            list.items.addElement(item);
            list.itemSizes.addElement(style);
            list.contentHeight += itemHeight;
            list.contentWidth = Math.max(list.contentWidth, itemWidth);
        }
        // The side list's height is left to its caller.
        if (list != GameEngine.sideList) {
            updateScroll(list);
        }
        list.resetScroll();
    }

    // Update scroll limits
    private static void updateScroll(ScrollableList list) {
        // Grows the list past the base height by the overflow, capped at messageMaxHeight. With
        // base 60 and limit 200, content 150 gives height 150 and content 300 gives 200.
        int contentHeight = list.contentHeight;
        int limit = GameEngine.messageMaxHeight;
        GameEngine.extraListHeight = 0;
        if (contentHeight > GameEngine.baseListHeight
                && (GameEngine.extraListHeight = contentHeight - GameEngine.baseListHeight) > limit
                - GameEngine.baseListHeight) {
            GameEngine.extraListHeight = limit - GameEngine.baseListHeight;
        }
        list.height = GameEngine.extraListHeight + GameEngine.baseListHeight;
    }

    // Load goals for the current level
    public static void loadGoals() {
        // Negative slots mean no goal. Unset goals become -99999 for money and the revenue kinds
        // and 0 for counts, so checkRequirements passes them; a counter is zeroed only when its
        // goal is set.
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][0] >= 0) {
            GameEngine.moneyGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][0];
        } else {
            GameEngine.moneyGoal = -99999;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][21] >= 0) {
            GameEngine.purchaseGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][21];
        } else {
            GameEngine.purchaseGoal = 0;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][22] >= 0) {
            GameEngine.starGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][22];
        } else {
            GameEngine.starGoal = 0;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][17] >= 0) {
            GameEngine.savedMoneyGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][17];
        } else {
            GameEngine.savedMoneyGoal = 0;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][2] >= 0) {
            GameEngine.revenueGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][2];
            GameEngine.totalRevenue = 0;
        } else {
            GameEngine.revenueGoal = 0;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][3] >= 0) {
            GameEngine.guestGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][3];
            GameEngine.guestCount = 0;
        } else {
            GameEngine.guestGoal = 0;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][4] >= 0) {
            GameEngine.visitGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][4];
            GameEngine.visitCount = 0;
        } else {
            GameEngine.visitGoal = 0;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][15] >= 0) {
            GameEngine.eventGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][15];
            GameEngine.eventCount = 0;
        } else {
            GameEngine.eventGoal = 0;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][16] >= 0) {
            GameEngine.contestGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][16];
            GameEngine.contestCount = 0;
        } else {
            GameEngine.contestGoal = 0;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][5] >= 0) {
            GameEngine.roomRevenueGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][5];
            GameEngine.roomRevenue = 0;
        } else {
            GameEngine.roomRevenueGoal = -99999;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][6] >= 0) {
            GameEngine.foodRevenueGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][6];
            GameEngine.foodRevenue = 0;
        } else {
            GameEngine.foodRevenueGoal = -99999;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][7] >= 0) {
            GameEngine.drinkRevenueGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][7];
            GameEngine.drinkRevenue = 0;
        } else {
            GameEngine.drinkRevenueGoal = -99999;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][8] >= 0) {
            GameEngine.shopRevenueGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][8];
            GameEngine.shopRevenue = 0;
        } else {
            GameEngine.shopRevenueGoal = -99999;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][9] >= 0) {
            GameEngine.serviceRevenueGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][9];
            GameEngine.serviceRevenue = 0;
        } else {
            GameEngine.serviceRevenueGoal = -99999;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][10] >= 0) {
            GameEngine.ticketRevenueGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][10];
            GameEngine.ticketRevenue = 0;
        } else {
            GameEngine.ticketRevenueGoal = -99999;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][11] >= 0) {
            GameEngine.rentRevenueGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][11];
            GameEngine.rentRevenue = 0;
        } else {
            GameEngine.rentRevenueGoal = -99999;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][12] >= 0) {
            GameEngine.bonusRevenueGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][12];
            GameEngine.bonusRevenue = 0;
        } else {
            GameEngine.bonusRevenueGoal = -99999;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][13] >= 0) {
            GameEngine.eventRevenueGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][13];
            GameEngine.eventRevenue = 0;
        } else {
            GameEngine.eventRevenueGoal = -99999;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][14] >= 0) {
            GameEngine.extraRevenueGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][14];
            GameEngine.extraRevenue = 0;
        } else {
            GameEngine.extraRevenueGoal = -99999;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][1] >= 0) {
            GameEngine.statGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][1];
        } else {
            GameEngine.statGoal = 0;
        }
        // With no set given, set 0 is used, and checkRequirements still tests its entries.
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][18] >= 0) {
            GameEngine.requirementSet = GameData.levelGoals[GameEngine.chapter][GameEngine.level][18];
        } else {
            GameEngine.requirementSet = 0;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][19] >= 0) {
            GameEngine.partyGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][19];
        } else {
            GameEngine.partyGoal = 0;
        }
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][20] >= 0) {
            GameEngine.lastStatGoal = GameData.levelGoals[GameEngine.chapter][GameEngine.level][20];
        } else {
            GameEngine.lastStatGoal = 0;
        }
        // The deadline counts from today; no limit means 99999 days.
        GameEngine.startDay = GameEngine.day;
        if (GameData.levelGoals[GameEngine.chapter][GameEngine.level][23] >= 0) {
            GameEngine.deadlineDay = GameEngine.startDay + GameData.levelGoals[GameEngine.chapter][GameEngine.level][23];
        } else {
            GameEngine.deadlineDay = GameEngine.startDay + 99999;
        }
    }

    // Load state for menu/level
    public static void loadLevelState() {
        // Career mode sets up the current level; free play uses the chapter's last level for the
        // research count and staff.
        if (GameEngine.careerMode) {
            MenuData.researchCount = GameData.levelGoals[GameEngine.chapter][GameEngine.level][26];
            PartyStats.setupLevel(GameEngine.chapter, GameEngine.level);
        }
        if (GameEngine.freePlay) {
            GameEngine.lastLevelIndex = (GameData.levelData
                    [GameEngine.chapter][2]) - 1;
            MenuData.researchCount = GameData.levelGoals[GameEngine.chapter][GameEngine.lastLevelIndex][26];
            PartyStats.setupLevel(GameEngine.chapter, GameEngine.lastLevelIndex);
        }
        // Both timeLimit and remainingTime start from goal slot 25.
        GameEngine.remainingTime = (GameEngine.timeLimit
                = GameData.levelGoals
                [GameEngine.chapter][GameEngine.level][25]);
        GameEngine.baseRating = (GameData.levelData
                [GameEngine.chapter][5]) / 2;
        GameEngine.levelEnded = false;
    }

    // Check if current requirements are met
    public static boolean checkRequirements() {
        // Every goal must be reached; a single shortfall fails the check.
        boolean met = true;
        if (GameEngine.money < GameEngine.moneyGoal) {
            met = false;
        }
        if (GameEngine.statTotal < GameEngine.statGoal) {
            met = false;
        }
        if (GameEngine.purchaseCount < GameEngine.purchaseGoal) {
            met = false;
        }
        if (GameEngine.totalRevenue < GameEngine.revenueGoal) {
            met = false;
        }
        if (GameEngine.guestCount < GameEngine.guestGoal) {
            met = false;
        }
        if (GameEngine.visitCount < GameEngine.visitGoal) {
            met = false;
        }
        if (GameEngine.eventCount < GameEngine.eventGoal) {
            met = false;
        }
        if (GameEngine.contestCount < GameEngine.contestGoal) {
            met = false;
        }
        if (GameEngine.roomRevenue < GameEngine.roomRevenueGoal) {
            met = false;
        }
        if (GameEngine.foodRevenue < GameEngine.foodRevenueGoal) {
            met = false;
        }
        if (GameEngine.drinkRevenue < GameEngine.drinkRevenueGoal) {
            met = false;
        }
        if (GameEngine.shopRevenue < GameEngine.shopRevenueGoal) {
            met = false;
        }
        if (GameEngine.serviceRevenue < GameEngine.serviceRevenueGoal) {
            met = false;
        }
        if (GameEngine.ticketRevenue < GameEngine.ticketRevenueGoal) {
            met = false;
        }
        if (GameEngine.rentRevenue < GameEngine.rentRevenueGoal) {
            met = false;
        }
        if (GameEngine.bonusRevenue < GameEngine.bonusRevenueGoal) {
            met = false;
        }
        if (GameEngine.eventRevenue < GameEngine.eventRevenueGoal) {
            met = false;
        }
        if (GameEngine.extraRevenue < GameEngine.extraRevenueGoal) {
            met = false;
        }
        if (GameEngine.starCount < GameEngine.starGoal) {
            met = false;
        }
        if (GameEngine.savedMoney < GameEngine.savedMoneyGoal) {
            met = false;
        }
        if (GameEngine.statValues[3] < GameEngine.lastStatGoal) {
            met = false;
        }
        if (PartyStats.countStaff(4) < GameEngine.partyGoal) {
            met = false;
        }
        // requirementSet is never negative after loadGoals, so set 0 is checked even when the
        // level names none.
        if (GameEngine.requirementSet >= 0) {
            int entryCount = GameData.requirementSets
                    [(GameEngine.requirementSet)].length
                    / 3;
            for (int n = 0; n < entryCount; n++) {
                if (((GameData.requirementSets
                        [GameEngine.requirementSet][n * 3 + 2]))
                        == 0
                        && ((FlagTable.buildingCounts
                        [(GameData.requirementSets[(GameEngine.requirementSet)][n * 3])])
                        < (GameData.requirementSets
                        [GameEngine.requirementSet][n * 3 + 1]))) {
                    met = false;
                }
                if (((GameData.requirementSets
                        [GameEngine.requirementSet][n * 3 + 2]))
                        == 1
                        && ((FlagTable.upgradeCounts
                        [(GameData.requirementSets[(GameEngine.requirementSet)][n * 3])])
                        < (GameData.requirementSets
                        [GameEngine.requirementSet][n * 3 + 1]))) {
                    met = false;
                }
            }
        }
        // forceGoalsMet passes the check once and is then cleared.
        if (GameEngine.forceGoalsMet) {
            GameEngine.forceGoalsMet = false;
            met = true;
        }
        return met;
    }

    // Returns true if any menu/pending state is active
    public static boolean isBusy() {
        if (GameEngine.actionBarOpen || GameEngine.buildMenuOpen || GameEngine.researchListOpen
                || GameEngine.messageOpen || GameEngine.choosingLook || GameEngine.movingBuilding
                || GameEngine.placingBuilding || GameEngine.isConfirming || GameEngine.isSelectingTarget) {
            return true;
        }
        return false;
    }

    // Can the player interact with map cells
    public static boolean canInteract() {
        boolean ok = true;
        // Open build, action or research menus do not block interaction; only the games and the
        // message box do.
        if (GameEngine.playingBlackjack || GameEngine.playingRoulette || GameEngine.messageOpen) {
            ok = false;
        }
        return ok;
    }

    // Has shown-tip flags (bitmask)
    public static boolean hasTipFlag(int mask) {
        // True if any bit of mask is set, unlike hasRoomFlag, which needs all of them.
        if ((GameEngine.shownTipFlags & mask) > 0) {
            return true;
        }
        return false;
    }

    // Set shown-tip flags (bitmask)
    public static void setTipFlag(int mask) {
        GameEngine.shownTipFlags |= mask;
    }

    // Place an initial building and add its value to the first stat
    private static void placeAt(int x, int y, int type, boolean rotated) {
        // The value is taken before the building is added, counting the ones already owned.
        boolean needsMark = true;
        int value = getBuildingCost(type, true);
        if (rotated) {
            GameEngine.rotation = 1;
        } else {
            GameEngine.rotation = 0;
        }
        // Types whose [17] is 14 or more are forced in, with no mark needed and no ring blocking.
        if (GameData.buildingTypes[type][17] >= 14) {
            needsMark = false;
        }
        // Layout runs in both cases; the non-forced call places only if the layout marked the
        // anchor.
        if (needsMark) {
            layoutBuilding(type, false);
            tryPlaceBuilding(x, y, type, false, false);
        } else {
            layoutBuilding(type, false);
            tryPlaceBuilding(x, y, type, true, false);
        }
        // Tag 127 matches the default selectBuilding uses.
        FlagTable.add(type, x, y, 127, GameEngine.rotation, -1);
        adjustStat(value, 0);
        // Removes the marks and highlights the layout left; GameEngine.rotation keeps the value
        // set here.
        clearAllMarks();
    }

    // Confirm the open message box
    public static void handleAction() {
        // Acts on the open box by type; setting messageState to 1 is the usual way out.
        if (GameEngine.messageType == 1) {
            showMenu(2);
        } else if (GameEngine.messageType == 2) {
            GameEngine.messageState = 1;
        } else if (GameEngine.messageType == 4) {
            // Buying a room is checked against money plus pending coins and recorded in today's
            // purchases slot (day % 7), which the next report reads as yesterday's; openRoom takes
            // GameEngine.selectedRoom as a row.
            if ((GameEngine.money + GameEngine.pendingCoins) >= GameEngine.dealPrice) {
                GameEngine.purchaseCount++;
                GameEngine.money -= GameEngine.dealPrice;
                GameEngine.dailyPurchases[GameEngine.day % 7] += GameEngine.dealPrice;
                openRoom(GameEngine.selectedRoom);
            }
            GameEngine.messageState = 1;
        } else if (GameEngine.messageType == 6) {
            // leaves the menu state unchanged
        } else if (GameEngine.messageType == 7) {
            int index = GameEngine.selectedObject;
            int member;
            // Object slot 0 values of 200 and up encode a staff row as value - 200; only those are
            // dismissed and sent to the door cell doorX, doorY set by addConnection.
            if ((member = (MapObjects.objects[index][0]) - 200) >= 0) {
                PartyStats.dismissStaff(index);
                PartyStats.staff[member][1] = 2;
                GameEngine.staffTypeStates[PartyStats.staff[member][14]] = 2;
                MapObjects.moveObject(index, doorX, doorY, false);
                MapObjects.objects[index][7] = 10000;
                MapObjects.objects[index][14] = 111;
            }
            GameEngine.isPreviewing = false;
            GameEngine.hasTarget = false;
            GameEngine.messageState = 1;
        } else if (GameEngine.messageType == 5) {
            // Selling: removal, stat loss and rebuild use GameEngine.targetType; the stat loss is
            // computed before FlagTable.rebuild, with one taken off the owned count. Effects are
            // recomputed so the building's spread disappears.
            removeBuildingAt(selectedX, selectedY, GameEngine.targetType);
            adjustStat(-getBuildingCost(GameEngine.targetType, false), 0);
            FlagTable.rebuild();
            MapObjects.refresh();
            applyCellEffects();
            GameEngine.money += GameEngine.dealPrice;
            GameEngine.dailySales[GameEngine.day % 7] += GameEngine.dealPrice;
            GameEngine.messageState = 1;
        } else if (GameEngine.messageType == 13) {
            // Types 13 and 14 release every player from the table and end that game.
            for (int n = 0; n < GameState.playerCount; n++) {
                PartyStats.leaveBlackjackTable(GameState.playerObjects[n],
                        GameState.tableObject, -101, 0,
                        GameState.playerCount);
            }
            GameEngine.playingBlackjack = false;
            GameEngine.messageState = 1;
        } else if (GameEngine.messageType == 14) {
            for (int n = 0; n < GameState.playerCount; n++) {
                PartyStats.leaveRouletteTable(GameState.playerObjects[n], GameState.tableObject, -101, 0,
                        GameState.playerCount);
            }
            GameEngine.playingRoulette = false;
            GameEngine.messageState = 1;
        } else if (GameEngine.messageType == 15) {
            // Type 15 closes the box at once and sends HG a command chosen by whether the level is
            // above 0.
            GameEngine.messageState = 0;
            GameEngine.messageSlide = 0;
            GameEngine.messageOpen = false;
            if ((GameEngine.level) > 0) {
                HG.sendCommand(8, 2);
            } else {
                HG.sendCommand(2, GameEngine.chapter);
            }
        } else if (GameEngine.messageType == 3) {
            // Type 3 chains to 31 and type 11 to 12, the summary pages.
            showMenu(31);
        } else if (GameEngine.messageType == 11) {
            showMenu(12);
        } else {
            GameEngine.messageState = 1;
        }
    }

    // Confirm or cancel the pending building placement or move
    public static void confirmPlacement() {
        if (GameEngine.placingBuilding) {
            // inputCooldown is set to 4 whether or not the spot is valid.
            GameEngine.inputCooldown = 4;
            if (GameEngine.placementValid) {
                // cancelPlacement restores the snapshot and removes all marks, so layoutBuilding
                // must run again before the non-forced tryPlaceBuilding, which needs the anchor
                // marked.
                cancelPlacement();
                layoutBuilding(GameEngine.placingType, GameEngine.wallMounted);
                tryPlaceBuilding(GameEngine.tileX, GameEngine.tileY, (GameEngine.placingType), false, false);
                FlagTable.add(GameEngine.placingType, GameEngine.tileX, GameEngine.tileY,
                        GameEngine.placementTag, GameEngine.rotation, -1);
                GameEngine.money -= MenuData.price;
                GameEngine.dailyPurchases[GameEngine.day % 7] += MenuData.price;
                adjustStat(MenuData.ratingBonus, 0);
                // Tip 109 shows once (bit 256) when a type with a cost gives no rating bonus.
                if (!hasTipFlag(256) && MenuData.ratingBonus <= 0
                        && GameData.buildingTypes[GameEngine.placingType][8] > 0) {
                    showMenu(109);
                    setTipFlag(256);
                }
                // Clears the new layout's marks and refreshes level and tier with the new building
                // counted.
                clearAllMarks();
                applyCellEffects();
                Sound.playSfx(8);
            }
            else
            {
                Feedback.signal();
                Sound.playSfx(7);
            }
        } else if (GameEngine.movingBuilding) {
            GameEngine.inputCooldown = 4;
            if (GameEngine.placementValid) {
                // Same steps for a move, without payment or rating change.
                cancelMove();
                layoutBuilding(GameEngine.placingType, GameEngine.wallMounted);
                tryPlaceBuilding(GameEngine.tileX, GameEngine.tileY, (GameEngine.placingType), false, false);
                FlagTable.add(GameEngine.placingType, GameEngine.tileX, GameEngine.tileY,
                        GameEngine.placementTag, GameEngine.rotation, -1);
                Sound.playSfx(8);
                clearAllMarks();
                applyCellEffects();
            } else {
                Feedback.signal();
                Sound.playSfx(7);
            }
        }
    }

    // Interpolate value between ranges
    public static int interpolate(int value, int min, int oldMax, int newMin, int newMax) {
        // Maps value from min..newMin onto oldMax..newMax, clamped at both ends; the slope uses
        // newMax - oldMax + 1, so interpolate(5, 0, 10, 10, 20) = 10 + 5 * 11 / 10 = 15. The
        // middle case only arises when newMin is above min, so it never divides by zero.
        int result;
        if (value <= min) {
            result = oldMax;
        } else if (value >= newMin) {
            result = newMax;
        } else {
            result =
                    (oldMax + ((value - min)
                            * (newMax - oldMax + 1)
                            / (newMin - min)));
        }
        return result;
    }
}
