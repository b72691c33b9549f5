/*
 * Polls an RFID reader on a serial port at 115200 baud and reports tag IDs to the shared
 * RFIDConect callback. Once a second, run calls send with the despertar bytes and then cerrar.
 * send opens the port via conectar and expects a 15-byte reply first to despertar and then to
 * samConfiguration. Only after both does it loop, sending inListPassiveTarget and parsing each
 * reply by its length. When send returns, including after its own read-limit exception, run closes
 * the port and starts the handshake again.
 */
package com;

import com.core.audio.Playmusic;
import com.fazecast.jSerialComm.SerialPort;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class ProtocolsRFID extends Thread
{

    SerialPort Port;
    byte[] despertar = new byte[]
    {
        0X55, 0X55, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, 0X00, (byte) 0XFF, 0X03, (byte) 0XFD, (byte) 0XD4, 0x14, 0x01, 0x17, 0X00
    };
    byte[] samConfiguration = new byte[]
    {
        0X00, 0X00, (byte) 0XFF, 0X05, (byte) 0XFB, (byte) 0XD4, 0x14, 0x01, 0X14, 0x01, 0X02, 0X00
    };
    byte[] inListPassiveTarget = new byte[]
    {
        0X00, 0X00, (byte) 0XFF, 0X04, (byte) 0XFC, (byte) 0XD4, 0x4A, 0x01, 0X00, (byte) 0XE1, 0X00
    };

    /**
     * These static fields are shared by every instance: each constructor replaces conect and
     * reopens autorizado.wav into clip.
     */
    static RFIDConect conect;
   public static buzzer pinzero;
    String port;
    public static Clip clip;
    /**
     * Passed back as the third setData argument; the two-argument constructor leaves it at 0.
     */
    private int cara;
    Playmusic play;
    public ProtocolsRFID( String port, RFIDConect conect)
    {
      try
        {
         AudioInputStream audioIn = AudioSystem.getAudioInputStream(new File("autorizado.wav"));
         clip = AudioSystem.getClip();
         clip.open(audioIn);
        }
        catch (UnsupportedAudioFileException | LineUnavailableException | IOException ex)
        {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
  
        ProtocolsRFID.conect = conect;
        this.port = port;
        cara = 0;
    }

       public ProtocolsRFID(String port, RFIDConect conect, int cara) 
     {
       try
        {
         AudioInputStream audioIn = AudioSystem.getAudioInputStream(new File("autorizado.wav"));
         clip = AudioSystem.getClip();
         clip.open(audioIn);
        }
        catch (UnsupportedAudioFileException | LineUnavailableException | IOException ex)
        {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }       
        ProtocolsRFID.conect = conect;
        this.port = port;
        this.cara = cara;
    }

    @Override
    public void run() {
        
      
        // Any exception is printed and the loop continues, so the reader is retried forever with
        // at least one second between attempts.
        while (true) {
            try {
                Thread.sleep(1000);
                send(despertar);
                cerrar();
                
            } catch (Exception e) {
                System.out.println("error general");
            }
        }

    }

    /**
     * A timeout mode of 0 makes readBytes return at once with whatever has arrived, which is why
     * send sleeps before sizing its buffer from bytesAvailable. DTR is cleared so that pitar
     * starts from a low line.
     */
    public boolean conectar() {
        boolean status = false;
        try {
            Port = SerialPort.getCommPort(port);
            Port.setBaudRate(115200);
            Port.setNumDataBits(8);
            Port.setNumStopBits(SerialPort.ONE_STOP_BIT);
            Port.setParity(SerialPort.NO_PARITY);
            status = Port.openPort();
            Port.setComPortTimeouts(0, 0, 0);            
            Port.clearDTR();
            System.out.println("PUERTO RFID:\u00a0[" + port + "] " + (status ? "OK" : "SIN CONEXION"));
            if (status == false) {
                status = Port.isOpen();
                if (status) {
                    System.out.println("puerto abierto");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("error medio");
            if (true == Port.isOpen()) {
                Port.closePort();
                status = false;
            }

        }
        return status;
    }
    /**
     * Closes the port only if it is open, and returns false when it was already closed.
     */
    public boolean cerrar() {
        if (Port.isOpen() == true) {
            return Port.closePort();
        } else {
            return false;
        }

    }

    
  /**
   * Returns when conectar fails or when either handshake reply is not exactly 15 bytes. Otherwise
   * it leaves only through an exception caught at its end.
   */
  public void send(byte []comando )
  {
        System.out.println("Iniciando Serial ...");

        // lecturasNormales counts every polling pass. lecturasMalas counts bad-tag reads since the
        // last good one. Reaching 10000 passes or two bad reads ends this connection.
        int lecturasNormales = 0;
        int lecturasMalas = 0;

        try
        {
            // A reply identical to these six bytes is skipped without parsing.
            byte[] response = new byte[]
            {
                0, 0, (byte) 0xFF, 0, (byte) 0xFF, 0
            };
            if (conectar() == true)
            {
                System.out.println("RFID Conectado...");
                int cant = Port.writeBytes(comando, comando.length);
                Port.getOutputStream().flush();
                // Reads do not block, so the 300 ms pause gives the reader time to answer before
                // the available bytes are taken.
                Thread.sleep(300);
                byte[] inbuffer = new byte[Port.bytesAvailable()];
                int cantbyte = Port.readBytes(inbuffer, inbuffer.length);

                byte[] tagbyte = new byte[4];

                // A reply of any length other than 15 ends send without polling.
                if (cantbyte == 15)
                {
                    cant = Port.writeBytes(samConfiguration, samConfiguration.length);
                    Port.getOutputStream().flush();
                    Thread.sleep(300);
                    inbuffer = new byte[Port.bytesAvailable()];
                    cantbyte = Port.readBytes(inbuffer, inbuffer.length);

                    if (cantbyte == 15)
                    {
                        while (true)
                        {
                            int tiempoEspera = 100;
                            // On the first pass cant still holds the samConfiguration write count,
                            // so no poll is sent unless that write reported 0. cant is then reset,
                            // so every later pass sends inListPassiveTarget.
                            if (cant == 0)
                            {
                                cant = Port.writeBytes(inListPassiveTarget, inListPassiveTarget.length);
                                Port.getOutputStream().flush();
                                Thread.sleep(200);
                            }
                            cant = 0;
                            // The buffer is sized from bytesAvailable, so cantbyte2 equals the
                            // reply length that picks the parsing branch below.
                            byte[] inbuffer2 = new byte[Port.bytesAvailable()];

                            int cantbyte2 = Port.readBytes(inbuffer2, inbuffer2.length);
                            if (!Arrays.equals(inbuffer2, response))
                            {
                                // A 44-byte reply carries the tag in bytes 38 to 41, and a 25-byte
                                // reply in bytes 19 to 22. Other lengths are ignored and change
                                // neither counter.
                                if (cantbyte2 == 44)
                                {
                                    // DTR is pulsed before the tag is checked, so "0000FF00" reads
                                    // pulse it as well.
                                    pitar(Port);
                                    int c = 0;
                                    for (int i = 38; i < 42; i++)
                                    {
                                        tagbyte[c] = inbuffer2[i];
                                        c++;
                                    }
                                    // The four bytes become eight hex digits; for example 04 A1 B2
                                    // C3 gives "04A1B2C3".
                                    String tag = bytesToHex(tagbyte, tagbyte.length);
                                    System.out.println("LTAG: " + tag);
                                    // comprobar que no haya lectura de rifd erronea
                                    if (!tag.equals("0000FF00"))
                                    {
                                        // A good tag plays the clip, waits 3000 ms instead of 100
                                        // ms before the next poll and resets lecturasMalas.
                                        // "0000FF00" is still reported, but flagged invalid.
                                        playBeep();
                                        tiempoEspera = 3000;
                                        lecturasMalas = 0;
                                    } else {
                                        lecturasMalas++;
                                    }
                                    conect.setData(!tag.equals("0000FF00"), tag, this.cara);
                                } else if (cantbyte2 == 25)
                                {
                                    pitar(Port);
                                    int c = 19;
                                    for (int i = 0; i < 4; i++) {
                                        tagbyte[i] = inbuffer2[c];
                                        c++;
                                    }
                                    String tag = bytesToHex(tagbyte, tagbyte.length);
                                    System.out.println("STAG: " + tag);
                                    // comprobar que no haya lectura de rifd erronea
                                    if (!tag.equals("0000FF00")) {
                                        playBeep();
                                        tiempoEspera = 3000;
                                        lecturasMalas = 0;
                                    }else{
                                        lecturasMalas++;
                                    }
                                    conect.setData(!tag.equals("0000FF00"), tag, this.cara);
                                }
                            }
                            cantbyte2 = 0;
                            int tiempo = 0;
                            while (3 != ++tiempo)
                            {
                            }
                            lecturasNormales++;
                            Thread.sleep(tiempoEspera);
                            // For example, two "0000FF00" reads with no good tag between them make
                            // lecturasMalas 2. The exception lands in the catch below, send
                            // returns, and run reconnects a second later.
                            if (lecturasNormales == 10000 || lecturasMalas == 2)
                            {
                                System.out.println("lecturas actuales " + lecturasNormales);
                                throw new Exception("Limite de lectura");
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("error fin");
        }
      
  }
    /**
     * Same encoding as ProtocolsIbutton.bytesToHex: two uppercase hex digits for each of the first
     * readlength bytes.
     */
    public static String bytesToHex(byte[] bytes, int readlength) {

        char[] hexArray
                = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[readlength * 2];
        for (int j = 0; j < readlength; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Raises DTR for four 100 ms spans, each ended by a clear that the next set follows at once,
     * and leaves DTR low. The calling thread is blocked for about 400 ms.
     */
    private void pitar(SerialPort Port) {
        try {
            Port.setDTR();
            Thread.sleep(100);
            Port.clearDTR();
            Port.setDTR();
            Thread.sleep(100);
            Port.clearDTR();
            Port.setDTR();
            Thread.sleep(100);
            Port.clearDTR();
            Port.setDTR();
            Thread.sleep(100);
            Port.clearDTR();
        } catch (InterruptedException ex) {
            Logger.getLogger(ProtocolsRFID.class.getName()).log(Level.SEVERE, null, ex);

        }

    }

    /**
     * Starts a Playmusic thread on the shared clip and joins it, so no polling happens until it
     * ends; an interrupt is only logged.
     */
    private void playBeep()  {
     
       
        try
        {
          
            play  = new Playmusic(clip);
            play.start();  
            play.join();
           

        } 
        catch (InterruptedException ex)
        {
            Logger.getLogger(Playmusic.class.getName()).log(Level.SEVERE, null, ex);
        }
  
        
    }

}
