/*
 * Keeps integer attribute resource identifiers as named constants. Every field except
 * coordinatorLayoutStyle is initialized where it is declared, so it is a compile-time constant.
 * coordinatorLayoutStyle is a blank final set in the static block: it is not a constant
 * expression, it is read from the field at runtime, and it cannot be a switch case label.
 */
package app.resourceids;

public final class AttrIds {
   
   public static final int alpha = 2130968643;
   
   /**
    * The value is set in the static initializer below rather than here, and that keeps this field
    * out of constant expressions.
    */
   public static final int coordinatorLayoutStyle;
   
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
   
   public static final int keylines = 2130969217;
   
   public static final int layout_anchor = 2130969229;
   
   public static final int layout_anchorGravity = 2130969230;
   
   public static final int layout_behavior = 2130969231;
   
   public static final int layout_dodgeInsetEdges = 2130969280;
   
   public static final int layout_insetEdge = 2130969290;
   
   public static final int layout_keyline = 2130969291;
   
   public static final int statusBarBackground = 2130969657;
   
   public static final int ttcIndex = 2130969881;
   
   static {
      coordinatorLayoutStyle = 2130968911;
   }
}
