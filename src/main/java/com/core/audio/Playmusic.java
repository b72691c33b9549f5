/*
 * Plays the given Clip once from its start on its own thread, which then sleeps for the clip's
 * length so the thread ends about when playback does.
 */
package com.core.audio;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.Clip;

public class Playmusic extends Thread {

    public Clip clip;

    public Playmusic(Clip clip) {
        this.clip = clip;
    }

    @Override
    public void run() {
        try {
            // Rewinding first lets a clip that already played restart rather than resume at its
            // end.
            clip.setMicrosecondPosition(0);
            clip.start();
            // keep the thread alive until the clip has finished playing
            Thread.sleep(clip.getMicrosecondLength() / 1000);
        } catch (InterruptedException ex) {
            Logger.getLogger(Playmusic.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(Playmusic.class
                    .getName()).log(Level.SEVERE, null, ex);
        }

    }

}
