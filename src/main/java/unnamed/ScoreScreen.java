/*
 * Keeps a local top-ten list in the record store BESTPLAYERS and exchanges scores with a server
 * over HTTP. showScreen swaps among lists, forms and this canvas by screen number, and
 * commandAction maps their commands onto screens and requests. A request runs in a ScoreRequest
 * thread that writes into the public response field, while run() on a second thread polls that
 * field, counts down 90 seconds and chooses the result screen. Records 1 to 10 hold name:score and
 * record 11 the last name entered; the constructor's initRecords creates any that are missing
 * before they are read by index.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import zenravo.Zenravo;

public class ScoreScreen extends FullCanvas implements CommandListener, Runnable{
	private List scoreList;
	private Form form;
	private StringItem statusItem;
	private TextField nameField;
	
    private Command menuCommand = new Command("Menu", Command.BACK, 1);
	private Command okCommand = new Command("Tamam", Command.OK, 1);
	private Command sendCommand= new Command("Gonder", Command.OK, 1);
	private Command updateCommand = new Command("Guncelle", Command.OK, 1);
	private Command cancelCommand = new Command("Iptal", Command.CANCEL, 1);
	private Command continueCommand=new Command("Devam", Command.OK,1);
	private Command backCommand = new Command("Geri", Command.BACK, 1);
	
	/**
	 * Score being submitted; it goes into the login query and into the form of screen 1.
	 */
	private int score=0;
	/**
	 * Number appended to the screen 6 message when nonzero; set by whichever step failed.
	 */
	private int errorCode=0;
	private Zenravo game;
	/**
	 * When true, error and timeout outcomes are drawn on this canvas instead of a form, and
	 * cancel, back or any key return to returnScreen.
	 */
	private boolean fromGame=false;
	private Displayable returnScreen;
	/**
	 * Keeps the polling loop in run() alive; cancel and the ERROR, TIMEOUT and success branches
	 * clear it.
	 */
	private boolean waiting=false;
	/**
	 * Shared with ScoreRequest: "" means the request is pending, "ERROR" and "TIMEOUT" pick error
	 * screens, and anything else is the server's answer.
	 */
	public String response = "";
	/**
	 * Start of the current request; the remaining time is 90 minus whole elapsed seconds, so after
	 * 30500 ms it reads 90 - 30 = 60.
	 */
	private long startTime=System.currentTimeMillis();
	private ScoreRequest httpTask=null;
	/**
	 * 0 for a top-ten refresh, 1 for a score submission; decides how the response is parsed and
	 * where cancel and back go.
	 */
	private int mode=0;
	/**
	 * Selects the message paint draws: 0 countdown, 1 error, 2 timeout.
	 */
	private int messageState=0;	
	
	public ScoreScreen(Zenravo baseGame,int score,boolean fromGame,Displayable returnScreen){
		this.game=baseGame;
		this.score=score;
		this.fromGame=fromGame;
		this.returnScreen=returnScreen;
		this.initRecords();
		System.gc();
	}
	
	/**
	 * Builds and shows the screen for the given number, replacing form, statusItem, nameField or
	 * scoreList; numbers outside 0 to 8 only trigger garbage collection.
	 */
	public void showScreen(int screen){
		switch(screen){
			case 0:
				scoreList=null;
				scoreList=new List(game.appName,Choice.IMPLICIT);
				String players[][]=new String [10][2];
				for(int indeks=0; indeks<10; indeks++){
					// Each record holds "name:score", so splitting on ':' yields the name and
					// score columns.
					String temp[]=this.split(readPlayer(indeks+1),":");
					players[indeks][0]=temp[0];
					players[indeks][1]=temp[1];
					temp=null;
				}
				for(int indeks=0; indeks<10; indeks++){
					// Entries 1 to 9 get a leading zero: record "PLAYER3:00" at index 2 shows as
					// "03.PLAYER3-00".
					scoreList.append(((indeks+1==10)?"":"0")+(indeks+1)+"."+players[indeks][0]+"-"+players[indeks][1],null);
				}
				players=null;
				System.gc();
				scoreList.addCommand(menuCommand);
				scoreList.addCommand(updateCommand);
				scoreList.setCommandListener(this);
				Display.getDisplay(game).setCurrent(scoreList);
				break;
				
			case 1:
				form=null;statusItem=null;nameField=null;
				form=new Form("TEBRiKLER!",null);
				statusItem=new StringItem(null,"Skorunuz: "+this.score+"\nEn iyiler arasina girmek icin 'Devam' secenegini veya ana menuye donus yapmak icin 'Menu' secenegini seciniz.");
				form.append(statusItem);
				form.addCommand(continueCommand);
				form.addCommand(menuCommand);
				form.setCommandListener(this);
				Display.getDisplay(game).setCurrent(form);
				break;
				
			case 2:
				form=null;nameField=null;
				form=new Form("SKOR GONDER!",null);
				nameField=new TextField("Adinizi girin:",null,15, TextField.ANY);
				// Record 11 keeps the last name sent, so the field starts with it; it stays empty
				// until a first send.
				String gelen=readPlayer(11);
				System.out.println("GELEN isim:"+gelen);
				char[] alan=gelen.toCharArray();
				nameField.setChars(alan,0,alan.length);
				alan=null;gelen=null;
				System.gc();
				form.append(nameField);
				form.addCommand(sendCommand);
				form.addCommand(menuCommand);
				form.setCommandListener(this);
				Display.getDisplay(game).setCurrent(form);
				break;
				
			case 3:
				form=null;
				form=new Form("BEKLEYiNiZ!");
				// run() rewrites this item's text on each tick with the seconds left, so the wait
				// screens create it before polling starts.
				statusItem=new StringItem(null,"Skorunuz gonderilirken lutfen bekleyiniz. Zaman asimi icin kalan sure: ");
				form.append(statusItem);
				form.addCommand(cancelCommand);
				form.setCommandListener(this);
				Display.getDisplay(game).setCurrent(form);
				break;	
				
			case 4:
				form=null;
				form=new Form("BEKLEYiNiZ!");
				statusItem=new StringItem(null,"Skorlar guncellenirken lutfen bekleyiniz. Zaman asimi icin kalan sure: ");
				form.append(statusItem);
				form.addCommand(cancelCommand);
				form.setCommandListener(this);
				Display.getDisplay(game).setCurrent(form);
				break;	
				
			case 5:
				form=null;statusItem=null;nameField=null;
				form=new Form("TEBRiKLER!",null);
				statusItem=new StringItem(null,"Skorunuz basariyla gonderilmistir. Skorunuzu en iyiler arasinda gormek icin lutfen ana menuden skorlarinizi guncelleyiniz.");
				form.append(statusItem);
				form.addCommand(menuCommand);
				form.setCommandListener(this);
				Display.getDisplay(game).setCurrent(form);
				break;
				
			// Cases 6 to 8 show a form only outside the game; from the game they switch to this
			// canvas and let paint draw the message chosen by messageState.
			case 6:
			if(!fromGame){
				form=null;statusItem=null;nameField=null;
				form=new Form("HATA!",null);
				statusItem=new StringItem(null,"Bir hata olustu lutfen daha sonra tekrar deneyin."+((this.errorCode!=0)?this.errorCode+"":""));
				form.append(statusItem);
				form.addCommand(menuCommand);
				form.setCommandListener(this);
				Display.getDisplay(game).setCurrent(form);
			}
			else{
				this.messageState=1;
				Display.getDisplay(game).setCurrent(this);
				this.repaint();
			}
			break;
				
			case 7:
			if(!fromGame){
				form=null;statusItem=null;nameField=null;
				form=new Form("HATA!",null);
				statusItem=new StringItem(null,"Baglantinizdan kaynaklanan bir hata olustu. Lutfen daha sonra tekrar deneyiniz.");
				form.append(statusItem);
				form.addCommand(backCommand);
				form.setCommandListener(this);
				Display.getDisplay(game).setCurrent(form);
			}
			else{
				this.messageState=1;
				Display.getDisplay(game).setCurrent(this);
				this.repaint();
			}
			break;
				
			case 8:
			if(!fromGame){
				form=null;statusItem=null;nameField=null;
				form=new Form("HATA!",null);
				statusItem=new StringItem(null,"Baglantiniz esnasinda zaman asimi olustu. Lutfen daha sonra tekrar deneyiniz.");
				form.append(statusItem);
				form.addCommand(backCommand);
				form.setCommandListener(this);
				Display.getDisplay(game).setCurrent(form);
			}
			else{
				this.messageState=2;	
				Display.getDisplay(game).setCurrent(this);
				this.repaint();
			}
			break;
		}
		System.gc();
	}
	
    public void commandAction( Command c,  Displayable d ) {
		// List.SELECT_COMMAND is ignored, so choosing a list entry does nothing.
		if(c!=List.SELECT_COMMAND){
			if(c==menuCommand){
				// Drops references to screens and commands before leaving so they can be
				// collected.
				this.httpTask=null;
				this.scoreList=null;
				this.form=null;
				this.statusItem=null;
				this.nameField=null;
				this.menuCommand=null;
				this.okCommand=null;
				this.sendCommand=null;
				this.updateCommand=null;
				this.cancelCommand=null;
				this.continueCommand=null;
				System.gc();
				game.returnToMenu(this);
			}
			else if(c==cancelCommand){
				// Ends the polling loop; dropping httpTask does not stop its thread, which keeps
				// running until its fetch returns.
				this.waiting=false;
				this.httpTask=null;
				if(!this.fromGame){
					// A refresh goes back to the list, a submission back to name entry.
					if(this.mode==0){
						this.form=null;this.statusItem=null;this.scoreList=null;
						this.showScreen(0);
					}
					else{
						this.form=null;this.statusItem=null;this.scoreList=null;
						this.showScreen(2);
					}					
				}
				else{
					this.game.showScreen(this,this.returnScreen);
				}
			}
			else if(c==backCommand){
				if(!this.fromGame){
					if(this.mode==0){
						this.showScreen(0);
					}
					else{
						this.showScreen(2);
					}					
				}
				else{
					this.game.showScreen(this,this.returnScreen);
				}
			}
			else if(c==continueCommand){
				this.showScreen(2);
			}
			else if(c==updateCommand){
				// The wait form comes first because run() writes to its statusItem, and waiting,
				// response and startTime are set before the poller starts so its first check sees
				// a pending request.
				this.showScreen(4);
				this.mode=0;
				this.startTime=System.currentTimeMillis();
				this.response="";
				this.waiting=true;
				new Thread(this).start();		
				// Asks the server for this game's top ten; the success branch of run() expects ten
				// ';'-separated name:score entries.
				this.httpTask=new ScoreRequest(this,game.scoreUrl+"?command="+"top10"+"&game="+game.appName);
				this.httpTask.start();							
			}
			else if(c==sendCommand){
				if(nameField!=null){
					if(!nameField.getString().equals("")){
						// nameField allows 15 characters, so the array fits; unused slots stay
						// '\0' and trim() removes them.
						char []answer=new char[15];
						nameField.getChars(answer);
						String cevap=String.valueOf(answer).trim();
						System.out.println("char-->"+cevap+"**skor:"+this.score);
						// Stores the untrimmed name in record 11 to prefill the next entry.
						setTopScore(11,nameField.getString());
						answer=null;
						this.showScreen(3);					
						this.mode=1;
						this.startTime=System.currentTimeMillis();
						String sendProcess=null;				
						this.waiting=true;
						this.response="";
						new Thread(this).start();
						// The nickname is percent-encoded; gsm is sent empty, model is fixed, and
						// id comes from getLockCode().
						sendProcess=game.scoreUrl+"?command="+"login"+"&game="+game.appName+"&nickname="+encodeParam(cevap)+"&gsm="+"&score="+score+"&id="+this.getLockCode()+"&model="+"n";
						System.out.println("Gonderdigim: "+sendProcess);
						this.httpTask=new ScoreRequest(this,sendProcess);
						this.httpTask.start();	
						sendProcess=null;
						System.gc();					
					}
					else{
						Alert hata= new Alert("Hata!","Lutfen isminizi yaziniz...", null, AlertType.INFO);
						Display.getDisplay(game).setCurrent(hata); 
					}
				}
			}	
		}	
	}
	
	/**
	 * Polls every millisecond; while waiting, an empty response means the request is still
	 * pending. The loop ends once the wait is over or cancelled.
	 */
	public final void run(){
		while(this.waiting) {
      		try {
         		Thread.sleep(1);
         		if(this.waiting){
					if(this.response.equals("") || this.response==null){
						if(!this.fromGame){
							// Outside the game the countdown goes into the wait form's statusItem;
							// after 90 s response becomes "TIMEOUT", which the next tick handles.
							if((90-(System.currentTimeMillis()-this.startTime)/1000)<=0){
								this.response="TIMEOUT";
							}							
							else{
								if(this.startTime!=0){
									this.statusItem.setText("Lutfen bekleyiniz. Zaman asimi icin "+(90-(System.currentTimeMillis()-this.startTime)/1000)+" saniye kaldi.");
								}
							}							
						}
						else{
							// From the game the canvas is repainted on each tick, and paint shows
							// the countdown while messageState is 0.
							if((90-(System.currentTimeMillis()-this.startTime)/1000)<=0){
								this.response="TIMEOUT";
							}
							Display.getDisplay(game).setCurrent(this);
							this.repaint();
						}
					}
					else if(this.response.equals("ERROR")){this.httpTask=null;this.waiting=false;System.out.println("ERROR");this.showScreen(7);}
					else if(this.response.equals("TIMEOUT")){this.httpTask=null;this.waiting=false;System.out.println("TIMEOUT");this.showScreen(8);}
					else{
						this.httpTask=null;
						this.waiting=false;
						System.out.println("BINGO!!!: "+this.response);
						System.gc();
						if(this.mode==0){
							try{
								// setTopScore opens the store without creating it, so this call
								// makes sure it exists first.
								RecordStore.openRecordStore("BESTPLAYERS",true).closeRecordStore();
								for(int i=0; i<10; i++){
									// Records 1 to 10 take the first ten ';'-separated pieces;
									// fewer than ten pieces throws and lands in the catch with
									// code 996.
									this.setTopScore(i+1,this.split(this.response,";")[i]);
								}
								if(!this.fromGame){
									this.showScreen(0);
								}
								else{
									this.game.showScreen(this,this.returnScreen);
								}
							}catch(Exception e){
								this.errorCode=996;
								this.showScreen(6);
							}
						}
						else{							
							// Any response containing "OK" counts as a successful submission; the
							// indexOf test also covers the first two checks.
							if(this.response.equals("OK;")||this.response.equals("OK")||this.response.indexOf("OK")!=-1){
								this.showScreen(5);
							}
							else{
								this.errorCode=997;
								this.showScreen(6);								
							}							
						}
						response="";
						System.gc();
					}
				}
       		}
       		catch(Exception e) {
				e.printStackTrace();
				this.errorCode=997;
				this.showScreen(6);				
      		}
		}
	}
	
	/**
	 * Returns the text of record index, or "" when the store is empty or the record holds no data;
	 * if reading fails the exception is swallowed and null is returned.
	 */
	public final String  readPlayer(int index){
		String playerInfo=null;
		RecordStore readStore=null;	
		try{
			byte []scorePlayer;
			readStore=RecordStore.openRecordStore("BESTPLAYERS",true);
			if(readStore.getNumRecords()==0){
				playerInfo="";
			}
			else{
				scorePlayer=null;
				scorePlayer=readStore.getRecord(index);
				if(scorePlayer!=null){
					playerInfo=new String(scorePlayer,0,scorePlayer.length);
				}
				else{
					playerInfo="";
				}
				scorePlayer=null;
			}
		}catch(Exception e){			
		}finally{
			try{
				readStore.closeRecordStore();
			}catch(Exception e2){
				this.errorCode=997;
				this.showScreen(6);
			}
		}
		
		return playerInfo;
	}
	
	/**
	 * Overwrites an existing record by ID; the store is not created here, and any failure shows
	 * screen 6 with code 998.
	 */
	public void  setTopScore(int index,String info){
		RecordStore updateStore=null;
		try{
			byte []updatedPlayerInfo=info.getBytes();
			updateStore=RecordStore.openRecordStore("BESTPLAYERS",false);
			updateStore.setRecord(index,updatedPlayerInfo,0,updatedPlayerInfo.length);
			updateStore.closeRecordStore();
		}
		catch(Exception e){
			this.errorCode=998;
			this.showScreen(6);
		}
	}
	
	/**
	 * Reads record 1 of store rms_lockCode as the id sent with the login query, falling back to
	 * NO_ID_AVAILABLE_CURRENTLY when the store or record is missing or empty.
	 */
	private final String getLockCode() {
        String code;
		
		try{
			RecordStore lockCodeStore= RecordStore.openRecordStore("rms_lockCode",false);				
			byte[] lockCodeByte= lockCodeStore.getRecord(1);
			code= new String(lockCodeByte,0,lockCodeByte.length);
			if(code.equals("") || code==null) code="NO_ID_AVAILABLE_CURRENTLY";
			lockCodeStore.closeRecordStore();
			lockCodeStore=null;
			lockCodeByte=null;
			
		}
		catch(Exception e){
			code="NO_ID_AVAILABLE_CURRENTLY";
		}
		
		return code;
    }
	
	// Percent-encodes reserved ASCII characters so a value cannot alter the query string.
	private static String encodeParam(String value){
		StringBuffer encoded=new StringBuffer();
		for(int i=0; i<value.length(); i++){
			char ch=value.charAt(i);
			if((ch>='a' && ch<='z') || (ch>='A' && ch<='Z') || (ch>='0' && ch<='9') || ch=='-' || ch=='_' || ch=='.' || ch>=128){
				encoded.append(ch);
			}
			else{
				encoded.append('%');
				// OR-ing 0x100 forces three hex digits so substring(1) keeps two: a space (0x20)
				// becomes "120", then "%20".
				encoded.append(Integer.toHexString(0x100 | ch).substring(1).toUpperCase());
			}
		}
		return encoded.toString();
	}
	
	/**
	 * Tops the store up to 11 records: if 4 exist, it adds PLAYER5:00 through PLAYER10:00 and then
	 * an empty record 11 for the last name.
	 */
	public void initRecords(){
		try{
			RecordStore recordStore=RecordStore.openRecordStore("BESTPLAYERS",true);
			int numRecords=recordStore.getNumRecords();
			System.out.println("There are "+numRecords+" records.");
			if(numRecords<11){
				// Fill the missing records with placeholder players and an empty name slot.
				for (int i=numRecords; i < 11; i++){
					if(i<10){
						String data = "PLAYER"+(i+1)+":00";
						byte[] byteData = data.getBytes();
						System.out.println("Adding dummy data "+i);
						recordStore.addRecord(byteData, 0, byteData.length);
					}
					else{
						String data = "";
						byte[] byteData = data.getBytes();
						System.out.println("Adding dummy score data "+i);
						recordStore.addRecord(byteData, 0, byteData.length);						
					}
				}
			}			
			recordStore.closeRecordStore();
		}
		catch(Exception e){			
			this.errorCode=999;
			this.showScreen(6);
		}		
	}
	
	/**
	 * Cuts response at each one-character separator, restarting the loop after each cut by setting
	 * i to -1; "OK;" gives ["OK"] because the empty tail ends the loop, "a;;b" gives ["a", "",
	 * "b"], and empty input gives an empty array.
	 */
	private final String [] split(String response,String ayrac){
		int length=response.length();
		int id=0;
		String temp;
		String pieces[]= new String[100];
		
		for(int i=0; i<length; i++){
			if (response.indexOf(ayrac)==-1){
				pieces[id]=response;
				id++;
				break;
			}
			temp=response.substring(0,response.indexOf(ayrac)); i=-1;
			response=response.substring(response.indexOf(ayrac)+1, response.length());
			length=response.length();
			pieces[id]=temp;
			id++;
		}
		id=0;
		// The copy keeps positions, which works because pieces are filled from index 0 without
		// gaps.
		for(int i=0; i<pieces.length; i++){
			if(pieces[i]!=null) id++;
		}
		String [] result= new String[id];
		for(int i=0; i<pieces.length; i++){
			if(pieces[i]!=null) result[i]=pieces[i];
		}
		pieces=null;
		return result;
	}
	
	/**
	 * Draws the canvas-mode messages white on black and centred; the countdown uses the same
	 * 90-second formula as run().
	 */
	protected void paint(Graphics g){
		g.setColor(0);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setColor(0xFFFFFF);
		switch(this.messageState){
			case 0:
				g.drawString("Lutfen bekleyin", getWidth() / 2,getHeight() / 2, Graphics.BASELINE|Graphics.HCENTER);
				g.drawString(""+(90-(System.currentTimeMillis()-this.startTime)/1000), getWidth() / 2,(getHeight() / 2)+20, Graphics.BASELINE|Graphics.HCENTER);
			break;
			case 1:
				g.drawString("Bir hata olustu.", getWidth() / 2,getHeight() / 2, Graphics.BASELINE|Graphics.HCENTER);
			break;
			case 2:
				g.drawString("Zaman asimi.", getWidth() / 2,getHeight() / 2, Graphics.BASELINE|Graphics.HCENTER);
			break;						
		}
	}
	
	/**
	 * Any key leaves the canvas message and returns to returnScreen.
	 */
	protected void keyPressed(int key){
		this.game.showScreen(this,this.returnScreen);
	}
} // public class ScoreScreen extends FullCanvas implements CommandListener, Runnable{
