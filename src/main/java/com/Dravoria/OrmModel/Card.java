package com.Dravoria.OrmModel;

import com.orm.SugarRecord;

/**
 * A payment card saved with the service, kept locally by its last four digits.
 */
public class Card extends SugarRecord<Card> {
	int cardId;
	String cardLast4;
	String cardType;
	int customerId;

	public int getCardId() {
		return cardId;
	}

	public void setCardId(int cardId) {
		this.cardId = cardId;
	}

	public String getCardLast4() {
		return cardLast4;
	}

	public void setCardLast4(String cardLast4) {
		this.cardLast4 = cardLast4;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setCustomerId(int customerId) {
		this.customerId = customerId;
	}
}
