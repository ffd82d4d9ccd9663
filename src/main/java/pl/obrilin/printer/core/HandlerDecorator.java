/*
 * Forwards every message to decoratedHandler when one is set, and drops it otherwise.
 */
package pl.obrilin.printer.core;

import android.os.Handler;
import android.os.Message;

public class HandlerDecorator extends Handler {
	
	Handler decoratedHandler;
	
	@Override
	public void handleMessage(Message msg) {
		if(decoratedHandler!=null) {
			decoratedHandler.handleMessage(msg);
		}


	}

}
