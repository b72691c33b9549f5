/*
 * Drives a buzzer on GPIO 4 and a reset line on GPIO 2 through Pi4J. When Utils.system is not Pi,
 * it falls back to the AWT system beep. The constructor provisions both pins low, and every method
 * except beep() checks Utils.system before touching them.
 */
package com;

import com.pi4j.io.gpio.GpioController;
import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioPinDigitalOutput;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;

import java.awt.Toolkit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class buzzer {

    GpioPinDigitalOutput pin;
    GpioPinDigitalOutput reset;

    /**
     * An UnsatisfiedLinkError from the native GPIO library is swallowed, which leaves pin and
     * reset null.
     */
    public buzzer() {
        try {
            final GpioController gpio = GpioFactory.getInstance();
            pin = gpio.provisionDigitalOutputPin(RaspiPin.GPIO_04, "TheBuzzer", PinState.LOW);
            reset = gpio.provisionDigitalOutputPin(RaspiPin.GPIO_02, "TheReset", PinState.LOW);
        } catch (UnsatisfiedLinkError e) {

        }

    }

    /**
     * Holds the reset line low for 800 ms, raises it, then waits 200 ms more before returning.
     */
    public void reset() throws InterruptedException {
        if (Utils.system == Utils.OSType.Pi) {
            reset.low();
            Thread.sleep(800);
            reset.high();
            Thread.sleep(200);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Hands the pin to Pi4J's blink with 100 and 300 ms, between two calls that drive it low.
     */
    public void pulzebuzzer() throws InterruptedException {
        if (Utils.system == Utils.OSType.Pi) {
            pin.low();
            pin.blink(100, 300);
            pin.low();
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    public void beep(int time1, int time2) throws InterruptedException {
        if (Utils.system == Utils.OSType.Pi) {
            pin.low();
            pin.blink(time1, time2);
            pin.low();
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    public void beep(int time1) throws InterruptedException {
        if (Utils.system == Utils.OSType.Pi) {
            pin.low();
            pin.blink(time1);
            pin.low();
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Gives three high pulses of 50, 45 and 45 ms with 40 ms lows between them, then leaves the
     * pin low. setShutdownOptions(true) asks Pi4J to unexport the pin on GPIO shutdown. Off the Pi
     * it beeps three times.
     */
    public void buzzercard() throws InterruptedException {
        if (Utils.system == Utils.OSType.Pi) {
            pin.low();
            pin.high();
            Thread.sleep(50);
            pin.low();
            Thread.sleep(40);
            pin.high();
            Thread.sleep(45);
            pin.low();
            Thread.sleep(40);
            pin.high();
            Thread.sleep(45);
            pin.low();
            pin.setShutdownOptions(true);
            pin.low();
        } else {
            Toolkit.getDefaultToolkit().beep();
            Toolkit.getDefaultToolkit().beep();
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * A single 50 ms high pulse; unlike the other methods, it never checks Utils.system.
     */
    public void beep() {
        try {
            pin.low();
            pin.high();
            Thread.sleep(50);
            pin.low();
            if (pin.isHigh()) {
                pin.low();
            }
        } catch (InterruptedException ex) {
            Logger.getLogger(buzzer.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Drives the pin low only when it is currently high.
     */
    public void sd() {
        if (Utils.system == Utils.OSType.Pi) {
            if (pin.isHigh()) {
                pin.low();
            }
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
