/*
 * Runnable that gives the loader a new pending HttpFetchTask and starts a text POST: the campaign
 * query when adCount is 0, otherwise the app ad list URL with appName appended.
 */
package jp.co.cymevan.nekoatsume;

// Starts the ad list request
class AdvStartTask implements Runnable {
    final AdvLoader owner;

    AdvStartTask(AdvLoader loader) {
        this.owner = loader;
    }

    @Override
    public void run() {
        this.owner.fetchTask = new HttpFetchTask(this.owner.game);
        this.owner.fetchTask.pending = true;
        if (this.owner.adCount == 0) {
            this.owner.fetchTask.execute(new String[]{this.owner.campaignAdvUrl, "advcampaign_connect"});
        } else {
            this.owner.fetchTask.execute(new String[]{this.owner.appAdvUrl + this.owner.appName, "advapp_connect"});
        }
    }
}
