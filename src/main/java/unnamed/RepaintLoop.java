/*
 * Repaints the canvas about once a millisecond on whatever thread runs it, skipping repaints while
 * paused is true; the loop has no exit condition.
 */
package unnamed;

public class RepaintLoop implements Runnable {
	public Thread thread = new Thread();
	public WordPuzzleCanvas canvas;
	public boolean paused = false;
	
	public RepaintLoop(WordPuzzleCanvas canvas){
		this.canvas = canvas;
	}

	public void run(){
		while(true){
			try{
				Thread.sleep(1);
				if(paused!=true){
					canvas.repaint();
				}
				
			}catch(InterruptedException e){
				e.toString();
			}
		}
	}
}
