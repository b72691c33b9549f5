package com;

import static org.junit.Assert.assertEquals;

import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;
import com.pi4j.io.gpio.SimulatedGpioProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class buzzerTest {

    static SimulatedGpioProvider gpio = new SimulatedGpioProvider();
    static buzzer buzzer;

    @BeforeClass
    public static void start() {
        System.setProperty("java.awt.headless", "true");
        GpioFactory.setDefaultProvider(gpio);
        buzzer = new buzzer();
    }

    @Test
    public void onPiThePinsAreLeftAsTheMethodsLeaveThem() throws Exception {
        Utils.system = Utils.OSType.Pi;
        buzzer.reset();
        assertEquals(PinState.HIGH, gpio.getState(RaspiPin.GPIO_02));
        buzzer.buzzercard();
        assertEquals(PinState.LOW, gpio.getState(RaspiPin.GPIO_04));
    }

    @Test
    public void elsewhereTheBellRings() throws Exception {
        Utils.system = Utils.OSType.Other;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            buzzer.buzzercard();
        } finally {
            System.setOut(stdout);
        }
        assertEquals("\u0007\u0007\u0007", out.toString());
    }
}
