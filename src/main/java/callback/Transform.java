/*
 * Single-method callback that maps one int to another int.
 */
package callback;

public interface Transform {
    int transform(int i);
}
