public final class ShortBox {
  public short value = 0;
}
