/*
 * Clock backed by the system wall clock in epoch milliseconds, exposed through one lazily created
 * shared instance.
 */
package time;

public class SystemClock2 implements Clock {

  private static SystemClock2 singleton = null;

  private SystemClock2() {}

  public static SystemClock2 getInstance() {
    if (singleton == null) singleton = new SystemClock2();
    return singleton;
  }

  @Override
  public long now() {
    return System.currentTimeMillis();
  }
}
