/*
 * Runnable that gives ExManager a new pending HttpFetchTask and starts the ex_connect POST to the
 * manager's exUrl.
 */
package jp.co.cymevan.nekoatsume;

// Connection task for ExManager
class ExConnectTask implements Runnable {
    final ExManager owner;

    ExConnectTask(ExManager manager) {
        this.owner = manager;
    }

    @Override
    public void run() {
        this.owner.task = new HttpFetchTask(this.owner.game);
        this.owner.task.pending = true;
        this.owner.task.execute(new String[]{this.owner.exUrl, "ex_connect"});
    }
}
