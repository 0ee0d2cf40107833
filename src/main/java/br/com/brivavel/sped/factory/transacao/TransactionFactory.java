package br.com.brivavel.sped.factory.transacao;

import java.util.HashSet;
import java.util.Set;

/**
 * Pool of Transaction objects: free ones wait in one set, in-use ones in the other; starts with 5
 * and grows while fewer than 30 are busy.
 */
public class TransactionFactory implements TransactionInterface {
	private static int MAX_CONCURRENT_TRANSACTION = 30;
	private static int NUMBER_CONCURRENT_TRANSACTION_INITIAL = 5;
	private static Set<Transaction> transactionListFree = new HashSet<Transaction>();
	private static Set<Transaction> transactionListBlock = new HashSet<Transaction>();
	private static TransactionFactory instance;

	public static synchronized TransactionFactory getInstance() {

		// Synchronized, so the first callers share one instance and its lock.
		if (instance == null) {
			instance = new TransactionFactory();
			synchronized (transactionListFree) {
				// The initial 5 are only added when the free set is empty at first creation.
				if (transactionListFree.size() <= 0) {
					for (int i = 0; i < NUMBER_CONCURRENT_TRANSACTION_INITIAL; i++) {
						transactionListFree.add(new Transaction());
					}
				} else {
					return instance;
				}
			}
		}

		return instance;
	}

	@Override
	public ResponseTransation execute(String action, String message, String ipClient) {
		
		// Waits while 30 transactions are busy.
		Transaction t = getTransactionAvaiable();
		ResponseTransation r;
		try {
			r = t.execute(action, message, ipClient);
		} finally {
			// Also when execute throws, so the transaction does not stay in the busy set.
			setTransactionAvaiable(t);
		}

		return r;
	}

	private synchronized Transaction getTransactionAvaiable() {
		Transaction t;
		// With none free and the busy limit reached, waits until setTransactionAvaiable returns one.
		while (transactionListFree.size() < 1 && MAX_CONCURRENT_TRANSACTION <= transactionListBlock.size()) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// A new transaction is only created when none is free and the busy count is below the
		// limit.
		if (transactionListFree.size() < 1) {
			if (MAX_CONCURRENT_TRANSACTION <= transactionListBlock.size()) {
				return null;
			}
			t = new Transaction();
			transactionListFree.add(t);
		} else {
			t = transactionListFree.iterator().next();
		}

		synchroList(transactionListFree, transactionListBlock, t);

		return t;
	}

	private synchronized void setTransactionAvaiable(Transaction t) {
		synchroList(transactionListBlock, transactionListFree, t);
		notify();
	}

	/**
	 * Moves el from fOut to fIn; callers hold the factory's lock, so no one sees it in neither set.
	 */
	private void synchroList(Set<Transaction> fOut, Set<Transaction> fIn, Transaction el) {
		synchronized (fOut) {
			fOut.remove(el);
		}
		synchronized (fIn) {
			fIn.add(el);
		}
	}
}
