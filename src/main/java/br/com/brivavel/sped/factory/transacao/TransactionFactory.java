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

	public static TransactionFactory getInstance() {

		// The null check runs outside any lock, so two first callers can each build an instance.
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
		
		// Can return null once 30 transactions are busy, which makes the next line throw a
		// NullPointerException.
		Transaction t = getTransactionAvaiable();
		ResponseTransation r = t.execute(action, message, ipClient);
		// Not reached if execute throws, which would leave the transaction in the busy set.
		setTransactionAvaiable(t);

		return r;
	}

	private synchronized Transaction getTransactionAvaiable() {
		Transaction t;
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

	private void setTransactionAvaiable(Transaction t) {
		synchroList(transactionListBlock, transactionListFree, t);
	}

	/**
	 * Moves el from fOut to fIn, locking each set separately, so for a moment it is in neither.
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
