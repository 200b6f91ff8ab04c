/*
 * Order fields set by setters, read back only through toString.
 */
package com.xiaomi.gamecenter.sdk.entry;

/** Stand-in for the game center SDK's order. */
public class MiBuyInfo {

	private int amount;
	private int count;
	private String cpOrderId;
	private String purchaseName;

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setPurchaseName(String purchaseName) {
		this.purchaseName = purchaseName;
	}

	@Override
	public String toString() {
		return "amount=" + amount + ", count=" + count + ", cpOrderId=" + cpOrderId + ", purchaseName=" + purchaseName;
	}
}
