/*
 * Runs one billing step chosen by the owning session's mode. Mode 8 starts a purchase flow for the
 * session's current SKU with request code 10001, skipping it when the SKU is empty. Mode 10 sets
 * the activity's purchase state to 2 and clears its busy flag. Any other mode does nothing.
 */
package jp.co.cymevan.nekoatsume;

class ActionRunnable implements Runnable {

	final BillingSession owner;

	ActionRunnable(BillingSession billingSession) {
		owner = billingSession;
	}

	public void run() {
		switch (owner.mode) {
			case 8:
				if (!owner.currentSku
						.equals(""))
					owner.game.activity.billingManager.launchPurchase(owner.game.activity,
							owner.currentSku, 10001,
							owner.game.activity.purchaseListener);
				return;
			case 10:
				owner.game.activity.purchaseState = 2;
				if (owner.game.activity.purchaseState == 1) {
					if (!owner.currentSku
							.equals(""))
						owner.game.activity.lastResultCode = 111;
					else
						owner.game.activity.lastResultCode = 50;
				} else {
					int state = owner.game.activity.purchaseState;
				}
				owner.game.activity.busy = false;
				return;
			default:
				return;
		}
	}
}
