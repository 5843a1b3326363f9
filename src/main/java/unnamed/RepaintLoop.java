package unnamed;

/**
 * Requests a repaint about every millisecond unless paused; run() never returns.
 */
public class RepaintLoop implements Runnable {
	public Thread thread = new Thread();
	public WordPuzzleCanvas navigator;
	public boolean paused = false;
	
	public RepaintLoop(WordPuzzleCanvas navigator){
		this.navigator = navigator;
	}

	public void run(){
		while(true){
			try{
				Thread.sleep(1);
				if(paused!=true){
					navigator.repaint();
				}
				
			}catch(InterruptedException e){
				e.toString();
			}
		}
	}
}
