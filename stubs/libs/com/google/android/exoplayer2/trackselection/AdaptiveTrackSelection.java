/*
 * Stand-in for ExoPlayer's AdaptiveTrackSelection: the served 2.14.2 has the class but no longer the
 * old Factory(BandwidthMeter) constructor the app calls, so this class replaces 2.14.2's one (whose
 * only user in the library, DefaultTrackSelector, calls Factory() and createTrackSelections).
 * It does not adapt: each group plays its first track, through 2.14.2's FixedTrackSelection.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static class Factory implements ExoTrackSelection.Factory {
        public Factory() {
        }

        public Factory(BandwidthMeter bandwidthMeter) {
        }

        @Override
        public ExoTrackSelection[] createTrackSelections(ExoTrackSelection.Definition[] definitions, BandwidthMeter bandwidthMeter,
                                                         MediaSource.MediaPeriodId mediaPeriodId, Timeline timeline) {
            ExoTrackSelection[] selections = new ExoTrackSelection[definitions.length];
            for (int i = 0; i < definitions.length; i++) {
                ExoTrackSelection.Definition d = definitions[i];
                if (d != null && d.tracks.length > 0) {
                    selections[i] = new FixedTrackSelection(d.group, d.tracks[0], d.type);
                }
            }
            return selections;
        }
    }
}
