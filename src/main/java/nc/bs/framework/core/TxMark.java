/*
 * Tracks nested transaction scopes per thread on a stack of marks, each counting the enterTx calls
 * that share it. "RequiresNew" or an empty stack pushes a new mark; otherwise the top mark's count
 * rises. When leaveTx brings a count to zero, it pops the mark and saves its cause in a
 * thread-local, so getCause still returns it after the stack empties.
 */
package nc.bs.framework.core;

import org.granite.lang.util.FastStack;

public class TxMark {
	private int count;

	private Throwable cause;
	private static ThreadLocal<Throwable> txRollbackCause = new ThreadLocal<Throwable>();

	private static ThreadLocal<FastStack<TxMark>> txHolder = new ThreadLocal<FastStack<TxMark>>() {
		@Override
		protected FastStack<TxMark> initialValue() {
			return new FastStack<TxMark>(12);
		}

	};

	public static void enterTx(String ta) {
		if ("RequiresNew".equals(ta) || txHolder.get().size() == 0) {
			TxMark txChain = new TxMark();
			txHolder.get().push(txChain);
			txChain.count++;
		} else {
			txHolder.get().peek().count++;
		}
	}

	public static void leaveTx(String ta) {
		txHolder.get().peek().count--;
		if (txHolder.get().peek().count == 0) {
			TxMark tm = txHolder.get().pop();
			if (tm != null)
				txRollbackCause.set(tm.cause);
		}
	}

	/**
	 * True only at the outermost call sharing the top mark, where its count is 1.
	 */
	public static boolean needRollback() {
		return txHolder.get().peek().count == 1;
	}
	
	public static void recordCause(Throwable t){
		if(txHolder.get().size() > 0)
			txHolder.get().peek().cause = t;
	}

	public static Throwable getCause() {
		if(txHolder.get().size() > 0)
			return txHolder.get().peek().cause;
		return txRollbackCause.get();
	}
}
