/**
 * The texts of the chosen language, filled row by row by GameCanvas.parseConfig.
 */
public class Strings {
    /**
     * Rows 0 to 6 are the main menu; the pause menu uses rows 7, 2, 3 and 8.
     */
    public static String[] menuLabels;
    /**
     * Entry 0 labels the level and entry 1 the score in the scene header.
     */
    public static String[] sceneLabels;
    public static String spareText0;
    public static String quitQuestion;
    public static String yesLabel;
    public static String noLabel;
    public static String goodbyeText;
    public static String exitQuestion;
    public static String titleBanner;
    public static String resumeText;
    public static String spareText2;
    public static String spareText3;
    /**
     * Entry 0 must parse as a number, since drawFrame uses it as the frame index.
     */
    public static String[] frameNames;
    public static String[] spareList0;
    public static String helpText;
    public static String[] scrollItems;
    public static String[] settingsLabels;
    public static String[] resultTexts;
    public static String[] spareList1;
    public static String nameEntryTitle;
    public static String endingText;
    public static String betLabel;
    public static String skipLabel;
    public static String[] spareList2;
    public static String[] spareList3;
}
