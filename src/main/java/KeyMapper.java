/**
 * Turns raw key codes into the game's key numbers: 2 up, 8 down, 4 left, 6 right, 5 fire, 10 the
 * left soft key (confirm) and 3 the right soft key (back). Arrows and the digit keys 2, 4, 5, 6
 * and 8 give the same numbers; any other code gives -1.
 */
public class KeyMapper {
    public static int mapKey(int code) {
        switch (code) {
            case -1:
            case 50:
                return 2;
            case -2:
            case 56:
                return 8;
            case -3:
            case 52:
                return 4;
            case -4:
            case 54:
                return 6;
            case -5:
            case 53:
                return 5;
            case -6:
                return 10;
            case -7:
                return 3;
            default:
                return -1;
        }
    }
}
