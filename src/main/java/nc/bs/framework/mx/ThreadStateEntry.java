/*
 * Snapshots at construction the thread states recorded by Logger as a header row plus one
 * tab-separated row per thread. The runtime column is the number of milliseconds since each state
 * was last set.
 */
package nc.bs.framework.mx;

import java.util.List;

import nc.bs.logging.Logger;
import nc.bs.logging.ThreadState;

public class ThreadStateEntry implements IEntry {

	private static final long serialVersionUID = -1451664480070558194L;
	
	private String message;
	
	public ThreadStateEntry() {
		List<ThreadState> states = Logger.getThreadStates();
		StringBuffer buffer = new StringBuffer();
		// The header uses the same widths as the rows, so columns line up while values fit.
		buffer.append(String.format("%-5s\t%-50s\t%-10s\t%s\r\n","ThreadName","State","Alive","runtime"));
		for(ThreadState state : states) {
			buffer.append(String.format("%-5s\t%-50s\t%-10s\t%sms\r\n",state.getThreadName(),
					state.getState(),state.isAlive(),(System.currentTimeMillis()-state.getLastSetTime())));
		}
		message = buffer.toString();
	}
	
	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public boolean reserve() {
		return false;
	}

}
