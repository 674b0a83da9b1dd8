/*
 * Holds one view id, set in a static block, so callers read it at run time instead of inlining a
 * constant.
 */
package app.ids;

public final class ViewIds {
    public static final int view_tree_lifecycle_owner;

    static {
        view_tree_lifecycle_owner = 2131363433;
    }
}
