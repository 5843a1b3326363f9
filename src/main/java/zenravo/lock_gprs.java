/*
 * Wraps the game in an unlock check. startApp runs proccess, which starts the game at once only
 * when the stored state is "true" and otherwise shows a form. Two record stores each hold one
 * record: the unlock state ("true", "Connect", "NotConnect" or "false") and the lock code. A new
 * lock code is generated and saved, and the user sends it through connect. The server reply comes
 * back to proccessMsg and either completes the unlock, asks for an unlock code, or shows a
 * connection error, while a typed code is checked locally by checkUnlockCode.
 */
package zenravo;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class lock_gprs  extends Zenravo implements CommandListener
{
    public static Display m_display;
    private Form fmMain;
    private Command cmdExit;
    private Command cmdUnlock;
    private Command cmdConnect;
    private TextField tfUnlockKey;
    
    private static final String CONST_LOCKID = "648";
    private static final String CONST_APPNAME ="Sozcuk Avi";
    private static final String CONST_SERVICE_NUMBER = "3846";


    /**
     * The current lock code, read from or written to the lock-code store; checkUnlockCode derives
     * the expected unlock code from it.
     */
    private static String lockCode;
    private static String generatedLockCode;
    private static String unlockCode;

    private static String rms_isUnlock="rms_isUnlock";
    private static String rms_lockCode="rms_lockCode";
    private RecordStore rs;

    /**
     * Set once the game has started; commandAction then ignores every form command.
     */
    private boolean unlock=false;
    private int digit;

    public lock_gprs()
    {
      super();
    }
    

    /**
     * Writing "false" makes the next proccess treat the game as locked and, since the state is not
     * "Connect", generate a new lock code.
     */
    public void resetApplication(){
      try
      {
        openRecStore(rms_isUnlock);
        writeRecord("false");
      }
      catch (Exception ex)
      {}

    }

    private void initScreen(){
		//initialise
		m_display=Display.getDisplay(this);

		fmMain=new Form(" ORNEKFIRMA ");

		//create exit command
		cmdExit=new Command("CIKIS", 7, 0);//EXIT
		fmMain.addCommand(cmdExit);
		fmMain.setCommandListener(this);

		//display form
		m_display.setCurrent(fmMain);
		
    }
    
    /**
     * The last three digits are seeds; the one to three leading digits are shifted by them, the
     * last seed is put in front, and the final digit is replaced by a digit-sum check. Example:
     * "512789" gives seeds 9, 8, 7 and shifted digits (5+7)%10=2, (1+8)%10=9, (2+9)%10=1, so temp
     * is "9291789". Dropping its last digit and appending (9+2+9+1+7+8)%10=6 yields "9291786".
     */
    private String convertCode(String code)
    {
      int seed1;
      int seed2;
      int seed3;

      String temp="";
      try
      {
        String temp2 = code.substring(0, code.length() - 3);
        code = code.substring(code.length() - 3);
        seed1 = Integer.parseInt(code.substring(code.length() -
                1));
        seed2 = Integer.parseInt(code.substring(code.length() -
                2, code.length() - 1));
        seed3 = Integer.parseInt(code.substring(code.length() -
                3, code.length() - 2));
        
        if (temp2.length() == 1)
        {
          int tmp1 = Integer.parseInt(temp2);
          tmp1 = (tmp1 + seed1) % 10;
          temp += "" + seed1 + tmp1 + code;
        }
        else if (temp2.length() == 2)
        {
          int tmp1 = Integer.parseInt(temp2.substring(0, 1));
          int tmp2 = Integer.parseInt(temp2.substring(1));
          tmp1 = (tmp1 + seed2) % 10;
          tmp2 = (tmp2 + seed1) % 10;
          temp += "" + seed1 + tmp1 + tmp2 + code;
        }
        else if (temp2.length() == 3)
        {
          int tmp1 = Integer.parseInt(temp2.substring(0, 1));
          int tmp2 = Integer.parseInt(temp2.substring(1, 2));
          int tmp3 = Integer.parseInt(temp2.substring(2));
          tmp1 = (tmp1 + seed3) % 10;
          tmp2 = (tmp2 + seed2) % 10;
          tmp3 = (tmp3 + seed1) % 10;
          temp += "" + seed1 + tmp1 + tmp2 + tmp3 + code;
        }
        temp = temp.substring(0, temp.length() - 1);

        int tmp = 0;
        for (int i = 0; i < temp.length(); i++)
        {
          tmp = tmp + Integer.parseInt("" + temp.charAt(i));
        }

        tmp = tmp % 10;
        temp += tmp;
      }
      catch (Exception ex)
      {

      }
      // Returns an empty string when a step throws, for example on non-digits, fewer than four
      // digits or a prefix longer than three.
      return temp;
    }
    
    /**
     * The expected code is (lockCode*10421+1) mod 10^n, where n is the length of the lock code.
     * Example: lock code "12" gives 125053 mod 100 = 53. The entry is compared as an int, so "053"
     * also matches, and a non-numeric entry or an empty or null lock code returns false.
     */
    private boolean checkUnlockCode(String unlockCode)
    {
      try
      {
        int unlockCodeIntVal = Integer.parseInt(unlockCode);
        String rnd = lockCode;
        int digit = rnd.length();
        int mult = 1;
        for (int i = 0; i < digit; i++)
        {
          mult = mult * 10;
        }
        long num = Long.parseLong(rnd);
        int generatedUnlockCode = (int) (((num * 10421) + 1) % mult);
        if (generatedUnlockCode == unlockCodeIntVal)
        {
          return true;
        }
      }
      catch (Exception ex)
      {
        return false;
      }
      return false;
    }
    
    private void proccess()
    {
      try
      {
          openRecStore(rms_isUnlock);
          String isUnlock=readRecord();

          if(isUnlock.equals("true"))
          {
              this.unlock=true;

              super.startApp();
          }
          else
          {
            initScreen();

            openRecStore(rms_lockCode);
              
            lockCode=readRecord();

            // "Connect" with a saved lock code means a code was already requested, so the entry
            // screen comes back. Any other non-"true" state, including no record at all, leads to
            // a new lock code and the welcome text.
            if(isUnlock.equals("Connect") && lockCode.length()>0)
              buildScreen(false);
            else
            {
               try
               {
                 openRecStore(rms_isUnlock);
                 writeRecord("NotConnect");
               }catch(Exception ex){}

               // The fixed prefix plus the last three digits of the current time goes through
               // convertCode, so the lock code changes between launches.
               lockCode = convertCode(CONST_LOCKID+getMilliSecond(3));

               try
               {
                  openRecStore(rms_lockCode);
                  writeRecord(lockCode);
               }catch(Exception ex){}
			   
               while(fmMain.size()>0)
               {
                   fmMain.delete(0);
               }
								
               fmMain.append(CONST_APPNAME);
			   
               cmdConnect=new Command("DEVAM",1,1);

               fmMain.append("Hosgeldiniz.");
               
               fmMain.append("\nOyununuz, Ornekfirma Kilidi ile korunmaktadir. Satin almak icin lutfen DEVAM a tiklayin.");

               fmMain.append("\nDetayli bilgi: www.ornekfirma.example");
			   
               // cmdExit is the same object initScreen already added, and adding a command a
               // screen already has has no effect.
               fmMain.addCommand(cmdExit);
               fmMain.addCommand(cmdConnect);
               
            }
          }
      }
      catch (Exception ex)
      {
          System.out.println(ex.getMessage());
      }
    }

    /**
     * Returns the last digit characters of the current time in milliseconds; digit must not exceed
     * the length of that number.
     */
    private String getMilliSecond(int digit)
    {
        String temp = "";
        Date curr_date = new Date();
        long mill_sec = curr_date.getTime();
        String mill = Long.toString(mill_sec);
        mill = mill.substring(mill.length() - digit);
        return mill;
    }
    
    /**
     * Only the items are replaced and the commands stay. Pressing the connect command again
     * creates a connect whose start does nothing while the first request runs.
     */
    private void buildConnectingScreen(){
       while(fmMain.size()>0)
       {
         fmMain.delete(0);
       }

       fmMain.append(CONST_APPNAME);
       fmMain.append("\nOyununuzun kurulum islemleri gerceklestiriliyor.\n");
       fmMain.append("\nLutfen bekleyin...");
    }
    
    /**
     * Each removal has its own try, so one failure doesn't stop the others. New command objects
     * are created afterwards because commandAction matches commands by reference against these
     * fields.
     */
    private void buildScreen(boolean isError)
    {
        
        while (fmMain.size() > 0)
        {
            fmMain.delete(0);
        }

        try
        {
            fmMain.removeCommand(cmdUnlock);
        }
        catch (Exception ex)
        {
               //silenced
        }
        try
        {
           fmMain.removeCommand(cmdConnect);
        }
        catch (Exception ex)
        {
           //silenced
        }
		try
        {
           fmMain.removeCommand(cmdExit);
        }
        catch (Exception ex)
        {
           //silenced
        }

        if (isError)
        {
            fmMain.append("Hatali Sifre!\nLutfen tekrar deneyin.\n");
            cmdUnlock = new Command("Tekrar dene", 1, 0);
        }
        else
        {
            fmMain.append("Sifreniz, oyunun ucretlendirilecegi SMS ile size ulastirilacaktir. Lutfen sifrenizi girerek islemlerinizi tamamlayin.");
            cmdUnlock = new Command("Devam", 1, 0);
        }

        // Accepts up to 10 characters; constraint 2 is TextField.NUMERIC.
        tfUnlockKey = new TextField("Sifre : ", "", 10, 2);
        fmMain.append(tfUnlockKey);
        cmdConnect = new Command("Yeni sifre al", 1, 1);
        cmdExit = new Command("CIKIS", 1, 2);
        fmMain.addCommand(cmdUnlock);
        fmMain.addCommand(cmdConnect);
        fmMain.addCommand(cmdExit);
    }
    
    /**
     * Leaves only an exit command. The unlock state has just been stored as "true", so the next
     * launch goes straight to the game.
     */
    private void buildScreenFinal()
    {
        while (fmMain.size() > 0)
        {
            fmMain.delete(0);
        }

        try
        {
            fmMain.removeCommand(cmdUnlock);
        }
        catch (Exception ex)
        {
               //silenced
        }
        try
        {
           fmMain.removeCommand(cmdConnect);
        }
        catch (Exception ex)
        {
           //silenced
        }
        try
        {
           fmMain.removeCommand(cmdExit);
        }
        catch (Exception ex)
        {
           //silenced
        }

        fmMain.append("Oyununuzun kurulum islemi basariyla tamamlandi. Baslamak icin lutfen bu sayfadan cikip uygulamayi tekrar baslatin.");
        cmdExit = new Command("CIKIS", 1, 2);
        fmMain.addCommand(cmdExit);
    }
    
    /**
     * Runs on the connect thread. Exactly "true" completes the unlock, "false" stores "Connect"
     * and shows the code entry screen, and any other text stores "NotConnect" and shows the error
     * screen.
     */
    public void proccessMsg(String msg)
    {
      if(msg.equals("true"))
      {
        try
        {
          openRecStore(rms_isUnlock);
          writeRecord("true");
        }
        catch (Exception ex)
        {

        }
		
		try
		{
          buildScreenFinal();
		}catch(Exception ex){}
      }
      else if(msg.equals("false"))
      {
        try
        {
           openRecStore(rms_isUnlock);
           writeRecord("Connect");
        }
        catch (Exception ex)
        {

        }
        buildScreen(false);
      }
      else
      {
          try
          {
            openRecStore(rms_isUnlock);
            writeRecord("NotConnect");
          }
          catch (Exception ex)
          {

          }
          errorScreen();
      }
    }
   

    /**
     * Replaces the base startApp so the lock check runs first; the game canvas is shown only
     * through super.startApp.
     */
    public void startApp()
    {      
      proccess();
    }
    
    public void pauseApp()
    {
       try
       {
           super.pauseApp();
       }
       catch (Exception ex)
       {

       }      
    }

    public void destroyApp(boolean unconditional)
    {
       try
       {
          super.destroyApp(unconditional);
       }
       catch (Exception ex)
       {

       }
    }

    public void exitMidlet()
    {
       destroyApp(true);
       notifyDestroyed();
    }
    
    public void commandAction(Command cmd, Displayable s)
    {
		if(unlock)
        return;
		else if(cmd==cmdExit)
		{
		    exitMidlet();
		}
        else if(cmd==cmdUnlock)
		{
          unlockCode=tfUnlockKey.getString();

          // On a match the state is stored as "true" before the game starts, so later launches
          // skip the lock; a wrong code rebuilds the entry screen with the error text.
          if(checkUnlockCode(unlockCode))
          {
            try
            {
               openRecStore(rms_isUnlock);
               writeRecord("true");
            }
            catch (Exception ex)
            {
               //silenced
            }

            this.unlock=true;
            try
            {
               super.startApp();
            }
            catch (Exception ex)
            {
               //silenced
            }
          }
          else
          {
            buildScreen(true);
          }
		}
        else if(cmd==cmdConnect)
		{
			buildConnectingScreen();
			// Sends the stored lock code; the reply comes back through proccessMsg or errorScreen.
			new connect(this,lockCode);
		}
    } 
    public void errorScreen()
    {
       while(fmMain.size()>0)
       {
         fmMain.delete(0);
       }
       
       fmMain.append(CONST_APPNAME);

       fmMain.append("\nBaglanti Hatasi!\n");
       
       fmMain.append("\nGPRS baglanti ve ayarlarinizi kontrol ederek tekrar deneyin.");
       try
       {
         fmMain.removeCommand(cmdConnect);
       }
       catch (Exception ex)
       {
          //silenced
       }
       // The connect command gets a retry label and still starts a new connect; the exit command
       // stays in place.
       cmdConnect = new Command("Tekrar dene", 1, 1);
       fmMain.addCommand(cmdConnect);
    }

    private void openRecStore(String name){
		try{
			// Creates the store when it doesn't exist; rs then refers to it for the next read or
			// write.
			rs=RecordStore.openRecordStore(name,true);
		}catch(Exception e) {} 	
	}
	
	/**
	 * Each store keeps a single record with id 1, which is overwritten when present. The store is
	 * closed afterwards, so every write needs a fresh openRecStore before it.
	 */
	private boolean writeRecord(String data) throws Exception{
		boolean isWrite=true;
		byte[] bytes=data.getBytes();
		if(rs.getNumRecords()>0){
			 rs.setRecord(1,bytes,0,bytes.length);
		}else rs.addRecord(bytes,0,bytes.length);
		closeRecords();
		return isWrite;
	}
	
	/**
	 * Joins every record through a 100-byte buffer. An empty store is closed and yields "", which
	 * proccess treats as locked.
	 */
	private String readRecord() throws Exception{
		String data="";
		byte[] bytesin=new byte[100];
		int byteCount=0;
		if(rs.getNumRecords()>0){
			for(int i=1;i<=rs.getNumRecords();i++){
				byteCount=rs.getRecord(i,bytesin,0);
				data+=new String(bytesin,0,byteCount);
			}
		}else{
			closeRecords();
			data="";
		}
        return data;
	}
	
	private void closeRecords(){
		try{
			rs.closeRecordStore();
		}catch(Exception e) {}
	}
	
} // EOC lock_gprs
