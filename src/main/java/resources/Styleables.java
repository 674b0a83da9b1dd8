package resources;

/**
 * Styleable attribute arrays and indices of the LoadingImageView and the SignInButton.
 */
public final class Styleables {
  /**
   * The LoadingImageView_ indices read this array by position, so entry order must stay
   * circleCrop, imageAspectRatio, imageAspectRatioAdjust.
   */
  public static final int[] LoadingImageView = new int[]{
      2130968809,
      2130969160,
      2130969161};
  public static final int LoadingImageView_circleCrop = 0;
  public static final int LoadingImageView_imageAspectRatio = 1;
  public static final int LoadingImageView_imageAspectRatioAdjust = 2;

  /**
   * Index of the button size attribute in {@link #SignInButton}.
   */
  public static final int SignInButton_buttonSize = 0;
  /**
   * Index of the color scheme attribute in {@link #SignInButton}.
   */
  public static final int SignInButton_colorScheme = 1;
  /**
   * Entry order must match the SignInButton_ indices: buttonSize 0, colorScheme 1, scopeUris 2.
   */
  public static final int[] SignInButton = new int[]{
      2130968736,
      2130968875,
      2130969563};
  /**
   * Index of the scope URIs attribute in {@link #SignInButton}.
   */
  public static final int SignInButton_scopeUris = 2;
}
