import javax.microedition.lcdui.Graphics;

public final class MenuPainter {
    private static boolean compact = true;

    private static int scrollY;

    private static int scrollX;

    private static boolean firstRun = true;

    private static int lastTick = 0;

    public static void applyState(MenuScreen menu, int state) {
        MenuLayout.prepare(menu);
        switch(state) {
        case 0:
            menu.reset();
            compact = true;
            GameState.running = false;
            HG.setState(3, 0);
            if(firstRun) {
                firstRun = false;
            } else {
                Navigator.show(1);
            }
            break;
        case 1:
            GameState.hosting = true;
            GameState.joining = false;
            GameState.resuming = false;
            GameState.online = true;
            if(Session.playerBits == 0) {
                menu.addGroup(1);
            }
            if((Session.flags & 2) == 0 && (Session.flags & 4) == 0) {
                menu.addGroup(0);
                menu.insertItem(new int[]{
                           201, 0,  0, 131144, 16388, 0
                       }, 0);
            }
            if((Session.flags & 1) == 0) {
                if(Session.playerBits > 0) {
                    menu.addGroup(1);
                    menu.insertItem(new int[]{
                               201, 0,  0, 65660, 16390, 0
                           }, 1);
                }
            }
            break;
        case 2:
            if((Session.flags & 2) == 0) {
                menu.addGroup(0);
                menu.insertItem(new int[]{
                           201, 0,  0, 131147, 8, 2
                       }, 0);
            }
            if((Session.flags & 4) == 0) {
                menu.addGroup(0);
                menu.insertItem(new int[]{
                           201, 0,  0, 131147, 8, 1
                       }, 0);
            }
            break;
        case 4:
            GameState.hosting = true;
            GameState.joining = false;
            GameState.resuming = true;
            GameState.online = true;
            break;
        case 5:
        case 6:
            GameState.hosting = false;
            GameState.joining = true;
            GameState.resuming = false;
            GameState.online = true;
            GameState.playerMask = 268435455;
            if(state == 6) {
                int valore = 1;
                for(int i = 0; i <= GameState.lastPlayer; i++) {
                    if((Session.playerBits & valore) == 0) {
                        menu.setEnabled(i, false);
                    } else {
                        menu.setEnabled(i, true);
                    }
                    valore = valore << 1;
                }
            }
            if(state == 5 && GameState.lastPlayer == 0) {
                menu.addGroup(1);
                menu.insertItem(new int[]{
                           201, 0,  0, 65686, 2, 0
                       }, 1);
            }
            break;
        case 7:
            if(GameState.hosting && !GameState.resuming && GameState.phase == 0) {
                menu.addGroup(1);
                menu.addGroup(1);
                menu.addGroup(2);
                menu.insertItem(new int[]{
                           201, 0,  0, 65654, 20508, 1
                       }, 2);
            } else {
                if(GameState.hosting && (Session.flags & 2) == 0 && (Session.flags & 4) == 0) {
                    menu.addGroup(1);
                }
                if(GameState.hosting && (Session.flags & 2) > 0 && (Session.flags & 4) == 0) {
                    menu.addGroup(1);
                    menu.insertItem(new int[]{
                               201, 0,  0, 65667, 8, 1
                           }, 1);
                }
                if(GameState.hosting && (Session.flags & 2) == 0 && (Session.flags & 4) > 0) {
                    menu.addGroup(1);
                    menu.insertItem(new int[]{
                               201, 0,  0, 65667, 8, 2
                           }, 1);
                }
            }
            if(GameState.joining && (Session.flags & 1) == 0) {
                menu.addGroup(1);
            }
            if(GameState.joining && (Session.flags & 1) > 0) {
                menu.addGroup(1);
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
            boolean si = false;
            for(int i = 0; i <= GameState.lastPlayer; i++) {
                if(GameState.pending[i] > 0) {
                    si = true;
                }
            }
            menu.addItem(new int[]{
                       109, 0,  0, 10
                   });
            menu.addItem(new int[]{
                       101, 0,  0, Texts.intern(Texts.get(131144)),
                       17
                   });
            menu.addItem(new int[]{
                       109, 0,  0, 10
                   });
            if(GameState.pendingTotal <= 0) {
                menu.addItem(new int[]{
                           102, 0,  0, Texts.intern(Texts.get(131149)),
                           17
                       });
            } else {
                menu.addItem(new int[]{
                           102, 0,  0, Texts.intern(Texts.get(131148) +
                                             ":"
                                             + " " + GameState.pendingTotal), 17
                       });
            }
            menu.addItem(new int[]{
                       109, 0,  0, 20
                   });
            menu.addItem(new int[]{
                       101, 0,  0, Texts.intern(Texts.get(65660)),
                       17
                   });
            if(!si) {
                menu.addItem(new int[]{
                           109, 0,  0, 10
                       });
                menu.addItem(new int[]{
                           102, 0,  0, Texts.intern(Texts.get(65664)),
                           17
                       });
            } else {
                for(int i = 0; i <= GameState.lastPlayer; i++) {
                    if(GameState.pending[i] > 0) {
                        menu.addItem(new int[]{
                                   109, 0,  0, 10
                               });
                        menu.addItem(new int[]{
                                   102, 0,  0,
                                   Texts.intern(Texts.get(65537
                                             + i)),
                                   17
                               });
                        menu.addItem(new int[]{
                                   102, 0,  0,
                                   Texts.intern(Texts.get(65665)
                                         + ":"
                                         + " "
                                         + GameState.pending[i]),
                                   17
                               });
                    }
                }
            }
            if(GameState.pendingTotal > 0 || si) {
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
            menu.rightCommand = 4101;
            menu.rightIcon = 2;
            break;
        case 26:
            menu.insertItem(new int[]{
                       102, 0,  0, Texts.intern("(c)"
                                          + " "
                                          +
                                          "07-09-2010 12:53:16".substring(6, 10)),
                       20
                   }, 0);
            menu.insertItem(new int[]{
                       102, 0,  0,
                       Texts.intern(HG.midlet.getAppProperty("MIDlet-Version")),
                       20
                   }, 3);
            break;
        }
    }

    public static void advanceScroll(MenuScreen menu) {
        if(menu != null) {
            if(menu.type != 6) {
                scrollX = scrollX + 2;
                scrollY = scrollY + 2;
            }
        }
    }

    public static void layoutItem(MenuScreen menu) {
        switch(menu.type) {
        case 3:
            menu.marginRight = 20;
            menu.marginLeft = 20;
            menu.marginTop = menu.marginBottom = Gfx.height / 4;
            menu.showHeader = false;
            break;
        case 5:
        case 6:
            menu.marginLeft = 24;
            menu.marginRight = 24;
            menu.marginBottom = 48;
            menu.marginTop = 16 + Gfx.fontHeight(0);
            break;
        default:
            menu.marginLeft = 32;
            menu.marginRight = 24;
            if(compact) {
                menu.marginTop
                    = Gfx.imageHeight(0) + 12;
            } else {
                menu.marginTop = 36;
            }
            menu.marginBottom = 48;
            break;
        }
    }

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

    public static boolean applyItemData(MenuScreen menu, int kind,
                                        int[] item) {
        switch(kind) {
        case 1:
            controllaSottostringa(item);
            menu.setTitle(Texts.get(item[3]));
            break;
        case 2:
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

    public static Object createItem(MenuScreen menu, int itemIndex,
                                    int type, int[] item) {
        Object wrapped = null;
        switch(type) {
        case 101:
            wrapped = menu.wrapText(itemIndex, Texts.get(item[3]), 1);
            item[1] = MenuScreen.lines(wrapped).length * Gfx.fontHeight(1)
                      + 10;
            break;
        case 102:
            wrapped = menu.wrapText(itemIndex, Texts.get(item[3]), 1);
            item[1] = MenuScreen.lines(wrapped).length * Gfx.fontHeight(1);
            break;
        case 103:
            wrapped = menu.wrapText(itemIndex, Texts.get(item[3]), 1);
            item[1] = MenuScreen.lines(wrapped).length * Gfx.fontHeight(1);
            break;
        case 104:
            wrapped = menu.wrapText(itemIndex, Labels.compose(item[5],
                                         item[3]), 1);
            item[1] = MenuScreen.lines(wrapped).length * Gfx.fontHeight(1);
            break;
        case 105:
            item[1] = Gfx.imageHeight(item[3]);
            break;
        case 106:
            int img = item[3];
            int frame = item[4];
            int fontIndex = item[5];
            int fontHeight = Gfx.fontHeight(1);
            int numRighe = 0;
            int imgWidth = 0;
            int imgHeight = 0;
            //L'immagine è valida
            if(Gfx.hasImage(img)) {
                //Larghezza e altezza immagine
                imgWidth = Gfx.frameWidth(img, frame);
                imgHeight = Gfx.frameHeight(img, frame);
                //Numero di righe da riservare
                //per l'immagine
                if(menu.width - (imgWidth + 5) > 40)
                    numRighe = imgHeight
                               / fontHeight + 1;
            }
            wrapped = menu.wrapTextBeside(itemIndex, Texts.get(fontIndex),
                        1,
                        menu.width, numRighe,
                        imgWidth + 5);
            if(numRighe == 0) {
                //item[1] è l'altezza in pixel:
                //Altezza immagine+altezza tutte
                //righe testo
                item[1] = MenuScreen.lines(wrapped).length
                          * fontHeight
                          + imgHeight;
                if(Gfx.hasImage(img))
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
            item[1] = Gfx.imageHeight(40);
            break;
        case 107:
            item[1] = Gfx.imageHeight(48);
            break;
        case 109:
            item[1] = item[3] * 4 / 4;
            break;
        case 201:
        case 202:
            item[1] = Gfx.fontHeight(2) + 11;
            controllaSottostringa(item);
            break;
        case 204:
            item[1] = Gfx.fontHeight(2) + 11;
            controllaSottostringa(item);
            int primaData = item[5];
            String primaStringa = ""
                                  + Session.dates[primaData][0]
                                  + "-";
            if(Session.dates[primaData][1] < 10)
                primaStringa += "0";
            primaStringa += Session.dates[primaData][1]
                            + "-";
            if(Session.dates[primaData][2] < 10)
                primaStringa += "0";
            primaStringa
                += Session.dates[primaData][2]
                   + ", ";
            if(Session.dates[primaData][3] < 10)
                primaStringa += "0";
            primaStringa
                += Session.dates[primaData][3]
                   + ":";
            if(Session.dates[primaData][4] < 10)
                primaStringa += "0";
            primaStringa
                += Session.dates[primaData][4];
            wrapped = menu.wrapText(itemIndex, primaStringa, 1);
            item[1] += MenuScreen.lines(wrapped).length
                       * Gfx.fontHeight(1);
            break;
        case 203:
            String stringaErr = null;
            if(item[6] != -1)
                stringaErr = Texts.get(item[6]);
            wrapped = menu.wrapText(itemIndex, stringaErr, 2);
            item[1] = Gfx.fontHeight(2) + 4;
            break;
        case 205:
            item[1] = Gfx.fontHeight(2) + 8 + 4;
            controllaSottostringa(item);
            if(item[5] != -1) {
                item[7]
                    = HG.getOption(item[5]) == item[6] ? 1
                      : 0;
            }
            break;
        case 206:
            item[1] = Gfx.fontHeight(2) + 4;
            item[1] += Gfx.fontHeight(2);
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

    private static void controllaSottostringa(
        int[] item) {
        String str;
        if(!Texts.normalize(str = Texts.get(item[3])).equals(str))
            item[3] = Texts.store(Texts.normalize
                          (Texts.get(item[3])), false);
    }

    public static void measureItem(MenuScreen menu, int itemIndex,
                                   int type, int[] item, boolean zF) {
        switch(type) {
        case 203:
            item[1] = Gfx.fontHeight(2) + 4;
            if(zF && menu.getLines(itemIndex) != null) {
                item[1]
                    += menu.getLines(itemIndex).length
                       * Gfx.fontHeight(2);
            }
            break;
        }
        return;
    }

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
            if(item[5] != value) {
                item[5] = value;
                HG.setOption(item[6], value);
            }
            break;
        }
        return false;
    }

    public static void paintBackground(Graphics g) {
        int x, y, divX, divY;
        //Pulisce lo schermo
        g.setColor(Gfx.color(9));
        g.fillRect(0, 0, Gfx.width,
                   Gfx.height);
        divX = scrollX
               % (Gfx.imageWidth(21));
        divY = scrollY
               % (Gfx.imageHeight(21));
        //Disegna le tessere dello sfondo
        for(y = -divY; y
                < Gfx.height;
                y += Gfx.imageHeight(21)) {
            for(x = -divX; x
                    < Gfx.width;
                    x += Gfx.imageWidth(21)) {
                Gfx.drawFrame(g, x, y, 21,
                    0);
            }
        }
        int massimo
            = Gfx.height;
        for(x = 0; x < Gfx.width;
                x += Gfx.imageWidth(20)) {
            Gfx.drawAnchored(g, x, massimo, 20, 0,
                36);
        }
    }

    public static void paintPlainBackground(
        Graphics g) {
        g.setColor(Gfx.color(26));
        g.fillRect(0, 0, Gfx.width,
                   Gfx.height);
    }

    public static void paintScreen(Graphics g, MenuScreen menu) {
        switch(menu.type) {
        case 6:
            Gfx.drawScreen(g, 0);
            break;
        default:
            paintBackground(g);
            break;
        }
    }

    public static void paintItem(Graphics g, MenuScreen menu) {
        int offsetY = 0;
        if(menu.getTitle() != null) {
            menu.paintTitle(g, Gfx.width, Gfx.fontHeight(0),
                   Gfx.color(10), Gfx.color(11));
        }
        switch(menu.type) {
        case 3:
            Gfx.drawBox(g, menu.left + Gfx.imageWidth(299) / 2,
                menu.top + Gfx.imageHeight(299) / 2,
                menu.width - 1 * Gfx.imageWidth(299), menu.height - 1 * Gfx.imageHeight(299),
                299, Gfx.color(24), false);
            break;
        case 4:
            offsetY = (Gfx.height / 2) - 70;
            int over = (menu.top + menu.height)
                       - (offsetY + 35 + Gfx.imageHeight(0));
            //trasla il contenuto in alto, se non entra
            over -= menu.overflow();
            if(over < 0)
                offsetY += over;
            if(Gfx.isReady(0))
                Gfx.drawImage(g, Gfx.width / 2, offsetY + 35 - 3, 0);
            offsetY += 20;
            break;
        case 5:
        case 6:
            break;
        default:

            if(Gfx.isReady(0))
                Gfx.drawImage(g, Gfx.width / 2, 12, 0);
            break;
        }
        menu.paint(g, offsetY);
    }

    public static void paintScrollArrows(
        Graphics g, MenuScreen menu) {
        Gfx.drawCommandBar(g);
        if(menu.hasNext) {
            Gfx.drawFrame(g, (Gfx.width / 2)
                + 2, Gfx.height, 2, 6);
        }
        if(menu.hasPrevious) {
            Gfx.drawFrame(g, (Gfx.width / 2)
                - 2 - (Gfx.imageWidth(2)), Gfx.height, 2, 5);
        }
        if(menu.leftCommand != -1) {
            Gfx.drawFrame(g, 1, -1 + Gfx.height, 2, menu.leftIcon);
        }
        if(menu.rightCommand != -1) {
            Gfx.drawFrame(g, Gfx.width - (Gfx.imageWidth(2))
                - 1, Gfx.height - 1,
                2, menu.rightIcon);
        }
        return;
    }

    private static void paintRowBackground(Graphics g,
                                           int type, boolean sel) {
        switch(type) {
        case 201:
        case 202:
        case 203:
        case 204:
        case 205:
            if(sel) {
                g.setColor(Gfx.color(23));
                g.fillRect(0, MenuScreen.cursorY + 2 - 1,
                           Gfx.width,
                           MenuScreen.cursorHeight - 2 - 2 + 1);
                g.setColor(Gfx.color(22));
                g.fillRect(0, MenuScreen.cursorY + 4 - 1,
                           Gfx.width,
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
        boolean sel, focus;
        sel = selected;
        focus = focused;
        g.setClip(0, menu.top, Gfx.width,
                  menu.height);
        switch(type) {
        case 101:
            menu.drawLines(g, menu.getLines(itemIndex),
                   1, 1, 1, Gfx.color(10), Gfx.color(11));
            break;
        case 102:
        case 104:
            menu.drawLines(g, menu.getLines(itemIndex),
                   1, item[4], 0, sel ? Gfx.color(16) : Gfx.color(13), 0);
            break;
        case 103:
            menu.drawLines(g, menu.getLines(itemIndex),
                   1, 1, 0, Gfx.color(25), 0);
            break;
        case 105:
            int w = item[3];
            int h = item[4];
            Gfx.drawFrame(g, menu.left, tY, w, h);
            break;
        case 106:
            int img = item[3];
            int frame = item[4];
            int fontHeight = Gfx.fontHeight(1);
            int numRighe = 0;
            int imgWidth = 0;
            int imgHeight = 0;
            String[] items
                = menu.getLines(itemIndex);
            if(Gfx.hasImage(img)) {
                imgWidth
                    = Gfx.frameWidth(img, frame);
                imgHeight
                    = Gfx.frameHeight(img, frame);
                if(menu.width - (imgWidth + 5) > 40)
                    numRighe = imgHeight
                               / fontHeight + 1;
            }
            if(numRighe != 0) {
                //se il testo può essere disposto
                //accanto all'immagine
                Gfx.drawAnchored(g, MenuScreen.cursorX, tY, img,
                    frame, Graphics.TOP
                    | Graphics.LEFT);
                MenuScreen.cursorX += imgWidth + 5;
                menu.drawLineRange(g, items, 0,
                       numRighe, 1,
                       Graphics.LEFT,
                       0, sel ? Gfx.color(16) : Gfx.color(13),
                       0);
                MenuScreen.cursorX -= imgWidth + 5;
                MenuScreen.cursorY += numRighe
                       * fontHeight;
            } else {
                //se NON il testo puo essere disposto
                //accanto all'immagine
                if(Gfx.hasImage(img)) {
                    Gfx.drawAnchored(g, MenuScreen.cursorX + MenuScreen.cursorWidth / 2, tY, img,
                        frame, Graphics.TOP
                        | Graphics.HCENTER);
                    MenuScreen.cursorY += imgHeight + 5;
                }
            }
            menu.drawLineRange(g, items, numRighe,
                   items.length, 1,
                   Graphics.LEFT,
                   0, sel ? Gfx.color(16) : Gfx.color(13),
                   0);
            break;
        case 107:
            int fourW = Gfx.imageWidth(48);
            int betweenGap = 2;
            int booleanStatusNo = 4;
            int left = MenuScreen.cursorX
                       + menu.width / 2
                       + fourW / 2;
            for(int t = 0; t < 3; t++)
                if(item[t + 3] > 0)
                    left -=
                        fourW / 2 + betweenGap;
            for(int t = 0; t < 3; t++)
                if(item[t + 3] > 0) {
                    Badges.draw(g, left,
                         MenuScreen.cursorY
                         + Gfx.imageHeight(48) / 2,
                         item[t + 3], true, true);
                    left += fourW
                            + booleanStatusNo;
                }
            break;
        case 108:
            int nValore = 1;
            g.setColor(0x2D5D3D);
            g.fillRect(MenuScreen.cursorX
                       + menu.width / 2 - (Gfx.imageWidth(40)) / 2 + 4, MenuScreen.cursorY + 4, Gfx.imageWidth(40)
                       - 8, Gfx.imageHeight(40)
                       - 8);
            for(int z = 0; z
                    < 3; z++) {
                for(int x
                        = 0; x < 2; x++) {
                    if((item[3] & nValore)
                            == nValore
                            && scrollX
                            % 12 < 6)
                        Gfx.drawImage(g, MenuScreen.cursorX
                            + menu.width / 2
                            - (Gfx.imageWidth(40)) / 2
                            + (z * 24
                               << 2) / 2, MenuScreen.cursorY
                            + (x * 24 << 2) / 2,
                            41);
                    nValore
                        = nValore << 1;
                }
            }
            Gfx.drawImage(g, MenuScreen.cursorX
                + menu.width / 2 - (Gfx.imageWidth(40)) / 2, MenuScreen.cursorY, 40);
            break;
        case 201:
        case 202:
        case 203:
        case 205:
            paintRowBackground(g, type, focus);
            int space = 0;
            if(type == 205) {
                space += Gfx.imageWidth(3);
                int iconX = MenuScreen.cursorX + 6;
                int iconY = MenuScreen.cursorMidY;
                Gfx.drawAnchored(g, iconX + space / 2,
                    iconY, 3, item[7] == 0
                    ? 1
                    : 0,
                    3);
                MenuScreen.cursorX += space + 6 + 4;
                MenuScreen.cursorWidth -= space + 6 + 4;
            }
            paintItemLabel(g, menu, type, sel,
                           focus, item,
                           Graphics.VCENTER
                           | Graphics.HCENTER);
            if(type == 203 && focused) {
                MenuScreen.cursorY += Gfx.fontHeight(2) * 3 / 2;
                menu.drawLines(g, menu.getLines(itemIndex),
                       2, 6, 0,
                       sel ? Gfx.color(16) : Gfx.color(13),
                       0);
            }
            break;
        case 204:
            paintRowBackground(g, type, focus);
            int intScrittura = 17;
            MenuScreen.cursorY += 4;
            int height = item[1]
                         - (Gfx.fontHeight(2) + 8 + 3);
            height += Gfx.fontHeight(2);
            height /= 2;
            if(Gfx.fontHeight(2) % 2 == 1)
                height++;
            MenuScreen.cursorMidY -= height;
            paintItemLabel(g, menu, type, sel,
                           focus, item,
                           intScrittura);
            MenuScreen.cursorY += Gfx.fontHeight(1);
            menu.drawLines(g, menu.getLines(itemIndex),
                   1, intScrittura,
                   0, sel ? Gfx.color(16) : Gfx.color(13),
                   0);
            break;
        case 206:
            MenuScreen.cursorMidY = tY;
            int sliderW = item[4];
            int value = item[5];
            int percentuale = value * 100
                              / sliderW;
            int widthBar = menu.width - 24;
            if(focus) {
                g.setColor(Gfx.color(23));
                g.fillRect(0, MenuScreen.cursorY + 2, Gfx.width,
                           MenuScreen.cursorHeight - 2 - 2);
                g.setColor(Gfx.color(22));
                g.fillRect(0, MenuScreen.cursorY + 4, Gfx.width,
                           MenuScreen.cursorHeight - 4 - 4);
            }
            Gfx.drawBar(g, MenuScreen.cursorX + 8, MenuScreen.cursorY + MenuScreen.cursorHeight / 2
                - Gfx.imageHeight(4) / 2, widthBar, 4);
            int knobX = (widthBar
                      - 8) * percentuale
                     / 100;
            Gfx.drawAnchored(g, MenuScreen.cursorX + 12 + knobX, MenuScreen.cursorY + MenuScreen.cursorHeight / 2, 5, 0,
                3);
            break;
        }
    }

    private static void paintItemLabel(Graphics g,
                                       MenuScreen menu, int type, boolean selected,
                                       boolean focused, int[] item, int anchor) {
        boolean sel = selected;
        boolean focus = focused;
        int highlightColor = 0;
        int drawColor = 0;
        boolean paintHighlight = false;
        if(sel) {
            if(focus) {
                if(type == 202) {
                    paintHighlight = true;
                    highlightColor = Gfx.color(7);
                    drawColor = Gfx.color(8);
                } else {
                    paintHighlight = false;
                    highlightColor = Gfx.color(16);
                    drawColor = Gfx.color(17);
                }
            } else {
                if(type == 202) {
                    paintHighlight = true;
                    highlightColor = Gfx.color(5);
                    drawColor = Gfx.color(6);
                } else {
                    paintHighlight = false;
                    highlightColor = Gfx.color(13);
                    drawColor = Gfx.color(14);
                }
            }
        } else {
            highlightColor = Gfx.color(21);
        }
        menu.drawLabel(g, Texts.get(item[3]), anchor,
               paintHighlight ? 1 : 0, highlightColor,
               drawColor, focus);
    }

    public static byte[] createBuffer() {
        byte[] buf = new byte[8];
        buf[6] = 1;
        buf[7] = 0;
        buf[1] = 1;
        buf[2] = 0;
        buf[0] = 0;
        return buf;
    }

    public static int verifyState() {
        if(!HG.getLink().isOpen()) {
            Navigator.show(2);
            return 2;
        } else {
            return 1;
        }
    }
}
