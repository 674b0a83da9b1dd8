/*
 * Declares constant integer identifiers for a sign-in button's tint and for its dark and light
 * text colors. Each scheme has a base entry plus default, focused, pressed and disabled variants,
 * and the class holds values only.
 */
package resources;

/**
 * Color resource ids of the Google sign-in button.
 */
public final class GoogleSignInColors {
  /**
   * Declaration order differs from value order, which follows the names alphabetically in one
   * consecutive run.
   */
  public static final int common_google_signin_btn_text_dark = 2131099758;
  public static final int common_google_signin_btn_text_light = 2131099763;
  public static final int common_google_signin_btn_tint = 2131099768;
  public static final int common_google_signin_btn_text_dark_default = 2131099759;
  public static final int common_google_signin_btn_text_dark_focused = 2131099761;
  public static final int common_google_signin_btn_text_dark_pressed = 2131099762;
  public static final int common_google_signin_btn_text_light_default = 2131099764;
  public static final int common_google_signin_btn_text_light_focused = 2131099766;
  public static final int common_google_signin_btn_text_light_pressed = 2131099767;
  public static final int common_google_signin_btn_text_dark_disabled = 2131099760;
  public static final int common_google_signin_btn_text_light_disabled = 2131099765;
}
