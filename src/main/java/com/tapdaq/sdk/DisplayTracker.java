/*
 * Counts how often one ad has been shown within a capping window and answers whether another
 * display stays under the cap. A window starts at the display that moves the count off zero and
 * lasts durationInDays days. Once the window's end passes, the count drops back to zero.
 * AdSettings keeps one instance per tracking id and saves its four values, so the second
 * constructor can restore it.
 */
package com.tapdaq.sdk;

import com.tapdaq.sdk.ads.Ad;
import com.tapdaq.sdk.helpers.TLog;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DisplayTracker {

    private int displayCount;
    private int displayCap;
    private int durationInDays;
    private Date expirationOfCapping;

    public DisplayTracker(int displayCap, int durationInDays) {
        this.displayCount = 0;
        this.displayCap = displayCap;
        this.durationInDays = durationInDays;


    }

    /**
     * Restores saved state. If the saved window has already ended, the count starts at zero and
     * the expiration stays null, so the next display opens a fresh window.
     */
    public DisplayTracker(int displayCap, int durationInDays, int displayCount, Date expirationOfCapping) {
        this.displayCap = displayCap;
        this.durationInDays = durationInDays;

        if (new Date().after(expirationOfCapping)) {
            //cap timer expired
            this.displayCount = 0;
        } else {
            this.displayCount = displayCount;
            this.expirationOfCapping = expirationOfCapping;
        }
    }

    public void addDisplayAndUpdate(Ad ad) {
        // A changed cap or duration on the ad discards the old count, so the new rules start from
        // zero.
        if (ad.getFrequencyCap() != displayCap || ad.getFrequencyCapDurationInDays() != durationInDays) {
            //frequency cap changed.
            displayCap = ad.getFrequencyCap();
            durationInDays = ad.getFrequencyCapDurationInDays();
            displayCount = 0;
        }

        // Only the display that moves the count off zero sets the window end. For example,
        // durationInDays 7 puts it 604,800,000 ms ahead, and later displays keep that end.
        if (displayCount == 0) {
            //first display
            expirationOfCapping = new Date(getCurrentTimeMillis() + daysToMillis(durationInDays));
        }
        displayCount++;
    }

    /**
     * Has a side effect: an ended window resets the count before the check. With a cap of 3,
     * counts 0 to 2 allow a display and 3 does not, and a cap of 0 never allows one.
     */
    public boolean isAllowedToDisplay() {
        if (hasExpirationDate()) {
            if (isExpired()) {
                TLog.info("Cap has expired.");
                //cap has expired
                displayCount = 0;
            }
        }

        return displayCount < displayCap;
    }

    private boolean hasExpirationDate() {
        return expirationOfCapping != null;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public int getDisplayCap() {
        return displayCap;
    }

    public int getDurationInDays() {
        return durationInDays;
    }

    public Date getExpirationOfCapping() {
        return expirationOfCapping;
    }

    private boolean isExpired() {
        return expirationOfCapping.before(new Date());
    }

    private long getCurrentTimeMillis() {
        return new Date().getTime();
    }

    private long daysToMillis(int durationInDays) {
        return TimeUnit.MILLISECONDS.convert(durationInDays, TimeUnit.DAYS);
    }

    @Override public String toString() {
        return "DisplayTracker{" +
                "displayCount=" + displayCount +
                ", displayCap=" + displayCap +
                ", durationInDays=" + durationInDays +
                ", expirationOfCapping=" + (hasExpirationDate() ? expirationOfCapping.toGMTString() : null) +
                '}';
    }
}
