/*
 * Loads images from the /Image/ resource folder and draws bounded random integers, holding a
 * shared Random and an optional canvas reference.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

public class GameUtils {

    public Random random;
    public WordPuzzleCanvas canvas;

    public GameUtils(WordPuzzleCanvas canvas){
      this.canvas = canvas;
      random = new Random();
    }


    public GameUtils(){
      random = new Random();
    }

    public Image loadImage(String imageName) {
        Image image;
        try {
            image = Image.createImage(new StringBuffer("/Image/").append(imageName).toString());
        } catch (IOException e) {
            // Callers get null when the image cannot be loaded.
            image = null;
            System.out.println(e.toString());
        }

        return image;
    }

    public int randomRange(int min, int max){
      if(min == max){
        return min;
      }else{
        // Max is excluded: randomRange(3,7) turns a draw of 10 into 3 + 10 % 4 = 5.
        return (min + Math.abs(random.nextInt()) % (max - min));
      }
    }
}
