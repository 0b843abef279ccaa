import java.io.IOException;

import javax.microedition.lcdui.Image;

public class AssetLoader {
    /**
     * Reads /name.png from the jar; null when it can't be read, which the splash relies on.
     */
    public Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer().append("/").append(name).append(".png").toString());
        } catch (IOException e) {
            return null;
        }
    }
}
