/*
 * Keeps integer style resource identifiers as named constants. Only
 * Widget_Support_CoordinatorLayout is set in the static block, so unlike the others it is not a
 * constant expression and is read from its field at runtime.
 */
package app.resourceids;

public final class StyleIds {
   
   public static final int TextAppearance_Compat_Notification = 2132017884;
   
   public static final int TextAppearance_Compat_Notification_Info = 2132017885;
   
   public static final int TextAppearance_Compat_Notification_Line2 = 2132017887;
   
   public static final int TextAppearance_Compat_Notification_Time = 2132017890;
   
   public static final int TextAppearance_Compat_Notification_Title = 2132017892;
   
   public static final int Widget_Compat_NotificationActionContainer = 2132018281;
   
   public static final int Widget_Compat_NotificationActionText = 2132018282;
   
   public static final int Widget_Support_CoordinatorLayout;
   
   static {
      Widget_Support_CoordinatorLayout = 2132018559;
   }
}
