/*
 * Shows the activity's interstitial ad when it has loaded, marking it shown and setting
 * loadFinished; interstitialBusy stays true otherwise. Either way it clears the screen's flash, ad
 * and blocked request flags.
 */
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
            this.screen.interstitialBusy = true;
            if (this.screen.activity.interstitialAd.isLoaded()) {
                this.screen.activity.interstitialShown = true;
                this.screen.activity.interstitialAd.show();
                this.screen.interstitialBusy = false;
                this.screen.loadFinished = true;
            }
            this.screen.flashRequested = false;
            this.screen.adRequested = false;
            this.screen.blocked = false;
        }
    }
