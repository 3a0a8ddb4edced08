/*
 * Pairs a store transaction with the buyer's player id and a processed flag; the no-argument
 * constructor leaves all three null.
 */
package com.garririx.payment;

import com.badlogic.gdx.pay.Transaction;

public class PlayerTransaction {
	public Boolean processed;
	public Long playerId;
	public Transaction transaction;

	public PlayerTransaction() {
		super();
	}

	public PlayerTransaction(Long playerId, Transaction transaction, Boolean processed) {
		super();
		this.playerId = playerId;
		this.transaction = transaction;
		this.processed = processed;
	}
}
