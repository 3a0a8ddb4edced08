package com.garririx.payment;

import o1.m_2;

/**
 * Fields stay null when the no-arg constructor is used.
 */
public class PlayerTransaction {
	public Boolean processed;
	public Long playerId;
	public m_2 transaction;

	public PlayerTransaction() {
		super();
	}

	public PlayerTransaction(Long playerId, m_2 transaction, Boolean processed) {
		super();
		this.playerId = playerId;
		this.transaction = transaction;
		this.processed = processed;
	}
}
