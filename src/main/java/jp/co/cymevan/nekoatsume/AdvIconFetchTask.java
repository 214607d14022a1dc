/*
 * Runnable that, once the loader's handler runs it, gives the loader a new HttpFetchTask, marks it
 * pending and starts a GET of the loader's current imageUrl as an icon download.
 */
package jp.co.cymevan.nekoatsume;

// Starts the icon image request
class AdvIconFetchTask implements Runnable {
    final AdvLoader owner;

    AdvIconFetchTask(AdvLoader loader) {
        this.owner = loader;
    }

    @Override
    public void run() {
        this.owner.fetchTask = new HttpFetchTask(this.owner.game);
        this.owner.fetchTask.pending = true;
        this.owner.fetchTask.execute(new String[]{this.owner.imageUrl, "icon_connect"});
    }
}
