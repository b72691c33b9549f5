/*
 * Starts the card-reader threads and keeps the process alive. It opens autorizado.wav into the
 * clip shared with ProtocolsRFID and builds one callback that prints every reading. It then starts
 * a ProtocolsRFID reader on args[0] (or a default port), plus a ProtocolsIbutton reader on args[1]
 * and a ProtocolsRFID2 reader on args[2] when those arguments exist, all sharing that callback.
 */
package com;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class Main {   

    public static void main(String[] args) {
                  try
        {
                  
         AudioInputStream audioIn = AudioSystem.getAudioInputStream(new File("autorizado.wav"));
         // ProtocolsRFID's constructor opens autorizado.wav again into this same static clip and
         // replaces the one set here.
         ProtocolsRFID.clip = AudioSystem.getClip();
         ProtocolsRFID.clip.open(audioIn);
        }
        catch (UnsupportedAudioFileException | LineUnavailableException | IOException ex)
        {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
      
        // Both overloads print the reading; only the three-argument one, called by ProtocolsRFID,
        // adds the cara value.
        RFIDConect rfid = new RFIDConect() {
            @Override
            public void setData(boolean valide, String text) {
                System.out.println("LECTURA " + (valide ? "VALIDA" : "INVALIDA") + " -> " + text);
            }

            @Override
            public void setData(boolean valide, String text, int cara) 
            {
                System.out.println("LECTURA " + (valide ? "VALIDA" : "INVALIDA") + " -> " + text + " cara " + cara);
            }

        };
        
     ProtocolsRFID run = new ProtocolsRFID(args.length > 0 ? args[0] : "tty.usbserial-14140", rfid);
        run.setDaemon(true);
        run.start();
        if (args.length > 1) {
            ProtocolsIbutton ibutton = new ProtocolsIbutton(args[1], rfid);
            ibutton.setDaemon(true);
            ibutton.start();
        }
        if (args.length > 2) {
            ProtocolsRFID2 rfid2 = new ProtocolsRFID2(args[2], rfid);
            rfid2.setDaemon(true);
            rfid2.start();
        }
        
        // Every reader is a daemon thread, so this endless loop is what keeps the JVM from
        // exiting.
        while (true) {
                
            }
        
    }
    
}
