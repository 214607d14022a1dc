/*
 * If the activity's interstitial ad has not loaded, clears interstitialReady and requests a load
 * with the activity's adRequest; once it has loaded, resets the screen's cursor to 0 instead.
 */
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
            if (!this.screen.activity.interstitialAd.isLoaded()) {
                this.screen.activity.interstitialReady = false;
                this.screen.activity.interstitialAd.loadAd(this.screen.activity.adRequest);
            }
            else {
                this.screen.cursor = 0;
            }
        }
    }
