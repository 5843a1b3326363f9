/*
 * Acts as the game's MIDlet. The constructor builds the puzzle canvas, the menu and the Display
 * handle, and startApp puts the canvas on screen. Score handling goes through ScoreScreen objects
 * that are created on demand and given this MIDlet. split breaks up the colon-separated player
 * record that checkScore compares against. Screens get back to the menu through returnToMenu,
 * which calls showMenu.
 */
package zenravo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.WordPuzzleCanvas;
import unnamed.ScoreScreen;
import unnamed.MenuScreen;

public class Zenravo extends MIDlet {
    public Display display;
    public WordPuzzleCanvas mainCanvas;
    public MenuScreen menuScreen;
    public final String appName = "ZENRAVO";
    public final String scoreUrl = "http://wap.skorsunucu.example/sys/scorehandler/scorehandler.asp";

    public Zenravo() {
        mainCanvas = new WordPuzzleCanvas(this);

        menuScreen = new MenuScreen(this);
        display = Display.getDisplay(this);
    }

    protected void startApp() {
        display.setCurrent(mainCanvas);
    }

    protected void pauseApp() {
    }

    public void exitApp() {
        destroyApp(false);
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /**
     * Rebuilds the menu if the field has been cleared, then shows it on the shared Display with
     * argument 0.
     */
    private final void showMenu() {
        if (menuScreen == null)
            menuScreen = new MenuScreen(this);
        menuScreen.showScreen(display, 0);
    }

    public void returnToMenu(ScoreScreen screen) {
        screen = null;
        System.gc();
        showMenu();
    }

    /**
     * Splits the input at each separator and resumes one character past where the separator
     * starts, so only a single-character separator is handled as a whole. Example with ":": "a::b"
     * gives {"a","","b"}, "a:b:" gives {"a","b"}, and an empty input gives a zero-length array.
     * The buffer holds at most 100 pieces.
     */
    public String[] split(String birlesikKelime, String ayrac) {
        // split to give member strings
        int count = 0;
        String[] parcala = new String[100];
        for (int si = 0; si < birlesikKelime.length(); si++) {
            //---split---

            if (birlesikKelime.indexOf(ayrac) == -1) {

                parcala[count] = birlesikKelime;
                count++;
                break;
            }
            String onemli = birlesikKelime.substring(0, birlesikKelime.indexOf(ayrac));
            // Set to -1 so the increment brings it back to 0; the loop keeps running while the
            // shrinking remainder is non-empty.
            si = -1;
            birlesikKelime = birlesikKelime.substring(birlesikKelime.indexOf(ayrac) + 1, birlesikKelime.length());
            //---split---
            if (onemli.equals("")) {
                parcala[count] = "";   // null gir diye
            }
            else {
                parcala[count] = onemli;
            }
            count++;
        }

        int s=0;
        // tamponda kac adet null sakliyo sayma ve girilecek String[] in boyunu öyle al
        for(int a=0;a<parcala.length;a++)
            if(parcala[a]!=null)
              s++;

        // The non-null pieces fill indexes 0 to count-1 with no gaps, so the copy below can reuse
        // each index and fills tmp exactly.
        String[] tmp =new String[s];

        // birlesde null giren elemanlari atlayip sıkıştıriyo
        for(int a=0;a<parcala.length;a++)
            if(parcala[a]!=null)
              tmp[a]=parcala[a];

        parcala=null;

        return tmp;
    }

    

    /**
     * Returns true only for a positive score that beats the stored one. The string from
     * readPlayer(10) must contain a colon followed by an integer, because pieces[1] is parsed
     * without a check.
     */
    public boolean checkScore(int pscore) { 
        ScoreScreen scS = new ScoreScreen(this, 0, false, null);
        // kayitli kullanici bilgisi
        String kayitliKullaniciBilgisi = scS.readPlayer(10);
        scS = null;
        // kayitli kullanicinin skoru
        String[] pieces = split(kayitliKullaniciBilgisi, ":");
        int kayitliSkor = Integer.valueOf(pieces[1]).intValue();
        pieces = null;
        System.gc();
        if (pscore > 0)
        {
            if(pscore>kayitliSkor){
                return true;
            }
        }
        
        return false;
    }

    public void openBestScores(Displayable pcurrent, boolean pbest) {
        pcurrent = null;
        ScoreScreen scS = new ScoreScreen(this, 0, false, null);
        scS.showScreen(0);
    }
    
    public void openScoreEntry(int score){
        ScoreScreen scS = new ScoreScreen(this, score, false, null);
        scS.showScreen(1);
    }

    public void showScreen(ScoreScreen scS, Displayable pcurrent) {
        scS = null;
        System.gc();
        Display d = Display.getDisplay(this);
        d.setCurrent(pcurrent);
    }

}// EOC Zenravo
