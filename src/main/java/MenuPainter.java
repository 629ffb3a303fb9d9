/*
 * Static hooks that a menu system calls to set up, measure, paint and drive MenuScreen instances.
 * applyState edits a menu's items and the GameEngine mode flags for a numbered state. layoutItem
 * sets margins per menu type. createItem and measureItem write each item's pixel height into
 * item[1] and return wrapped text. The paint methods draw background, logo or panel, items and the
 * command bar, sharing MenuScreen's static cursor rectangle. The class-level statics tie calls
 * together: scroll offsets grow in advanceScroll and drive background tiling and a blink, compact
 * is set in state 0 and read by layoutItem, and lastTick throttles repeated slider keys.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuPainter {
    /**
     * When true, default-type menus take the logo image height plus 12 as top margin instead of a
     * fixed 36; state 0 sets it true.
     */
    private static boolean compact = true;

    /**
     * Grows by 2 on each advanceScroll call; paintBackground uses it modulo the tile height, so
     * its absolute size does not matter.
     */
    private static int scrollY;

    /**
     * Grows with scrollY; besides the tile offset it drives the blink of type 108 cells, which are
     * shown while scrollX % 12 < 6, so three calls on and three off.
     */
    private static int scrollX;

    /**
     * Lets the first entry into state 0 skip Navigator.show(1); every later entry calls it.
     */
    private static boolean firstRun = true;

    /**
     * HG.time of the last non-repeated slider key; repeated keys are dropped until 300 time units
     * have passed since it.
     */
    private static int lastTick = 0;

    /**
     * MenuLayout.prepare runs first, so each case edits the freshly prepared item list; a state
     * with no case keeps it unchanged. A removeItem followed by insertItem at the same index
     * replaces that item.
     */
    public static void applyState(MenuScreen menu, int state) {
        MenuLayout.prepare(menu);
        switch(state) {
        case 0:
            menu.reset();
            compact = true;
            GameEngine.isLevelActive = false;
            HG.sendCommand(3, 0);
            // The first pass only clears the flag and does not navigate.
            if(firstRun) {
                firstRun = false;
            } else {
                Navigator.show(1);
            }
            break;
        case 1:
            GameEngine.careerMode = true;
            GameEngine.freePlay = false;
            GameEngine.isTutorial = false;
            GameEngine.chooseLookFirst = true;
            // A zero unlock mask means no chapter bit is set, so item 1 is dropped.
            if(SaveData.unlockMask == 0) {
                menu.removeItem(1);
            }
            // When slot bits 2 and 4 are both clear, item 0 is replaced by a new 201 row. If item
            // 1 was dropped above, this still targets index 0.
            if((SaveData.savedSlots & 2) == 0 && (SaveData.savedSlots & 4) == 0) {
                menu.removeItem(0);
                menu.insertItem(new int[]{
                           201, 0,  0, 131144, 16388, 0
                       }, 0);
            }
            // Slot bit 1 clear with some chapter unlocked replaces item 1; a mask that is zero or
            // negative skips this.
            if((SaveData.savedSlots & 1) == 0) {
                if(SaveData.unlockMask > 0) {
                    menu.removeItem(1);
                    menu.insertItem(new int[]{
                               201, 0,  0, 65660, 16390, 0
                           }, 1);
                }
            }
            break;
        case 2:
            // Each missing slot replaces item 0 in turn. With savedSlots 0, the row ending in 2 is
            // inserted and then replaced by the row ending in 1, so only the last one stays.
            if((SaveData.savedSlots & 2) == 0) {
                menu.removeItem(0);
                menu.insertItem(new int[]{
                           201, 0,  0, 131147, 8, 2
                       }, 0);
            }
            if((SaveData.savedSlots & 4) == 0) {
                menu.removeItem(0);
                menu.insertItem(new int[]{
                           201, 0,  0, 131147, 8, 1
                       }, 0);
            }
            break;
        case 4:
            GameEngine.careerMode = true;
            GameEngine.freePlay = false;
            GameEngine.isTutorial = true;
            GameEngine.chooseLookFirst = true;
            // Mask 6 tests bits 2 and 4 together; the right command is set only when neither slot
            // bit is present.
            if((SaveData.savedSlots & 6) == 0) {
                menu.rightCommand = 4101;
            }
            break;
        case 5:
        case 6:
            GameEngine.careerMode = false;
            GameEngine.freePlay = true;
            GameEngine.isTutorial = false;
            GameEngine.chooseLookFirst = true;
            // 268435455 has the low 28 bits set, so those bits of shownTipFlags are all marked.
            GameEngine.shownTipFlags = 268435455;
            if(state == 6) {
                // valore walks bits 1, 2, 4 and so on, so item i is enabled exactly when bit i of
                // unlockMask is set. Example: mask 5 with lastChapter 2 enables items 0 and 2 and
                // disables 1. After 32 shifts the bit becomes 0, so any later item is disabled.
                int valore = 1;
                for(int i = 0; i <= GameEngine.lastChapter; i++) {
                    if((SaveData.unlockMask & valore) == 0) {
                        menu.setEnabled(i, false);
                    } else {
                        menu.setEnabled(i, true);
                    }
                    valore = valore << 1;
                }
            }
            // Only the free-play list of state 5 with a single chapter replaces item 1.
            if(state == 5 && GameEngine.lastChapter == 0) {
                menu.removeItem(1);
                menu.insertItem(new int[]{
                           201, 0,  0, 65686, 2, 0
                       }, 1);
            }
            break;
        case 7:
            // Removals shift the list. From [a,b,c,d,e], removing index 1 twice gives [a,d,e],
            // removing index 2 gives [a,d], and the new row lands at index 2, giving [a,d,new].
            if(GameEngine.careerMode && !GameEngine.isTutorial && GameEngine.phase == 0) {
                menu.removeItem(1);
                menu.removeItem(1);
                menu.removeItem(2);
                menu.insertItem(new int[]{
                           201, 0,  0, 65654, 20508, 1
                       }, 2);
            } else {
                // In career mode the slot bits 2 and 4 pick at most one of these three edits; with
                // both bits set item 1 stays as prepared.
                if(GameEngine.careerMode && (SaveData.savedSlots & 2) == 0 && (SaveData.savedSlots & 4) == 0) {
                    menu.removeItem(1);
                }
                if(GameEngine.careerMode && (SaveData.savedSlots & 2) > 0 && (SaveData.savedSlots & 4) == 0) {
                    menu.removeItem(1);
                    menu.insertItem(new int[]{
                               201, 0,  0, 65667, 8, 1
                           }, 1);
                }
                if(GameEngine.careerMode && (SaveData.savedSlots & 2) == 0 && (SaveData.savedSlots & 4) > 0) {
                    menu.removeItem(1);
                    menu.insertItem(new int[]{
                               201, 0,  0, 65667, 8, 2
                           }, 1);
                }
            }
            // Free play drops item 1 or replaces it, depending on slot bit 1.
            if(GameEngine.freePlay && (SaveData.savedSlots & 1) == 0) {
                menu.removeItem(1);
            }
            if(GameEngine.freePlay && (SaveData.savedSlots & 1) > 0) {
                menu.removeItem(1);
                menu.insertItem(new int[]{
                           201, 0,  0, 65667, 8, 0
                       }, 1);
            }
            break;
        case 8:
            break;
        case 11:
            menu.messageId = 16394;
            break;
        case 12:
            HG.quit();
            break;
        case 13:
            // anyRecord becomes true if any chapter from 0 to lastChapter has a positive best
            // total; it picks between the empty message and the per-chapter list below.
            boolean anyRecord = false;
            for(int i = 0; i <= GameEngine.lastChapter; i++) {
                if(GameEngine.bestStatTotals[i] > 0) {
                    anyRecord = true;
                }
            }
            // The record screen is built by appending items in display order. Type 109 items are
            // spacers whose pixel height is item[3] in createItem. StringTable.intern yields the
            // int id that createItem later resolves with StringTable.get(item[3]).
            menu.addItem(new int[]{
                       109, 0,  0, 10
                   });
            menu.addItem(new int[]{
                       101, 0,  0, StringTable.intern(StringTable.get(131144)),
                       17
                   });
            menu.addItem(new int[]{
                       109, 0,  0, 10
                   });
            // A zero or negative best shows a fixed text in place of the number.
            if(GameEngine.bestCareerDays <= 0) {
                // For 102 items, 17 is item[4], which paintItemContent passes to drawLines as the
                // anchor; in MIDP Graphics, 17 is TOP | HCENTER.
                menu.addItem(new int[]{
                           102, 0,  0, StringTable.intern(StringTable.get(131149)),
                           17
                       });
            } else {
                menu.addItem(new int[]{
                           102, 0,  0, StringTable.intern(StringTable.get(131148) +
                                             ":"
                                             + " " + GameEngine.bestCareerDays), 17
                       });
            }
            menu.addItem(new int[]{
                       109, 0,  0, 20
                   });
            menu.addItem(new int[]{
                       101, 0,  0, StringTable.intern(StringTable.get(65660)),
                       17
                   });
            if(!anyRecord) {
                menu.addItem(new int[]{
                           109, 0,  0, 10
                       });
                menu.addItem(new int[]{
                           102, 0,  0, StringTable.intern(StringTable.get(65664)),
                           17
                       });
            } else {
                // Each chapter with a record adds a spacer, its name taken from id 65537 + i
                // (chapter 2 reads 65539), and its total.
                for(int i = 0; i <= GameEngine.lastChapter; i++) {
                    if(GameEngine.bestStatTotals[i] > 0) {
                        menu.addItem(new int[]{
                                   109, 0,  0, 10
                               });
                        menu.addItem(new int[]{
                                   102, 0,  0,
                                   StringTable.intern(StringTable.get(65537
                                             + i)),
                                   17
                               });
                        menu.addItem(new int[]{
                                   102, 0,  0,
                                   StringTable.intern(StringTable.get(65665)
                                         + ":"
                                         + " "
                                         + GameEngine.bestStatTotals[i]),
                                   17
                               });
                    }
                }
            }
            // The left command and icon appear only when some record exists.
            if(GameEngine.bestCareerDays > 0 || anyRecord) {
                menu.leftCommand = 20494;
                menu.leftIcon = 3;
            }
            break;
        case 15:
            break;
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
            // States 21 to 25 all get the same right command and icon.
            menu.rightCommand = 4101;
            menu.rightIcon = 2;
            break;
        case 26:
            // The first line is "(c) " followed by characters 6 to 9 of the fixed stamp string,
            // anchored with 20, which is TOP | LEFT.
            menu.insertItem(new int[]{
                       102, 0,  0, StringTable.intern("(c)"
                                          + " "
                                          +
                                          "07-09-2010 12:53:16".substring(6, 10)),
                       20
                   }, 0);
            // Index 3 counts the row just inserted at 0. The text is the MIDlet-Version
            // application property.
            menu.insertItem(new int[]{
                       102, 0,  0,
                       StringTable.intern(HG.instance.getAppProperty("MIDlet-Version")),
                       20
                   }, 3);
            break;
        }
    }

    /**
     * A null menu or a type 6 menu leaves both offsets unchanged; type 6 is also the type that
     * paintScreen draws with a full screen image instead of tiles.
     */
    public static void advanceScroll(MenuScreen menu) {
        if(menu != null) {
            if(menu.type != 6) {
                scrollX = scrollX + 2;
                scrollY = scrollY + 2;
            }
        }
    }

    /**
     * Sets the four margins by menu.type and does not read the items.
     */
    public static void layoutItem(MenuScreen menu) {
        switch(menu.type) {
        case 3:
            menu.marginRight = 20;
            menu.marginLeft = 20;
            // Type 3 takes a quarter of the screen height at both top and bottom; on a 320 pixel
            // screen that is 80 each.
            menu.marginTop = menu.marginBottom = FontUtil.screenHeight / 4;
            menu.showHeader = false;
            break;
        case 5:
        case 6:
            menu.marginLeft = 24;
            menu.marginRight = 24;
            menu.marginBottom = 48;
            // The top margin leaves room for one line of font 0 plus 16 pixels.
            menu.marginTop = 16 + FontUtil.fontHeight(0);
            break;
        default:
            menu.marginLeft = 32;
            menu.marginRight = 24;
            if(compact) {
                menu.marginTop
                    = FontUtil.imageHeight(0) + 12;
            } else {
                menu.marginTop = 36;
            }
            menu.marginBottom = 48;
            break;
        }
    }

    /**
     * Only ops 15 and 16 do anything here; every other op is ignored.
     */
    public static void dispatchAction(int op) {
        switch(op) {
        case 15:
            HG.select();
            break;
        case 16:
            HG.cancel();
            break;
        }
    }

    /**
     * Kinds 1 to 3 are applied and return false; any other kind returns true with the menu
     * untouched.
     */
    public static boolean applyItemData(MenuScreen menu, int kind,
                                        int[] item) {
        switch(kind) {
        case 1:
            // The text id is normalised first, so the title shows the formatted string.
            controllaSottostringa(item);
            menu.setTitle(StringTable.get(item[3]));
            break;
        case 2:
            // Soft key items keep the command in item[4], its argument in item[5] and the icon
            // frame in item[3]; the right key reads the same slots.
            menu.leftCommand = item[4];
            menu.leftArg = item[5];
            menu.leftIcon = item[3];
            break;
        case 3:
            menu.rightCommand = item[4];
            menu.rightArg = item[5];
            menu.rightIcon = item[3];
            break;
        default:
            return true;
        }
        return false;
    }

    /**
     * Stores the item's height in pixels in item[1] and returns the wrapped text. Image, spacer,
     * toggle and slider types wrap nothing and return null.
     */
    public static Object createItem(MenuScreen menu, int itemIndex,
                                    int type, int[] item) {
        Object wrapped = null;
        switch(type) {
        case 101:
            wrapped = menu.wrapText(itemIndex, StringTable.get(item[3]), 1);
            // Headings get 10 extra pixels; three lines in a 12 pixel font give 46.
            item[1] = MenuScreen.lines(wrapped).length * FontUtil.fontHeight(1)
                      + 10;
            break;
        case 102:
            wrapped = menu.wrapText(itemIndex, StringTable.get(item[3]), 1);
            item[1] = MenuScreen.lines(wrapped).length * FontUtil.fontHeight(1);
            break;
        case 103:
            wrapped = menu.wrapText(itemIndex, StringTable.get(item[3]), 1);
            item[1] = MenuScreen.lines(wrapped).length * FontUtil.fontHeight(1);
            break;
        case 104:
            // The text comes from Labels.compose over item[5] and item[3] rather than a single
            // table id.
            wrapped = menu.wrapText(itemIndex, Labels.compose(item[5],
                                         item[3]), 1);
            item[1] = MenuScreen.lines(wrapped).length * FontUtil.fontHeight(1);
            break;
        case 105:
            item[1] = FontUtil.imageHeight(item[3]);
            break;
        case 106:
            // The text goes beside the image only if more than 40 pixels remain next to it. It
            // then takes imgHeight / fontHeight + 1 lines. Example: width 200, image 60 by 30,
            // font 12: 200 - 65 = 135, so 30 / 12 + 1 = 3 lines sit beside it, indented by 65. The
            // text id is item[5]. paintItemContent repeats this computation, so both must change
            // together.
            int img = item[3];
            int frame = item[4];
            int fontIndex = item[5];
            int fontHeight = FontUtil.fontHeight(1);
            int numRighe = 0;
            int imgWidth = 0;
            int imgHeight = 0;
            //L'immagine è valida
            if(FontUtil.hasImage(img)) {
                //Larghezza e altezza immagine
                imgWidth = FontUtil.frameWidth(img, frame);
                imgHeight = FontUtil.frameHeight(img, frame);
                //Numero di righe da riservare
                //per l'immagine
                if(menu.width - (imgWidth + 5) > 40)
                    numRighe = imgHeight
                               / fontHeight + 1;
            }
            wrapped = menu.wrapTextBeside(itemIndex, StringTable.get(fontIndex),
                        1,
                        menu.width, numRighe,
                        imgWidth + 5);
            // With no beside lines, the image sits above the text, plus a 5 pixel gap when an
            // image exists; without one, only the text lines count.
            if(numRighe == 0) {
                //item[1] è l'altezza in pixel:
                //Altezza immagine+altezza tutte
                //righe testo
                item[1] = MenuScreen.lines(wrapped).length
                          * fontHeight
                          + imgHeight;
                if(FontUtil.hasImage(img))
                    item[1] += 5;
            } else {
                //item[1] è l'altezza maggiore tra
                //il testo e l'immagine
                item[1] = Math.max(MenuScreen.lines(wrapped).length
                                   * fontHeight,
                                   imgHeight);
            }
            break;
        case 108:
            item[1] = FontUtil.imageHeight(40);
            break;
        case 107:
            item[1] = FontUtil.imageHeight(48);
            break;
        case 109:
            // Multiplying by 4 and dividing by 4 returns item[3] unchanged as long as item[3] * 4
            // fits in an int.
            item[1] = item[3] * 4 / 4;
            break;
        case 201:
        case 202:
            // Row types are one line of font 2 plus 11 pixels, and their label id is normalised.
            item[1] = FontUtil.fontHeight(2) + 11;
            controllaSottostringa(item);
            break;
        case 204:
            // The row height grows by the wrapped height of a stamp built from
            // SaveData.saveDates[item[5]], fields 0 to 4. Fields 1 to 4 are padded to two digits
            // and field 0 is not, so values 1,2,3,4,5 give "1-02-03, 04:05".
            item[1] = FontUtil.fontHeight(2) + 11;
            controllaSottostringa(item);
            int primaData = item[5];
            String primaStringa = ""
                                  + SaveData.saveDates[primaData][0]
                                  + "-";
            if(SaveData.saveDates[primaData][1] < 10)
                primaStringa += "0";
            primaStringa += SaveData.saveDates[primaData][1]
                            + "-";
            if(SaveData.saveDates[primaData][2] < 10)
                primaStringa += "0";
            primaStringa
                += SaveData.saveDates[primaData][2]
                   + ", ";
            if(SaveData.saveDates[primaData][3] < 10)
                primaStringa += "0";
            primaStringa
                += SaveData.saveDates[primaData][3]
                   + ":";
            if(SaveData.saveDates[primaData][4] < 10)
                primaStringa += "0";
            primaStringa
                += SaveData.saveDates[primaData][4];
            wrapped = menu.wrapText(itemIndex, primaStringa, 1);
            item[1] += MenuScreen.lines(wrapped).length
                       * FontUtil.fontHeight(1);
            break;
        case 203:
            // The extra text id is item[6] unless it is -1. The collapsed height is set here, and
            // measureItem adds the text lines when the item is focused.
            String stringaErr = null;
            if(item[6] != -1)
                stringaErr = StringTable.get(item[6]);
            wrapped = menu.wrapText(itemIndex, stringaErr, 2);
            item[1] = FontUtil.fontHeight(2) + 4;
            break;
        case 205:
            item[1] = FontUtil.fontHeight(2) + 8 + 4;
            controllaSottostringa(item);
            // With an option number in item[5], item[7] becomes 1 when that option currently
            // equals item[6] and 0 otherwise; -1 leaves item[7] as given.
            if(item[5] != -1) {
                item[7]
                    = HG.getOption(item[5]) == item[6] ? 1
                      : 0;
            }
            break;
        case 206:
            item[1] = FontUtil.fontHeight(2) + 4;
            item[1] += FontUtil.fontHeight(2);
            // item[5] gets the live option value of item[6]; the range is item[3] to item[4]. A
            // zero item[8] becomes the step count, range / item[7]. Otherwise item[7] becomes the
            // step size, range / item[8]. Example: 0 to 100 with step 10 gives 10 steps, and 4
            // steps gives step 25. The divisor in use must be nonzero.
            item[5] = HG.getOption(item[6]);
            if(item[8] == 0) {
                item[8] = (item[4] - item[3]) / item[7];
            } else {
                item[7] = (item[4] - item[3]) / item[8];
            }
            break;
        }
        return wrapped;
    }

    /**
     * When StringTable.format changes the text of item[3], the formatted text is stored and
     * item[3] points at the new id; otherwise the id stays.
     */
    private static void controllaSottostringa(
        int[] item) {
        String str;
        if(!StringTable.format(str = StringTable.get(item[3])).equals(str))
            item[3] = StringTable.store(StringTable.format
                          (StringTable.get(item[3])), false);
    }

    /**
     * Only type 203 changes height here. When focused with wrapped lines it adds one font 2 line
     * each: 3 lines at 14 pixels give 18 + 42 = 60.
     */
    public static void measureItem(MenuScreen menu, int itemIndex,
                                   int type, int[] item, boolean focused) {
        switch(type) {
        case 203:
            item[1] = FontUtil.fontHeight(2) + 4;
            if(focused && menu.getLines(itemIndex) != null) {
                item[1]
                    += menu.getLines(itemIndex).length
                       * FontUtil.fontHeight(2);
            }
            break;
        }
        return;
    }

    /**
     * A toggle writes item[6] to option item[5] when item[7] is nonzero and 0 otherwise, then
     * refreshes the navigator. Every path returns false.
     */
    public static boolean performAction(int type,
                                        int[] item) {
        int setting;
        switch(type) {
        case 205:
            setting = item[5];
            int value = item[7]
                      != 0 ? item[6] : 0;
            HG.setOption(setting, value);
            Navigator.refresh();
            break;
        }
        return false;
    }

    /**
     * A fresh key press records its time. A repeat within 300 of that record is dropped, and
     * lastTick is not moved by repeats. Press at 1000: a repeat at 1200 is ignored, while repeats
     * at 1350 and 1360 both apply. Every path returns false.
     */
    public static boolean adjustSlider(int op,
                                       int[] item, int direction, boolean wasRepeated) {
        int value;
        switch(op) {
        case 206:
            if(wasRepeated) {
                if(HG.time - lastTick < 300) {
                    return false;
                }
            } else {
                lastTick = HG.time;
            }
            value = HG.getOption(item[6]);
            // Direction 3 steps down and 4 steps up by item[7], clamped to item[3]..item[4]; 95
            // plus 10 with a maximum of 100 gives 100. Other directions keep the value.
            switch(direction) {
            case 3:
                value -= item[7];
                if(value < item[3])
                    value = item[3];
                break;
            case 4:
                value += item[7];
                if(value > item[4])
                    value = item[4];
                break;
            }
            // The option is written only when the clamped value differs from the cached item[5].
            if(item[5] != value) {
                item[5] = value;
                HG.setOption(item[6], value);
            }
            break;
        }
        return false;
    }

    /**
     * Tiles start at minus the scroll remainder, so the first row and column cover the top-left
     * edge and the pattern slides without a seam. Example: tile height 32 and scrollY 40 start
     * rows at -8. Image 21 must have nonzero size, or the modulo and loops fail.
     */
    public static void paintBackground(Graphics g) {
        int x, y, divX, divY;
        //Pulisce lo schermo
        g.setColor(FontUtil.color(9));
        g.fillRect(0, 0, FontUtil.screenWidth,
                   FontUtil.screenHeight);
        divX = scrollX
               % (FontUtil.imageWidth(21));
        divY = scrollY
               % (FontUtil.imageHeight(21));
        //Disegna le tessere dello sfondo
        for(y = -divY; y
                < FontUtil.screenHeight;
                y += FontUtil.imageHeight(21)) {
            for(x = -divX; x
                    < FontUtil.screenWidth;
                    x += FontUtil.imageWidth(21)) {
                FontUtil.drawFrame(g, x, y, 21,
                    0);
            }
        }
        // A strip of image 20 is drawn along the bottom edge, anchored BOTTOM | LEFT at the screen
        // height.
        int massimo
            = FontUtil.screenHeight;
        for(x = 0; x < FontUtil.screenWidth;
                x += FontUtil.imageWidth(20)) {
            FontUtil.drawImage(g, x, massimo, 20, 0,
                Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    public static void paintPlainBackground(
        Graphics g) {
        g.setColor(FontUtil.color(26));
        g.fillRect(0, 0, FontUtil.screenWidth,
                   FontUtil.screenHeight);
    }

    /**
     * Type 6 draws full screen 0; every other type gets the tiled background.
     */
    public static void paintScreen(Graphics g, MenuScreen menu) {
        switch(menu.type) {
        case 6:
            FontUtil.drawScreen(g, 0);
            break;
        default:
            paintBackground(g);
            break;
        }
    }

    /**
     * offsetY goes to menu.paint. Types 3, 5, 6 and the default pass 0, and type 4 passes a
     * computed value.
     */
    public static void paintItem(Graphics g, MenuScreen menu) {
        int offsetY = 0;
        if(menu.getTitle() != null) {
            menu.paintTitle(g, FontUtil.screenWidth, FontUtil.fontHeight(0),
                   FontUtil.color(10), FontUtil.color(11));
        }
        switch(menu.type) {
        case 3:
            // The panel is inset by half of image 299's size on each side, so its width and height
            // shrink by one full image size.
            FontUtil.drawPanel(g, menu.left + FontUtil.imageWidth(299) / 2,
                menu.top + FontUtil.imageHeight(299) / 2,
                menu.width - 1 * FontUtil.imageWidth(299), menu.height - 1 * FontUtil.imageHeight(299),
                299, FontUtil.color(24), false);
            break;
        case 4:
            // The logo starts 70 pixels above screen center and moves up by any shortfall.
            // Example: height 320 gives 90; menu bottom 280 and logo 60 give over = 95; overflow
            // 120 gives -25, so offsetY is 65, the logo is drawn at 97 and items get 85.
            offsetY = (FontUtil.screenHeight / 2) - 70;
            int over = (menu.top + menu.height)
                       - (offsetY + 35 + FontUtil.imageHeight(0));
            //trasla il contenuto in alto, se non entra
            over -= menu.overflow();
            if(over < 0)
                offsetY += over;
            if(FontUtil.hasImage(0))
                FontUtil.drawImage(g, FontUtil.screenWidth / 2, offsetY + 35 - 3, 0);
            offsetY += 20;
            break;
        case 5:
        case 6:
            break;
        default:

            // Default menus draw the logo centered at y 12, which layoutItem's compact margin
            // leaves room for.
            if(FontUtil.hasImage(0))
                FontUtil.drawImage(g, FontUtil.screenWidth / 2, 12, 0);
            break;
        }
        menu.paint(g, offsetY);
    }

    /**
     * Arrows are frames 6 and 5 of image 2, placed at the screen bottom just right and left of
     * center. Soft key icons are drawn only when a command is not -1.
     */
    public static void paintScrollArrows(
        Graphics g, MenuScreen menu) {
        FontUtil.drawCommandBar(g);
        if(menu.hasNext) {
            FontUtil.drawFrame(g, (FontUtil.screenWidth / 2)
                + 2, FontUtil.screenHeight, 2, 6);
        }
        if(menu.hasPrevious) {
            FontUtil.drawFrame(g, (FontUtil.screenWidth / 2)
                - 2 - (FontUtil.imageWidth(2)), FontUtil.screenHeight, 2, 5);
        }
        if(menu.leftCommand != -1) {
            FontUtil.drawFrame(g, 1, -1 + FontUtil.screenHeight, 2, menu.leftIcon);
        }
        if(menu.rightCommand != -1) {
            FontUtil.drawFrame(g, FontUtil.screenWidth - (FontUtil.imageWidth(2))
                - 1, FontUtil.screenHeight - 1,
                2, menu.rightIcon);
        }
        return;
    }

    /**
     * For row types 201 to 205, a selected row gets two nested full width bars, color 23 outside
     * and 22 inside. The shared cursor rectangle is then shrunk whether selected or not. Example:
     * cursorY 100 and height 30 give bars at 101 (27 high) and 103 (23 high), then cursor y 101,
     * height 28 and mid 115. The change persists in MenuScreen's statics for the drawing that
     * follows.
     */
    private static void paintRowBackground(Graphics g,
                                           int type, boolean sel) {
        switch(type) {
        case 201:
        case 202:
        case 203:
        case 204:
        case 205:
            if(sel) {
                g.setColor(FontUtil.color(23));
                g.fillRect(0, MenuScreen.cursorY + 2 - 1,
                           FontUtil.screenWidth,
                           MenuScreen.cursorHeight - 2 - 2 + 1);
                g.setColor(FontUtil.color(22));
                g.fillRect(0, MenuScreen.cursorY + 4 - 1,
                           FontUtil.screenWidth,
                           MenuScreen.cursorHeight - 4 - 4 + 1);
            }
            MenuScreen.cursorX += 4;
            MenuScreen.cursorY++;
            MenuScreen.cursorWidth -= 4 + 4;
            MenuScreen.cursorHeight -= 2;
            MenuScreen.cursorMidY = MenuScreen.cursorY + MenuScreen.cursorHeight / 2;
            break;
        }
    }

    public static void paintItemContent(Graphics g,
                                        MenuScreen menu, int tY, int itemIndex, int type, boolean selected,
                                        boolean focused, int[] item) {
        // Clipping to the menu's vertical band keeps a partly scrolled item from drawing over the
        // title or command bar.
        g.setClip(0, menu.top, FontUtil.screenWidth,
                  menu.height);
        switch(type) {
        case 101:
            menu.drawLines(g, menu.getLines(itemIndex),
                   1, Graphics.HCENTER, 1, FontUtil.color(10), FontUtil.color(11));
            break;
        case 102:
        case 104:
            // Plain text uses item[4] as its anchor and color 16 when selected, 13 otherwise.
            menu.drawLines(g, menu.getLines(itemIndex),
                   1, item[4], 0, selected ? FontUtil.color(16) : FontUtil.color(13), 0);
            break;
        case 103:
            menu.drawLines(g, menu.getLines(itemIndex),
                   1, Graphics.HCENTER, 0, FontUtil.color(25), 0);
            break;
        case 105:
            int w = item[3];
            int h = item[4];
            FontUtil.drawFrame(g, menu.left, tY, w, h);
            break;
        case 106:
            // Repeats createItem's beside-line computation, so the drawing fills exactly the
            // height measured there.
            int img = item[3];
            int frame = item[4];
            int fontHeight = FontUtil.fontHeight(1);
            int numRighe = 0;
            int imgWidth = 0;
            int imgHeight = 0;
            String[] items
                = menu.getLines(itemIndex);
            if(FontUtil.hasImage(img)) {
                imgWidth
                    = FontUtil.frameWidth(img, frame);
                imgHeight
                    = FontUtil.frameHeight(img, frame);
                if(menu.width - (imgWidth + 5) > 40)
                    numRighe = imgHeight
                               / fontHeight + 1;
            }
            // The image is drawn at the left, and the first numRighe lines are drawn shifted right
            // by imgWidth + 5. cursorX is then restored and cursorY moved past those lines, so the
            // remaining lines use the full width.
            if(numRighe != 0) {
                //se il testo può essere disposto
                //accanto all'immagine
                FontUtil.drawImage(g, MenuScreen.cursorX, tY, img,
                    frame, Graphics.TOP
                    | Graphics.LEFT);
                MenuScreen.cursorX += imgWidth + 5;
                menu.drawLineRange(g, items, 0,
                       numRighe, 1,
                       Graphics.LEFT,
                       0, selected ? FontUtil.color(16) : FontUtil.color(13),
                       0);
                MenuScreen.cursorX -= imgWidth + 5;
                MenuScreen.cursorY += numRighe
                       * fontHeight;
            } else {
                //se NON il testo puo essere disposto
                //accanto all'immagine
                if(FontUtil.hasImage(img)) {
                    FontUtil.drawImage(g, MenuScreen.cursorX + MenuScreen.cursorWidth / 2, tY, img,
                        frame, Graphics.TOP
                        | Graphics.HCENTER);
                    MenuScreen.cursorY += imgHeight + 5;
                }
            }
            // Draws from line numRighe to the end; with numRighe 0 that is every line.
            menu.drawLineRange(g, items, numRighe,
                   items.length, 1,
                   Graphics.LEFT,
                   0, selected ? FontUtil.color(16) : FontUtil.color(13),
                   0);
            break;
        case 107:
            int badgeWidth = FontUtil.imageWidth(48);
            int betweenGap = 2;
            int badgeGap = 4;
            // Only positive entries of item[3..5] are drawn, and each one moves the start left by
            // half a badge plus 2. Example: width 20, menu width 200, cursorX 0, two badges: 110 -
            // 2 * 12 = 86, so they are drawn at 86 and 110.
            int left = MenuScreen.cursorX
                       + menu.width / 2
                       + badgeWidth / 2;
            for(int t = 0; t < 3; t++)
                if(item[t + 3] > 0)
                    left -=
                        badgeWidth / 2 + betweenGap;
            for(int t = 0; t < 3; t++)
                if(item[t + 3] > 0) {
                    Badges.draw(g, left,
                         MenuScreen.cursorY
                         + FontUtil.imageHeight(48) / 2,
                         item[t + 3], true, true);
                    left += badgeWidth
                            + badgeGap;
                }
            break;
        case 108:
            // A dark fill inset 4 pixels sits under frame image 40. The cell offset (z * 24 << 2)
            // / 2 equals 48 * z, and likewise 48 * x. Bits run down each column first, so (0,0) is
            // 1, (0,1) is 2 and (1,0) is 4. Set cells blink with scrollX.
            int nValore = 1;
            g.setColor(0x2D5D3D);
            g.fillRect(MenuScreen.cursorX
                       + menu.width / 2 - (FontUtil.imageWidth(40)) / 2 + 4, MenuScreen.cursorY + 4, FontUtil.imageWidth(40)
                       - 8, FontUtil.imageHeight(40)
                       - 8);
            for(int z = 0; z
                    < 3; z++) {
                for(int x
                        = 0; x < 2; x++) {
                    if((item[3] & nValore)
                            == nValore
                            && scrollX
                            % 12 < 6)
                        FontUtil.drawImage(g, MenuScreen.cursorX
                            + menu.width / 2
                            - (FontUtil.imageWidth(40)) / 2
                            + (z * 24
                               << 2) / 2, MenuScreen.cursorY
                            + (x * 24 << 2) / 2,
                            41);
                    nValore
                        = nValore << 1;
                }
            }
            FontUtil.drawImage(g, MenuScreen.cursorX
                + menu.width / 2 - (FontUtil.imageWidth(40)) / 2, MenuScreen.cursorY, 40);
            break;
        case 201:
        case 202:
        case 203:
        case 205:
            // Toggle rows reserve the width of image 3 plus 10 pixels and show frame 1 when
            // item[7] is 0, frame 0 otherwise. The label is then centered in what remains of the
            // cursor rectangle.
            paintRowBackground(g, type, focused);
            int space = 0;
            if(type == 205) {
                space += FontUtil.imageWidth(3);
                int iconX = MenuScreen.cursorX + 6;
                int iconY = MenuScreen.cursorMidY;
                FontUtil.drawImage(g, iconX + space / 2,
                    iconY, 3, item[7] == 0
                    ? 1
                    : 0,
                    Graphics.VCENTER | Graphics.HCENTER);
                MenuScreen.cursorX += space + 6 + 4;
                MenuScreen.cursorWidth -= space + 6 + 4;
            }
            paintItemLabel(g, menu, type, selected,
                           focused, item,
                           Graphics.VCENTER
                           | Graphics.HCENTER);
            // A focused 203 row draws its wrapped text 1.5 font 2 lines below the label, matching
            // the height measureItem added.
            if(type == 203 && focused) {
                MenuScreen.cursorY += FontUtil.fontHeight(2) * 3 / 2;
                menu.drawLines(g, menu.getLines(itemIndex),
                       2, Graphics.VCENTER | Graphics.LEFT, 0,
                       selected ? FontUtil.color(16) : FontUtil.color(13),
                       0);
            }
            break;
        case 204:
            paintRowBackground(g, type, focused);
            int labelAnchor = Graphics.TOP | Graphics.HCENTER;
            MenuScreen.cursorY += 4;
            // Example: font 2 of 14 and font 1 of 12 with one stamp line give item[1] 37. Then 37
            // - 25 + 14 = 26, halved to 13, with no round-up since 14 is even. cursorMidY drops by
            // 13 before the label, and the stamp follows one font 1 line lower.
            int height = item[1]
                         - (FontUtil.fontHeight(2) + 8 + 3);
            height += FontUtil.fontHeight(2);
            height /= 2;
            if(FontUtil.fontHeight(2) % 2 == 1)
                height++;
            MenuScreen.cursorMidY -= height;
            paintItemLabel(g, menu, type, selected,
                           focused, item,
                           labelAnchor);
            MenuScreen.cursorY += FontUtil.fontHeight(1);
            menu.drawLines(g, menu.getLines(itemIndex),
                   1, labelAnchor,
                   0, selected ? FontUtil.color(16) : FontUtil.color(13),
                   0);
            break;
        case 206:
            MenuScreen.cursorMidY = tY;
            int sliderMax = item[4];
            int value = item[5];
            // The knob offset scales the percentage over the bar width minus 8. Example: menu
            // width 200, range 0 to 100 and value 25 give knobX 168 * 25 / 100 = 42, so the knob
            // is at cursorX + 54. A range with max equal to min divides by zero.
            int percentuale = (value - item[3]) * 100
                              / (sliderMax - item[3]);
            int widthBar = menu.width - 24;
            if(focused) {
                g.setColor(FontUtil.color(23));
                g.fillRect(0, MenuScreen.cursorY + 2, FontUtil.screenWidth,
                           MenuScreen.cursorHeight - 2 - 2);
                g.setColor(FontUtil.color(22));
                g.fillRect(0, MenuScreen.cursorY + 4, FontUtil.screenWidth,
                           MenuScreen.cursorHeight - 4 - 4);
            }
            FontUtil.drawBar(g, MenuScreen.cursorX + 8, MenuScreen.cursorY + MenuScreen.cursorHeight / 2
                - FontUtil.imageHeight(4) / 2, widthBar, 4);
            int knobX = (widthBar
                      - 8) * percentuale
                     / 100;
            FontUtil.drawImage(g, MenuScreen.cursorX + 12 + knobX, MenuScreen.cursorY + MenuScreen.cursorHeight / 2, 5, 0,
                Graphics.VCENTER | Graphics.HCENTER);
            break;
        }
    }

    /**
     * Unselected labels use color 21 with draw color 0 and no highlight. Selected labels pick
     * colors by focus, and only type 202 is drawn with highlight mode 1.
     */
    private static void paintItemLabel(Graphics g,
                                       MenuScreen menu, int type, boolean selected,
                                       boolean focused, int[] item, int anchor) {
        int highlightColor = 0;
        int drawColor = 0;
        boolean paintHighlight = false;
        if(selected) {
            if(focused) {
                if(type == 202) {
                    paintHighlight = true;
                    highlightColor = FontUtil.color(7);
                    drawColor = FontUtil.color(8);
                } else {
                    paintHighlight = false;
                    highlightColor = FontUtil.color(16);
                    drawColor = FontUtil.color(17);
                }
            } else {
                if(type == 202) {
                    paintHighlight = true;
                    highlightColor = FontUtil.color(5);
                    drawColor = FontUtil.color(6);
                } else {
                    paintHighlight = false;
                    highlightColor = FontUtil.color(13);
                    drawColor = FontUtil.color(14);
                }
            }
        } else {
            highlightColor = FontUtil.color(21);
        }
        menu.drawLabel(g, StringTable.get(item[3]), anchor,
               paintHighlight ? 1 : 0, highlightColor,
               drawColor, focused);
    }

    /**
     * Builds the 8-byte default option buffer: indices 1 and 6 are 1, and indices 3 to 5 keep
     * Java's zero fill.
     */
    public static byte[] defaultOptions() {
        byte[] buf = new byte[8];
        buf[6] = 1;
        buf[7] = 0;
        buf[1] = 1;
        buf[2] = 0;
        buf[0] = 0;
        return buf;
    }

    /**
     * An unopened link shows navigator screen 2 and returns 2; an open one returns 1 without
     * navigating.
     */
    public static int verifyState() {
        if(!HG.getLink().isOpen()) {
            Navigator.show(2);
            return 2;
        } else {
            return 1;
        }
    }
}
