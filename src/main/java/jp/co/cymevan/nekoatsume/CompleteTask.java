package jp.co.cymevan.nekoatsume;

class CompleteTask implements Runnable
{
        final GameScreen screen;
        
        CompleteTask(final GameScreen screen) {
            super();
            this.screen = screen;
        }
        
        @Override
        public void run() {
            this.screen.runnerBusy = true;
            if (this.screen.activity.runner.onStart()) {
                this.screen.activity.runnerPolled = true;
                this.screen.activity.runner.poll();
                this.screen.runnerBusy = false;
                this.screen.loadFinished = true;
            }
            this.screen.flashRequested = false;
            this.screen.adRequested = false;
            this.screen.blocked = false;
        }
    }
