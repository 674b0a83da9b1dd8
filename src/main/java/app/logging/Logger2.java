/*
 * Logging contract with one plain-message method for each of three levels.
 */
package app.logging;

public interface Logger2 {
    void debug(String message);
    void error(String message);
    void info(String message);
}
