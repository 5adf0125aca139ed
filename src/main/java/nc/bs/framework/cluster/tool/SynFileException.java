/*
 * Unchecked exception for synchronisation failures. The two-argument constructor takes the cause
 * before the message.
 */
package nc.bs.framework.cluster.tool;

public class SynFileException extends RuntimeException {

	public SynFileException(){
		super();
	}

	public SynFileException(String msg){
		super(msg);
	}

	public SynFileException(Throwable cause){
		super(cause);
	}

	public SynFileException(Throwable cause,String msg){
		super(msg,cause);
	}

}
