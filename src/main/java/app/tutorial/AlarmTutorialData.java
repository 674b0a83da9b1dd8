/*
 * Immutable value object holding five settings for one tutorial step: an animation int, a flag
 * telling whether that animation is a Lottie animation, and three int text fields for a title and
 * two subtitles. Equality, hashing and the string form all cover every field, so two instances
 * built from the same arguments are interchangeable as map keys or in lists compared by value.
 */
package app.tutorial;

public final class AlarmTutorialData {
    private final int subTitle;
    private final int subTitleOne;
    private final int title;
    private final int tutorialAnimation;
    private final boolean isLottieAnim;

    public AlarmTutorialData(int tutorialAnimation, boolean isLottieAnim, int title, int subTitle, int subTitleOne) {
        this.tutorialAnimation = tutorialAnimation;
        this.isLottieAnim = isLottieAnim;
        this.title = title;
        this.subTitle = subTitle;
        this.subTitleOne = subTitleOne;
    }

    public final int getSubTitle() {
        return this.subTitle;
    }

    public final int getSubTitleOne() {
        return this.subTitleOne;
    }

    public final int getTitle() {
        return this.title;
    }

    public final int getTutorialAnimation() {
        return this.tutorialAnimation;
    }

    public final boolean isLottieAnim() {
        return this.isLottieAnim;
    }

    /**
     * Two instances are equal only when all five fields match; any difference returns false.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(other instanceof AlarmTutorialData)) {
            return false;
        }
        AlarmTutorialData alarmTutorialData = (AlarmTutorialData) other;
        if (this.tutorialAnimation != alarmTutorialData.tutorialAnimation || this.isLottieAnim != alarmTutorialData.isLottieAnim || this.title != alarmTutorialData.title || this.subTitle != alarmTutorialData.subTitle || this.subTitleOne != alarmTutorialData.subTitleOne) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Each field's hash is folded in with a factor of 31; for example (1, true, 2, 3, 4)
        // yields 31 + 1231 = 1262, then 39124, 1212847 and finally 37598261.
        return (((((((Integer.hashCode(this.tutorialAnimation) * 31) + Boolean.hashCode(this.isLottieAnim)) * 31) + Integer.hashCode(this.title)) * 31) + Integer.hashCode(this.subTitle)) * 31) + Integer.hashCode(this.subTitleOne);
    }

    public String toString() {
        // Lists every field in constructor order.
        return "AlarmTutorialData(tutorialAnimation=" + this.tutorialAnimation + ", isLottieAnim=" + this.isLottieAnim + ", title=" + this.title + ", subTitle=" + this.subTitle + ", subTitleOne=" + this.subTitleOne + ")";
    }
}
