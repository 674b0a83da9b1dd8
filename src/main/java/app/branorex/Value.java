/*
 * Mutable holder with one public int, long and boolean slot.
 */
package app.branorex;

public final class Value {
    public int i;
    public long j;
    public boolean z;
}
