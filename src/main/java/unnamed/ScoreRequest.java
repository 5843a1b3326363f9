/*
 * Performs one HTTP GET on its own thread and delivers the body to a ScoreScreen by writing that
 * screen's public response field, which the screen polls. A non-OK status or a failure delivers
 * "ERROR" instead.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ScoreRequest implements Runnable{
	
    private ScoreScreen canvas;
    private String url;
		
	/**
	 * Cleared in fetch's finally block, so the run loop makes one attempt per start().
	 */
	public boolean running=true;
	
    public ScoreRequest(ScoreScreen canvas,String  url) {
		System.gc();
        this.canvas = canvas;
        this.url = url;
    }
	
	public final void start() {
		running=true;
		new Thread(this).start();
		System.gc();
	}
	
	// Requests the URL, waits for the response and hands it to the canvas.
	// Called from run().
	public final void fetch(String url) throws IOException{
		int responseCode=0;
		System.out.println("HTTPLOOPER GOES TO:"+url);
		HttpConnection conn = null;
		DataInputStream in = null;
		String response=null;
		StringBuffer resp=new StringBuffer();
		try {
			System.gc();
			conn=(HttpConnection)Connector.open(url);
			conn.setRequestMethod(HttpConnection.GET);
			in=conn.openDataInputStream();
			responseCode=conn.getResponseCode();
			System.out.println("HTTPLOOPER RESPONSE CODE:"+conn.getResponseCode());
			if(responseCode==HttpConnection.HTTP_OK || responseCode==HttpConnection.HTTP_PARTIAL){
				// A non-positive length means none was declared, so bytes are read one at a time
				// until end of stream, each cast to a char.
				if(conn.getLength() <=0){
					int ch;
					while((ch=in.read()) != -1){resp.append((char)ch);}
				}
				else{
					// Content length is known: read exactly that many bytes.
					long remaining=conn.getLength();
					ByteArrayOutputStream received=new ByteArrayOutputStream();
					byte []bytes=new byte[512];
					while(remaining>0){
						int count=in.read(bytes,0,(remaining<bytes.length)?(int)remaining:bytes.length);
						// The stream ending before the declared length counts as a failure and
						// ends up as "ERROR" through run's catch.
						if(count==-1){throw new EOFException();}
						received.write(bytes,0,count);
						remaining-=count;
					}
					resp.append(new String(received.toByteArray())); 
					received=null;
					bytes=null;
				}
				response=resp.toString();
				resp=null;
			}
			else{
				response="ERROR";
			}
 		}
		finally{
			if(in!=null){in.close();in=null;}
			if(conn!=null){conn.close();conn=null;}
			// On an exception response is still null here; run's catch then overwrites it with
			// "ERROR".
			canvas.response=response;
			response=null;
			System.out.println("Done...");
			System.gc();
			running=false;
		}
	}
	
	
	// Handles threading details.  Called by Java after Thread start.
	public final void run() {
		while(running){
			try {
			    fetch(url);
			} catch (Exception e) {
				System.gc();
				canvas.response="ERROR";
			} 
		}
	}
	
}
