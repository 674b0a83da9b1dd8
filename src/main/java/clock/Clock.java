package clock;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

/**
 * An interface for retrieving the current system time.
 */
public interface Clock {

  /** Get the current time in milliseconds. */
  @CanIgnoreReturnValue
  long currentMillis();
}
