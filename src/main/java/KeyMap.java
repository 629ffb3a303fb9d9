/*
 * Constant lookup tables for key handling, with no code of their own. keyCodes is a flat list of
 * pairs: an even index holds a device key code, either a Canvas number key or a raw negative code,
 * and the next odd index holds the mapped code that goes with it. keyGroups and keyCombos are row
 * tables. modeNames and modeFlags are parallel arrays indexed by the same mode number.
 */
import javax.microedition.lcdui.Canvas;

/** Key code tables. */
public interface KeyMap {
 /** Pairs of device key code and mapped code. */
 public static final int[] keyCodes = {
 -6, 0x1006D, -7, 0x1006E, -1, 0x10060, -3, 0x1005E,
 -4, 0x1005F, -2, 0x1005D, -5, 0x1005C, Canvas.KEY_NUM0, 0x10061,
 Canvas.KEY_NUM1, 0x10062, Canvas.KEY_NUM2, 0x10063, Canvas.KEY_NUM3, 0x10064, Canvas.KEY_NUM4, 0x10065,
 Canvas.KEY_NUM5, 0x10066, Canvas.KEY_NUM6, 0x10067, Canvas.KEY_NUM7, 0x10068, Canvas.KEY_NUM8, 0x10069,
 Canvas.KEY_NUM9, 0x1006A, Canvas.KEY_STAR, 0x1006C, Canvas.KEY_POUND, 0x1006B
 };

 /**
  * Each row starts with its own row index (0 to 21), then two numbers, the second always 1 or 3,
  * the third always 0, and then one or more device key codes. Row 0 lists the most keys.
  */
 public static final int[][] keyGroups = {
     { 0, 1, 0, -5, -6, Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_STAR, Canvas.KEY_POUND },
     { 1, 1, 0, Canvas.KEY_NUM0 },
     { 2, 3, 0, -1, Canvas.KEY_NUM2 },
     { 3, 3, 0, -3, Canvas.KEY_NUM4 },
     { 4, 3, 0, -4, Canvas.KEY_NUM6 },
     { 5, 3, 0, -2, Canvas.KEY_NUM8 },
     { 6, 3, 0, -5, Canvas.KEY_NUM5 },
     { 7, 1, 0, -6 },
     { 8, 3, 0, -6 },
     { 9, 1, 0, -7 },
     { 10, 1, 0, Canvas.KEY_NUM0 },
     { 11, 3, 0, Canvas.KEY_NUM1 },
     { 12, 1, 0, Canvas.KEY_NUM2 },
     { 13, 3, 0, Canvas.KEY_NUM3 },
     { 14, 1, 0, Canvas.KEY_NUM4 },
     { 15, 1, 0, Canvas.KEY_NUM5 },
     { 16, 1, 0, Canvas.KEY_NUM6 },
     { 17, 3, 0, Canvas.KEY_NUM7 },
     { 18, 1, 0, Canvas.KEY_NUM8 },
     { 19, 3, 0, Canvas.KEY_NUM9 },
     { 20, 3, 0, Canvas.KEY_STAR },
     { 21, 1, 0, Canvas.KEY_POUND }
 };

 /**
  * Every value is either one of the mapped codes from keyCodes or 0x1005B, which has no entry in
  * keyCodes. Rows hold between one and nine codes.
  */
 public static final int[][] keyCombos = {
     { 0x1005B, 0x10062, 0x10063, 0x10064, 0x10065, 0x10067, 0x10068, 0x10069, 0x1006A },
     { 0x1005B, 0x10063, 0x10065, 0x10067, 0x10069 },
     { 0x1005C, 0x10066 },
     { 0x1006D },
     { 0x1006E },
     { 0x1006B },
     { 0x1006C },
     { 0x10061 }
 };

 /**
  * Parallel to modeFlags, so both arrays must keep the same length of four.
  */
 public static final String[] modeNames = { "MAIN", "BASIC", "CAMPAIGN", "POINTER" };
 /**
  * modeFlags[i] belongs to modeNames[i]; only POINTER has 0.
  */
 public static final int[] modeFlags = { 1, 1, 1, 0 };
}
