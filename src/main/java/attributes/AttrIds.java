/*
 * Holds int identifier constants, each public static final, so every value is fixed once the class
 * has loaded.
 */
package attributes;

public final class AttrIds {
    public static final int drawerLayoutStyle;

    public static final int elevation = 2130969010;

    public static final int ttcIndex = 2130969881;

    public static final int alpha = 2130968643;

    public static final int font = 2130969101;

    public static final int fontProviderAuthority = 2130969103;

    public static final int fontProviderCerts = 2130969104;

    public static final int fontProviderFetchStrategy = 2130969105;

    public static final int fontProviderFetchTimeout = 2130969106;

    public static final int fontProviderPackage = 2130969107;

    public static final int fontProviderQuery = 2130969108;

    public static final int fontStyle = 2130969111;

    public static final int fontVariationSettings = 2130969112;

    public static final int fontWeight = 2130969113;

    static {
        // Assigning drawerLayoutStyle here keeps it from being a compile-time constant, so callers
        // read it at run time rather than inlining the number as they do for the other fields.
        drawerLayoutStyle = 2130969000;
    }
}
