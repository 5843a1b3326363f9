/*
 * Sends the lock code to a remote server over HTTP on a background thread and passes the whole
 * response text to lock_gprs.proccessMsg. The constructor starts the thread at once. A static flag
 * shared by every instance lets only one thread run, so a connect created while a request is
 * pending starts nothing. run calls openConnection until the flag clears, either after the
 * response is processed or, on failure, after the error screen is shown.
 */
package zenravo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class connect implements Runnable
{
      private String BaseUrl = "http://jfa.ornekfirma.example/u2.aspx?KEY=U&ID=";
      private HttpConnection connection;
      private InputStream iStream;
      private lock_gprs MIDLET;
      private String responseMsg = "";
      private static boolean isThreadContinue = false;

      private String msg;

      public connect(lock_gprs midlet,String ms)
      {
        this.MIDLET = midlet;
        msg=ms;
        start();
      }

      private void openConnection() throws Exception
      {
        try
        {
          // The query is the base URL plus the lock code and the Device property from the
          // application descriptor.
          this.connection=((HttpConnection)Connector.open(BaseUrl+msg+"&DEVICE="+MIDLET.getAppProperty("Device")));

          this.connection.setRequestMethod("GET");

          this.iStream=this.connection.openInputStream();

          ByteArrayOutputStream bos = new ByteArrayOutputStream();

          int n = -1;
       
          // Reads one byte at a time until end of stream; the bytes are then decoded with the
          // platform default encoding.
          while( (n=(int)this.iStream.read()) != -1 )
          {
            bos.write(n);
          }

			
          this.responseMsg=new String(bos.toByteArray());

          bos.close();

          // The response is handed over before the finally block closes the stream and the
          // connection.
          proccessMsg();  

          System.out.println("msg: "+responseMsg);
        }
        catch (IOException e)
        {

          System.out.println(e.toString());
          throw new Exception(e.toString());
        }
        finally
        {
          try
          {   
            if (this.iStream != null)
            {
              this.iStream.close();
            }
            if (this.connection != null)
            {
              this.connection.close();
            }
          }
          catch (IOException e)
          {      
            throw new Exception(e.toString());
          }
        }
      }

      private void proccessMsg()
      {
        this.MIDLET.proccessMsg(responseMsg);
                               
        stop();
      }

      public void start() {
          if (!isThreadContinue) {
                  isThreadContinue = true;
                  new Thread(this).start();
          }
      }

      public static void stop() {
          if (isThreadContinue)
                  isThreadContinue = false;
      }

      public void run()
      {
        while (isThreadContinue)
        {
          try
          {
            openConnection();
          }
          catch (Exception e)
          {
            this.MIDLET.errorScreen();
            stop();
          }

        } 
      }
      
      

} // EOC connect
