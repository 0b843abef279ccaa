/**
 * The texts of the chosen language, filled row by row by GameCanvas.parseConfig.
 */
public class Strings {
    public static String[] selectLabels;
    public static String[] extraLabels;
    public static String spareText0;
    public static String menuItem1;
    public static String menuItem2;
    public static String menuItem3;
    public static String introNextText;
    public static String introText;
    public static String titleBanner;
    public static String loadingText;
    public static String spareText2;
    public static String spareText3;
    public static String[] frameNames;
    public static String[] spareList0;
    public static String spareText1;
    public static String[] scrollItems;
    public static String[] settingsLabels;
    public static String[] resultTexts;
    public static String[] spareList1;
    public static String nameEntryTitle;
    public static String playTitle;
    public static String resultWord;
    public static String resultLabel;
    public static String[] spareList2;
    public static String[] spareList3;
}
