package jp.co.cymevan.nekoatsume;

class PollTask implements Runnable
{
        final GameScreen screen;
        
        PollTask(final GameScreen screen) {
            super();
            this.screen = screen;
        }
        
        @Override
        public void run() {
            if (!this.screen.activity.runner.onStart()) {
                this.screen.activity.runnerReady = false;
                this.screen.activity.runner.start(this.screen.activity.runnerContext);
            }
            else {
                this.screen.cursor = 0;
            }
        }
    }
