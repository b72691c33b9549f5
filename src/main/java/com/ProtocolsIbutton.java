/*
 * Reads text frames from an iButton reader on a serial port and forwards each one to the shared
 * RFIDConect callback. run calls lecturaIbutton, which opens the port through conectar and then
 * reads forever. When a read fails it returns, and run waits one second and calls it again, which
 * opens the port anew. Frames end at byte 0x7E, and a frame starting with "I" is reported as
 * valid.
 */
package com;

import com.fazecast.jSerialComm.SerialPort;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ProtocolsIbutton extends Thread {

    SerialPort Port;
    /**
     * Static, so each new instance's constructor replaces the callback used by all of them.
     */
    static RFIDConect conect;
    public static buzzer pinzero;
    
    String port;
    public ProtocolsIbutton(String port, RFIDConect conect) {
      
        ProtocolsIbutton.conect = conect;
        this.port = port;
    }

    @Override
    public void run() {
        try 
        {
            while (true) {
               
                lecturaIbutton();
               
                pause(1);
            }
        } catch (Exception e)
        {
             System.out.println("error general");
        }
    }

    /**
     * Opens the port at 9600 baud, 8 data bits, one stop bit and no parity. Returns true if
     * openPort succeeded or if the port reports itself open anyway.
     */
    public boolean conectar() {

        boolean status = false;
        try {
            System.out.println("Conectando ibutton con puerto " + port + " a "
                    + 9600);
            Port = SerialPort.getCommPort(port);
            Port.setBaudRate(9600);
            Port.setNumDataBits(8);
            Port.setNumStopBits(SerialPort.ONE_STOP_BIT);
            Port.setParity(SerialPort.NO_PARITY);
            status = Port.openPort();
            Port.setComPortTimeouts(4096, 0, 0);

            System.out.println("PUERTO IBUTTON:\u00a0[" + port + "] " + (status ? "OK" : "SIN CONEXION"));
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
                status = false;
            }

        }
        return status;
    }

    public void lecturaIbutton() {
        System.out.println("Iniciando Serial ...");
        try {
            if (conectar() == true) {
                System.out.println("Ibutton Conectado...");
                while (true)
                {
                    String trama = "";
                    boolean fintrama = false;
                    while (true)
                    {
                        byte[] inbuffer = new byte[150];
                        // A negative count means the read failed; returning lets run pause and
                        // reconnect.
                        if (Port.readBytes(inbuffer, inbuffer.length) < 0) {
                            return;
                        }
                        // The whole 150-byte buffer is scanned, not just the bytes read; unfilled
                        // positions stay 0x00 and are skipped like CR and LF.
                        for (byte b : inbuffer)
                        {                            
                            if (b != 0X00 && b != 0X0A && b != 0X0D) 
                            {
                                    // Each byte is taken as an unsigned char from 0 to 255. trim
                                    // drops leading and trailing spaces and control characters as
                                    // the frame grows.
                                    trama += (char) Byte.toUnsignedInt(b);
                                    trama = trama.trim();
                            } else {
                                    trama = trama.trim();
                            }
                            // 0x7E marca el fin de la trama
                            if (b== 0X7E)
                            {
                               fintrama = true;
                                break;
                            }                            
                        }
                        // The 0x7E byte is appended before the break, so bytes I, 1, 2, 0x7E give
                        // the frame "I12~". Bytes after it in the same buffer are dropped. A frame
                        // with no 0x7E yet carries over into the next read.
                        if (fintrama) 
                        {
                            System.out.println(trama);

                            // Only the first character decides validity; the callback receives the
                            // frame with its trailing ~.
                            if (trama.startsWith("I"))
                            {
                                conect.setData(true, trama);
                            } else 
                            {
                                conect.setData(false, trama);
                            }
                            break;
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
     * Hex-encodes the first readlength bytes as two uppercase digits each, high nibble first; for
     * example {0x1A, 0xFF} gives "1AFF". readlength must not exceed bytes.length.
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
     * Sleeps i seconds; an interrupt is logged and ends the sleep early.
     */
    private void pause(int i) {
        try {
            Thread.sleep(1000 * i);
        } catch (InterruptedException ex) {
            Logger.getLogger(ProtocolsIbutton.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

   

}
