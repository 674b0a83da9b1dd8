package util2;

import java.util.Map;

/** Вспомогательные функции для работы с коллекциями */
public final class MapUtils {

  private static final MapUtils INSTANCE = new MapUtils();

  private MapUtils() {
    // no instance
  }

  /**
   * True for a null map as well as an empty one, so callers need no separate null check.
   */
  public static boolean isNullOrEmpty(Map m) {
    return m == null || m.isEmpty();
  }
}
