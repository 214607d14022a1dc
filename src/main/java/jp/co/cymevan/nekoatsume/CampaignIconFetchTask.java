/*
 * Runnable that gives the loader a new pending HttpFetchTask and starts a GET of the campaign
 * image URL that loadCampaign put in imageUrl.
 */
package jp.co.cymevan.nekoatsume;

// Starts the campaign image request
class CampaignIconFetchTask implements Runnable {
    final AdvLoader owner;

    CampaignIconFetchTask(AdvLoader loader) {
        this.owner = loader;
    }

    @Override
    public void run() {
        this.owner.fetchTask = new HttpFetchTask(this.owner.game);
        this.owner.fetchTask.pending = true;
        this.owner.fetchTask.execute(new String[]{this.owner.imageUrl, "icon_connect"});
    }
}
