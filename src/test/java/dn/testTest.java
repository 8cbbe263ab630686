/*
 * Captures standard output while test.main runs, restores System.out in finally even if main
 * throws, and expects exactly Hello World once surrounding whitespace is trimmed.
 */
package dn;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class testTest {

    @Test
    void printsHelloWorld() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("Hello World", printed.toString().trim());
    }
}
