package com.dalviria;

import static org.junit.Assert.assertTrue;

import org.junit.Before;

/** A test that starts where the user has been through the guide: the home screen. */
public abstract class PhoneTest {
    protected Phone phone;

    @Before
    public void home() throws Exception {
        Phone.drainIo();
        phone = Phone.pastGuide();
    }

    /** Waits, up to 10 s, for the text on the screen. */
    protected void see(String text) throws InterruptedException {
        assertTrue("no " + text + " on " + phone.texts(), phone.waitFor(text));
    }
}
