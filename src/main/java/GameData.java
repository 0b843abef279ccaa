/**
 * Fixed tables. Row i of languageFiles and fontExtraChars is flag row i: English, French, German,
 * Spanish, Portuguese.
 */
public class GameData {
    /** Names both text/<name>.txt and the font image <name>.png. */
    public static final String[] languageFiles = {"en", "fr", "de", "es", "pt"};
    /** The font's characters after A..Z and 0..9, in cell order. */
    public static final String[] fontExtraChars = {"!,.:?", "!',-.:?ÀÈÉÊÛ", "!,-.:?ÄÖÜ", "!,.:?¡¿ÁÉÍÓÚ", "!,-.:?ÃÇÉÊÍÓÕ"};
    /** The pause menu's rows as menuLabels: Resume, Help, Settings, Main menu. */
    public static final int[] pauseMenuRows = {7, 2, 3, 8};
    public static final String[] nameChars = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /** The lever's frames while it is pulled. */
    public static final int[] slideTable = {0, 1, 2, 2, 1, 0};
    /** Reel offset added per frame at each speed. */
    public static final int[] speedTable = {0, 2, 4, 8, 10, 20};
    /** The item cell of each reel value. */
    public static final int[] reelIndices = {0, 1, 2, 3, 4};
    /** The bet's multiplier for three of a symbol. */
    public static final int[] payTable = {2, 3, 4, 5, 10};
    /** x, y of each reel's light in the slot frame. */
    public static final int[] reelPositions = {25, 80, 66, 80, 107, 80};
}
