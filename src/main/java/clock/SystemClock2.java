package clock;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

/** A {@link Clock} implementation that wraps the current system-clock time. */
public class SystemClock2 implements Clock {

  @CanIgnoreReturnValue
  @Override
  public long currentMillis() {
    // Wall-clock time, which jumps whenever the system clock is changed.
    return System.currentTimeMillis();
  }
}
