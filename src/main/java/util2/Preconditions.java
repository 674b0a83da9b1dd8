/*
 * Static argument checks that return normally on success and otherwise throw
 * IllegalArgumentException carrying the caller's message.
 */
package util2;

/** Общий для приложения перечень проверок на null, пустую строку */
public final class Preconditions {

  private static final Preconditions INSTANCE = new Preconditions();

  private Preconditions() {
    // no instance
  }

  public static void checkStringNotEmpty(String string, String message) {
    // Throws for any string that Strings.isNotEmpty rejects.
    if (!Strings.isNotEmpty(string)) {
      throw new IllegalArgumentException(message);
    }
  }

  public static void checkArgument(boolean expression, String message) {
    if (!expression) {
      throw new IllegalArgumentException(message);
    }
  }

  public static void checkBytesNotEmpty(byte[] bytes, String message) {
    if (ByteArrays.isEmpty(bytes)) {
      throw new IllegalArgumentException(message);
    }
  }

  /**
   * A null reference also raises IllegalArgumentException, not NullPointerException, so every
   * check in this class fails with the same exception type.
   */
  public static void checkNotNull(Object o, String message) {
    if (o == null) {
      throw new IllegalArgumentException(message);
    }
  }
}
