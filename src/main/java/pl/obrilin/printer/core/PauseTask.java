package pl.obrilin.printer.core;

import java.util.Calendar;

public class PauseTask extends PrintTask {
	private PrintManager printManager;

	public PauseTask(PrintManager printManager) {
		super(printManager);
		this.printManager = printManager;
		
	}
	
	@Override
	public void print() {
		// Zero or negative time skips the pause completely.
		if(time>0) {
			// No wait when the pause was ignored, nor once the link is gone: PAUSE would never come.
			boolean loop = printManager.pause(time*1000);
			Calendar unPauseTime = null;
			while(loop && printManager.isBusy()) {
				// The countdown of time seconds begins only when pauseStatus reaches PAUSE, and the
				// loop busy-waits on the calling thread until then.
				if(printManager.pauseStatus == PrintManager.PAUSE) {
					if(unPauseTime == null) {
						unPauseTime = Calendar.getInstance();
						unPauseTime.add(Calendar.SECOND, time);
					}
					if(unPauseTime.before(Calendar.getInstance())) {
						loop = false;
						printManager.unPause();
					}
				} 
			}
		}
	}

}
